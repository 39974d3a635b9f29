/*
 * Holds two integer periods with no show flags, and converts them between an eight-byte layout, a
 * JSON object and per-field string edits. values is the only mutable state. copy, copyFrom, reset,
 * parse and parseJson overwrite it in place, and format and formatJson read it. Flags are fixed:
 * every field reports itself selected and not selectable, so setSelect has nothing to store.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamWMSR extends Param {

	public static final int SIZE = 2;
	
	private String KEY = "ParamWMSR";
	
    // 顯示虛線設定值
    public int[] defaultValues = {
    	5, 10
    };
    // 顯示說明
    public String[] hints = {
    	messageProperties.getProperty("VALUE_LIMIT_INT"),
    	messageProperties.getProperty("VALUE_LIMIT_INT")
    };

    // 欄位名稱
    public String[] names = {
    	messageProperties.getProperty("VALUE_NUMBER_1"),
    	messageProperties.getProperty("VALUE_NUMBER_2")
    };

    // 顯示虛線
    public int[] values = {
   		5, 10
    };
    
    @Override
    public Param copy() {
    	ParamWMSR param = new ParamWMSR();
    	
    	// Names, hints and defaults come from the new instance's initializers, so only values
    	// carry state.
    	System.arraycopy(values, 0, param.values, 0, values.length);
    	
    	return param;
    }
    
    @Override
    public void copyFrom(Param p) {
    	// Any other Param type is ignored and this object stays as it was.
    	if (p instanceof ParamWMSR) {
    		ParamWMSR param = (ParamWMSR) p;
            System.arraycopy(param.values, 0, values, 0, values.length);
    	}
    }

    @Override
    public byte[] format() {
        // Two ints at 4 bytes each: values[0] goes in bytes 0 to 3 and values[1] in bytes 4 to 7,
        // matching the offsets parse reads.
        byte[] buffer = new byte[SIZE * 4];
        
        for (int i = 0; i < values.length; i++) {
        	Utility.convertIntToByteArray(buffer, i*4, values[i]);
        }
        return buffer;
    }
    
    @Override
    public String formatJson() {
    	JSONObject jsonObj = null;
    	try {
    		// 參數
 		   JSONArray values_jary = new JSONArray();
 		   // The JSON object holds "key" and "values" only. A failure returns an empty string.
 		   jsonObj = new JSONObject();
 		   
 		   jsonObj.put("key", getKEY());
 		   for (int i = 0; i < values.length; i++) {
 			   values_jary.put( values[i] ); 
 		   }
 		   
 		   // No selects array is written, since this parameter has no flags.
 		   jsonObj.put("values", values_jary);
 	   } catch (Exception exception) {
 		   exception.printStackTrace();
 		   return "";
 	   }
 	   
 	   return jsonObj.toString();
	}
    
    @Override
    public int getCategory(int i) {
        return 1;
    }
    
    @Override
    public boolean getDefaultSelect(int i) {
        return true;
    }

    @Override
    public String getDefaultValue(int i) {
        return String.valueOf(defaultValues[i]);
    }

    @Override
    public String getHint(int i) {
        return hints[i];
    }

	@Override
	public String getKEY() {
		return KEY;
	}

    @Override
    public String getName(int i) {
        return names[i];
    }

    @Override
    public String[] getOption(int i) {
        return null;
    }

    @Override
    public boolean getSelect(int i) {
        return true;
    }

    @Override
    public int getSize() {
        return SIZE;
    }

    @Override
    public String getValue(int i) {
        return String.valueOf(values[i]);
    }

    @Override
    public boolean isSelectable(int i) {
        // With no selectable flags, getSelect and getDefaultSelect answer true for every index.
        return false;
    }

    /**
     * 解碼.
     */
    @Override
    public void parse(byte[] buffer) {
        for (int i = 0; i < values.length; i++) {
            // The buffer needs at least eight bytes.
            values[i] = Utility.convertByteArrayToInt(buffer, i*4);
        }
    }
    
    @Override
    public void parseJson(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			JSONArray values_jary = jsonObj.getJSONArray("values");
			// An array longer than two throws at index 2, and the catch then puts both periods
			// back to their defaults. For example, [7,8,9] ends with values 5 and 10.
			for (int i = 0; i < values_jary.length(); i++) {
				values[i] = values_jary.getInt(i);
			}
			
		} catch (Exception exception) {
			System.arraycopy(defaultValues, 0, values, 0, values.length);
			exception.printStackTrace();
		}
    }
    
    /**
     * 還原預設值.
     */
    @Override
    public void reset() {
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    /**
     * Nothing to store, because the flags are fixed.
     */
    @Override
    public void setSelect(int i, boolean flag) {
    }

    @Override
    public boolean setValue(int i, String value) {
        boolean flag = false;
        try {
            // Same 1 to 300 rule as ParamVolume. "14" stores 14 and returns true, while "0" or "x"
            // return false and keep the old value.
            int k = Integer.parseInt(value);
            if (k >= 1 && k <= 300) {
                values[i] = k;
                flag = true;
            }
        } catch (Exception exception) {
        }
        return flag;
    }
}
