/*
 * Keeps one process-wide copy of the user's stock group list in static fields. The list is loaded
 * lazily from a JSON file and written back by a background task. Each reader calls initData only
 * while the cached CustomListData is null. getAllgroup and LoadData also record the two ids that
 * Save later uses to name the file, so one of them must run before Save. Save writes a deep copy,
 * so edits made after the call do not reach the write. A separate key/value store lives in a
 * Properties object; it is read from an "_extend" file, or seeded from DratetoDatabase when that
 * file does not exist yet.
 */
package com.drateto.finance.sqlite.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drateto.finance.sqlite.DratetoDatabase;
import com.drateto.finance.sqlite.SQLiteHelperFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class CustomGroupManager {

    /**
     * null means the list is not loaded yet. DeleteData puts it back to null, so the next reader
     * reloads it from file.
     */
    private static CustomListData customListData;
    private static Properties fileProperties;

    /**
     * Set only by getAllgroup and LoadData and cleared by DeleteData. Save passes these ids, not
     * the caller's, to the file write.
     */
    private static String muniqueId;
    private static String muniqueUserId;
    /**
     * Set to true by initData when every stored group lacks both gid and name. Nothing in this
     * class sets it back to false.
     */
    public static boolean customListDataError = false;

    private static class AsynctaskSave extends AsyncTask<CustomListData, Void, Void> {

        private Context context;
        private String uniqueId;
        private String uniqueUserId;

        public AsynctaskSave(Context context, String uniqueId, String uniqueUserId) {
            this.context = context;
            this.uniqueId = uniqueId;
            this.uniqueUserId = uniqueUserId;
        }

        @Override
        protected Void doInBackground(CustomListData... arg0) {
            CustomListData cld = arg0[0];
            Gson gson = new Gson();
            // DataForJson replaces a null group list with an empty one, so the JSON always has a
            // list.
            DataForJson dataForJson = new DataForJson(cld.GSN, cld.allgroup);
            Logger.debug("save() DataForJson == " + dataForJson.toString());
            String output = gson.toJson(dataForJson);
            Logger.debug("save() Gson.toJson == " + output);
            FileUtility.saveData(context, output, uniqueId, uniqueUserId);

            return null;
        }
    }

    public static ArrayList<StockGroup> getAllgroup(Context context, String uniqueId, String uniqueUserId) {
        muniqueId = uniqueId;
        muniqueUserId = uniqueUserId;
        Logger.debug("CustomGroupManager.getAllgroup() == customListData = " + customListData);
        if (customListData == null) {
            initData(context, uniqueId, uniqueUserId);
        }
        return customListData.getAllgroup();
    }

    public static CustomListData getCustomListData(Context context, String uniqueId, String uniqueUserId) {
        Logger.debug("CustomGroupManager.getCustomListData() == customListData = " + customListData);
        if (customListData == null) {
            initData(context, uniqueId, uniqueUserId);
        }
        return customListData;
    }

    public static void setCustomListData(CustomListData customListData) {
        CustomGroupManager.customListData = customListData;
    }

    public static void Save(final Context context) {
        Logger.debug("CustomGroupManager.Save() == customListData = " + customListData);
        // The copy is made on the calling thread before the task starts. copyData reads
        // customListData directly, so the list must already be loaded.
        CustomListData listData = copyData(customListData);
        AsynctaskSave task = new AsynctaskSave(context, muniqueId, muniqueUserId);
        task.execute(listData);

    }

    /**
     * fileProperties is left as it is; only the group list and its ids are reset.
     */
    public static void DeleteData(Context context, String uniqueId, String uniqueUserId) {
        FileUtility.deleteFile(context, uniqueId, uniqueUserId);
        muniqueId = null;
        muniqueUserId = null;
        customListData = null;
    }

    @SuppressWarnings("unused")
    public static CustomListData LoadData(Context context, String uniqueId, String uniqueUserId) {
        muniqueId = uniqueId;
        muniqueUserId = uniqueUserId;
        Logger.debug("CustomGroupManager.LoadData() == customListData = " + customListData);
        if (customListData == null) {
            initData(context, uniqueId, uniqueUserId);
        }
        return customListData;
    }


    /**
     * Changes only the in-memory list; nothing reaches the file until Save is called.
     */
    public static void addGroup(Context context, StockGroup stockGroup, String uniqueId, String uniqueUserId) {
        checkGroup(context, stockGroup, uniqueId, uniqueUserId);
    }

    public static void addNewGroupByString(Context context, String stkname, String uniqueId, String uniqueUserId) {
        ArrayList<StockGroup> newGroups = createGroup(stkname);
        for (StockGroup stockGroup : newGroups) {
            checkGroup(context, stockGroup, uniqueId, uniqueUserId);
        }
    }

    /**
     * Replaces the first group with the same gid, or appends when none matches. Each stored group
     * needs a non-null gid for the equals call. For example, adding gid "1000000004" twice keeps
     * one entry holding the second group.
     */
    private static void checkGroup(Context context, StockGroup stockGroup, String uniqueId, String uniqueUserId) {
        Logger.debug("CustomGroupManager.checkGroup() == customListData = " + customListData);
        if (customListData == null) {
            initData(context, uniqueId, uniqueUserId);
        }

        boolean isGroupFound = false;
        ArrayList<StockGroup> stkgroups = customListData.getAllgroup();
        int size = stkgroups.size();
        for (int i = 0; i < size; i++) {
            StockGroup ptrGroup = stkgroups.get(i);
            if (ptrGroup.gid.equals(stockGroup.gid)) {
                isGroupFound = true;
                stkgroups.set(i, stockGroup);
                break;
            }
        }

        if (!isGroupFound) {
            stkgroups.add(stockGroup);
        }
    }

    /**
     * 複製一份自選股資料
     */
    private static CustomListData copyData(CustomListData data) {
        // gid, groupname and the listed Stockinfo fields are copied one by one into new objects,
        // so the background write never touches the live StockGroup or Stockinfo instances.
        CustomListData customListData = new CustomListData();
        customListData.setGSN(data.GSN);

        for (StockGroup src : data.getAllgroup()) {
            StockGroup stockGroup = new StockGroup();
            stockGroup.gid = src.gid;
            stockGroup.groupname = src.groupname;

            for (Stockinfo srcStock : src.stkinfos) {
                Stockinfo stockinfo = new Stockinfo();
                stockinfo.idCode = srcStock.idCode;
                stockinfo.marketType = srcStock.marketType;
                stockinfo.soundFlag = srcStock.soundFlag;
                stockinfo.name = srcStock.name;
                stockinfo.type = srcStock.type;
                stockinfo.index = srcStock.index;
                stockinfo.group_type = srcStock.group_type;
                stockinfo.uniqueID = srcStock.uniqueID;
                stockinfo.productID = srcStock.productID;
                stockGroup.stkinfos.add(stockinfo);
            }
            customListData.allgroup.add(stockGroup);
        }
        return customListData;
    }

    // 群組字串轉 StockGroup
    // 把群組字串轉成StockGroup的格式，並把商品id加到stkinfos裡
    private static ArrayList<StockGroup> createGroup(String stkname) {
        //stkname==1000000000:2330,2317@1000000004:9944,9955,9933,3231,6505,2324,6203,6505,3012,2382,5876,2344,3794,1583
        String[] grouplist = stkname.split("@");
        int size = grouplist.length;

        ArrayList<StockGroup> stkgroups = new ArrayList<StockGroup>();

        for (int i = 0; i < size; i++) {
            String currentGroup = grouplist[i];

            // The limit of 2 makes only the first ':' split the text. A segment with no ':'
            // produces no group.
            String[] group = currentGroup.split(":", 2);

            StockGroup newgroup = new StockGroup();
            if (group.length > 1) {
                newgroup.gid = group[0];

                // An empty list after the colon still yields one Stockinfo with idCode "", because
                // splitting "" returns a single empty element.
                String[] stkinfo = group[1].split(",");
                //各別的商品代號
                for (String stockid : stkinfo) {
                    Stockinfo stock = new Stockinfo();
                    stock.idCode = stockid;
                    newgroup.stkinfos.add(stock);
                }
                stkgroups.add(newgroup);
            }
        }
        return stkgroups;
    }

    /**
     * 初始化自選股資料
     */
    @SuppressWarnings("unused")
    private static void initData(Context context, String uniqueId, String uniqueUserId) {
        Logger.debug("initData() == uniqueId=" + uniqueId + "; uniqueUserId=" + uniqueUserId);
        // The empty suffix selects the group file; initExtendData loads "_extend" through the same
        // call.
        byte[] datas = FileUtility.loadData(context, uniqueId, uniqueUserId, "");

        if (datas != null) {
            int len = datas.length;
            // readString decodes the bytes as UTF-8 and trims them before Gson sees the text.
            String content = readString(datas, 0, len);
            Logger.debug("content==" + content);

            Gson gson = new Gson();
            DataForJson dataForJson = null;
            int customListDataErrorCount = 0;

            try {

                // Empty content makes Gson return null. The toString call below then throws, and
                // the catch starts over with empty data.
                dataForJson = gson.fromJson(content, DataForJson.class);

                Logger.debug("initData() Gson.fromJson ==" + dataForJson.toString());

                customListData = new CustomListData();
                customListData.setGSN(dataForJson.GSN);
                // Copied into a new ArrayList because CustomListData stores an ArrayList while
                // Gson fills a List. A JSON null for stockGroups throws here and is handled by the
                // catch.
                customListData.setAllgroup(new ArrayList<>(dataForJson.stockGroups));

                // 所有群組的 gid 與名稱皆為空時標記為錯誤
                if (!TextUtils.isEmpty(customListData.GSN)) {
                    for (StockGroup stockGroup : dataForJson.stockGroups) {
                        Logger.debug("initData() == stockGroup" + stockGroup);

                        if (TextUtils.isEmpty(stockGroup.gid) && TextUtils.isEmpty(stockGroup.groupname)) {
                            Logger.debug("TextUtils.isEmpty(stockGroup.gid) && TextUtils.isEmpty(stockGroup.groupname)");
                            customListDataErrorCount += 1;
                        }
                    }

                    if (dataForJson.stockGroups.size() == customListDataErrorCount) {
                        CustomGroupManager.customListDataError = true;
                    }
                }
                //偵測結束
            } catch (Exception e) {
                // Any failure, including malformed JSON, leaves an empty list with GSN "", and the
                // error flag is not changed.
                e.printStackTrace();
                customListData = new CustomListData();
            }
        } else {
            Logger.debug("content is null initial default data!!");
            customListData = new CustomListData();
        }

        Logger.debug("initData() Finish ==" + customListData.toString());
    }

    public static String readString(byte[] data, int offset, int len) {
        String result = "";
        try {
            // trim also removes leading and trailing control characters. If decoding throws, "" is
            // returned.
            result = new String(data, offset, len, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 存取自選股擴充資訊
     */
    public static void initExtendData(Context context, String uniqueUserId) {
        // If the "_extend" file is missing, entries are copied from DratetoDatabase and saved. If
        // the query fails or returns null, nothing is saved, so the copy is tried again on the
        // next load.
        byte[] datas = FileUtility.loadData(context, uniqueUserId, "", "_extend");
        // The field is assigned before any loading, so getData and setData do not call this again
        // even if the load below fails.
        fileProperties = new Properties();

        if (datas == null) {
            ArrayList<Hashtable<String, Object>> arr = null;
            try {
                DratetoDatabase sUDB = (DratetoDatabase) SQLiteHelperFactory.getSQLiteHelper(context, SQLiteHelperFactory.Database.DratetoDatabase);
                arr = sUDB.queryAllValue();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (arr != null) {
                for (Hashtable<String, Object> table : arr) {
                    // Each row's VALUE is read as a byte array and decoded as UTF-8. A later row
                    // with the same KEY overwrites an earlier one.
                    fileProperties.setProperty(String.valueOf(table.get("KEY")), readString((byte[]) table.get("VALUE"), 0, ((byte[]) table.get("VALUE")).length));
                }
                FileUtility.save_Extend(context, uniqueUserId, "_extend", fileProperties);
            }

        } else {
            ByteArrayInputStream input = new ByteArrayInputStream(datas);

            try {
                fileProperties.load(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when the key is absent.
     */
    public static String getData(Context context, String uniqueUserId, String key) {
        if (fileProperties == null) {
            initExtendData(context, uniqueUserId);
        }
        return fileProperties.getProperty(key);
    }

    public static void setData(Context context, String uniqueUserId, String key, String value) {
        if (fileProperties == null) {
            initExtendData(context, uniqueUserId);
        }
        fileProperties.setProperty(key, value);
        // Each call rewrites the whole "_extend" file on the calling thread.
        FileUtility.save_Extend(context, uniqueUserId, "_extend", fileProperties);
    }
}
