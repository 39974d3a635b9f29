/*
 * Keeps a user's custom stock groups in static memory and converts them between the local group
 * string and the cloud sync form. Local data is a list of '@'-separated entries
 * "groupId:code1,code2". The cloud form adds an encoded group name and a market type per code:
 * "numericId:name:code_type,...@". initData loads group names and stock lists into the static
 * vectors and arrays, from DBUtility keys built on CommonInfo.prodID and uniqueID; many methods
 * call it first when CustomListData is null, and clearCustomData nulls that field so the next such
 * call reloads. Group ids come in three families: all-digit numbered groups, all-capital
 * securities groups from configuration, and configured OSF groups; per-stock details live in
 * FinanceDatabase records keyed by product, user and group. addSTK and editSTK only return a
 * rebuilt group string, while updateDb and UpdateListName write to storage.
 */
package com.drateto.variable.object.portfolio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.exception.CustomSimpleException;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.ICloudSyncListener;
import com.drateto.variable.object.trade.ITradeCloud;
import com.drateto.variable.object.trade.TradeImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.DBUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Apart from two private instance methods every member is static, so all state here is shared by
 * every caller in the process; the only locking is on checkCustomListData.
 */
public class CustomStockUtilityV2 {
    /**
     * Single listener for the saveCustomerListStockName event; register replaces it, unregister
     * clears it, and with none set the event is not sent.
     */
    private static OnEventListener eventListener = null;

