package com.drateto.mls;

import com.drateto.function.TypeQuoteV2;
import com.drateto.variable.utility.CommonUtility;

/**
 * Fills type_Code and type_Name from the bundled file only when no other source already covers the
 * type.
 */
public class MLSTypeQuoteFrame extends TypeQuoteV2 {

    @Override
    protected void loadTypeList(String type) {
        // PCOMS_File must be set, or contains is called on null.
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

                String[] keys = fileText.split("\r\n");

                if (keys.length > 0) {
                    keys[0].indexOf("=");
                }

                StringBuffer code = new StringBuffer();
                StringBuffer key = new StringBuffer();
                for (int i = 0; i < keys.length; i++) {
                    if(keys[i].indexOf("=") > -1) {
                        String[] item = keys[i].split("=");
                        // drop the RL prefix from the code
                        if(item[1].startsWith("RL") ){
                            // replace removes every "RL" in the code, not only the leading one.
                            // Example: "Name=RL123" adds "123," to codes and "Name," to names;
                            // both lists end with a comma.
                            item[1] = item[1].replace("RL","");
                        }
                        code.append(item[1]).append(",");
                        key.append(item[0]).append(",");
                    }
                }
                configProperties.setProperty(type + "_Code", code.toString());
                configProperties.setProperty(type + "_Name", key.toString());
            }
        }
    }
}
