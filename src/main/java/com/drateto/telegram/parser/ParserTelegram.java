package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;

import com.drateto.network.TelegramUtility;
import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.GfqsObject;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SearchData;
import com.drateto.variable.object.SmallNCData;
import com.drateto.variable.object.SubscriptionPrefectureData;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.NativeDividenditem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the contents of the quote servers' replies and pushes.
 *
 * Record text (UTF-8), used by every reply that is not a file, SysLogin or JSON: lines separated
 * by "\n" (a "\r" before it is dropped), empty lines skipped. A line "#TOTAL=n" gives the total
 * of a paged list. Every other line is one record: fields separated by TAB, each "name=value",
 * where name is the name of the public field of the object being filled (e.g. STKItem.code,
 * STKItem.deal). Values: numbers and text as written; arrays (String[], int[], ...) comma
 * separated; a list of simple values comma separated, a list of String[] or of objects ';'
 * separated entries (String[] entries comma separated, object entries "field:value,...");
 * Bundle, HashMap and nested objects "key:value,key:value". A list field gets the values of every
 * record appended, so a series can come as one record or as one record per point.
 *
 * JSON replies (RDX): {"root":{"rc":"000", field:value, ...}}; fields fill the object by name,
 * arrays fill lists and arrays.
 */
public class ParserTelegram {

    public enum ParserType {
        QUERY, PUSH
    }

    // ---------------------------------------------------------------- record text

    private static class Records {
        int total = -1;
        ArrayList<ArrayList<String[]>> rows = new ArrayList<ArrayList<String[]>>();
    }

