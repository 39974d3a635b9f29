/*
 * Static helpers read and write app-private files as UTF-8 text or bytes, build the message table
 * and the character-to-sound map, and unpack zip archives. loadSoundFile drives the sound setup.
 * It reads soundWidget.map from private storage, fills StockAppInfo.soundMap, and then calls
 * loadRawSoundToFile, which copies bundled raw resources into private files. That copy is guarded
 * by a saved preference. getMessageProperties caches its table in a static field, so later calls
 * get the same object.
 */
package com.drateto.appwidget.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.drateto.appwidget.R;
import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.finance.sqlite.util.SharePreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtility {
	private static final String TAG = CommonUtility.class.getSimpleName();
	/**
	 * This is the shared cache for getMessageProperties, and it is reloaded whenever it is null or
	 * empty.
	 */
	private static Properties messageProperties = null;
	private static boolean DEBUG = false;
	
	/**
	 * 取得 MSG.txt 裡面的資料
	 */
	@SuppressLint("NewApi")
	public static synchronized Properties getMessageProperties(Context context) {
		// A missing MSG.txt leaves the table empty, so the next call tries to read the file again.
		if (messageProperties == null || messageProperties.size() <= 0) {
 			if(messageProperties == null)
 				messageProperties = new Properties();
			byte[] bs = CommonUtility.loadFile(context, "MSG.txt");
			if (bs != null) {
				String[] strs = readString(bs).split("\r\n");
				String[] tmp = null;
				for (int i=0; i<strs.length; i++) {
					tmp = strs[i].split(";");
					// Each CRLF-separated line must hold exactly one ';'. A line like "key;text"
					// is stored, while lines with no separator or with two or more are skipped.
					if (tmp.length == 2)
						messageProperties.setProperty(tmp[0], tmp[1]);
				}
			}
		}
		return messageProperties;
	}
	
	public static byte[] loadFile(Context context, String filePath) {
		byte[] bytes = null;
		try {
			FileInputStream ips = context.openFileInput(filePath);
			// The whole file is read in one call sized by available(). A missing file, or a null
			// context, makes the method return null.
			bytes = new byte[ips.available()];
			ips.read(bytes);
			ips.close();
			
		} catch (IOException | NullPointerException e) {
			bytes = null;
		}
		return bytes;
	}
	
	
	public static void loadRawSoundToFile(Context context) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
    	manager.loadPreference();
    	// The copy runs only while the "isSave" preference is false, and the preference is set to
    	// true once the loop ends, so later calls do nothing.
    	boolean isSave = manager.getBoolean("isSave", false);
    	if(!isSave) {
    		// fileNames and rawIDs are paired by index, so both arrays must keep the same length
    		// and order. Each resource is saved under the name at the same position.
    		String[] fileNames = {"0","10","1027","1260","1261","1262","1263","1264","1265","1266","1267","1268","1269","1270","1271","1272","1273","1274","1275","1276","1277","1278","1279","1280","1281","1282","1283","1284","1285","154","184","19","20","22","3","338","394","462","5","53","664","689","7","71","82","908","461","16","305","34","828","57","235","10001","10002","10003","10004","10005","128"};
    		int[] rawIDs = {R.raw.w0, R.raw.w10, R.raw.w1027, R.raw.w1260, R.raw.w1261, R.raw.w1262, R.raw.w1263, R.raw.w1264, R.raw.w1265, R.raw.w1266, R.raw.w1267, R.raw.w1268, R.raw.w1269, R.raw.w1270, R.raw.w1271, R.raw.w1272, R.raw.w1273, R.raw.w1274, R.raw.w1275, R.raw.w1276, R.raw.w1277, R.raw.w1278, R.raw.w1279, R.raw.w1280, R.raw.w1281, R.raw.w1282, R.raw.w1283, R.raw.w1284, R.raw.w1285, R.raw.w154, R.raw.w184, R.raw.w19, R.raw.w20, R.raw.w22, R.raw.w3, R.raw.w338, R.raw.w394, R.raw.w462, R.raw.w5, R.raw.w53, R.raw.w664, R.raw.w689, R.raw.w7, R.raw.w71, R.raw.w82, R.raw.w908, R.raw.w461, R.raw.w16, R.raw.w305, R.raw.w34, R.raw.w828, R.raw.w57, R.raw.w235, R.raw.w10001, R.raw.w10002, R.raw.w10003, R.raw.w10004, R.raw.w10005, R.raw.w128};
    		for(int i = 0; i < fileNames.length; i++)
    		{
    			saveRawSourceToFile(context, fileNames[i], rawIDs[i]);
    		}
    		manager.putBoolean("isSave", true);
	    }
	}
	
	public static void loadSoundFile(Context context)
	{
		byte[] map = loadFile(context, "soundWidget.map");
		
		// The map is built only while StockAppInfo.soundMap is still null and the map file exists;
		// otherwise nothing happens and no raw sounds are copied.
		if (map != null && StockAppInfo.soundMap == null)
		{
			String mapStr = CommonUtility.readString(map);
			
			String addWord = "";
			String allString = "";
			
			if(DEBUG) Log.d(TAG, "  map = " +mapStr);
			
			try {
				StringBuilder allStringBuilder = new StringBuilder();
				
				JSONArray jArray = new JSONArray(mapStr);
				// Each JSON object becomes a "word,name" line. For example,
				// {"word":"ab","name":"x"} becomes "ab,x\n".
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jOBJ = jArray.getJSONObject(i);
					addWord = jOBJ.getString("word");
					
					addWord += "," +jOBJ.getString("name")+"\n";
					
					allStringBuilder.append(addWord);
				}
				
				if(DEBUG) Log.d(TAG, "  allString.toString() = " +allStringBuilder.toString());
				
				allString = allStringBuilder.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed map leaves soundMap null and skips the raw-sound copy, so a later
				// call can try again.
				return;
			}
			
			String[] sourceStrArray = allString.split("\n");
			StockAppInfo.soundMap = new HashMap<Character, String>(sourceStrArray.length);

			for (String item : sourceStrArray) {
				String[] editedList = item.trim().split(",");
				// Only the first character of word becomes the key, and only the text before any
				// comma in name is kept, so "ab,x" maps 'a' to "x". A later entry with the same
				// first character overwrites the earlier one.
				StockAppInfo.soundMap.put(editedList[0].charAt(0), editedList[1]);
			}
			
			loadRawSoundToFile(context);
		}
	}
	
	/**
	 * 儲存字串
	 */
	public static byte[] readBytes(String source) {
		try {
			return source.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 輸出 String
	 */
	public static String readString(byte[] source) {
		// A null input gives null. A decoding failure in the three-argument form gives "" instead.
		return source == null ? null : readString(source, 0, source.length);
	}
	
	/**
	 * 儲存到檔案
	 */
	public static boolean saveFile(Context context, String filePath, byte[] writeBytes) {
		try {
			// MODE_PRIVATE replaces any existing file with the same name.
			FileOutputStream ops = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			try {
				ops.write(writeBytes);
				ops.flush();
			} finally {
				ops.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * An out-of-range start or length, or an unsupported charset, yields "" instead of an
	 * exception. The decoded text is trimmed.
	 */
	public static String readString(byte[] source, int start, int length) {
		String result = "";
		try {
			result = new String(source, start, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Copies length bytes from start. Unlike readString, bad bounds throw from System.arraycopy.
	 */
	public static byte[] readBytes(byte[] source, int start, int length) {
		byte[] dist = new byte[length];
		System.arraycopy(source, start, dist, 0, length);
		return dist;
	}
	
	public static void saveRawSourceToFile(Context context, String fileName, int resourceID)
	{
		// The resource is read in one call sized by available() and then written under fileName in
		// private storage.
		InputStream is = context.getResources().openRawResource(resourceID);
		byte[] bytes = null;
		try
		{
		    bytes = new byte[is.available()];
		    is.read(bytes);
		} 
		catch (Exception e1)
		{
		    e1.printStackTrace();
		}
		finally
		{
		    try
		    {
		        is.close();
		    }
		    catch (IOException e2)
		    {
		        e2.printStackTrace();
		    }
		}
		
		saveFile(context, fileName, bytes);
	}
	
	public static void unzip(String strZipFile, String destDir) {
		try {

			File fSourceZip = new File(strZipFile);

			File temp = new File(destDir);
			if (!temp.isDirectory())
				temp.mkdirs();
			// Comparing canonical paths checks where each entry really resolves. Entries whose
			// names lead outside destDir, for example through "..", are skipped.
			String destCanonical = temp.getCanonicalPath();

			ZipInputStream inzip = null;

			try {
				inzip = new ZipInputStream(new FileInputStream(fSourceZip));
				ZipEntry zipEntry = null;

				String mName = "";
				while ((zipEntry = inzip.getNextEntry()) != null) {

					mName = zipEntry.getName();
					// Entry names are appended to destDir as given, so destDir needs its trailing
					// separator. For example, "/data/x/" plus "a/b.wav" gives "/data/x/a/b.wav".
					mName = destDir + mName;

					String entryCanonical = new File(mName).getCanonicalPath();
					if (!entryCanonical.equals(destCanonical)
							&& !entryCanonical.startsWith(destCanonical + File.separator)) {
						continue;
					}

					if (zipEntry.isDirectory()) {
						File fmd = new File(mName);
						if (!fmd.isDirectory())
							fmd.mkdirs();
						continue;
					} else {
						// Parent folders are made from the text before the last '/', because a
						// file entry can arrive before, or without, its directory entry.
						File realName = new File(mName.substring(0, mName.lastIndexOf("/")));
						if (!realName.exists()) {
							realName.mkdirs();
						}
						FileOutputStream out = new FileOutputStream(mName, false);
						try {
							int c;
							// Bytes are copied one at a time until the current entry ends.
							while ((c = inzip.read()) != -1) {
								out.write(c);
							}
							inzip.closeEntry();
						} finally {
							out.close();
						}
					}
				}

			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				e.printStackTrace();
			} finally {
				inzip.close();
			}
		} catch (Exception e) {
			// errors while preparing or closing are ignored
		}
	}
}
