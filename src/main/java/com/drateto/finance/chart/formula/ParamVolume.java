/*
 * Holds up to six moving-average periods for a volume chart, each with a show flag, and moves them
 * between a fixed binary layout, a JSON object and per-field string edits. The selects and values
 * arrays are the shared state. copy, copyFrom, reset, parse and parseJson overwrite them in place,
 * and format and formatJson read them. Defaults, hints and names are parallel arrays indexed like
 * values, so index i always describes one field.
 */
package com.drateto.finance.chart.formula;

import com.drateto.finance.chart.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParamVolume extends Param {
	
	/**
	 * Field count reported by getSize, while each array below carries six entries.
	 */
	public static final int SIZE = 3;
	
	/**
	 * Tag written under "key" by formatJson.
	 */
	private String KEY = "ParamVolume";
	
    // 是否顯示虛線設定值
    public boolean[] defaultSelects = {
    		true ,
    		true ,
    		false ,
    		false ,
    		false ,
    		false
    };
    // 顯示虛線設定值
    public int[] defaultValues = {
    	5, 10, 20, 60, 120, 240
    };
    // 顯示說明
    public String[] hints = {
    		messageProperties.getProperty("VALUE_LIMIT_INT"),
    		messageProperties.getProperty("VALUE_LIMIT_INT"),
    		messageProperties.getProperty("VALUE_LIMIT_INT"),
    		messageProperties.getProperty("VALUE_LIMIT_INT"),
    		messageProperties.getProperty("VALUE_LIMIT_INT"),
    		messageProperties.getProperty("VALUE_LIMIT_INT")
    };

    // 欄位名稱
    public String[] names = {
    		messageProperties.getProperty("MA1"),
    		messageProperties.getProperty("MA2"),
    		messageProperties.getProperty("MA3"),
    		messageProperties.getProperty("VALUE_NUMBER_4"),
    		messageProperties.getProperty("VALUE_NUMBER_5"),
    		messageProperties.getProperty("VALUE_NUMBER_6")
    };

    // 是否顯示虛線
    public boolean[] selects = {
    		true ,
    		true ,
    		false ,
    		false ,
    		false ,
    		false
    };

    // 顯示虛線
    public int[] values = {
   		5, 10, 20, 60, 120, 240
    };
    
    @Override
    public Param copy() {
    	// A fresh instance starts from the field initializers, so only the editable selects and
    	// values need copying. The label arrays are built again from messageProperties.
    	ParamVolume param = new ParamVolume();
    	
    	System.arraycopy(selects, 0, param.selects, 0, selects.length);
    	System.arraycopy(values, 0, param.values, 0, values.length);
    	
    	return param;
    }

    @Override
    public void copyFrom(Param p) {
    	// Any other Param type is ignored and leaves this object unchanged.
    	if (p instanceof ParamVolume) {
    		ParamVolume param = (ParamVolume) p;
        	
        	// Copy lengths come from this object's arrays, so the source must hold at least six
        	// entries in each.
        	System.arraycopy(param.selects, 0, selects, 0, selects.length);
        	System.arraycopy(param.values, 0, values, 0, values.length);
    	}
    }

    @Override
    public byte[] format() {
        // 前段每個選取狀態佔 1 byte，後段每個數值佔 4 bytes
        byte[] buffer = new byte[30];

        // Six flags fill bytes 0 to 5 and six ints fill bytes 6 to 29, giving 6 + 6 × 4 = 30
        // bytes. parse reads the same offsets.
        for (int i = 0; i < selects.length; i++) {
        	buffer[i] = (byte) (selects[i] ? 1 : 0);
        }
        for (int i = 0; i < values.length; i++) {
            // Value i starts after all the flags. For example, values[2] occupies bytes 6 + 2 × 4
            // = 14 through 17.
            Utility.convertIntToByteArray(buffer, selects.length+i*4, values[i]);
        }
        return buffer;
    }
    
    @Override
    public String formatJson() {
    	// Any JSON failure yields an empty string instead of a partial object.
    	JSONObject jsonObj = null;
    	try {
 		   jsonObj = new JSONObject();
 		  
 		   // The object carries three keys, "key", "values" and "selects", which parseJson reads
 		   // back by name.
 		   jsonObj.put("key", getKEY());
 		   
 		   JSONArray values_jary = new JSONArray();
 		   for (int i = 0; i < values.length; i++) {
 			   values_jary.put( values[i] ); 
 		   }
 		   jsonObj.put("values",values_jary);
 		   
 		   JSONArray selects_jary = new JSONArray();
 		   for (int i = 0; i < selects.length; i++) {
 			   selects_jary.put( selects[i] ); 
		   }
		   jsonObj.put("selects", selects_jary);  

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
        return defaultSelects[i];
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
        return selects[i];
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
        // Every field exposes a show flag, unlike ParamWMSR.
        return true;
    }

    /**
     * 解碼.
     */
    @Override
    public void parse(byte[] buffer) {
    	for (int i = 0; i < selects.length; i++) {
    		// Only a byte of exactly 1 counts as selected, and any other byte reads as false.
    		selects[i] = (buffer[i] == 1);    		
		}
    	
        for (int i = 0; i < values.length; i++) {
            // The buffer must hold at least 30 bytes, the length format produces.
            values[i] = Utility.convertByteArrayToInt(buffer, selects.length+i*4);
        }
    }
    
    @Override
    public void parseJson(String jsonStr) {
    	try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			
			// On any failure, such as a missing key or an array longer than six entries, the catch
			// restores values from defaultValues. selects keep whatever was assigned before the
			// failure.
			JSONArray values_jary = jsonObj.getJSONArray("values");
			for (int i = 0; i < values_jary.length(); i++) {
				values[i] = values_jary.getInt(i);
			}
			
			JSONArray selects_jary = jsonObj.getJSONArray("selects");
			for (int i = 0; i < selects_jary.length(); i++) {
				selects[i] = selects_jary.getBoolean(i);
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
        // Only the contents are copied, so the default arrays themselves stay untouched for later
        // resets.
        System.arraycopy(defaultSelects, 0, selects, 0, selects.length);
        System.arraycopy(defaultValues, 0, values, 0, values.length);
    }

    @Override
    public void setSelect(int i, boolean flag) {
        // Unlike setValue, an index outside 0 to 5 is not caught here.
        selects[i] = flag;
    }

    @Override
    public boolean setValue(int i, String value) {
        boolean flag = false;
        try {
            // Accepts whole numbers 1 through 300 inclusive. "20" stores 20 and returns true,
            // while "0", "301", "2.5" or null return false and leave the value unchanged. A parse
            // failure or a bad index is swallowed by the catch.
            int k = Integer.parseInt(value);
            if (k >= 1 && k <= 300) {
                values[i] = Integer.parseInt(value);
                flag = true;
            }
        } catch (Exception exception) {
        }
        return flag;
    }
}
