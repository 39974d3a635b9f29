/*
 * Keeps one shared table of text messages read from a property file in which each CRLF-separated
 * line has the form key|>text, and lines that are empty or start with '#' are skipped. getInstance
 * builds the single instance on first use. It reads from the app assets when context is set and
 * from the class resources otherwise, and picks the .cn file when product_type equals
 * VERSION_CHINA. getMessage then looks up keys and fills the [M0] and [M1] placeholders.
 */
package com.drateto.finance.chart;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.drateto.finance.sqlite.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class SystemMessage{
	
	/**
	 * Rebuilt from scratch by every load call, so keys from an earlier file or set through replace
	 * are dropped.
	 */
	private Hashtable<String, String> messages;	
	private static SystemMessage instance; 
	public static Context context;             // 由外部指定
	
	/**
	 * Read only when the single instance is built, so it must be set before the first getInstance
	 * call.
	 */
	public static int product_type=-1;
	public static final int VERSION_CHINA=4;

	/**
	 * Synchronized so two threads cannot build two instances; context and product_type take effect
	 * only on the first call.
	 */
	public synchronized static SystemMessage getInstance(){
		if(instance == null){
			if(context == null)
				instance = new SystemMessage();
			else
				instance = new SystemMessage(context);   // context 不為 null 時, 就 load from Assets			
		}
		return instance;
	}
	
	public String getMessage(String key){
		return getMessage(key, null, null);
	}
	
	public String getMessage(String key, String argv0){
		return getMessage(key, argv0, null);
	}
	
	/**
	 * Unknown keys give an empty string. Each placeholder is replaced at every occurrence, e.g.
	 * "[M0] of [M1]" with "3" and "5" gives "3 of 5".
	 */
	public String getMessage(String key, String argv0, String argv1){
		
		String message;
		
		if(true == messages.containsKey(key)){ 
			message = messages.get(key);
			if(argv0 != null)
				message = message.replace("[M0]", argv0);
		
			if(argv1 != null)
				message = message.replace("[M1]", argv1);
		}
		else
			message = "";
			
		return message;
	}
	
	public void replace(String key, String value){
		messages.put(key, value);
	}
	
	public void load(String path){
		// getResourceAsStream resolves a path without a leading slash against this class's
		// package.
		load(getClass().getResourceAsStream(path));
	}
	
	/**
     * The resource file is in assets, load by this method.
     * @param path filePath
     */
    public void loadFromAssets(Context context, String path){
        // If the asset cannot be opened, load is not called and the table keeps its previous
        // contents.
        try {
            load(context.getAssets().open( path ));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
	@SuppressWarnings("deprecation")
	public void load(InputStream in){
		String content = "";		
		try{    
	        Integer.parseInt(new Build.VERSION().SDK);
		}catch(Exception x){
			
		}
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		
		try{			
			byte[]
				buf = new byte[8*1024];
			int
				read;
			
			while (( read = in.read(buf)) > -1 )
				bytes.write(buf, 0, read);
			
			buf = bytes.toByteArray();
			content = readString(buf);			
		}
		catch( IOException ex ){
			// After a read error content stays empty, so the rebuilt table ends up with no
			// entries.
			if(Logger.getDebug()==true)
			    Log.e("SystemMessage","/assets/messge.property error");
		}
		finally{
			try {
				bytes.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Only CRLF separates lines. A line "KEY|>" splits to just "KEY" because trailing empty
		// parts are dropped, so it maps to an empty string, as does a line with no separator or
		// with more than one.
		String[] line = content.split("\r\n");
		messages = new Hashtable<String, String>();
		for(int i=0; i<line.length; i++){
			if(line[i].length() == 0 || line[i].charAt(0) == '#')
				continue;
			
			String []pair = line[i].split("[|]>");
			if(pair.length == 2)
				messages.put(pair[0], pair[1]);
			else
				messages.put(pair[0], "");
		}
	}
	
	public String readString(byte[] bytes){
		return readString(bytes, 0, bytes.length);
	}
	
	/**
	 * 讀取字串
	 * @param bytes		儲存字串值的 byte 的陣列
	 * @param offset	起始索引值
	 * @param length	愈讀取的長度
	 * @return			以 UTF-8 編碼讀取字串
	 */	
	public String readString(byte[] bytes, int offset, int length){
		String
			result = "";
		
		try{
			// The trim removes whitespace at both ends of the whole text, not of each line; on
			// failure the empty result is returned.
			result = new String(bytes, offset, length, "UTF-8").trim();
		}
		catch( UnsupportedEncodingException e ){
			e.printStackTrace();
		}
		catch( RuntimeException e ){
			e.printStackTrace();
		}
		
		return result;
	}
	
	private SystemMessage(){
		if(product_type==VERSION_CHINA)
			load("message.property.cn");
		else
			load("message.property");
	}
	
	private SystemMessage(Context ctx){
		if(product_type==VERSION_CHINA)
			loadFromAssets(ctx, "message.property.cn");
		else
			loadFromAssets(ctx, "message.property");
	}	
}