    /**
     * Turns a group string into the cloud form, after saving the chosen input under LIST_STK_. The
     * source picks the output: "Cloud" follows the needInit rule below, "Local" emits numbered
     * groups that have a CustomListName entry, and any other source gives an empty string because
     * every group is skipped. Each emitted group ends with '@', so a non-empty result ends with
     * '@'.
     */
    public static String Convert9903Uto9907U(Context context, String Gstk, String source) {
        String newGstk = Gstk;
        // Loading fills CustomListName and SecListName, which the name lookups below read.
        if (CustomListData == null)
            initData(context);

        // Stored group data from CustomStockUtilityV3; its group list and Gstk can extend or
        // replace the input below.
        CustomStockData customStockData = CustomStockUtilityV3.getCustomStockData(context);

        // Input holding neither "1:" nor "@2:" counts as having no numbered groups. Any other
        // input holding neither "A:" nor "B:" is replaced by the stored Gstk, so a local "1:2330"
        // is swapped for whatever is stored.
        if (source.equals("Local") && !Gstk.contains("1:") && !Gstk.contains("@2:")) {
            // local data without numbered groups: prepend the numbered groups already stored
            if (customStockData.hasDratetoGroup()) {
                StringBuffer buffer = new StringBuffer();
                for (String group : customStockData.CustomListData) {
                    // Only entries whose id before the first ':' is all digits are copied, each
                    // followed by '@'. For example, stored "1:2330", "2:" and "A:1101" with input
                    // "A:9999" give "1:2330@2:@A:9999".
                    if (TextUtils.isDigitsOnly(group.split(":")[0])) {
                        buffer.append(group);
                        buffer.append("@");
                    }
                }
                newGstk = buffer.append(Gstk).toString();
            }
        } else if (!Gstk.contains("A:") && !Gstk.contains("B:")) {
            newGstk = customStockData.Gstk;
        }

        // The saved string is the pre-conversion one, as bytes, under a key built from the
        // TradeImpl.accInfo product and user ids rather than CommonInfo.
        TradeImpl.other.saveDataToSQLlite(context, "LIST_STK_" + TradeImpl.accInfo.getTPProdID() + "_" + TradeImpl.accInfo.getInputUserID(), newGstk.getBytes());
        StringBuffer response = new StringBuffer();

        if (!TextUtils.isEmpty(newGstk)) {
            String[] gstkArray = newGstk.split("@");


            if (gstkArray.length > 0) {
                boolean isCloudMode = source.equals("Cloud");
                String defaultCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
                String defaultName = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", "雲端自選一,雲端自選二,雲端自選三,雲端自選四,雲端自選五");

                String firstDefaultCode = defaultCode.split(",")[0];
                // needInit is true when the string holds the first configured code followed by
                // ':', for example "A:" under the default "A,B,C,D,E". In cloud mode it switches
                // the output to the letter groups.
                boolean needInit = newGstk.contains(firstDefaultCode + ":");

                for (int i = 0; i < gstkArray.length; i++) {
                    String gstk = gstkArray[i];
                    String[] keyValue = gstk.split(":");

                    if(keyValue.length > 0) {

                        String code = keyValue[0];

                        // An entry without ':', such as "3", leaves valueList null, so its group
                        // is emitted with an empty code list.
                        String valueList = null;
                        if (keyValue.length > 1) {
                            valueList = keyValue[1];
                        }

                        // An id made only of capital letters, such as "A" or "AB", counts as a
                        // configured securities group. Outside cloud mode such groups are skipped,
                        // and so is every group when the source is not "Local".
                        boolean fromConfig = code.matches("^[A-Z]+$");
                        if(!isCloudMode && (fromConfig || !source.equals("Local"))){
                            continue;
                        }

                        // Cloud with needInit emits only letter groups, renumbered by
                        // ConvertGroupName and named from SecListName; numbered groups are
                        // dropped. Otherwise a numbered group is emitted only when CustomListName
                        // has an entry containing "id:".
                        if (isCloudMode && needInit) {
                            int index = -1;
                            if (fromConfig) {
                                for (int j = 0; j < SecListName.size(); j++) {
                                    if (SecListName.get(j).contains(code + ":")) {
                                        index = j;
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                                // Any mode other than "NUMtoENG" maps letters to numbers, so "C"
                                // becomes "3" and any id outside A to O becomes "1".
                                response.append(ConvertGroupName(code, "ENGtoNUM"));
                                response.append(":");
                                // The name is the text after the first ':' of the SecListName
                                // entry; an entry without one falls back to a fixed default name.
                                // Either name is passed through Base64.encode.
                                if (SecListName.get(index).split(":").length > 1)
                                    response.append(new Base64().encode(SecListName.get(index).split(":")[1].getBytes()));
                                else
                                    response.append(new Base64().encode("雲端自選".getBytes()));
                            } else {
                                continue;
                            }
                        } else {
                            int index = -1;
                            if (!fromConfig) {
                                for (int j = 0; j < CustomListName.size(); j++) {
                                    if (CustomListName.get(j).contains(code + ":")) {
                                        index = j;
                                        break;
                                    } else {
                                        continue;
                                    }
                                }

                                // A numbered group with no name entry is left out of the output
                                // entirely, codes included.
                                if (index == -1) {
                                    continue;
                                }

                                // The emitted id is taken from the name entry itself, not from the
                                // input entry.
                                response.append(CustomListName.get(index).split(":")[0]);
                                response.append(":");
                                if (CustomListName.get(index).split(":").length > 1)
                                    response
                                            .append(new Base64().encode(CustomListName.get(index).split(":")[1]
                                                    .getBytes()));
                                else
                                    response.append(new Base64()
                                            .encode("自選群組".getBytes()));
                            }
                        }

                        response.append(":");


                        // Stored market types are matched by position, so the j-th database
                        // record's type goes with the j-th code in the string; the two must stay
                        // in the same order. A missing or empty type falls back to
                        // inquireMarketType. For example, "2330,0700.HK" with no stored types
                        // gives "2330_01,0700.HK_09".
                        String[] typeArr = getStockMarketTypeArray(context, code);
                        if (!TextUtils.isEmpty(valueList)) {
                            String values[] = valueList.split(",");
                            for (int j = 0; j < values.length; j++) {
                                if(typeArr != null && typeArr.length > j && !TextUtils.isEmpty(typeArr[j]))
                                {
                                    response.append(values[j]+"_"+typeArr[j]);
                                }else{
                                    response.append(values[j]+"_"+inquireMarketType(values[j]));
                                }



                                // Codes are comma-separated with no trailing comma; the '@' below
                                // closes the group.
                                if (j != values.length - 1) {
                                    response.append(",");
                                }
                            }
                        }

                        response.append("@");

                    }


                }
            }
        }
        return response.toString();
    }

    /**
     * Picks a market type from a code's suffix: ".IF" or ".IO" gives "10", ".HK" gives "09", and
     * everything else, including ".US", empty and null codes, gives "01". The checks are substring
     * tests in that order, so a code containing both ".HK" and ".IF" gets "10".
     */
    public static String inquireMarketType(String code)
    {
        String result = "01";

        if(TextUtils.isEmpty(code))
        {
            return result;
        }

        if(code.contains(".IF")||code.contains(".IO"))
        {
            result = "10";
        }
        else if(code.contains(".HK"))
        {
            result = "09";
        }
        else if(code.contains(".US"))
        {
            result = "01";
        }


        return result;
    }

    /**
     * Returns the market types of a group's stored stocks in database order. The result is null
     * when the id is not among the ids saved under LIST_ID_ or its records are null. The ids come
     * from CommonInfo, not from arguments. Any NullPointerException, for example when loadListId
     * returns null because nothing was saved, also yields null.
     */
    public static String[] getStockMarketTypeArray(Context context, String groupID) {
        try {
            FinanceDatabase db = new FinanceDatabase(context);
            String[] groupList = CustomStockUtilityV2.loadListId(context, CommonInfo.prodID,
                    CommonInfo.uniqueID);
            String[] result = null;
            for (int i = 0, len = groupList.length; i < len; i++) {
                String gid = groupList[i];
                // Only the first matching id is read; the loop stops after it whether or not
                // records were found.
                if (gid.equals(groupID)) {
                    ArrayList<DataCrypt> records = db.findCustomListByGroupV2(
                            CommonInfo.prodID, CommonInfo.uniqueID, gid);
                    if (records != null) {
                        final int rcdSize = records.size();
                        result = new String[rcdSize];
                        for (int j = 0; j < rcdSize; j++) {
                            CustomListGroupRecordV2 rcd = (CustomListGroupRecordV2) records
                                    .get(j);
                            String marketType = rcd.getStkMarketType();
                            // Stored text "null", in any case, becomes a real null, so callers
                            // that test with TextUtils.isEmpty fall back to a computed type.
                            if (marketType == null || marketType.equalsIgnoreCase("null")) {
                                marketType = null;
                            }
                            result[j] = marketType;
                        }
                    }
                    break;
                }
            }
            return result;

        }catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Same lookup as getStockMarketTypeArray, returning each record's stock name instead; it
     * returns null under the same conditions.
     */
    public static String[] getStockNameArray(Context context, String groupID) {
        try {
            FinanceDatabase db = new FinanceDatabase(context);
            String[] groupList = CustomStockUtilityV2.loadListId(context, CommonInfo.prodID,
                    CommonInfo.uniqueID);
            String[] result = null;
            for (int i = 0, len = groupList.length; i < len; i++) {
                String gid = groupList[i];
                if (gid.equals(groupID)) {
                    ArrayList<DataCrypt> records = db.findCustomListByGroupV2(
                            CommonInfo.prodID, CommonInfo.uniqueID, gid);
                    if (records != null) {
                        final int rcdSize = records.size();
                        result = new String[rcdSize];
                        for (int j = 0; j < rcdSize; j++) {
                            CustomListGroupRecordV2 rcd = (CustomListGroupRecordV2) records
                                    .get(j);
                            result[j] = rcd.getStkName();
                        }
                    }
                    break;
                }
            }
            return result;

        }catch (NullPointerException e) {
            return null;
        }
    }


    /**
     * Row 0 holds names and row 1 market types, both in database order, so column j describes one
     * record. Market types get the same "null"-text handling as getStockMarketTypeArray.
     */
    public static String[][] getStockNameAndMarketTypeArray(Context context, String groupID) {
        try {
            FinanceDatabase db = new FinanceDatabase(context);
            String[] groupList = CustomStockUtilityV2.loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);
            String[][] result = null;
            for (String gid : groupList) {
                if (gid.equals(groupID)) {
                    ArrayList<DataCrypt> records = db.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, gid);
                    if (records != null) {
                        final int rcdSize = records.size();
                        // An empty group gives two rows of length zero rather than null.
                        result = new String[2][rcdSize];
                        for (int j = 0; j < rcdSize; j++) {
                            CustomListGroupRecordV2 rcd = (CustomListGroupRecordV2) records.get(j);
                            result[0][j] = rcd.getStkName();
                            String marketType = rcd.getStkMarketType();
                            if (marketType == null || marketType.equalsIgnoreCase("null")) {
                                marketType = null;
                            }
                            result[1][j] = marketType;
                        }
                    }
                    break;
                }
            }
            return result;

        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Builds the cloud form for the configured letter groups only. Each letter entry is placed in
     * a slot by its letter, then one output group is emitted per configured code. Numbered input
     * groups are ignored. When fewer letter entries than configured codes are found, every group
     * is emitted with no stocks.
     */
    public static String MLSConvert9903Uto9907U(Context context, String Gstk, String source) {
        StringBuffer reponse = new StringBuffer();

        String defaultCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
        String[] defaultCodeArr = defaultCode.split(",");

        int validCount = 0;
        if (!TextUtils.isEmpty(Gstk)) {

            String[] params = Gstk.split("@");

            // With exactly ten configured codes, entries containing "A:" or "B:" are removed,
            // because the ten-slot mapping starts at "C".
            if(defaultCodeArr.length == 10)
            {
                List list = new ArrayList(Arrays.asList(params));
                for (Iterator iterator = list.iterator();
                     iterator.hasNext(); ) {
                    String param = (String) iterator.next();

                    if(param.contains("A:")||param.contains("B:"))
                    {
                        iterator.remove();
                    }
                }

                params = (String[])list.toArray(new String[0]);
            }

            // Slots are filled only when there are at least as many entries as configured codes;
            // otherwise validCount stays 0 and the fallback below applies.
            if (params.length >= defaultCodeArr.length) {
                int init = defaultCodeArr.length;
                defaultCodeArr = new String[init];


                for (int i = 0; i < params.length; i++) {

                    String[] keyValue = params[i].split(":");

                    if(keyValue.length > 0) {
                        String key = keyValue[0];


                        if (!key.matches("^[A-Z]+$")) {
                            continue;
                        }

                        // The slot index comes from the letter. In the ten-code layout "C" maps to
                        // 3 and lands in slot 0, and "L" maps to 12 and lands in slot 9; otherwise
                        // "A" maps to 1 and lands in slot 0. A later entry with the same letter
                        // overwrites the slot but still counts in validCount.
                        if (init == 10)
                        {
                            defaultCodeArr[Integer.valueOf(NewMLSConvertgid_ENGtoNUM(key)) - 3] = params[i];
                        }else{
                            defaultCodeArr[Integer.valueOf(MLSConvertgid_ENGtoNUM(key)) - 1] = params[i];
                        }
                        validCount++;
                    }

                }
            }


        }

        // too few groups parsed: fall back to the configured group codes
        if (validCount < defaultCodeArr.length) {
            // The fallback codes carry no ':' part, so each group is emitted with its name and an
            // empty stock list. For example, with the default five codes and only three letter
            // entries, all five groups come out empty.
            defaultCodeArr = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E").split(",");
        }

        int resultIndex = -1;
        for (int i = 0; i < defaultCodeArr.length; i++) {
            // Each slot holds either "letter:codes" or a bare letter.
            String[] keyValue = defaultCodeArr[i].split(":");
            String key = null;
            String valueList = null;
            if (keyValue.length == 1) {
                key = keyValue[0];
            } else if (keyValue.length == 2) {
                key = keyValue[0];
                valueList = keyValue[1];
            }

            // resultIndex is the first SecListName entry containing "letter:"; the name after its
            // first ':' is encoded below, with a fixed default when absent.
            for (int j = 0; j < SecListName.size(); j++) {
                if (SecListName.get(j).contains(key + ":")) {
                    resultIndex = j;
                    break;
                } else {
                    continue;
                }
            }

            // The numeric id uses the same mapping as slot placement: the ten-code mapping with
            // ten codes, otherwise the A to L mapping. Either way "C" is emitted as "3".
            if (defaultCodeArr.length == 10) {
                reponse.append(NewMLSConvertgid_ENGtoNUM(key));
                reponse.append(":");
            } else {
                reponse.append(MLSConvertgid_ENGtoNUM(key));
                reponse.append(":");
            }


            if (SecListName.get(resultIndex).split(":").length > 1)
                reponse.append(new Base64().encode(SecListName.get(resultIndex).split(":")[1].getBytes()));
            else
                reponse.append(new Base64().encode("雲端自選".getBytes()));


            reponse.append(":");


            // Market types pair with codes by position, as in Convert9903Uto9907U, and fall back
            // to inquireMarketType.
            String[] typeArr = getStockMarketTypeArray(context, key);

            if (!TextUtils.isEmpty(valueList)) {
                String value[] = valueList.split(",");

                for (int j = 0; j < value.length; j++) {
                    if(typeArr != null && typeArr.length > j && !TextUtils.isEmpty(typeArr[j]))
                    {
                        reponse.append(value[j]+"_"+typeArr[j]);
                    }else{
                        reponse.append(value[j]+"_"+inquireMarketType(value[j]));
                    }

                    if (j != value.length - 1) {
                        reponse.append(",");
                    }
                }
            }

            // Every group, including the last, ends with '@'.
            reponse.append("@");

        }

        return reponse.toString();
    }


    /**
     * Turns a cloud string "numericId:name:code_type,..." back into local "id:code,code" entries
     * joined by '@', with no trailing '@'. For source "Cloud" the numeric id becomes a letter: the
     * ten-code mapping applies when ten codes are configured, the 1 to 12 mapping otherwise. Other
     * sources keep the id. For example, with five codes, "1:X:2330_01,0700.HK_09" gives
     * "A:2330,0700.HK".
     */
    public static String MLSConvert9907Dto9903D(Context context, String Gstk, String source,
                                                boolean isUpdateName) {
        if (CustomListData == null)
            initData(context);

        StringBuffer response = new StringBuffer();


        ArrayList<String> gidArr = new ArrayList<String>();
        // gidArr and nameArr stay index-aligned, with one id and one name (empty when absent) per
        // input group. Names are kept as received; nothing here decodes them.
        ArrayList<String> nameArr = new ArrayList<String>();

        String defaultCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE", "A,B,C,D,E");
        String[] defaultCodeArr = defaultCode.split(",");
        int maxSupportCustomList = defaultCodeArr.length;

        if (!TextUtils.isEmpty(Gstk)) {
            String[] gstkArray = Gstk.split("@");

            if (defaultCodeArr.length == 10) {
                List list = new ArrayList(Arrays.asList(gstkArray));
                for (Iterator iterator = list.iterator();
                     iterator.hasNext(); ) {
                    String param = (String) iterator.next();

                    // In the ten-code layout, entries whose text contains either of two fixed
                    // group names are dropped before conversion.
                    if (param.contains("智能選股A") || param.contains("智能選股B")) {
                        iterator.remove();
                    }
                }

                gstkArray = (String[]) list.toArray(new String[0]);
            }

            for (int i = 0; i < gstkArray.length; i++) {
                String gstk = gstkArray[i];

                String[] groupValue = gstk.split(":");

                // Ids outside the chosen mapping pass through unchanged; for example, "1" stays
                // "1" under the ten-code mapping.
                if (source.equals("Cloud")) {
                    if (maxSupportCustomList == 10) {
                        response.append(NewMLSConvertgid_NUMtoENG(groupValue[0]));
                        gidArr.add(NewMLSConvertgid_NUMtoENG(groupValue[0]));
                    } else {
                        response.append(MLSConvertgid_NUMtoENG(groupValue[0]));
                        gidArr.add(MLSConvertgid_NUMtoENG(groupValue[0]));
                    }

                } else {
                    response.append(groupValue[0]);
                    gidArr.add(groupValue[0]);
                }


                if (groupValue.length > 1) {
                    nameArr.add(groupValue[1]);
                } else {
                    nameArr.add("");
                }


                response.append(":");


                if (groupValue.length > 2) {
                    String[] symbols = groupValue[2].split(",");

                    for (int j = 0; j < symbols.length; j++) {
                        // Only the text before the first '_' is kept, so "2330_01" becomes "2330",
                        // and a code without '_' is kept whole.
                        String[] symbolvalue = symbols[j].split("_");
                        response.append(symbolvalue[0]);

                        if (j != symbols.length - 1) {
                            response.append(",");
                        }
                    }

                }

                // '@' goes only between groups, unlike the cloud form, which closes every group
                // with '@'.
                if (i != gstkArray.length - 1) {
                    response.append("@");
                }


            }
        }


        // An empty cloud input yields one empty group per configured securities code, for example
        // "A:@B:@C:" for codes A, B and C.
        if (TextUtils.isEmpty(Gstk) && TextUtils.isEmpty(response) && source.equals("Cloud")) {
            for (String code : CustomStockUtilityV2.secCode) {
                if (!TextUtils.isEmpty(response))
                    response.append("@");

                response.append(code);
                response.append(":");
            }
        }

        // The names replace the whole SEC_LIST_NAME_ entry, not just the listed groups, and
        // initData then reloads every static list.
        if (source.equals("Cloud") && isUpdateName) {
            UpdateListName(context, gidArr, nameArr, "SEC");
        }


        return response.toString();
    }

    /**
     * Same as the four-argument form with isUpdateName true, so a cloud source also saves its
     * group names.
     */
    public static String Convert9907Dto9903D(Context context, String Gstk, String source) {
        return Convert9907Dto9903D(context, Gstk, source, true);
    }

    /**
     * Reverses the cloud form like MLSConvert9907Dto9903D, but numeric ids map through
     * ConvertGroupName: 1 to 15 become A to O and anything else becomes "A". No entries are
     * filtered. For example, "3:X:1101_01,2330_01" from "Cloud" gives "C:1101,2330".
     */
    public static String Convert9907Dto9903D(Context context, String Gstk, String source,
                                             boolean isUpdateName) {
        if (CustomListData == null)
            initData(context);

        StringBuffer response = new StringBuffer();


        ArrayList<String> gidArr = new ArrayList<String>();
        ArrayList<String> nameArr = new ArrayList<String>();

        if (!TextUtils.isEmpty(Gstk)) {
            String[] gstkArray = Gstk.split("@");

            for (int i = 0; i < gstkArray.length; i++) {
                String gstk = gstkArray[i];

                String[] groupValue = gstk.split(":");

                if (source.equals("Cloud")) {
                    // An id outside 1 to 15, such as "20", is emitted and named as "A".
                    response.append(ConvertGroupName(groupValue[0], "NUMtoENG"));
                    gidArr.add(ConvertGroupName(groupValue[0], "NUMtoENG"));
                } else {
                    response.append(groupValue[0]);
                    gidArr.add(groupValue[0]);
                }


                if (groupValue.length > 1) {
                    nameArr.add(groupValue[1]);
                } else {
                    nameArr.add("");
                }


                response.append(":");


                if (groupValue.length > 2) {
                    String[] symbols = groupValue[2].split(",");

                    for (int j = 0; j < symbols.length; j++) {
                        String[] symbolvalue = symbols[j].split("_");
                        response.append(symbolvalue[0]);

                        if (j != symbols.length - 1) {
                            response.append(",");
                        }
                    }

                }

                if (i != gstkArray.length - 1) {
                    response.append("@");
                }
            }
        }


        if (TextUtils.isEmpty(Gstk) && TextUtils.isEmpty(response) && source.equals("Cloud")) {
            for (String code : CustomStockUtilityV2.secCode) {
                if (!TextUtils.isEmpty(response))
                    response.append("@");

                response.append(code);
                response.append(":");
            }
        }

        if (source.equals("Cloud") && isUpdateName) {
            UpdateListName(context, gidArr, nameArr, "SEC");
        }


        return response.toString();
    }


    /**
     * Converts group ids A~L to 1~12.
     */
    public static String MLSConvertgid_ENGtoNUM(String gid) {
        // Ids outside A to L, and null or empty ids, are returned unchanged; "M" stays "M".
        if (!TextUtils.isEmpty(gid)) {
            if (gid.equals("A"))
                gid = "1";
            else if (gid.equals("B"))
                gid = "2";
            else if (gid.equals("C"))
                gid = "3";
            else if (gid.equals("D"))
                gid = "4";
            else if (gid.equals("E"))
                gid = "5";
            else if (gid.equals("F"))
                gid = "6";
            else if (gid.equals("G"))
                gid = "7";
            else if (gid.equals("H"))
                gid = "8";
            else if (gid.equals("I"))
                gid = "9";
            else if (gid.equals("J"))
                gid = "10";
            else if (gid.equals("K"))
                gid = "11";
            else if (gid.equals("L"))
                gid = "12";
        }
        return gid;
    }

    /**
     * Converts group ids 1~12 to A~L.
     */
    private static String MLSConvertgid_NUMtoENG(String gid) {
        // Ids outside 1 to 12 are returned unchanged, so "13" stays "13".
        if (!TextUtils.isEmpty(gid)) {
            if (gid.equals("1"))
                gid = "A";
            else if (gid.equals("2"))
                gid = "B";
            else if (gid.equals("3"))
                gid = "C";
            else if (gid.equals("4"))
                gid = "D";
            else if (gid.equals("5"))
                gid = "E";
            else if (gid.equals("6"))
                gid = "F";
            else if (gid.equals("7"))
                gid = "G";
            else if (gid.equals("8"))
                gid = "H";
            else if (gid.equals("9"))
                gid = "I";
            else if (gid.equals("10"))
                gid = "J";
            else if (gid.equals("11"))
                gid = "K";
            else if (gid.equals("12"))
                gid = "L";
        }

        return gid;
    }


    /**
     * Maps C to L onto 3 to 12 and leaves "A", "B" and any other id unchanged; callers using the
     * ten-code layout drop A and B entries first.
     */
    public static String NewMLSConvertgid_ENGtoNUM(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            if (gid.equals("C"))
                gid = "3";
            else if (gid.equals("D"))
                gid = "4";
            else if (gid.equals("E"))
                gid = "5";
            else if (gid.equals("F"))
                gid = "6";
            else if (gid.equals("G"))
                gid = "7";
            else if (gid.equals("H"))
                gid = "8";
            else if (gid.equals("I"))
                gid = "9";
            else if (gid.equals("J"))
                gid = "10";
            else if (gid.equals("K"))
                gid = "11";
            else if (gid.equals("L"))
                gid = "12";
        }
        return gid;
    }

    /**
     * Reverse of NewMLSConvertgid_ENGtoNUM: 3 to 12 become C to L, and any other id, such as "1",
     * is returned unchanged.
     */
    private static String NewMLSConvertgid_NUMtoENG(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            if (gid.equals("3"))
                gid = "C";
            else if (gid.equals("4"))
                gid = "D";
            else if (gid.equals("5"))
                gid = "E";
            else if (gid.equals("6"))
                gid = "F";
            else if (gid.equals("7"))
                gid = "G";
            else if (gid.equals("8"))
                gid = "H";
            else if (gid.equals("9"))
                gid = "I";
            else if (gid.equals("10"))
                gid = "J";
            else if (gid.equals("11"))
                gid = "K";
            else if (gid.equals("12"))
                gid = "L";
        }

        return gid;
    }


    /**
     * Converts a group id between numbers 1~15 and letters A~O; unknown ids map to the first group.
     */
    public static String ConvertGroupName(String gid, String mode) {

        // mode must equal "NUMtoENG" exactly; any other text, including "ENGtoNUM", selects
        // letter-to-number.
        if (mode.equals("NUMtoENG")) {
            switch (gid) {
                case "1":
                    gid = "A";
                    break;
                case "2":
                    gid = "B";
                    break;
                case "3":
                    gid = "C";
                    break;
                case "4":
                    gid = "D";
                    break;
                case "5":
                    gid = "E";
                    break;
                case "6":
                    gid = "F";
                    break;
                case "7":
                    gid = "G";
                    break;
                case "8":
                    gid = "H";
                    break;
                case "9":
                    gid = "I";
                    break;
                case "10":
                    gid = "J";
                    break;
                case "11":
                    gid = "K";
                    break;
                case "12":
                    gid = "L";
                    break;
                case "13":
                    gid = "M";
                    break;
                case "14":
                    gid = "N";
                    break;
                case "15":
                    gid = "O";
                    break;
                default:
                    gid = "A";
                    break;
            }
        }
        else {
            switch (gid) {
                case "A":
                    gid = "1";
                    break;
                case "B":
                    gid = "2";
                    break;
                case "C":
                    gid = "3";
                    break;
                case "D":
                    gid = "4";
                    break;
                case "E":
                    gid = "5";
                    break;
                case "F":
                    gid = "6";
                    break;
                case "G":
                    gid = "7";
                    break;
                case "H":
                    gid = "8";
                    break;
                case "I":
                    gid = "9";
                    break;
                case "J":
                    gid = "10";
                    break;
                case "K":
                    gid = "11";
                    break;
                case "L":
                    gid = "12";
                    break;
                case "M":
                    gid = "13";
                    break;
                case "N":
                    gid = "14";
                    break;
                case "O":
                    gid = "15";
                    break;
                default:
                    gid = "1";
                    break;
            }
        }
        return gid;
    }

    /**
     * Persists a group string through updateDb. Then, when GidName is non-empty and the context
     * implements ITradeCloud, it asks the context to run its Edit action for that group. updateDb
     * uses GidName only for logging. Every path returns false.
     */
    public static Boolean SyncToDatabase(Context context, String LoginID, String UserID, String GID, String GidName) {
        updateDb(context, LoginID, UserID, GID, GidName);
        if (!TextUtils.isEmpty(GidName)) {
            if (context instanceof ITradeCloud) {
                ((ITradeCloud) context).doExtraAction(GidName, ICloudSyncListener.ActionType.Edit, null);
            }
        }
        return false;
    }

    /**
     * Renames one group in the stored "id:name,id:name" list that source selects ("CUS", "SEC" or
     * "OSF"). An unknown source or an empty stored list changes nothing.
     */
    public static void UpdateListName(Context context, String gid, String group_name, String source) {
        String list_name = "";
        String ref_key = "";
        if (source.equals("CUS")) {
            ref_key = "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
            list_name = DBUtility.loadData(context, ref_key);
        } else if (source.equals("SEC")) {
            ref_key = "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
            list_name = DBUtility.loadData(context, ref_key);
        } else if (source.equals("OSF")) {
            ref_key = "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID;
            list_name = DBUtility.loadData(context, ref_key);
        }

        if (!TextUtils.isEmpty(list_name) && !TextUtils.isEmpty(ref_key)) {
            final String[] listNameArr = list_name.split(",");

            for (int i = 0; i < listNameArr.length; i++) {
                // Testing startsWith on "id:" keeps "1" from matching "11:..."; a trailing comma
                // in the stored text is kept. For example, "1:Old,2:B," with id "1" and name "New"
                // becomes "1:New,2:B,". Each match saves and reloads every static list.
                if (listNameArr[i].startsWith(gid + ":")) {
                    listNameArr[i] = gid + ":" + group_name;
                    String newListName = TextUtils.join(",", listNameArr)
                            + (list_name.endsWith(",") ? "," : "");
                    DBUtility.saveData(context, ref_key, newListName);
                    initData(context);
                }
            }
        }
    }

    /**
     * Rebuilds the whole stored name list for source from parallel id and name lists; nameArr must
     * be at least as long as gidArr. An empty name is replaced by the configured securities name
     * for that id, or by empty text when the id is not configured. For example, ids A and B with
     * names "X" and "" give "A:X,B:N" when N is configured for B.
     */
    public static void UpdateListName(Context context, ArrayList<String> gidArr, ArrayList<String> nameArr, String source) {
        String prodID = CommonInfo.prodID;
        String uniqueID = CommonInfo.uniqueID;
        String list_name = "";
        String ref_key;
        if (source.equals("CUS")) {
            ref_key = "LIST_NAME_" + prodID + "_" + uniqueID;
        } else if (source.equals("SEC")) {
            ref_key = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;
        } else if (source.equals("OSF")) {
            ref_key = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;
        } else {
            ref_key = "";
        }

        for (int i = 0; i < gidArr.size(); i++) {
            String groupName = nameArr.get(i);
            if (TextUtils.isEmpty(groupName)) {
                groupName = getConfigSetupGroupName(context, gidArr.get(i));
            }
            // No trailing comma is written, unlike the list initData builds from configuration.
            list_name = list_name + gidArr.get(i) + ":" + groupName;
            if (i < gidArr.size() - 1) {
                list_name = list_name + ",";
            }
        }

        // initData reloads every static list, so readers see the new names.
        DBUtility.saveData(context, ref_key, list_name);
        initData(context);
    }

    /**
     * Last stock search results. Nothing in this class assigns it; updateDb reads it to fill in
     * market type and name for codes with no stored record.
     */
    public static ArrayList<STKItem> searchSTKs;
    /**
     * osfName and osfCode come from CUSTOM_LIST_OSF_A_NAME and CUSTOM_LIST_OSF_A_CODE and are
     * parallel by index; osfListName holds the stored OSF_LIST_NAME_ entries "id:name".
     */
    private static String[] osfName = null;
    private static String[] osfListName = null;
    private static String[] osfCode = null;
    /**
     * secListName is the stored SEC_LIST_NAME_ text split on ','. SecListName holds the same
     * entries, with any missing name filled from configuration. secCode and secName are the
     * configured codes and names, parallel by index.
     */
    public static String[] secListName = null;
    public static Vector<String> SecListName = null;
    public static String[] secCode = null;
    public static String[] secName = null;

    /**
     * CustomListName holds the stored LIST_NAME_ entries "id:name". CustomListData holds one
     * "id:code,code" entry per group; null means not loaded, and many readers call initData when
     * they find it null.
     */
    private static Vector<String> CustomListName = null;
    private static Vector<String> CustomListData = null;

    /**
     * Selectors for fetchType in the group list helpers. An empty fetchType also selects names,
     * and any other value adds nothing.
     */
    public static final String FETCH_TYPE_CODE = "code";
    public static final String FETCH_TYPE_NAME = "name";

    /**
     * Returns CustomListName in Vector's list text, such as "[1:A, 2:B]", or "" when not loaded;
     * it never triggers a load.
     */
    public static String getCustomNameData() {
        if (CustomListName == null) {
            return "";
        } else
            return CustomListName.toString();
    }

    /**
     * Finds a group name by the id's shape: digits search CustomListName, a single capital letter
     * searches secListName, and a capital letter followed by 1 to 9 searches osfListName. The last
     * matching entry wins; other shapes, such as "AB", give an empty string.
     */
    public static String getCustomListName(Context context, String gid) {
        if (CustomListName == null)
            initData(context);

        String groupName = "";
        if (gid.matches("^[0-9]*$")) {
            for (String nameItem : CustomListName) {
                String arr[] = nameItem.split(":");
                if (arr[0].equals(gid)) {
                    groupName = arr[1];
                }
            }
        } else if (gid.matches("[A-Z]")) {
            if (secListName != null) {
                for (String nameItem : secListName) {
                    String arr[] = nameItem.split(":");
                    if (arr[0].equals(gid)) {
                        groupName = arr[1];
                    }
                }
            }
        } else if (gid.matches("[A-Z][1-9]")) {
            if (osfListName != null) {
                for (String nameItem : osfListName) {
                    String arr[] = nameItem.split(":");
                    if (arr[0].equals(gid)) {
                        groupName = arr[1];
                    }
                }
            }
        }

        return groupName != null ? groupName : "";
    }

    /**
     * Counts the codes in a group's stored entry: "1:2330,2317" gives 2 and "1:" gives 0. split
     * drops trailing empty parts, so "1:2330," counts 1. The last matching entry wins.
     */
    public static int getCustomListSize(Context context, String group) {
        if (CustomListData == null)
            initData(context);

        int count = 0;
        if (CustomListData != null && CustomListData.size() > 0) {
            for (String group_data : CustomListData) {

                String arr[] = group_data.split(":");

                if (
                        arr.length > 1
                                &&
                                arr[0].equals(group)

                ) {
                    String code[] = arr[1].split(",");
                    count = code.length;
                }
            }
        }

        return count;
    }

    /**
     * True only for non-empty ids made entirely of digits, such as "12"; "A" or "C1" give false.
     */
    public static boolean isDratetoGroup(String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return false;
        }

        return groupID.matches("\\d+");
    }

