/*
 * Holds one integer value for each Item in a fixed array and converts those values to and from
 * bytes and JSON. Values are matched by position, so format/parse, formatJson/parseJson and
 * copyFrom all rely on the same item order on both sides. Each Item also carries a name, a
 * default, a category and options, read by index through the getters; setValue takes only whole
 * numbers from 1 to 300, and reset restores every default.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;
import com.drateto.finance.chart.tools.ChartMessageUtility;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参数类。<br>
 * 提供参数的存取及统一序列化定义。
 */
public class NewParam extends Param {
    /**
     * The same "Param" for every instance; formatJson writes it under "key".
     */
    private String KEY = "Param";
    protected static Properties messageProperties = ChartMessageUtility.getMessageProperties();

    public NewParam (Item[] items) {
        super();
        // The array is stored as given, so later changes made through it show up here.
        this.items = items;
    }
    
    @Override
    public Param copy() {
        // Stays null if the class cannot be instantiated or accessed; the exception is printed and
        // null is returned.
        Param param = null;
        try {
            // NewParam itself has no no-argument constructor, so its copy takes new items of the same kinds.
            if (this.getClass() == NewParam.class) {
                Item[] copies = new Item[items.length];
                for (int i = 0; i < items.length; i++) {
                    copies[i] = new Item(items[i].name, items[i].defaultValue, items[i].category, items[i].options);
                }
                param = new NewParam(copies);
            } else {
                // Subclasses are built through their no-argument constructor.
                param = this.getClass().newInstance();
            }
            // Values are then copied item by item by index.
            param.copyFrom(this);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return param;
    }
    
    @Override
    public void copyFrom(Param paramCopyFrom) {
        // Assumes the source has at least as many items; only the current value is copied, not
        // defaults or options.
        for (int i = 0; i < items.length; i++) {
            items[i].value = paramCopyFrom.items[i].value;
        }
    }

    @Override
    public byte[] format() {
        // Four bytes per item, item i at offset i*4, e.g. three items give a 12-byte array.
        byte[] bytes = new byte[items.length * 4];
        for (int i = 0; i < items.length; i++) {
            Utility.convertIntToByteArray(bytes, i * 4, items[i].value);
        }
        return bytes;
    }
    
    @Override
    public void parse(byte[] bytes) {
        for (int i = 0; i < items.length; i++) {
            try {
                // If the conversion throws for this item, it falls back to its default and later
                // items are still read.
                items[i].value = Utility.convertByteArrayToInt(bytes, i * 4);
            } catch (Exception e) {
                items[i].value = items[i].defaultValue;
            }
        }
    }
    
    @Override
    public String formatJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // Output shape is {"key": KEY, "values": [v0, v1, ...]}; an empty string is returned
            // if building it throws.
            obj.put("key", getKEY());
            JSONArray values = new JSONArray();
            for (int i = 0; i < items.length; i++) {
                values.put(items[i].value);
            }
            obj.put("values", values);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return obj.toString();
    }
    
    @Override
    public void parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray values = obj.getJSONArray("values");
            // Runs over the JSON array's length: a shorter array leaves later items as they were,
            // a non-integer entry resets that item to its default, and text without a "values"
            // array changes nothing.
            for (int i = 0; i < values.length(); i++) {
                try {
                    items[i].value = values.getInt(i);
                } catch (Exception e) {
                    items[i].value = items[i].defaultValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public int getCategory(int index) {
        return items[index].category;
    }
    
    @Override
    public String getName(int index) {
        return items[index].name;
    }
    
    @Override
    public String getHint(int index) {
        return null;
    }

    @Override
    public boolean getDefaultSelect(int index) {
        // A non-zero default counts as selected.
        return items[index].defaultValue != 0;
    }
    
    @Override
    public String getDefaultValue(int index) {
        return String.valueOf(items[index].defaultValue);
    }
    
    @Override
    public String getValue(int index) {
        return String.valueOf(items[index].value);
    }

    @Override
    public boolean setValue(int index, String value) {
        boolean result = false;
        try {
            int i = Integer.parseInt(value);
            // Accepts 1 to 300 inclusive; "0", "301" or non-numeric text return false and keep the
            // old value.
            if (1 <= i && i <= 300) {
                items[index].value = i;
                result = true;
            }
        } catch (Exception ex) {
        }
        return result;
    }
    
    @Override
    public boolean getSelect(int index) {
        // Every item reports selected yet not selectable, and setSelect ignores its input.
        return true;
    }
    
    @Override
    public void setSelect(int index, boolean selected) {
    }
    
    @Override
    public String getKEY() {
        return KEY;
    }

    @Override
    public boolean isSelectable(int index) {
        return false;
    }
    
    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String[] getOption(int index) {
        return items[index].options; 
    }

    @Override
    public void reset() {
        for (int i = 0; i < items.length; i++) {
            items[i].value = items[i].defaultValue;
        }
    }

}