    private static Records readRecords(String text) {
        Records records = new Records();
        if (text == null) {
            return records;
        }
        for (String line : text.split("\n")) {
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.startsWith("#")) {
                if (line.startsWith("#TOTAL=")) {
                    try {
                        records.total = Integer.parseInt(line.substring(7).trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            ArrayList<String[]> fields = new ArrayList<String[]>();
            for (String field : line.split("\t")) {
                int index = field.indexOf('=');
                if (index < 0) {
                    fields.add(new String[]{"", field});
                } else {
                    fields.add(new String[]{field.substring(0, index), field.substring(index + 1)});
                }
            }
            records.rows.add(fields);
        }
        return records;
    }

    private static String text(byte[] data) {
        return data == null ? "" : TelegramUtility.readString(data);
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException e) {
                // next superclass
            }
        }
        return null;
    }

    private static Object simpleValue(Class<?> type, String value) {
        String v = value.trim();
        if (type == String.class) return value;
        if (type == int.class || type == Integer.class) return v.length() == 0 ? 0 : (int) Double.parseDouble(v);
        if (type == long.class || type == Long.class) return v.length() == 0 ? 0L : (long) Double.parseDouble(v);
        if (type == double.class || type == Double.class) return v.length() == 0 ? 0d : Double.parseDouble(v);
        if (type == float.class || type == Float.class) return v.length() == 0 ? 0f : Float.parseFloat(v);
        if (type == short.class || type == Short.class) return v.length() == 0 ? (short) 0 : Short.parseShort(v);
        if (type == byte.class || type == Byte.class) return v.length() == 0 ? (byte) 0 : Byte.parseByte(v);
        if (type == boolean.class || type == Boolean.class) return v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
        if (type == char.class || type == Character.class) return v.length() == 0 ? '\0' : v.charAt(0);
        return null;
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }

    /**
     * An object of the given class from "field:value,field:value".
     */
    private static Object objectValue(Class<?> type, String value) throws Exception {
        Object obj = type.newInstance();
        for (String pair : value.split(",")) {
            int index = pair.indexOf(':');
            if (index > 0) {
                setField(obj, pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return obj;
    }

    private static Object elementValue(Type elementType, String value) throws Exception {
        Class<?> c = elementType instanceof Class ? (Class<?>) elementType
                : (Class<?>) ((ParameterizedType) elementType).getRawType();
        if (isSimple(c)) return simpleValue(c, value);
        if (c == String[].class) return value.split(",", -1);
        return objectValue(c, value);
    }

    /**
     * Sets the named field of obj from its text form (see the class comment); unknown names are
     * left out.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setField(Object obj, String name, String value) throws Exception {
        Field f = findField(obj.getClass(), name);
        if (f == null) {
            return;
        }
        Class<?> type = f.getType();
        if (isSimple(type)) {
            f.set(obj, simpleValue(type, value));
        } else if (type.isArray()) {
            String[] parts = value.length() == 0 ? new String[0] : value.split(",", -1);
            Class<?> component = type.getComponentType();
            Object array = java.lang.reflect.Array.newInstance(component, parts.length);
            for (int i = 0; i < parts.length; i++) {
                java.lang.reflect.Array.set(array, i, isSimple(component) ? simpleValue(component, parts[i]) : objectValue(component, parts[i]));
            }
            f.set(obj, array);
        } else if (List.class.isAssignableFrom(type)) {
            List list = (List) f.get(obj);
            if (list == null) {
                list = new ArrayList();
                f.set(obj, list);
            }
            Type elementType = String.class;
            if (f.getGenericType() instanceof ParameterizedType) {
                elementType = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            }
            boolean simple = elementType instanceof Class && isSimple((Class<?>) elementType);
            if (value.length() > 0) {
                for (String part : value.split(simple ? "," : ";", -1)) {
                    list.add(elementValue(elementType, part));
                }
            }
        } else if (type == Bundle.class) {
            Bundle bundle = (Bundle) f.get(obj);
            if (bundle == null) {
                bundle = new Bundle();
                f.set(obj, bundle);
            }
            for (String pair : value.split(",")) {
                int index = pair.indexOf(':');
                if (index > 0) bundle.putString(pair.substring(0, index), pair.substring(index + 1));
            }
        } else if (java.util.Map.class.isAssignableFrom(type)) {
            java.util.Map map = (java.util.Map) f.get(obj);
            if (map == null) {
                map = new HashMap();
                f.set(obj, map);
            }
            for (String pair : value.split(",")) {
                int index = pair.indexOf(':');
                if (index > 0) map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        } else {
            f.set(obj, objectValue(type, value));
        }
    }

    private static void fill(Object obj, ArrayList<String[]> fields) {
        for (String[] field : fields) {
            try {
                setField(obj, field[0], field[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One object filled from all records (scalars: the last record wins; lists: appended).
     */
    private static <T> T fillAll(T obj, String text) {
        for (ArrayList<String[]> fields : readRecords(text).rows) {
            fill(obj, fields);
        }
        return obj;
    }

    /**
     * One object per record.
     */
    private static <T> ArrayList<T> fillEach(Class<T> clazz, String text) {
        ArrayList<T> list = new ArrayList<T>();
        for (ArrayList<String[]> fields : readRecords(text).rows) {
            try {
                T obj = clazz.newInstance();
                fill(obj, fields);
                list.add(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static void setCode(Object obj, STKItem stkItem) {
        if (stkItem == null) return;
        try {
            Field f = findField(obj.getClass(), "code");
            if (f != null && f.getType() == String.class && f.get(obj) == null) {
                f.set(obj, stkItem.code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- JSON

    private static JSONObject root(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        JSONObject root = object.optJSONObject("root");
        return root != null ? root : object;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object jsonValue(Type type, Object value) throws Exception {
        Class<?> c = type instanceof Class ? (Class<?>) type : (Class<?>) ((ParameterizedType) type).getRawType();
        if (value == null || value == JSONObject.NULL) return c.isPrimitive() ? simpleValue(c, "") : null;
        if (isSimple(c)) return simpleValue(c, String.valueOf(value));
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (c.isArray()) {
                Object result = java.lang.reflect.Array.newInstance(c.getComponentType(), array.length());
                for (int i = 0; i < array.length(); i++) {
                    java.lang.reflect.Array.set(result, i, jsonValue(c.getComponentType(), array.get(i)));
                }
                return result;
            }
            if (List.class.isAssignableFrom(c)) {
                Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
                List list = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    list.add(jsonValue(elementType, array.get(i)));
                }
                return list;
            }
            return null;
        }
        if (value instanceof JSONObject) {
            Object obj = c.newInstance();
            fillJson(obj, (JSONObject) value);
            return obj;
        }
        return null;
    }

    private static void fillJson(Object obj, JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Field f = findField(obj.getClass(), key);
            if (f == null) continue;
            try {
                f.set(obj, jsonValue(f.getGenericType(), json.get(key)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result code "rc" of an RDX JSON reply ("000" success), "" when absent.
     */
    public static String parseResult(String json) {
        try {
            return root(json).optString("rc", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The message content "content" of a personal message reply (GETMAILDCV3).
     */
    public static String parsemsgContent(String json) {
        try {
            return root(json).optString("content", "");
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- quotes

    /**
     * Products of a GETSTK/GETRANGE/SEARCHSTK reply (QUERY) or of a push (PUSH): one STKItem a
     * record. A push also marks the fields it carried in pushFlag.
     */
    public static STKItemArray parseSTK(ParserType type, byte[] data) {
        STKItemArray array = new STKItemArray();
        array.list = new ArrayList<STKItem>();
        Records records = readRecords(text(data));
        for (ArrayList<String[]> fields : records.rows) {
            STKItem item = new STKItem();
            fill(item, fields);
            if (type == ParserType.PUSH) {
                item.pushFlag = new HashMap<String, String>();
                for (String[] field : fields) {
                    item.pushFlag.put(field[0], field[1]);
                }
            }
            array.list.add(item);
        }
        array.count = array.list.size();
        array.total = records.total >= 0 ? records.total : array.count;
        return array;
    }

    /**
     * Products of a SEARCHSTK reply: one STKItem a record, count the number found.
     */
    public static SearchData parseSearchV2(byte[] data) {
        SearchData search = new SearchData();
        search.stk = parseSTK(ParserType.QUERY, data).list;
        search.count = search.stk.size();
        return search;
    }

    /**
     * Option chain (GETOPTEX): the first record fills the OptionData, each record after it is the
     * quote of one of its options (STKItem fields), kept by code; strike row i holds the call at
     * list position 2i and the put at 2i+1.
     */
    public static OptionData parseOptEX(byte[] data) {
        Records records = readRecords(text(data));
        OptionData optionData = new OptionData();
        for (int i = 0; i < records.rows.size(); i++) {
            if (i == 0) {
                fill(optionData, records.rows.get(i));
                continue;
            }
            STKItem item = new STKItem();
            fill(item, records.rows.get(i));
            optionData.setOptionById(item.code, item);
        }
        String[] calls = optionData.getCallCodes(), puts = optionData.getPutCodes();
        for (int i = 0; calls != null && i < calls.length; i++) {
            optionData.setOptionPosition(i * 2, calls[i]);
            optionData.setCallPositionByCode(calls[i], i);
        }
        for (int i = 0; puts != null && i < puts.length; i++) {
            optionData.setOptionPosition(i * 2 + 1, puts[i]);
            optionData.setPutPositionByCode(puts[i], i);
        }
        return optionData;
    }

    /**
     * Minute chart (GETNCEX): one NCData filled from all records.
     */
    public static ArrayList<Object> parseNCEX(STKItem stkItem, byte[] data) {
        ArrayList<Object> list = new ArrayList<Object>();
        NCData ncData = fillAll(new NCData(), text(data));
        setCode(ncData, stkItem);
        list.add(ncData);
        return list;
    }

    public static Chart2Data parseChart2(STKItem stkItem, String text) {
        Chart2Data chart = fillAll(new Chart2Data(), text);
        finishChart(chart, stkItem);
        return chart;
    }

    public static Chart2Data parseRTChartRDX(STKItem stkItem, String json) {
        Chart2Data chart = new Chart2Data();
        try {
            fillJson(chart, root(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finishChart(chart, stkItem);
        return chart;
    }

    /**
     * The lengths of the runs of equal neighbouring values (the bars of each month or year).
     */
    private static ArrayList<Integer> runs(ArrayList<String> values) {
        ArrayList<Integer> runs = new ArrayList<Integer>();
        for (int i = 0; values != null && i < values.size(); i++) {
            if (i == 0 || !values.get(i).equals(values.get(i - 1))) {
                runs.add(0);
            }
            runs.set(runs.size() - 1, runs.get(runs.size() - 1) + 1);
        }
        return runs;
    }

    /**
     * Count, item code, the price/volume extremes of a chart and its bars a month and a year.
     */
    private static void finishChart(Chart2Data chart, STKItem stkItem) {
        if (chart.itemCode == null && stkItem != null) {
            chart.itemCode = stkItem.code;
        }
        if (chart.close != null) {
            chart.count = chart.close.size();
            boolean first = true;
            for (int i = 0; i < chart.close.size(); i++) {
                double hi = chart.high != null && i < chart.high.size() ? chart.high.get(i) : chart.close.get(i);
                double lo = chart.low != null && i < chart.low.size() ? chart.low.get(i) : chart.close.get(i);
                if (first || hi > chart.maxPrice) chart.maxPrice = hi;
                if (first || lo < chart.minPrice) chart.minPrice = lo;
                first = false;
            }
            chart.maxPriceText = String.valueOf(chart.maxPrice);
            chart.minPriceText = String.valueOf(chart.minPrice);
        }
        if (chart.volume != null) {
            for (Long v : chart.volume) {
                if (v != null && v > chart.maxVolume) chart.maxVolume = v;
            }
        }
        chart.diffMonthCount = runs(chart.month);
        chart.diffYearCount = runs(chart.year);
    }

    public static TickData parseGETTICK(byte[] data, boolean oddLot) {
        return fillAll(new TickData(), text(data));
    }

    public static TickData parseGETDEALSD(byte[] data) {
        return fillAll(new TickData(), text(data));
    }

    public static TickData parseGETDEALSDv3(String json, STKItem stkItem) {
        TickData tickData = new TickData();
        try {
            fillJson(tickData, root(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCode(tickData, stkItem);
        return tickData;
    }

    public static TickData parseTickV3(String json, STKItem stkItem) {
        return parseGETDEALSDv3(json, stkItem);
    }

    public static ArrayList<SmallNCData> parseSmallNCData(String text) {
        return fillEach(SmallNCData.class, text);
    }

    public static SubscriptionPrefectureData parseFQS(String text) {
        return fillAll(new SubscriptionPrefectureData(), text);
    }

    public static GfqsObject parserGFQS(byte[] data) {
        return fillAll(new GfqsObject(), text(data));
    }

    /**
     * The text of an SpStkTxInfo (after-hours strategy) reply.
     */
    public static String ParseFQSSpStkTxInfo(byte[] data) {
        return text(data);
    }

    public static ADCompany parserSpNewCompany(String text) {
        ADCompany company = new ADCompany();
        if (text != null && text.trim().startsWith("{")) {
            try {
                fillJson(company, root(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return company;
        }
        return fillAll(company, text);
    }

    /**
     * Dividends, one a year: the JSON array "list" of the reply, or one record a year.
     */
    public static ArrayList<NativeDividenditem> parserSpNewDividend(String text) {
        if (text != null && text.trim().startsWith("{")) {
            ArrayList<NativeDividenditem> list = new ArrayList<NativeDividenditem>();
            try {
                JSONArray array = root(text).optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    NativeDividenditem item = new NativeDividenditem();
                    fillJson(item, array.getJSONObject(i));
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
        return fillEach(NativeDividenditem.class, text);
    }

    // ---------------------------------------------------------------- news, alerts

    /**
     * News list: one row a record, the values of its fields in order (e.g. id, title, time).
     */
    public static String[][] parseNews(byte[] data) {
        Records records = readRecords(text(data));
        String[][] news = new String[records.rows.size()][];
        for (int i = 0; i < news.length; i++) {
            ArrayList<String[]> fields = records.rows.get(i);
            news[i] = new String[fields.size()];
            for (int j = 0; j < fields.size(); j++) {
                news[i][j] = fields.get(j)[1];
            }
        }
        return news;
    }

    /**
     * Alert settings: a record a product, field S its code, field A its conditions as SETALERTS
     * sends them (MyFinanceListEditManager.addThisSTKNewsAlert: each "\2type\2value\2count\2date\2\3",
     * then the account and "\3"); the result holds for each code the ArrayList of its condition
     * Bundles (ConditionType, ConditionValue, ConditionCount, ConditionDate).
     */
    public static Bundle parseAlerts(String text) {
        Bundle result = new Bundle();
        for (ArrayList<String[]> fields : readRecords(text).rows) {
            String code = null;
            String alarm = "";
            for (String[] field : fields) {
                if (field[0].equals("S")) {
                    code = field[1];
                } else if (field[0].equals("A")) {
                    alarm = field[1];
                }
            }
            if (code == null) {
                continue;
            }
            ArrayList<Bundle> list = result.getParcelableArrayList(code);
            if (list == null) {
                list = new ArrayList<Bundle>();
                result.putParcelableArrayList(code, list);
            }
            for (String part : alarm.split("\u0003")) {
                String[] values = part.split("\u0002", -1);
                if (values.length < 5) {
                    continue;
                }
                Bundle condition = new Bundle();
                condition.putString("ConditionType", values[1]);
                condition.putString("ConditionValue", values[2]);
                condition.putString("ConditionCount", values[3]);
                condition.putString("ConditionDate", values[4]);
                list.add(condition);
            }
        }
        return result;
    }

    public static Bundle parseAlert(String text) {
        return parseAlerts(text);
    }

    // ---------------------------------------------------------------- file, login

    /**
     * GETFILE reply: name (21 bytes, NUL padded) NAME, version (15 bytes) VERSION, status byte
     * STATUS (1 new content, 0 no change, 2 no such file), int length (little-endian), content DATA
     * (from byte 41, the same layout the TP file replies have).
     */
    public static Bundle parseFile(byte[] data) {
        Bundle bundle = new Bundle();
        if (data == null || data.length < 41) {
            return bundle;
        }
        int end = 0;
        while (end < 21 && data[end] != 0) end++;
        bundle.putString("NAME", TelegramUtility.readString(data, 0, end));
        bundle.putByteArray("VERSION", TelegramUtility.readBytes(data, 21, 15));
        bundle.putByte("STATUS", data[36]);
        int length = Math.max(0, Math.min(TelegramUtility.getIntegerFromBytes(data, 37), data.length - 41));
        bundle.putByteArray("DATA", TelegramUtility.readBytes(data, 41, length));
        return bundle;
    }

    /**
     * SYSLOGIN reply: lines "KEY=VALUE". CODE is an int (0 ok, 888 logged in elsewhere), MARKET a
     * comma separated list (String[]), the others (GUID, MSG, SYSGSN, GSTKS, REGMSG, HKT, SST, UST,
     * ORDER_TEL, SERVICE_TEL, ...) text.
     */
    public static Bundle parseSysLogin(Context context, byte[] data) {
        Bundle bundle = new Bundle();
        for (String line : text(data).split("\n")) {
            line = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
            int index = line.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = line.substring(0, index).trim();
            String value = line.substring(index + 1);
            if (key.equals("CODE")) {
                try {
                    bundle.putInt(key, Integer.parseInt(value.trim()));
                } catch (NumberFormatException e) {
                    bundle.putInt(key, -1);
                }
            } else if (key.equals("MARKET")) {
                bundle.putStringArray(key, value.length() == 0 ? new String[0] : value.split(","));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }
}