    private static List getDratetoGroupNameList(Context context) {
        return getDratetoGroupList(context, FETCH_TYPE_NAME);
    }

    private static List getDratetoGroupIdList(Context context) {
        return getDratetoGroupList(context, FETCH_TYPE_CODE);
    }

    /**
     * Builds numbered-group ids or names. Names come from the SELFGROUP_NAME preference when it is
     * set. Each preference part is "id:name" with a URL-encoded name; for example,
     * "1:My%20List@2:Other" gives "My List" and "Other". Ids, and names when the preference is
     * empty, come from the LIST_NAME_ entries.
     */
    private static List getDratetoGroupList(Context context, String fetchType) {
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
        sharePreferenceManager.loadPreference();
        String name = sharePreferenceManager.getString(SharePreferenceKey.SELFGROUP_NAME, "");
        boolean isGroupEmpty = name.equals("");

        String listName = null;

        // The name table is read only as a fallback for names that fail to decode.
        Bundle listNames = getListNameTable(context, EnumSet.CustomListType.ALL);

        listName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

        String[] listNameArr = listName.split(",");
        List result = new ArrayList();

        if (!isGroupEmpty) {
            if (TextUtils.isEmpty(fetchType) || fetchType.equalsIgnoreCase(FETCH_TYPE_NAME)) {
                // stored group names are URL-encoded "id:name" pairs separated by '@'
                String[] Groupname = name.split("@");
                for (int i = 0; i < Groupname.length; i++) {
                    // With no ':', indexOf gives -1, so the whole part is decoded as the name.
                    int endIndex = Groupname[i].indexOf(":");
                    try {
                        result.add(URLDecoder.decode(Groupname[i].substring(
                                endIndex + 1, Groupname[i].length()), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // The fallback key is the 1-based position, so the third part falls back
                        // to the name stored for id "3".
                        result.add(listNames.getString(String.valueOf(i + 1)));
                        e.printStackTrace();
                    } catch (Exception e) {
                        result.add(listNames.getString(String.valueOf(i + 1)));
                        e.printStackTrace();
                    }
                }
            } else {
                for (String custom_ListNameitem : listNameArr) {
                    String arr[] = custom_ListNameitem.split(":");
                    if (!TextUtils.isEmpty(fetchType) && !fetchType.equalsIgnoreCase(FETCH_TYPE_NAME)) {
                        if (fetchType.equalsIgnoreCase(FETCH_TYPE_CODE))
                            result.add(arr[0]);
                    } else {
                        result.add(arr[1]);
                    }
                }
            }
        } else {


            for (String custom_ListNameitem : listNameArr) {
                String arr[] = custom_ListNameitem.split(":");
                if (!TextUtils.isEmpty(fetchType) && !fetchType.equalsIgnoreCase(FETCH_TYPE_NAME)) {
                    if (fetchType.equalsIgnoreCase(FETCH_TYPE_CODE))
                        result.add(arr[0]);
                } else {
                    result.add(arr[1]);
                }
            }
        }

        return result;
    }

    private static List getSecuritiesGroupNameList(Context context) {
        return getSecuritiesGroupList(context, FETCH_TYPE_NAME);
    }

    private static List getSecuritiesGroupIdList(Context context) {
        return getSecuritiesGroupList(context, FETCH_TYPE_CODE);
    }

    private static List getOsfGroupNameList(Context context) {
        return getOsfGroupList(context, FETCH_TYPE_NAME);
    }

    private static List getOsfGroupIdList(Context context) {
        return getOsfGroupList(context, FETCH_TYPE_CODE);
    }

    /**
     * Builds securities-group ids or names from SEC_LIST_NAME_. A missing stored list makes the
     * split throw; the exception is caught and the result is empty.
     */
    private static List getSecuritiesGroupList(Context context, String fetchType) {
        String[] defaultListName = null;
        String listName = null;

        String[] secListNameArr = null;
        try {
            listName = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            secListNameArr = listName.split(",");
        } catch (Exception e) {
            Logger.debug("Load for SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID + " failed , record not exist!!");
            Logger.debug("Load for SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID + " failed , record not exist!!");
        }

        List result = new ArrayList();

        String defaultGroupName = "雲端自選";

        if (CommonUtility.getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_NAME")) {
            defaultListName = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME", defaultGroupName + "一," + defaultGroupName + "二," + defaultGroupName + "三," + defaultGroupName + "四," + defaultGroupName + "五").split(",");
        }

        // i counts every stored entry, so a nameless entry takes the configured name at its own
        // position. For example, stored "A:Mine,B" with configured names "N1,N2" gives "Mine" and
        // "N2".
        if (secListNameArr != null) {
            int i = 0;

            boolean isWLSCloudMode = isWLSCloudMode(context);

            for (String custom_secListNameitem : secListNameArr) {
                String arr[] = custom_secListNameitem.split(":");
                if (!TextUtils.isEmpty(fetchType) && !fetchType.equalsIgnoreCase(FETCH_TYPE_NAME)) {
                    if (fetchType.equalsIgnoreCase(FETCH_TYPE_CODE))
                        result.add(arr[0]);
                } else {
                    if (arr.length > 1) {
                        result.add(arr[1]);
                    } else {
                        // In WLS cloud mode a nameless entry gets an empty name instead of a
                        // configured one.
                        if (isWLSCloudMode) {
                            result.add("");
                        } else {
                            try {
                                // A position past the configured names throws and is caught, so
                                // that entry adds nothing to the result.
                                if (defaultListName != null) {
                                    result.add(defaultListName[i]);
                                } else {
                                    result.add("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                i++;
            }
        }

        return result;
    }

    /**
     * True only when APP_SET_Code contains "CloudListSetting" and the user preference of that name
     * is on; the preference counts as on when unset.
     */
    public static boolean isWLSCloudMode(Context context)
    {
        Properties prop = CommonUtility.getConfigProperties(context);

        // Cloud List Show Setting
        final boolean isHide = prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
        sharePreferenceManager.loadPreference();
        final boolean isShow = sharePreferenceManager.getBoolean("CloudListSetting", true);


        return isHide&&isShow;
    }

    /**
     * OSF counterpart of getSecuritiesGroupList, without default names. A missing stored list
     * gives an empty result; each entry supplies its id or the text after its first ':'.
     */
    private static List getOsfGroupList(Context context, String fetchType) {
        String listName = null;
        String[] secListNameArr = null;
        try {
            listName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
            secListNameArr = listName.split(",");
        } catch (Exception e) {
        }
        List result = new ArrayList();
        if (secListNameArr != null) {
            for (String custom_secListNameitem : secListNameArr) {
                String arr[] = custom_secListNameitem.split(":");
                if (!TextUtils.isEmpty(fetchType) && !fetchType.equalsIgnoreCase(FETCH_TYPE_NAME)) {
                    if (fetchType.equalsIgnoreCase(FETCH_TYPE_CODE))
                        result.add(arr[0]);
                } else {
                    result.add(arr[1]);
                }
            }
        }

        return result;
    }

    /**
     * Reads the comma-separated ids saved by saveListId and returns null when nothing is stored.
     * split drops trailing empties, so "1,2,A," gives 1, 2 and A.
     */
    public static String[] loadListId(Context context, String id, String userID) {
        String[] gidArr = null;
        String listId = DBUtility.loadData(context, "LIST_ID_" + id + "_" + userID);
        if (listId == null)
            return gidArr;

        gidArr = listId.split(",");
        return gidArr;
    }

    /**
     * Same ids, taken from CustomStockUtilityV3's group data instead of storage; null when that
     * data has no id list.
     */
    public static String[] loadListIdbycustomStockData(Context context) {
        String[] gidArr = null;
        ArrayList<String> listId = CustomStockUtilityV3.getCustomStockData(context).GIDs;
        if (listId == null)
            return gidArr;

        gidArr = listId.toArray(new String[listId.size()]);
        return gidArr;
    }

    public static Boolean saveListId(Context context, String id, String userID, String ListId) {
        StringBuilder groupIdListStr = new StringBuilder();
        String[] customGroupInfoArr = ListId.split("@");
        for (String customGroupInfo : customGroupInfoArr) {
            String[] dataArr = customGroupInfo.split(":");
            groupIdListStr.append(dataArr[0]).append(",");
        }

        Boolean isSuccess = false;
        isSuccess = DBUtility.saveData(context, "LIST_ID_" + id + "_" + userID, groupIdListStr.toString().trim());
        return isSuccess;
    }

    /**
     * Loads the group-to-codes table off the main thread; the callback receives it, along with
     * requestCode, when the task ends.
     */
    public static void getStockCodeTable(Context context, int requestCode, GetStockCodeTableCallback callBack) {
        new AsyncgetStockCode(context, requestCode, callBack).execute();
    }

    /**
     * As an AsyncTask, doInBackground runs on a worker thread and onPostExecute on the main
     * thread, so the callback runs on the main thread. The task holds the Context for its whole
     * lifetime.
     */
    private static class AsyncgetStockCode extends AsyncTask<Void, Void, Bundle> {
        Context context;
        GetStockCodeTableCallback callback;
        int requestCode;

        public AsyncgetStockCode(Context context, int requestCode, GetStockCodeTableCallback callback) {
            super();
            this.context = context;
            this.callback = callback;
            this.requestCode = requestCode;
        }

        /**
         * Each id under LIST_ID_ maps to its records' codes in database order, and an id with null
         * records is left out. A NullPointerException, such as when no id list is stored, is
         * reported through CustomSimpleException, and the callback then gets null.
         */
        @Override
        protected Bundle doInBackground(Void... params) {
            try {
                Bundle response = new Bundle();

                FinanceDatabase db = new FinanceDatabase(context);
                String[] groupList = CustomStockUtilityV2.loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);
                for (String gid : groupList) {
                    ArrayList<DataCrypt> records = db.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, gid);
                    if (records != null) {
                        final int rcdSize = records.size();
                        String[] result = new String[rcdSize];
                        for (int i = 0; i < rcdSize; i++) {
                            result[i] = ((CustomListGroupRecordV2) records.get(i)).getStkCode();
                        }

                        response.putStringArray(gid, result);
                    }
                }
                return response;
            } catch (NullPointerException e) {
                CustomSimpleException.uncaughtException(context, e, CustomStockUtilityV3.getCustomStockData(context).Gstk, CommonInfo.charge);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // A null result from a failed load still reaches the callback.
            if (callback != null) {
                callback.StockCodeCallback(result, requestCode);
            }
        }
    }

    // id = prodID, userID = uniqueID
    // returns group id -> stock code array
    public static Bundle getStockCodeTable(Context context, String id, String userID) {
        // Parses getListStkQuery output. For example, "1:2330,2317,@2:@" maps "1" to 2330 and
        // 2317, and "2" is left out because it has no codes. A null query string raises the caught
        // NullPointerException, which is reported, and null is returned.
        try {
            Bundle stkCodeTable = new Bundle();

            String _StockCode = getListStkQuery(context, id, userID);
            String[] _GItem = _StockCode.split("@");// [G1 StkCode1,StkCode2,StkCode3.....],[G2 StkCode1,StkCode2,StkCode3.....]
            for (String value : _GItem) {
                // The limit of 2 keeps everything after the first ':' as the code list.
                String[] _SItem = value.split(":", 2);
                if (!_SItem[1].equals("")) {
                    String[] strArray = _SItem[1].split(",");
                    stkCodeTable.putStringArray(_SItem[0], strArray);
                }
            }
            return stkCodeTable;
        } catch (NullPointerException e) {
            CustomSimpleException.uncaughtException(context, e, CustomStockUtilityV3.getCustomStockData(context).Gstk, CommonInfo.charge);
            return null;
        }
    }

    public static void initData(Context context) {
        String prodID = CommonInfo.prodID;
        String uniqueID = CommonInfo.uniqueID;

        // Collects every group id seen while loading, so the stored current-group id can be
        // checked at the end.
        HashSet<String> gidTable = new HashSet<String>();

        CustomListName = new Vector<String>();
        String listName = DBUtility.loadData(context, "LIST_NAME_" + prodID + "_" + uniqueID);
        if (listName != null && !listName.equals("")) {
            String[] nameArr = listName.split(",");
            for (String nameItem : nameArr) {
                CustomListName.add(nameItem);
            }
        }

        SecListName = new Vector<String>();

        // A stored entry without a name takes the configured name for its id; if that
        // configuration lookup throws, the entry is skipped.
        String secListName = DBUtility.loadData(context, "SEC_LIST_NAME_" + prodID + "_" + uniqueID);
        if (secListName != null && !secListName.equals("")) {
            String[] zxCustomListArr = secListName.split(",");

            for (String customListName : zxCustomListArr) {
                String[] dataArr = customListName.split(":");
                if (dataArr.length > 1) {
                    SecListName.add(customListName);
                } else {
                    try {
                        String gid = dataArr[0];
                        String name = getConfigSetupGroupName(context, gid);
                        SecListName.add(gid + ":" + name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        String Groups = "LIST_STK_" + prodID + "_" + uniqueID;
        // Group data comes from CustomStockUtilityV3 first, and from the stored ids and database
        // records only when that is null.
        String Gstk = CustomStockUtilityV3.getCustomStockData(context).Gstk;
        if (Gstk == null) {
            Gstk = getListStkQuery(context, prodID, uniqueID);
        }

        // no stored data: create the five default groups
        if (Gstk == null || Gstk.equals("")) {
            String currentTime = CommonUtility.getPhoneDateTime(CommonInfo.margin);

            // Five empty numbered groups are written both to CustomStockUtilityV3, with default
            // names and the phone time, and raw under LIST_STK_.
            String gid = "1:@2:@3:@4:@5:@";
            CustomStockUtilityV3.SaveCustomData(context, currentTime, gid, "1:自選群組一@2:自選群組二@3:自選群組三@4:自選群組四@5:自選群組五@");
            DBUtility.saveData(context, Groups, gid);
            Gstk = gid;
        }

        if (!Gstk.equals("")) {
            CustomListData = new Vector<String>();

            // Each '@' part is kept verbatim and its id recorded. A trailing '@' adds no empty
            // part, because split drops trailing empties.
            String[] gstk_temp = Gstk.split("@");
            for (String gstkItem : gstk_temp) {
                gidTable.add(gstkItem.split(":")[0]);
                CustomListData.add(gstkItem);
            }
        }

        // Securities groups load only when NEW_SECURITIES_CUSTOM_LIST_CODE is configured, and the
        // name list must have at least as many items as the code list for the index lookups below.
        if (CommonUtility
                .getConfigProperties(context).containsKey("NEW_SECURITIES_CUSTOM_LIST_CODE")) {
            secCode = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");
            secName = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");

            String ref_key = "SEC_LIST_NAME_" + prodID + "_" + uniqueID;

            String newSecListName = DBUtility.loadData(context, ref_key);

            // With nothing stored, the configured "code:name," list is written, trailing comma
            // included.
            if (newSecListName == null || newSecListName.equals("")) {
                StringBuilder groupStkSr = new StringBuilder();
                for (int i = 0; i < secCode.length; i++) {
                    gidTable.add(secCode[i]);
                    groupStkSr.append(secCode[i]).append(":").append(secName[i]).append(",");
                }
                DBUtility.saveData(context, ref_key, groupStkSr.toString());
            } else {
                // Merges stored names into the configured codes. A configured code keeps its
                // stored name or gets its configured one, and stored codes that are not configured
                // are dropped. For example, codes "A,B", names "N1,N2" and stored "A:Mine,C:Old"
                // give "A:Mine,B:N2,".
                StringBuilder groupStkSr = new StringBuilder();
                String[] groupStkArr = newSecListName.split(",");
                for (int i = 0; i < secCode.length; i++) {
                    boolean isContains = false;
                    for (String customListName : groupStkArr) {
                        String[] sigleGroupArr = customListName.split(":");

                        if (secCode[i].equals(sigleGroupArr[0])) {
                            isContains = true;
                            gidTable.add(secCode[i]);
                            if (sigleGroupArr.length > 1) {
                                groupStkSr.append(secCode[i]).append(":").append(sigleGroupArr[1]).append(",");
                            } else {
                                groupStkSr.append(secCode[i]).append(":").append(",");
                            }

                            break;
                        }
                    }

                    if (!isContains) {
                        groupStkSr.append(secCode[i]).append(":").append(secName[i]).append(",");
                    }
                }

                // The merge is saved only when isUSE_W9907_SYNC is false and CUSTOM_LIST_EDITABLE
                // is "Y"; otherwise the stored text is left as it was and is what gets reloaded
                // below.
                if (!TradeImpl.accInfo.isUSE_W9907_SYNC()) {
                    if (CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_EDITABLE", "N").equals("Y")) {
                        DBUtility.saveData(context, ref_key, groupStkSr.toString());
                    }
                }

            }

            // secListName is always reread from storage, so it reflects the merge only when the
            // merge was saved.
            CustomStockUtilityV2.secListName = DBUtility.loadData(context, ref_key).split(",");
        }

        if (CommonUtility
                .getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            osfCode = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_CODE").split(",");
            osfName = CommonUtility.getConfigProperties(context).getProperty("CUSTOM_LIST_OSF_A_NAME").split(",");

            String ref_key = "OSF_LIST_NAME_" + prodID + "_" + uniqueID;

            String newOsfName = DBUtility.loadData(context, ref_key);

            if (newOsfName == null || newOsfName.equals("")) {
                StringBuilder groupStkSr = new StringBuilder();
                for (int i = 0; i < osfCode.length; i++) {
                    gidTable.add(osfCode[i]);
                    groupStkSr.append(osfCode[i]).append(":").append(osfName[i]).append(",");
                }
                DBUtility.saveData(context, ref_key, groupStkSr.toString());
            } else {
                // OSF names follow the same merge but are always saved; a stored OSF entry with no
                // name matches its code yet writes nothing for it.
                StringBuilder groupStkSr = new StringBuilder();
                String[] groupStkArr = newOsfName.split(",");
                for (int i = 0; i < osfCode.length; i++) {
                    boolean isContains = false;
                    for (String customListName : groupStkArr) {
                        String[] sigleGroupArr = customListName.split(":");

                        if (osfCode[i].equals(sigleGroupArr[0])) {
                            isContains = true;
                            gidTable.add(osfCode[i]);
                            if (sigleGroupArr.length > 1) {
                                groupStkSr.append(osfCode[i]).append(":").append(sigleGroupArr[1]).append(",");
                            }
                            break;
                        }
                    }

                    if (!isContains) {
                        groupStkSr.append(osfCode[i]).append(":").append(osfName[i]).append(",");
                    }
                }

                DBUtility.saveData(context, ref_key, groupStkSr.toString());
            }

            osfListName = DBUtility.loadData(context, ref_key).split(",");
        }

        // If the current-group id stored under GID_ is missing or not among the ids just loaded,
        // it is reset to "1".
        String GID = "GID_" + prodID + "_" + uniqueID;
        if (!gidTable.contains(DBUtility.loadData(context, GID)))
            DBUtility.saveData(context, GID, "1");
    }

    /**
     * Looks up a configured securities name by the id's position in
     * NEW_SECURITIES_CUSTOM_LIST_CODE; an id that is not configured gives "". Both keys must be
     * configured, since getProperty returns null without them and the split then throws.
     */
    private static String getConfigSetupGroupName(Context context, String gid) {
        String secName[] = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_NAME").split(",");
        String groupCodeArr[] = CommonUtility.getConfigProperties(context).getProperty("NEW_SECURITIES_CUSTOM_LIST_CODE").split(",");


        for (int i = 0; i < groupCodeArr.length; i++) {
            if (groupCodeArr[i].equals(gid)) {
                return secName[i];
            }
        }

        return "";
    }

    /**
     * Only CustomListData is dropped; names and codes stay as they are until the next initData,
     * which readers run when they find the null.
     */
    public static void clearCustomData() {
        CustomListData = null;
    }


    /**
     * Rebuilds every configured securities group as "code:stocks@": currentGid gets currentStocks
     * and every other group its stored codes. For example, codes A and B, currentGid "B",
     * currentStocks "2330," and stored "A:1101" give "A:1101@B:2330@".
     */
    private static String getSecuritiesGroupStocks(Context context, String currentGid, String currentStocks) {
        StringBuilder sb = new StringBuilder();


        if (secCode == null || secCode.length == 0) {
            return sb.toString();
        }

        // A currentGid that is not all capital letters never matches here, so every securities
        // group keeps its stored codes.
        boolean isSecuritiesGroup = currentGid.matches("^[A-Z]+$");

        for (String code : secCode) {
            if (isSecuritiesGroup && currentGid.equals(code)) {
                sb.append(code).append(":").append(currentStocks);

            } else {
                String stocks = findGroupStocks(code);

                sb.append(code).append(":").append(stocks);

            }

            // Removes one trailing comma per group; an empty list ends in ':' and is left as it
            // is.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("@");

        }

        return sb.toString();
    }

    /**
     * OSF counterpart of getSecuritiesGroupStocks; ids are compared directly, with no shape check.
     */
    private static String getOsfGroupStocks(Context context, String currentGid, String currentStocks) {
        StringBuilder sb = new StringBuilder();


        if (osfCode == null || osfCode.length == 0) {
            return sb.toString();
        }


        for (String code : osfCode) {
            if (currentGid.equals(code)) {
                sb.append(code).append(":").append(currentStocks);

            } else {
                String stocks = findGroupStocks(code);

                sb.append(code).append(":").append(stocks);

            }

            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("@");

        }

        return sb.toString();
    }

    /**
     * Numbered-group counterpart. It iterates CustomListName, so a named group with no stored data
     * appears as "id:" with no codes.
     */
    private static String getDratetoGroupStocks(Context context, String currentGid, String currentStocks) {
        StringBuilder sb = new StringBuilder();


        if (CustomListName == null || CustomListName.isEmpty()) {
            return sb.toString();
        }

        boolean isDratetoGroup = isDratetoGroup(currentGid);

        for (String customname : CustomListName) {
            String groupId = customname.split(":")[0];

            if (isDratetoGroup && currentGid.equals(groupId)) {
                sb.append(currentGid).append(":").append(currentStocks);
            } else {
                String stocks = findGroupStocks(groupId);

                sb.append(groupId).append(":").append(stocks);
            }


            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("@");
        }

        return sb.toString();
    }

    /**
     * Loads data when needed, then reports whether any CustomListData entry has exactly this id.
     */
    public static boolean checkGroup(Context context, String group) {
        if (CustomListData == null)
            initData(context);

        if (CustomListData.size() > 0) {
            for (String group_data : CustomListData) {

                String arr[] = group_data.split(":");

                if (arr[0].equals(group)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Returns the stored code text for gid, or "" when the group is unknown or has no codes.
     */
    private static String getCustomGroupStocksStr(Context context, String gid) {
        if (CustomListData == null)
            initData(context);

        if (!checkGroup(context, gid)) {
            return "";
        }

        for (String custom_data : CustomListData) {
            String[] customitemdata = custom_data.split(":");

            if (customitemdata[0].equals(gid)) {
                if (customitemdata.length > 1) {
                    return customitemdata[1];
                }
                break;
            }
        }

        return "";
    }


    /**
     * Replaces gid's codes with stk and returns the rebuilt string for all groups: numbered first,
     * then securities, then OSF. Nothing is saved. A null stk empties the group.
     */
    public static String editSTK(Context context, String gid, String stk) {
        if (stk == null) stk = "";
        if (CustomListData == null)
            initData(context);

        return getDratetoGroupStocks(context, gid, stk)
                + getSecuritiesGroupStocks(context, gid, stk)
                + getOsfGroupStocks(context, gid, stk);

    }

    /**
     * Returns the codes of the first entry with this id, or "" when there is none. There is no
     * load here, so CustomListData must already be loaded.
     */
    private static String findGroupStocks(String gid) {
        String stocks = "";
        if (TextUtils.isEmpty(gid)) {
            return stocks;
        }

        for (String custom_data : CustomListData) {
            String[] customitemdata = custom_data.split(":");

            if (customitemdata[0].equals(gid)) {


                if (customitemdata.length > 1) {
                    String values = customitemdata[1];
                    if (values != null) {
                        stocks = values;
                    }
                }

                break;
            }
        }


        return stocks;
    }

    /**
     * Appends stk to gid's codes and returns the rebuilt string for all groups, without saving.
     * Numbered groups come from the CUSTOMER_Code configuration, not from stored names. For
     * example, CUSTOMER_Code "1,2", stored "1:2330" and "2:", no securities or OSF codes, and
     * addSTK("2", "2317") give "1:2330@2:2317@".
     */
    public static String addSTK(Context context, String gid, String stk) {
        if (CustomListData == null)
            initData(context);

        if (!checkGroup(context, gid)) {
            Log.e("StockApp", "Add stock to group code [" + gid + "] not exist!!");
            // For an unknown group the current data comes back unchanged, in the same '@' form.
            return getCustomStocksFormatStr(context);
        }

        StringBuilder sb = new StringBuilder();

        boolean isDratetoGroup = isDratetoGroup(gid);
        String customerCodesStr = CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code");


        if (!TextUtils.isEmpty(customerCodesStr)) {
            String dratetoGroupCodeArr[] = customerCodesStr.split(",");

            for (String code : dratetoGroupCodeArr) {
                String stocks = findGroupStocks(code);

                // A numbered target can match only among the numbered codes, while securities and
                // OSF targets below are compared directly.
                if (isDratetoGroup && code.equals(gid)) {
                    sb.append(appendStocks(code, stocks, stk));
                } else {
                    sb.append(code).append(":").append(stocks).append("@");
                }

            }
        }

        if (secCode != null) {
            for (String code : secCode) {

                String stocks = findGroupStocks(code);

                if (gid.equals(code)) {
                    sb.append(appendStocks(code, stocks, stk));
                } else {
                    sb.append(code).append(":").append(stocks).append("@");
                }
            }
        }

        if (osfCode != null) {
            for (String code : osfCode) {
                String stocks = findGroupStocks(code);

                if (gid.equals(code)) {
                    sb.append(appendStocks(code, stocks, stk));
                } else {
                    sb.append(code).append(":").append(stocks).append("@");
                }
            }
        }


        return sb.toString();
    }


    /**
     * Builds "code:stocks,added@"; for example, ("2", "2330", "2317") gives "2:2330,2317@", and an
     * empty list gives "2:2317@".
     */
    private static String appendStocks(String code, String stocks, String addedStock) {
        StringBuilder sb = new StringBuilder();

        sb.append(code);
        sb.append(":");


        // make sure existing stocks end with a separator before appending
        if (!TextUtils.isEmpty(stocks)) {
            if (!stocks.endsWith(",")) {
                stocks += ",";
            }
        }

        sb.append(stocks);
        sb.append(addedStock);
        sb.append("@");

        return sb.toString();

    }

    /**
     * Returns the codes in stk that no other group holds, each followed by ','. Numbered groups
     * are checked as ids 1 through CustomListName.size(), then every securities and OSF code,
     * skipping gid itself. For example, stk "2330,2317" from group "1", with 2330 also in group
     * "2", gives "2317,".
     */
    public static String getDelStock(Context context, String gid, String stk) {
        if (CustomListData == null)
            initData(context);
        String new_stk = "";
        String[] stk_temp = stk.split("\\,");
        if (!stk.equals("")) {
            for (String stkItem : stk_temp) {
                int counts = 0;
                // Numbered group ids are taken to run consecutively from 1.
                for (int i = 1; i <= CustomListName.size(); i++) {
                    if (!gid.equals(String.valueOf(i))) {
                        counts = counts
                                + checkCustomListData(
                                context,
                                String.valueOf(i),
                                stkItem.split(","));
                    }
                }

                if (secCode != null) {
                    for (String code : secCode) {
                        if (!gid.equals(code)) {
                            counts = counts
                                    + checkCustomListData(
                                    context, code, stkItem.split(","));
                        }
                    }
                }

                if (osfCode != null) {
                    for (String code : osfCode) {
                        if (!gid.equals(code))
                            counts = counts
                                    + checkCustomListData(context, code,
                                    stkItem.split(","));
                    }
                }

                if (counts == 0)
                    new_stk = new_stk + stkItem + ",";
            }
        }
        return new_stk;
    }

    /**
     * Collects codes from the first CustomListName.size() entries of CustomListData that are not
     * among stk's comma-separated codes; the match is on whole codes, so "2330" is not left out
     * when stk holds "12330".
     */
    public static String getDelStock(Context context, String stk) {
        if (CustomListData == null)
            initData(context);

        StringBuffer response = new StringBuffer();
        if (!stk.equals("") && CustomListData != null) {
            for (int i = 0; i < CustomListName.size(); i++) {
                String[] arr = CustomListData.get(i).split(":");
                if (arr.length > 1) {
                    for (String code : arr[1].split(",")) {
                        if (!("," + stk + ",").contains("," + code + ",")) {
                            if (!TextUtils.isEmpty(response.toString())) {
                                response.append(",");
                            }
                            response.append(code);
                        }
                    }
                }
            }
        }
        return response.toString();
    }

    /**
     * Counts how many listed codes in every entry with this id equal any given code, so a
     * duplicated code counts each time. Group "1:2330,2317" with codes 2330 and 9999 gives 1. It
     * is synchronized on the class, unlike the other readers of CustomListData.
     */
    public static synchronized int checkCustomListData(Context context, String gid, String[] code) {
        int count = 0;
        if (CustomListData == null)
            initData(context);

        int i = 0;
        while (CustomListData != null && i < CustomListData.size()) {
            if (CustomListData
                    .get(i).split(":").length > 1 && CustomListData.get(i)
                    .split(":")[0]
                    .equals(gid)) {
                String[] listedCodes = CustomListData
                        .get(i).split(":")[1].split(",");
                for (String listedCode : listedCodes) {
                    for (String givenCode : code) {
                        if (listedCode.equals(givenCode))
                            count++;
                    }
                }
            }
            i++;
        }
        return count;
    }

    /**
     * Splits a comma list and delegates; a null code gives 0.
     */
    public static int checkCustomListData(Context context, String gid, String code) {
        int count = 0;
        if (code != null) {
            String[] codeArray = code.split(",");
            return checkCustomListData(context, gid, codeArray);
        }
        return count;
    }

    public static String getCurrentGroupName(String groupId) {
        return "";
    }

    /**
     * Its only effect is to load the data when it is not yet loaded.
     */
    public static void syncCustomListGroupName(Context context) {
        if (CustomListData == null)
            initData(context);
    }

    /**
     * Builds one cloud entry "id:encodedName:code_type,...@" from "id:codes:..." text for a
     * numbered group found in CustomListName. Letter ids and ids with no name entry give an empty
     * string.
     */
    private String getLocalCustomListTelegramStr(Context context, String customListData) {

        CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Code", "1,2,3,4,5");
        CommonUtility.getConfigProperties(context).getProperty("CUSTOMER_Name", "自選群組一,自選群組二,自選群組三,自選群組四,自選群組五");

        StringBuffer response = new StringBuffer();

        String[] gstk_temp = customListData.split(":");
        String group = "";
        String value = null;

        if (gstk_temp.length > 1) {
            group = gstk_temp[0];

            if (gstk_temp.length > 2) {
                value = gstk_temp[1];
            }

            if (!group.matches("^[A-Z]+$"))
            {
                int idx = -1;

                for (int i = 0; i < CustomListName.size(); i++) {
                    if (CustomListName.get(i).contains(group + ":")) {
                        idx = i;
                        break;
                    } else {
                        continue;
                    }
                }

                if(idx > -1){
                    response.append(CustomListName.get(idx).split(":")[0]);
                    response.append(":");

                    if (CustomListName.get(idx).split(":").length > 1)
                        response.append(new Base64().encode(CustomListName.get(idx).split(":")[1].getBytes()));
                    else
                        response.append(new Base64().encode("自選群組".getBytes()));

                    response.append(":");

                    String gidPattern = CustomListName.get(idx).split(":")[0];

                    String stockTypes[] = getStockMarketTypeArray(context, gidPattern);
                    String values[] = value.split(",");

                    boolean isSupportMarketType = stockTypes!=null&&stockTypes.length>0;

                    for (int j = 0; j < values.length; j++) {

                        String code = values[j];

                        if(TextUtils.isEmpty(code))
                        {
                            continue;
                        }

                        // A missing or empty stored type becomes "01" here, without the suffix
                        // rules of inquireMarketType.
                        if(isSupportMarketType&&stockTypes.length>j&&!TextUtils.isEmpty(stockTypes[j]))
                        {
                            response.append(code).append("_").append(stockTypes[j]);
                        }else{
                            response.append(code).append("_").append("01");
                        }


                        response .append(",");

                        response.append(",");
                    }


                    response.append("@");
                }



            }


        }

        return response.toString();
    }

    private String getSecuritiesCustomListTelegramStr(Context context, ArrayList<CustomListGroupRecordV2> records) {
        return null;
    }

    /**
     * Joins the loaded entries, each followed by '@'; for example, "1:2330" and "2:" give
     * "1:2330@2:@".
     */
    private static String getCustomStocksFormatStr(Context context) {
        if (CustomListData == null)
            initData(context);

        StringBuilder response = new StringBuilder();

        for (String data : CustomListData) {
            response.append(data).append("@");
        }

        return response.toString();
    }

    /**
     * Saves one database record per STKItem for the requested group, provided the group is among
     * the getGidArray ids and CustomStockUtilityV3 returns a code array for it. All records go in
     * one transaction call. An empty stkItems skips everything, while an unknown group sends an
     * empty list.
     */
    public static void saveCustomerListStockInfo(Context context, String requestedGid, ArrayList<STKItem> stkItems) {

        FinanceDatabase db = new FinanceDatabase(context);
        if (!stkItems.isEmpty()) {
            ArrayList<String> gidArr = CustomStockUtilityV2.getGidArray(context, EnumSet.CustomListType.ALL);
            ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();

            for (String gid : gidArr) {
                if (!requestedGid.equals(gid)) { // not request GID
                    continue;
                }

                String[] codeData = CustomStockUtilityV3.getStockCodeArray(context, gid);
                if (codeData == null) {
                    continue;
                }

                for (STKItem item : stkItems) {
                    CustomListGroupRecordV2 rcd = new CustomListGroupRecordV2();
                    rcd.setProductId(CommonInfo.prodID);
                    rcd.setUserId(CommonInfo.uniqueID);
                    rcd.setGroupId(gid);
                    rcd.setStkCode(item.code);
                    rcd.setStkName(item.name);
                    rcd.setStkType(item.type);
                    rcd.setStkMarketType(item.marketType);
                    records.add(rcd);
                }
            }
            db.saveOrUpdateCustomListInfoByTransactionV2(records);
        }
    }

    /**
     * Variant for a server response. Records are built only when requestedGid is in
     * jsonResponseGidList, is among the ids under LIST_ID_, and already has database records, so a
     * group with no stored rows is not filled.
     */
    public static void saveCustomerListStockInfo(Context context, String requestedGid, String[] jsonResponseGidList, ArrayList<STKItem> stkItems) {
        FinanceDatabase db = new FinanceDatabase(context);
        if (!stkItems.isEmpty()) {
            String[] loadedIds = CustomStockUtilityV2.loadListId(context, CommonInfo.prodID, CommonInfo.uniqueID);
            ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();

            for (String jsonResponseGid : jsonResponseGidList) { // 回傳的群組id
                if (!requestedGid.equals(jsonResponseGid)) { // not request GID
                    continue;
                }

                ArrayList<DataCrypt> dbRecords = db.findCustomListByGroupV2(CommonInfo.prodID, CommonInfo.uniqueID, jsonResponseGid);
                boolean hasData = (dbRecords != null) && !dbRecords.isEmpty();
                for (String gid : loadedIds) {
                    if (gid.equals(jsonResponseGid) && hasData) {
                        for (STKItem item : stkItems) {
                            CustomListGroupRecordV2 rcd = new CustomListGroupRecordV2();
                            rcd.setProductId(CommonInfo.prodID);
                            rcd.setUserId(CommonInfo.uniqueID);
                            rcd.setGroupId(jsonResponseGid);
                            rcd.setStkCode(item.code);
                            rcd.setStkName(item.name);
                            rcd.setStkType(item.type);
                            rcd.setStkMarketType(item.marketType);
                            records.add(rcd);
                        }
                        break;
                    }
                }
            }
            db.saveOrUpdateCustomListInfoByTransactionV2(records);
        }
    }

    /**
     * Gathers the distinct codes of one group from CustomStockUtilityV3's list and passes them,
     * with the id under "GID", to the registered listener as a "saveCustomerListStockName" event.
     * With no listener the set is dropped. The set has no defined order.
     */
    public static void saveCustomerListStockName(Context context, String groupID) {
        ArrayList<String> gidArr = CustomStockUtilityV2.getGidArray(context, EnumSet.CustomListType.ALL);
        BaseBundle customList = CustomStockUtilityV3.getCustomList(context);
        HashSet temp = new HashSet();
        for (String gid : gidArr) {
            if (!groupID.equals(gid)) // not request GID
                continue;
            String[] code = customList.getStringArray(gid);
            if (code != null) {
                for (String s : code) {
                    if (!temp.contains(s)) {
                        temp.add(s);
                    }
                }
            }
        }

        if (eventListener != null) {
            Bundle extras = new Bundle();
            extras.putString("GID", groupID);
            eventListener.onCustomEvent(context, "saveCustomerListStockName", extras, temp);
        }
    }

    /**
     * Saves the ids, then builds a record for each code in a group string such as "1:2330,2317@2:"
     * and syncs them all in one transaction for this product and user. A known stock keeps its
     * sound flag, market type and name. A new one gets flag "false" and takes market type and name
     * from searchSTKs; failing that, its name is its code. A group with no ':' part, such as "2:",
     * adds no records.
     */
    public static void updateDb(Context context, String id, String uniqueId, String GID, String gid) {
        saveListId(context, id, uniqueId, GID);

        Logger.debug("CustomStockUtilityV2::updateDb() == " + GID);

        String[] GroupArr = GID.split("@");
        FinanceDatabase db = new FinanceDatabase(context);
        ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();
        for (int i = 0, len = GroupArr.length; i < len; i++) {
            String[] dataArr = GroupArr[i].split(":");
            if (dataArr.length > 1) {
                String[] codeArr = dataArr[1].split(",");
                ArrayList<DataCrypt> DbRecords = db.findCustomListByGroupV2(id, uniqueId, dataArr[0]);
                for (String code : codeArr) {
                    CustomListGroupRecordV2 rcd = new CustomListGroupRecordV2();
                    rcd.setProductId(id);
                    rcd.setUserId(uniqueId);
                    rcd.setGroupId(dataArr[0]);
                    rcd.setStkCode(code);
                    rcd.setStkName(code);
                    CustomListGroupRecordV2 _oldRcd = null;
                    if (DbRecords != null && !DbRecords.isEmpty()) {
                        // find the stored record of the same stock to keep its settings
                        for (DataCrypt dc : DbRecords) {
                            CustomListGroupRecordV2 dbRcd = (CustomListGroupRecordV2) dc;
                            if (!dbRcd.isEquals(id, uniqueId, dataArr[0]) || !dbRcd.getStkCode().equals(code))
                                continue;

                            _oldRcd = dbRcd;
                            break;
                        }

                        if (_oldRcd == null) {
                            rcd.setSoundFlag("false");
                        } else {
                            // Any stored flag other than "false" is carried over as "true".
                            if (_oldRcd.getSoundFlag().equals("false")) {
                                rcd.setSoundFlag("false");
                            } else {
                                rcd.setSoundFlag("true");
                            }
                        }
                    } else {
                        rcd.setSoundFlag("false");
                    }

                    // gid is used only to pick which codes get logged.
                    if (dataArr[0].equals(gid)) {
                        Logger.debug("CustomStockUtilityV2::updateDb(" + gid + ") == " + rcd.getStkCode());
                    }

                    if (_oldRcd != null) {
                        rcd.setStkMarketType(_oldRcd.getStkMarketType());
                        rcd.setStkName(_oldRcd.getStkName());
                    } else {
                        // new stock: take market type and name from the last search results
                        if (CustomStockUtilityV2.searchSTKs != null) {
                            for (STKItem item : CustomStockUtilityV2.searchSTKs) {
                                if (item.code.equals(code)) {
                                    Logger.debug("CustomStockUtilityV2::updateDb(" + gid + ") == " + rcd.getStkCode() + " ; update market type to " + item.marketType);
                                    rcd.setStkMarketType(item.marketType);
                                    rcd.setStkName(item.name);
                                    break;
                                }
                            }
                        }
                    }
                    records.add(rcd);
                }
            }
        }

        db.syncCustomListByTransactionV2(records, id, uniqueId);

        Logger.debug("CustomStockUtilityV2::updateDb() Finish!! ");

    } // end updateDb

    public static String getListStkNameString(Context context, String id, String userID) {
        StringBuilder response = new StringBuilder();
        FinanceDatabase db = new FinanceDatabase(context);
        String[] groupArr = CustomStockUtilityV2.loadListId(context, id, userID);
        if (groupArr == null) {
            return null;
        }

        int index = 0;
        for (String group : groupArr) {
            if (index < 1) {
                response.append(group).append(":");
            } else {
                response.append("@").append(group).append(":");
            }

            index++;

            ArrayList<DataCrypt> records = db.findCustomListByGroupV2(id, userID, group);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    response.append(((CustomListGroupRecordV2) records.get(i)).getStkName()).append(",");
                }
            }
        }

        response.append("@");
        return response.toString();
    }

    public static String getListStkQuery(Context context, String id, String userID) {
        StringBuilder response = new StringBuilder();
        FinanceDatabase db = new FinanceDatabase(context);
        String[] groupArr = CustomStockUtilityV2.loadListId(context, id, userID);
        if (groupArr == null) {
            return null;
        }

        int index = 0;
        for (String group : groupArr) {
            if (index < 1) {
                response.append(group).append(":");
            } else {
                response.append("@").append(group).append(":");
            }

            index++;

            ArrayList<DataCrypt> records = db.findCustomListByGroupV2(id, userID, group);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    response.append(((CustomListGroupRecordV2) records.get(i)).getStkCode()).append(",");
                }
            }
        }

        response.append("@");
        return response.toString();
    }

    /**
     * Same layout with market types; StringBuilder writes a null type as the text "null".
     */
    public static String getListStkMarketTypeString(Context context, String id, String userID) {
        StringBuilder response = new StringBuilder();
        FinanceDatabase db = new FinanceDatabase(context);

        String[] groupArr = CustomStockUtilityV2.loadListId(context, id, userID);
        if (groupArr == null) {
            return null;
        }

        int index = 0;
        for (String group : groupArr) {
            if (index < 1) {
                response.append(group).append(":");
            } else {
                response.append("@").append(group).append(":");
            }

            index++;

            ArrayList<DataCrypt> records = db.findCustomListByGroupV2(id, userID, group);
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    response.append(((CustomListGroupRecordV2) records.get(i)).getStkMarketType()).append(",");
                }
            }
        }

        response.append("@");

        return response.toString();
    }

    /**
     * Products whose id contains ".IF" or ".IO" get only OSF ids when OSF codes are configured;
     * all others get every family.
     */
    public static ArrayList<String> getGidArray(Context context, String productId) {
        if (isOSFProduct(productId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            return getGidArray(context, EnumSet.CustomListType.OSF);
        }
        return getGidArray(context, EnumSet.CustomListType.ALL);
    }

    /**
     * Collects group ids straight from storage, one pass per CUSTOM_LIST_ORDER token, or a single
     * default pass of numbered, securities and OSF ids. When APP_SET_Code contains
     * "CloudListSetting", each pass adds numbered ids if the preference is off, or securities ids
     * if it is on. Only numbered ids are deduplicated. OSF names are read with CommonInfo ids, not
     * id and userID.
     */
    public static ArrayList<String> getGidArray(Context context, String id, String userID, EnumSet.CustomListType type) {
        Properties prop = CommonUtility.getConfigProperties(context);
        String customerCodeStrOrderStr = prop.getProperty("CUSTOM_LIST_ORDER", null);
        String temp[] = new String[0];
        boolean isGetDefaultOrder = true;

        if (!TextUtils.isEmpty(customerCodeStrOrderStr)) {
            isGetDefaultOrder = false;
            temp = customerCodeStrOrderStr.split(",");
        }

        ArrayList<String> gidArr = new ArrayList<String>();

        // Cloud List Show Setting
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
        sharePreferenceManager.loadPreference();
        final boolean isShow = sharePreferenceManager.getBoolean("CloudListSetting", true);
        final boolean isHide = prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");

        // With no configured order the loop runs once, because isGetDefaultOrder is reset after
        // the first pass and temp is empty.
        for (int i = 0; i < temp.length || isGetDefaultOrder; i++, isGetDefaultOrder = false) {
            if ((isGetDefaultOrder && !isHide) || (temp.length > i && temp[i].equals("CUS")) || isHide && !isShow) {
                String listName = DBUtility.loadData(context, "LIST_NAME_" + id + "_" + userID);
                if (listName != null) {
                    for (String custom_ListNameitem : listName.split(",")) {
                        String arr[] = custom_ListNameitem.split(":");
                        if ((type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) && !gidArr.contains(arr[0])) {
                            gidArr.add(arr[0]);
                        }
                    }
                }
            }

            if ((isGetDefaultOrder && !isHide) || (temp.length > i && temp[i].equals("SEC")) || isHide && isShow) {
                String secListName = DBUtility.loadData(context, "SEC_LIST_NAME_" + id + "_" + userID);
                if (secListName != null) {
                    for (String custom_secListNameitem : secListName.split(",")) {
                        String arr[] = custom_secListNameitem.split(":");
                        if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) {
                            gidArr.add(arr[0]);
                        }
                    }
                }
            }

            if (isGetDefaultOrder || (temp.length > i && temp[i].equals("OSF"))) {
                String osfName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                if (osfName != null) {
                    for (String osfItem : osfName.split(",")) {
                        String arr[] = osfItem.split(":");
                        if (type == EnumSet.CustomListType.OSF || type == EnumSet.CustomListType.ALL) {
                            gidArr.add(arr[0]);
                        }
                    }
                }
            }
        }

        return gidArr;
    }

    /**
     * Collects ids in CUSTOM_LIST_ORDER order, with tokens compared ignoring case; by default the
     * order is numbered, securities, then OSF. A family is added only when its addable check
     * passes. Unknown tokens add nothing, and a repeated token adds its family again. For example,
     * order "SEC,CUS" puts securities ids before numbered ids.
     */
    public static ArrayList<String> getGidArray(Context context, EnumSet.CustomListType type) {

        String[] groupOrder = CustomStockUtilityV2.getConfigGroupOrder(context);
        boolean isGetDefaultOrder = groupOrder == null || groupOrder.length <= 0;

        ArrayList<String> gidArr = new ArrayList<String>();
        if (isGetDefaultOrder) {
            if (isDratetoGroupAddable(context, type)) {
                gidArr.addAll(CustomStockUtilityV2.getDratetoGroupIdList(context));
            }

            if (isSecuritiesGroupAddable(context, type)) {
                gidArr.addAll(CustomStockUtilityV2.getSecuritiesGroupIdList(context));
            }

            if (isOsfGroupAddable(context, type)) {
                gidArr.addAll(CustomStockUtilityV2.getOsfGroupIdList(context));
            }
        } else {
            for (String source : groupOrder) {
                if (source.equalsIgnoreCase("CUS") && isDratetoGroupAddable(context, type)) {
                    gidArr.addAll(CustomStockUtilityV2.getDratetoGroupIdList(context));
                } else if (source.equalsIgnoreCase("SEC") && isSecuritiesGroupAddable(context, type)) {
                    gidArr.addAll(CustomStockUtilityV2.getSecuritiesGroupIdList(context));
                } else if (source.equalsIgnoreCase("OSF") && isOsfGroupAddable(context, type)) {
                    gidArr.addAll(CustomStockUtilityV2.getOsfGroupIdList(context));
                }
            }
        }


        return gidArr;
    }

    /**
     * True when the id contains ".IF" or ".IO", the same suffixes inquireMarketType maps to "10";
     * a null id throws.
     */
    public static boolean isOSFProduct(String productId) {
        return (productId.indexOf(".IF") > -1) || (productId.indexOf(".IO") > -1);
    }

    /**
     * True only when addOsfToSecFinanceGroup is configured as "Y", in any case.
     */
    public static boolean addOsfToSecFinanceGroup(Context context) {
        String isAddString = CommonUtility.getConfigProperties(context).getProperty("addOsfToSecFinanceGroup", "");
        return !TextUtils.isEmpty(isAddString) && isAddString.equalsIgnoreCase("Y");
    }

    /**
     * OSF products with OSF codes configured get only OSF names; all others get every family.
     */
    public static ArrayList<String> getListNameArray(Context context, String productId, boolean manualEditFlag) {
        if (isOSFProduct(productId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            return getListNameArray(context, EnumSet.CustomListType.OSF);
        }
        return getListNameArray(context, EnumSet.CustomListType.ALL);
    }

    /**
     * Collects group names using the same family order and addable checks as getGidArray(context,
     * type).
     */
    public static ArrayList<String> getListNameArray(Context context, EnumSet.CustomListType type) {
        String[] groupOrder = CustomStockUtilityV2.getConfigGroupOrder(context);
        boolean isGetDefaultOrder = groupOrder == null || groupOrder.length <= 0;

        ArrayList<String> gidListNameArr = new ArrayList<String>();
        if (isGetDefaultOrder) {
            if (isDratetoGroupAddable(context, type)) {
                gidListNameArr.addAll(CustomStockUtilityV2.getDratetoGroupNameList(context));
            }

            if (isSecuritiesGroupAddable(context, type)) {
                gidListNameArr.addAll(CustomStockUtilityV2.getSecuritiesGroupNameList(context));
            }

            if (isOsfGroupAddable(context, type)) {
                gidListNameArr.addAll(CustomStockUtilityV2.getOsfGroupNameList(context));
            }
        } else {
            for (String source : groupOrder) {
                if (source.equalsIgnoreCase("CUS") && isDratetoGroupAddable(context, type)) {
                    gidListNameArr.addAll(CustomStockUtilityV2.getDratetoGroupNameList(context));
                } else if (source.equalsIgnoreCase("SEC") && isSecuritiesGroupAddable(context, type)) {
                    gidListNameArr.addAll(CustomStockUtilityV2.getSecuritiesGroupNameList(context));
                } else if (source.equalsIgnoreCase("OSF") && isOsfGroupAddable(context, type)) {
                    gidListNameArr.addAll(CustomStockUtilityV2.getOsfGroupNameList(context));
                }
            }
        }

        return gidListNameArr;
    }

    public static Bundle getListNameTable(Context context, String productId) {
        if (isOSFProduct(productId) && CommonUtility.getConfigProperties(context).containsKey("CUSTOM_LIST_OSF_A_CODE")) {
            return getListNameTable(context, EnumSet.CustomListType.OSF);
        }
        return getListNameTable(context, EnumSet.CustomListType.ALL);
    }

    /**
     * Maps group id to display name for the families chosen by the same order and cloud-setting
     * rules as getGidArray(context, id, userID, type). Numbered names appear only when the account
     * shows custom lists. Bundle keys are unique, so a later entry with the same id overwrites the
     * earlier name.
     */
    public static Bundle getListNameTable(Context context, EnumSet.CustomListType type) {
        Properties prop = CommonUtility.getConfigProperties(context);
        String customerCodeStrOrderStr = prop.getProperty("CUSTOM_LIST_ORDER", null);
        String temp[] = new String[0];
        boolean isGetDefaultOrder = true;

        Bundle sortedNameArr = new Bundle();

        if (!TextUtils.isEmpty(customerCodeStrOrderStr)) {
            isGetDefaultOrder = false;
            temp = customerCodeStrOrderStr.split(",");
        }

        // Cloud List Show Setting
        final boolean isHide = prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
        sharePreferenceManager.loadPreference();
        final boolean isShow = sharePreferenceManager.getBoolean("CloudListSetting", true);

        // without a configured order the body runs once with the default order
        for (int i = 0; i < temp.length || isGetDefaultOrder; i++, isGetDefaultOrder = false) {
            if ((isGetDefaultOrder && !isHide) || (temp.length > i && temp[i].equals("CUS")) || isHide && !isShow) {
                if (TradeImpl.accInfo.isShowCustomList()) {
                    String listName = DBUtility.loadData(context, "LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);

                    String custom_ListNameArr[] = listName.split(",");
                    for (String custom_ListNameitem : custom_ListNameArr) {
                        String arr[] = custom_ListNameitem.split(":");
                        if (type == EnumSet.CustomListType.DRATETO || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) {
                            sortedNameArr.putString(arr[0], arr[1]);
                        }
                    }
                }
            }

            if ((isGetDefaultOrder && !isHide) || (temp.length > i && temp[i].equals("SEC")) || isHide && isShow) {
                String secListName = null;

                String[] secListNameArr = null;
                try {
                    secListName = DBUtility.loadData(context, "SEC_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    secListNameArr = secListName.split(",");
                } catch (Exception e) {
                }
                if (secListNameArr != null) {
                    int k = 0;

                    for (String custom_secListNameitem : secListNameArr) {
                        String arr[] = custom_secListNameitem.split(":");
                        if (type == EnumSet.CustomListType.SECURITIES || type == EnumSet.CustomListType.DRATETO_SECURITIES || type == EnumSet.CustomListType.ALL) {

                            if (arr.length > 1) {
                                sortedNameArr.putString(arr[0], arr[1]);
                            } else if (!CommonInfo.prodID.equals("WLS")) {
                                String customGroupName = "雲端自選";

                                try {
                                    if (secName != null) {
                                        customGroupName = secName[k];
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                sortedNameArr.putString(arr[0], customGroupName);
                            } else {
                                sortedNameArr.putString(arr[0], "");
                            }

                            k++;
                        }
                    }
                }
            }

            if (isGetDefaultOrder || (temp.length > i && temp[i].equals("OSF"))) {
                String osfName = null;

                String[] OSFNameArr = null;
                try {
                    osfName = DBUtility.loadData(context, "OSF_LIST_NAME_" + CommonInfo.prodID + "_" + CommonInfo.uniqueID);
                    OSFNameArr = osfName.split(",");
                } catch (Exception e) {
                }

                // OSF entries are added only when the type allows OSF groups, and each entry must
                // hold a name after ':'.
                if (OSFNameArr != null && isOsfGroupAddable(context, type)) {
                    for (String osfItem : OSFNameArr) {
                        String arr[] = osfItem.split(":");
                        sortedNameArr.putString(arr[0], arr[1]);
                    }
                }
            }
        }

        return sortedNameArr;
    }

    /**
     * True when the type includes numbered groups, WLS cloud mode is off and the account shows
     * custom lists.
     */
    private static boolean isDratetoGroupAddable(Context context, EnumSet.CustomListType type) {
        boolean isDratetoListNameTable = (type == EnumSet.CustomListType.DRATETO) || (type == EnumSet.CustomListType.DRATETO_SECURITIES) || (type == EnumSet.CustomListType.ALL);

        boolean isWLSCloudMode = isWLSCloudMode(context);

        return isDratetoListNameTable && !isWLSCloudMode && TradeImpl.accInfo.isShowCustomList();
    }

    /**
     * False only when APP_SET_Code contains "CloudListSetting" and the user has turned that
     * preference off. With that code set and isDratetoGroupAddable alongside, the preference picks
     * securities groups (on) or numbered groups (off), never both.
     */
    private static boolean isSecuritiesGroupAddable
            (
                    Context context, EnumSet.CustomListType type

            ) {

        Properties prop = CommonUtility.getConfigProperties(context);


        // Cloud List Show Setting
        SharePreferenceManager sharePreferenceManager = new SharePreferenceManager(context);
        sharePreferenceManager.loadPreference();
        final boolean isShow = sharePreferenceManager.getBoolean("CloudListSetting", true);
        final boolean isHide = prop.getProperty("APP_SET_Code", "").contains("CloudListSetting");

        boolean isSecurType
                = (type == EnumSet.CustomListType.SECURITIES)
                ||
                (type == EnumSet.CustomListType.DRATETO_SECURITIES)
                ||
                (type == EnumSet.CustomListType.ALL);


        return
                isSecurType
                        &&
                        (!(isHide && !isShow))


                ;
    }

    /**
     * Depends on the type alone; whether OSF codes are configured is not checked.
     */
    private static boolean isOsfGroupAddable(Context context, EnumSet.CustomListType type) {
        return (type == EnumSet.CustomListType.OSF) || (type == EnumSet.CustomListType.ALL);
    }

    /**
     * Tokens are split on ',' without trimming, so "CUS, SEC" yields " SEC", which matches no
     * family. Returns null when the key is missing or empty.
     */
    private static String[] getConfigGroupOrder(Context context) {
        Properties prop = CommonUtility.getConfigProperties(context);
        String customerCodeStrOrderStr = prop.getProperty("CUSTOM_LIST_ORDER", null);

        if (!TextUtils.isEmpty(customerCodeStrOrderStr)) {
            return customerCodeStrOrderStr.split(",");
        }

        return null;
    }

    /**
     * Ids made only of capital letters, such as "A", use the securities limit; any other id, such
     * as "1" or "X1", uses the custom-list limit.
     */
    public static int getGroupMaxCounts(String groupId) {
        Pattern pat = Pattern.compile("^[A-Z]+$");
        boolean isSecurities = pat.matcher(groupId).matches();

        return isSecurities ? PortfolioParams.secListCount : PortfolioParams.customerListCount;
    }

    public static void register(OnEventListener listener) {
        eventListener = listener;
    }

    public static void unregister() {
        eventListener = null;
    }
}
