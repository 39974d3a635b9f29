/*
 * Converts a custom-list string of "GID:code,code@" groups into the 9907 upload form and
 * reconciles stored list names with the configured default list codes. MLSConvert9903Uto9907U
 * places groups into a slot array sized by the configured code list, then for slots matching the
 * last parsed group id emits its converted number, the Base64 list name from
 * CustomStockUtilityV2.SecListName and each stock code suffixed with a market type. initData runs
 * after the parent's setup, rebuilds the stored "SEC_LIST_NAME_" entry in configured code order,
 * and resets the stored group id to "1" when it is not a configured code.
 */
package com.drateto.mls.portfolio;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.function.util.CloudPortfolioHelper;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.Base64;
import com.drateto.variable.object.portfolio.CustomStockUtilityV2;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class MyCloudPortfolioHelper extends CloudPortfolioHelper {

    public MyCloudPortfolioHelper(Context context, IFunction function) {
        super(context, function);
    }

    /**
     * Output groups follow "number:base64Name:code_type,...@". An empty input leaves GID_ENG null,
     * so no slot matches and "" is returned.
     */
    @Override
    public String MLSConvert9903Uto9907U(Context context, String mlsCustomListCode, String prodID) {
        StringBuffer str = new StringBuffer();
        String GID_ENG = null;
        int Gid = -1;

        Properties properties = CommonUtility.getConfigProperties(context);

        // Falls back to five codes A to E when the config lacks NEW_SECURITIES_CUSTOM_LIST_CODE; a
        // ten-code list takes the other conversion path below.
        String listCode = properties.getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
        String[] code =  listCode.split(",");
        String[] CutCode;


        if(!TextUtils.isEmpty(mlsCustomListCode)) {
            // Splitting on "@" drops a trailing empty piece, e.g. "B:2330,2317@C:@" gives
            // "B:2330,2317" and "C:".
            String[] arrayStr = mlsCustomListCode.split("@");
            // With exactly ten configured codes, groups whose text contains "A:" or "B:" are
            // removed before placement.
            if(code.length == 10) {
                List<String> list = new ArrayList<>(Arrays.asList(arrayStr));
                Iterator<String> iterator = list.iterator();

                while(iterator.hasNext()) {
                    String item = iterator.next();
                    if(item.contains("A:") || item.contains("B:")) {
                        iterator.remove();
                    }
                }

                arrayStr = list.toArray(new String[0]);
            }
            // With at least as many groups as codes, each uppercase-only group id is converted to
            // a slot index (minus 3 in the ten-code layout, minus 1 otherwise) and the whole group
            // stored there; GID_ENG ends as the last such id.
            if(arrayStr.length >= code.length) {
                CutCode = new String[code.length];

                for(int i=0; i<arrayStr.length; i++) {
                    String[] GID_Code = arrayStr[i].split(":");
                    if(GID_Code.length > 0) {
                        GID_ENG = GID_Code[0];

                        if(GID_ENG.matches("^[A-Z]+$")) {
                            if(CutCode.length == 10) {
                                Gid = Integer.valueOf(CustomStockUtilityV2.NewMLSConvertgid_ENGtoNUM(GID_Code[0])) - 3;
                                CutCode[Gid] = arrayStr[i];
                            } else {
                                Gid = Integer.valueOf(CustomStockUtilityV2.MLSConvertgid_ENGtoNUM(GID_Code[0])) - 1;
                                CutCode[Gid] = arrayStr[i];
                            }
                        }
                    }
                }
            } else {
                // With fewer groups, the configured code array itself becomes the slot array and
                // only the first group is written into it, so the other slots keep plain codes.
                CutCode = code;
                String[] GID_Code = arrayStr[0].split(":");
                if(GID_Code.length > 0) {
                    GID_ENG = GID_Code[0];

                    if(GID_ENG.matches("^[A-Z]+$")) {
                        if(CutCode.length == 10) {
                            Gid = Integer.valueOf(CustomStockUtilityV2.NewMLSConvertgid_ENGtoNUM(GID_Code[0])) - 3;
                            CutCode[Gid] = arrayStr[0];
                        } else {
                            Gid = Integer.valueOf(CustomStockUtilityV2.MLSConvertgid_ENGtoNUM(GID_Code[0])) - 1;
                            CutCode[Gid] = arrayStr[0];
                        }
                    }
                }
            }
        } else {
            // No input: slots are the plain codes, but GID_ENG stays null so the loop below adds
            // nothing.
            CutCode = code;
        }

        int iIndexOfWSSArray = -1;
        String StockCode_GID = null;
        String stockName_item = null;
        for(int i=0; i< CutCode.length; i++) {
            // This is a substring test, so a slot still holding a plain code that contains GID_ENG
            // also matches.
            if(!TextUtils.isEmpty(GID_ENG) && CutCode[i] != null && CutCode[i].contains(GID_ENG)) {
                String[] GID_Code = CutCode[i].split(":");
                // Java's split drops trailing empties, so "C:" yields one part and the group is
                // written with no stocks.
                if (GID_Code.length == 1) {// ex: MLS gid沒有股票
                    StockCode_GID = GID_Code[0];
                    stockName_item = null;
                } else if (GID_Code.length == 2) {
                    StockCode_GID = GID_Code[0];
                    stockName_item = GID_Code[1];
                } else {
                    StockCode_GID = null;
                    stockName_item = null;
                }

                // The first stored list-name entry containing "gid:" supplies the list name below.
                for (int j = 0; j < CustomStockUtilityV2.SecListName.size(); j++) {
                    if (CustomStockUtilityV2.SecListName.get(j).contains(StockCode_GID + ":")) {
                        iIndexOfWSSArray = j;
                        break;
                    }
                }

                if(CutCode.length == 10) {
                    str.append(CustomStockUtilityV2.NewMLSConvertgid_ENGtoNUM(StockCode_GID));
                    str.append(":");
                } else {
                    str.append(CustomStockUtilityV2.MLSConvertgid_ENGtoNUM(StockCode_GID));
                    str.append(":");
                }

                // The name is the text after ":" in that entry, Base64 encoded; an entry with no
                // name uses the encoded "雲端自選" (cloud custom list) instead.
                if (CustomStockUtilityV2.SecListName.get(iIndexOfWSSArray).split(":").length > 1)
                    str.append(new Base64().encode(CustomStockUtilityV2.SecListName.get(iIndexOfWSSArray).split(":")[1].getBytes()));
                else
                    str.append(new Base64().encode("雲端自選".getBytes()));

                str.append(":");


                String[] wssSecurityType = getStockMarketTypeArray(context, StockCode_GID);
                if (!TextUtils.isEmpty(stockName_item)) {
                    // ex: 2812_000_01_11,2923_000_01_11,2201_000_01_11

                    String[] stockNameArray = stockName_item.split(",");

                    for (int j = 0; j < stockNameArray.length; j++) {
                        // Market types from getStockMarketTypeArray are used by position; a
                        // missing or empty one falls back to inquireMarketType for that code.
                        // Stocks are comma-joined and each group ends with "@".
                        if (wssSecurityType != null && wssSecurityType.length > j && !TextUtils.isEmpty(wssSecurityType[j])) {
                            str.append(stockNameArray[j] + "_" + wssSecurityType[j]);
                        } else {
                            str.append(stockNameArray[j] + "_" + CustomStockUtilityV2.inquireMarketType(stockNameArray[j]));
                        }
                        if (j != stockNameArray.length - 1)
                            str.append(",");
                    }
                }
                str.append("@");
            }
        }

        return str.toString();
    }

    @Override
    public void initData(Context context) {

        // Parent setup runs first; the config-driven reconciliation below then adjusts what it
        // left in storage.
        super.initData(context);

        String listName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        Set<String> mListCode = new HashSet<>();

        if(CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
            String[] defaultListCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            // Names are read by code position, so NEW_SECURITIES_CUSTOM_LIST_NAME needs at least
            // as many entries as the code list.
            String[] defaultListName = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

            String secListName = "SEC_LIST_NAME_" +  CommonInfo.prodID + "_" + CommonInfo.uniqueID;
            String sec_list_name = DBUtility.loadData(context, secListName);

            // Nothing stored yet: every default is written as "code:name," and saved
            // unconditionally.
            if (null == sec_list_name || sec_list_name.equals("")) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < defaultListCode.length; i++) {
                    mListCode.add(defaultListCode[i]);

                    strBuilder.append(defaultListCode[i]);
                    strBuilder.append(":");
                    strBuilder.append(defaultListName[i]);

                    strBuilder.append(",");
                }
                DBUtility.saveData(context, secListName, strBuilder.toString());

            } else {
                // Rebuilds in configured code order: a stored name is kept for a known code, a
                // code stored without a name gets an empty name, missing codes get the default
                // name, and unconfigured codes are dropped. Example: defaults A,B named X,Y and
                // stored "A:Mine,C:Z," give "A:Mine,B:Y,".
                StringBuilder getSecListBuilder = new StringBuilder();
                String[] getSecList = sec_list_name.split(",");
                for (int i = 0; i < defaultListCode.length; i++) {
                    boolean find = false;
                    for (int j = 0; j < getSecList.length; j++) {
                        String[] sec_name = getSecList[j].split(":");
                        if (defaultListCode[i].equals(sec_name[0])) {
                            mListCode.add(defaultListCode[i]);

                            if (sec_name.length > 1) {
                                getSecListBuilder.append(defaultListCode[i]);
                                getSecListBuilder.append(":");
                                getSecListBuilder.append(sec_name[1]);
                                getSecListBuilder.append(",");
                            } else {
                                getSecListBuilder.append(defaultListCode[i]);
                                getSecListBuilder.append(":");
                                getSecListBuilder.append(",");
                            }
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        mListCode.add(defaultListCode[i]);

                        getSecListBuilder.append(defaultListCode[i]);
                        getSecListBuilder.append(":");
                        getSecListBuilder.append(defaultListName[i]);
                        getSecListBuilder.append(",");
                    }
                }
                // The rebuilt string is saved only when W9907 sync is off and CUSTOM_LIST_EDITABLE
                // is "N" or absent.
                if(!TradeImpl.accInfo.isUSE_W9907_SYNC() && CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_EDITABLE", "N").equals("N")) {
                    DBUtility.saveData(context, secListName, getSecListBuilder.toString());
                }
            }
            String sec = DBUtility.loadData(context, secListName);
            String[] sec_list = sec.split(",");
        }

        String gidKey = "GID_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
        String gid = DBUtility.loadData(context, gidKey);
        // mListCode holds only configured codes and stays empty when the config lacks the code
        // key, in which case the stored id is always reset to "1".
        if (!mListCode.contains(gid)) {
            DBUtility.saveData(context, gidKey, "1");
        }

    }
}
