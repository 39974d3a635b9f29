/*
 * Quote screen that limits the market list to the enabled HK, US and CN markets and sets its own
 * title. When no list for a type is configured, loadTypeList builds one from a bundled common_RL
 * file and stores the resulting codes and names back into configProperties. Later calls then see
 * type_Code and skip the parsing.
 */
package com.drateto.mls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.TypeQuoteV2;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.DratetoTextView;

public class MLSTypeQuoteUSMerge extends TypeQuoteV2 {

    /**
     * Parses only when PCOMS_File does not mention the RL file and neither type_Code nor
     * Custom_type_Code exists. PCOMS_File must be present, since contains is called on its value.
     */
    @Override
    protected void loadTypeList(String type) {
        if (configProperties.getProperty("PCOMS_File").contains("RL" + type + ".txt")) {
            // the list is already provided through PCOMS_File
        }
        else if (configProperties.containsKey(type + "_Code")) {
            // codes for this type are already set
        }
        else if (configProperties.containsKey("Custom_" + type + "_Code")){
            // custom codes for this type are already set
        }
        else {
            // parse the bundled common RL file, one name=code entry per line
            byte[] fileData = CommonUtility.loadFile(getContext(), "common_RL" + type + ".txt");
            String fileText = null;

            if (fileData != null) {
                fileText = CommonUtility.readString(fileData);

                // Lines are split on CRLF only, and a line without '=' is skipped.
                String[] keys = fileText.split("\r\n");

                if (keys.length > 0) {
                    keys[0].indexOf("=");
                }

                StringBuffer code = new StringBuffer();
                StringBuffer key = new StringBuffer();
                for (int i = 0; i < keys.length; i++) {
                    if(keys[i].indexOf("=") > -1) {
                        // The text after '=' must be non-empty, or item[1] is out of range.
                        String[] item = keys[i].split("=");
                        // drop the RL prefix from the code
                        if(item[1].startsWith("RL") ){
                            // replace strips every "RL" occurrence, not just the prefix, so
                            // "RL123" becomes "123".
                            item[1] = item[1].replace("RL","");
                        }
                        // Each entry ends with a comma. Example: lines "A=RL01" and "B=02" produce
                        // type_Code "01," then "01,02," and type_Name "A,B,".
                        code.append(item[1]).append(",");
                        key.append(item[0]).append(",");
                    }
                }
                configProperties.setProperty(type + "_Code", code.toString());
                configProperties.setProperty(type + "_Name", key.toString());
            }
        }
    }

    /**
     * Markets are added in a fixed order: HK as "09", then US, then CN. A market is included when
     * its CommonInfo type is non-null and not "0", and type "2" picks the delayed label.
     */
    @Override
    protected void setupMarketList() {
        marketCodeBuilder = new StringBuilder();
        marketNameBuilder = new StringBuilder();
        if (CommonInfo.HKType != null && !CommonInfo.HKType.equals("0")) {
            if (marketCodeBuilder.length() > 0) {
                marketCodeBuilder.append(",");
                marketNameBuilder.append(",");
            }
            marketCodeBuilder.append("09");
            marketNameBuilder.append(messageProperties.getProperty(CommonInfo.HKType.equalsIgnoreCase("2") ? "HK_MARKET_DELAY" : "HK_MARKET"));
        }

        if (CommonInfo.USType != null && !CommonInfo.USType.equals("0")) {
            if (marketCodeBuilder.length() > 0) {
                marketCodeBuilder.append(",");
                marketNameBuilder.append(",");
            }
            marketCodeBuilder.append("US");
            marketNameBuilder.append(messageProperties.getProperty(CommonInfo.USType.equalsIgnoreCase("2") ? "US_MARKET_DELAY" : "US_MARKET"));
        }

        if (CommonInfo.CNType != null && !CommonInfo.CNType.equals("0")) {
            if (marketCodeBuilder.length() > 0) {
                marketCodeBuilder.append(",");
                marketNameBuilder.append(",");
            }
            marketCodeBuilder.append("CN");
            marketNameBuilder.append(messageProperties.getProperty(CommonInfo.CNType.equalsIgnoreCase("2") ? "CHINA_MARKET_DELAY" : "CHINA_MARKET"));
        }

        // With no market enabled, split returns one empty string. Example: HKType "2", USType "1"
        // and CNType "0" give codes ["09","US"], named with HK_MARKET_DELAY and US_MARKET.
        marketCodes = marketCodeBuilder.toString().split(",");
        marketNames = marketNameBuilder.toString().split(",");
    }

    /**
     * Sets the title on the parent's titleBarView and returns the rootView field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        DratetoTextView title = (DratetoTextView) titleBarView.findViewById(R.id.actionbar_title);
        title.setText("港美陸股");
        return rootView;
    }
}
