package com.drateto.variable.utility;

import android.app.Activity;
import android.content.Context;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.TelegramUtility;
import com.drateto.variable.TelecomCharge;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.MarketType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.object.trade.TradeImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Shared helpers: the setting files the server sends (config, messages, trade config, trade
 * icons, behaviour), private files, bytes and strings, and small formatting rules.
 * <p>
 * The setting files are text files in the app's private storage (as GetFilesData saves them),
 * or, before the first download, assets of the same name; each line holds "key;value".
 */
public class CommonUtility {

	private static final String TAG = "CommonUtility";

	/** setting file of the app's options */
	public static final String CONFIG_FILE = "CONFIG.txt";
	/** setting file of the texts shown to the user */
	public static final String MESSAGE_FILE = "MSG.txt";
	/** trade setting file of a trade product, after its product id */
	public static final String TRADE_CONFIG_FILE = "_TRADE_CONFIG.txt";
	/** trade setting file shared by all trade products */
	public static final String TRADE_CONFIG_DEFAULT_FILE = "TRADE_CONFIG.txt";
	/** icons of the trade functions */
	public static final String TRADE_ICON_FILE = "TRADE_ICON.txt";
	/** settings of the user-behaviour log */
	public static final String BEHAVIOR_FILE = "BEHAVIOR.txt";

	private static Properties configProperties;
	private static Properties messageProperties;
	private static Properties tradeConfigProperties;
	private static Properties tradeIconProperties;
	private static Properties behaviorProperties;

	/** number of codes userRecord keeps */
	private static final int USER_RECORD_SIZE = 20;
	private static final String USER_RECORD_KEY = "USER_RECORD";

	// ------------------------------------------------------------------ setting files

	/**
	 * Reads "key;value" lines (CRLF or LF) into properties. The value is everything after the
	 * first ";"; lines without ";" and lines starting with "#" are skipped.
	 */
	static Properties parseProperties(byte[] data, Properties properties) {
		if (data == null)
			return properties;
		String[] lines = readString(data).split("\r?\n");
		for (String line : lines) {
			if (line.startsWith("#"))
				continue;
			int index = line.indexOf(';');
			if (index > 0)
				properties.setProperty(line.substring(0, index).trim(), line.substring(index + 1).trim());
		}
		return properties;
	}

	/**
	 * The setting file from private storage, else from the assets; null when neither holds it.
	 */
	private static byte[] loadSettingFile(Context context, String fileName) {
		byte[] data = loadFile(context, fileName);
		if (data == null) {
			try {
				InputStream is = context.getAssets().open(fileName);
				data = readAll(is);
				is.close();
			} catch (IOException e) {
				data = null;
			}
		}
		return data;
	}

	private static Properties loadProperties(Context context, String fileName) {
		return parseProperties(loadSettingFile(context, fileName), new Properties());
	}

	/**
	 * The app's options (CONFIG.txt), read once and kept until clearAll. An empty result is
	 * read again on the next call.
	 */
	public static synchronized Properties getConfigProperties(Context context) {
		if (configProperties == null || configProperties.isEmpty())
			configProperties = loadProperties(context, CONFIG_FILE);
		return configProperties;
	}

	/**
	 * The texts (MSG.txt), read once and kept until clearAll.
	 */
	public static synchronized Properties getMessageProperties(Context context) {
		if (messageProperties == null || messageProperties.isEmpty())
			messageProperties = loadProperties(context, MESSAGE_FILE);
		return messageProperties;
	}

	/**
	 * The texts as last read (empty before the first getMessageProperties(Context)).
	 */
	public static synchronized Properties getMessageProperties() {
		if (messageProperties == null)
			messageProperties = new Properties();
		return messageProperties;
	}

	/**
	 * The trade settings of the current trade product (TradeImpl.accInfo.getTPProdID()).
	 */
	public static Properties getTradeConfigProperties(Activity activity) {
		String prodId = TradeImpl.accInfo == null ? null : TradeImpl.accInfo.getTPProdID();
		return getTradeConfigProperties(activity, prodId);
	}

	/**
	 * The trade settings: the shared TRADE_CONFIG.txt overlaid with the product's own
	 * &lt;prodId&gt;_TRADE_CONFIG.txt. Read once and kept until clearOnlyTradeConfigProperties.
	 */
	public static synchronized Properties getTradeConfigProperties(Activity activity, String prodId) {
		if (tradeConfigProperties == null || tradeConfigProperties.isEmpty()) {
			Properties properties = loadProperties(activity, TRADE_CONFIG_DEFAULT_FILE);
			if (!TextUtils.isEmpty(prodId))
				parseProperties(loadSettingFile(activity, prodId + TRADE_CONFIG_FILE), properties);
			tradeConfigProperties = properties;
		}
		return tradeConfigProperties;
	}

	public static synchronized Properties getTradeIconProperties(Activity activity) {
		if (tradeIconProperties == null || tradeIconProperties.isEmpty())
			tradeIconProperties = loadProperties(activity, TRADE_ICON_FILE);
		return tradeIconProperties;
	}

	public static synchronized Properties getBehaviorProperties(Context context) {
		if (behaviorProperties == null || behaviorProperties.isEmpty())
			behaviorProperties = loadProperties(context, BEHAVIOR_FILE);
		return behaviorProperties;
	}

	/**
	 * Drops every cached setting file, so the next call reads the files again.
	 */
	public static synchronized void clearAll() {
		configProperties = null;
		messageProperties = null;
		tradeConfigProperties = null;
		tradeIconProperties = null;
		behaviorProperties = null;
	}

	public static synchronized void clearOnlyTradeConfigProperties() {
		tradeConfigProperties = null;
	}

	// ------------------------------------------------------------------ files and bytes

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1)
			bos.write(buffer, 0, len);
		return bos.toByteArray();
	}

	/**
	 * The whole private file, or null when it is missing or cannot be read.
	 */
	public static byte[] loadFile(Context context, String fileName) {
		try {
			FileInputStream is = context.openFileInput(fileName);
			byte[] data = readAll(is);
			is.close();
			return data;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Writes the private file, replacing its content; true when written.
	 */
	public static boolean saveFile(Context context, String fileName, byte[] data) {
		try {
			FileOutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				if (data != null)
					os.write(data);
				os.flush();
			} finally {
				os.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * UTF-8 text of the bytes, trimmed; null for null.
	 */
	public static String readString(byte[] data) {
		return data == null ? null : readString(data, 0, data.length);
	}

	/**
	 * UTF-8 text of length bytes from offset, trimmed; "" when the range is out of bounds.
	 */
	public static String readString(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8").trim();
		} catch (UnsupportedEncodingException | RuntimeException e) {
			return "";
		}
	}

	public static byte[] readBytes(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	public static byte[] copyByteArray(byte[] data) {
		if (data == null)
			return null;
		byte[] copy = new byte[data.length];
		System.arraycopy(data, 0, copy, 0, data.length);
		return copy;
	}

	/**
	 * Extracts the zip file into destDir (ending with "/"). Entries that would land outside
	 * destDir are skipped.
	 */
	public static void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.isDirectory())
			dest.mkdirs();
		String destCanonical = dest.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (!isInside(destCanonical, out))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					writeEntry(out, readAll(zis));
				}
				zis.closeEntry();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * Extracts a zip file whose entries are encrypted with the password (traditional PKWARE
	 * encryption, stored or deflated entries) into destDir. An empty password extracts a plain
	 * zip file.
	 */
	public static void unzip(String zipFile, String destDir, String password) throws IOException {
		if (TextUtils.isEmpty(password)) {
			unzip(zipFile, destDir);
			return;
		}
		File dest = new File(destDir);
		if (!dest.isDirectory())
			dest.mkdirs();
		String destCanonical = dest.getCanonicalPath();
		HashMap<String, ZipEntry> entries = new HashMap<String, ZipEntry>();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), entry);
			}
		} finally {
			zip.close();
		}
		RandomAccessFile raf = new RandomAccessFile(zipFile, "r");
		try {
			byte[] header = new byte[30];
			while (raf.getFilePointer() + 30 <= raf.length()) {
				raf.readFully(header);
				if (readInt(header, 0) != 0x04034b50)
					break;
				int flags = readShort(header, 6);
				int method = readShort(header, 8);
				int nameLength = readShort(header, 26);
				int extraLength = readShort(header, 28);
				byte[] nameBytes = new byte[nameLength];
				raf.readFully(nameBytes);
				raf.skipBytes(extraLength);
				String name = new String(nameBytes, (flags & 0x800) != 0 ? "UTF-8" : "ISO-8859-1");
				ZipEntry entry = entries.get(name);
				if (entry == null)
					break;
				byte[] data = new byte[(int) entry.getCompressedSize()];
				raf.readFully(data);
				if ((flags & 0x8) != 0) {
					// data descriptor, with or without its signature
					byte[] sig = new byte[4];
					raf.readFully(sig);
					raf.skipBytes(readInt(sig, 0) == 0x08074b50 ? 12 : 8);
				}
				File out = new File(dest, name);
				if (!isInside(destCanonical, out))
					continue;
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				if ((flags & 0x1) != 0)
					data = decryptZipData(data, password);
				if (method == ZipEntry.DEFLATED)
					data = inflate(data, (int) entry.getSize());
				writeEntry(out, data);
			}
		} finally {
			raf.close();
		}
	}

	private static boolean isInside(String destCanonical, File file) throws IOException {
		String path = file.getCanonicalPath();
		return path.equals(destCanonical) || path.startsWith(destCanonical + File.separator);
	}

	private static void writeEntry(File out, byte[] data) throws IOException {
		File parent = out.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream os = new FileOutputStream(out, false);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	private static int readShort(byte[] b, int offset) {
		return (b[offset] & 0xff) | ((b[offset + 1] & 0xff) << 8);
	}

	private static int readInt(byte[] b, int offset) {
		return readShort(b, offset) | (readShort(b, offset + 2) << 16);
	}

	/**
	 * Traditional PKWARE decryption: the keys are set up from the password, then every byte
	 * (the 12-byte encryption header first) is decrypted and fed back into the keys.
	 */
	private static byte[] decryptZipData(byte[] data, String password) throws IOException {
		int[] keys = {0x12345678, 0x23456789, 0x34567890};
		for (byte b : password.getBytes("ISO-8859-1"))
			updateKeys(keys, b);
		byte[] plain = new byte[Math.max(0, data.length - 12)];
		for (int i = 0; i < data.length; i++) {
			int temp = (keys[2] | 2) & 0xffff;
			byte c = (byte) (data[i] ^ ((temp * (temp ^ 1)) >>> 8));
			updateKeys(keys, c);
			if (i >= 12)
				plain[i - 12] = c;
		}
		return plain;
	}

	private static void updateKeys(int[] keys, byte b) {
		keys[0] = crc32(keys[0], b);
		keys[1] = keys[1] + (keys[0] & 0xff);
		keys[1] = keys[1] * 134775813 + 1;
		keys[2] = crc32(keys[2], (byte) (keys[1] >>> 24));
	}

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			CRC_TABLE[n] = c;
		}
	}

	private static int crc32(int crc, byte b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xff];
	}

	private static byte[] inflate(byte[] data, int size) throws IOException {
		Inflater inflater = new Inflater(true);
		inflater.setInput(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(size, 16));
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int len = inflater.inflate(buffer);
				if (len == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				bos.write(buffer, 0, len);
			}
		} catch (java.util.zip.DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return bos.toByteArray();
	}

	// ------------------------------------------------------------------ numbers and quotes

	/**
	 * Server's time difference (CommonInfo.margin, ms), sent along with telegrams.
	 */
	public static long getMargin() {
		return CommonInfo.margin;
	}

	/**
	 * Phone time corrected by margin (ms), as yyyyMMddHHmmss.
	 */
	public static String getPhoneDateTime(long margin) {
		return TelegramUtility.getPhoneDateTime(margin);
	}

	/**
	 * A quote value as a plain number text: no thousands separators, no leading "+", and "0"
	 * for an empty value or "--".
	 */
	public static String transValueString(String value) {
		if (value == null)
			return "0";
		String v = value.trim().replace(",", "");
		if (v.startsWith("+"))
			v = v.substring(1);
		if (v.length() == 0 || v.equals("--") || v.equals("-"))
			return "0";
		return v;
	}

	public static boolean isNumericV2(String value) {
		if (TextUtils.isEmpty(value))
			return false;
		try {
			Double.parseDouble(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Volume text for axes and lists: thousands separators below 10 000, then 萬 (10^4) and
	 * 億 (10^8) with up to two decimals. "--" for a value that is no number.
	 */
	public static String formatVolume(String marketType, String volume) {
		if (!isNumericV2(volume))
			return "--";
		double v = Double.parseDouble(volume.trim());
		double abs = Math.abs(v);
		DecimalFormat unitFormat = new DecimalFormat("#,##0.##");
		if (abs >= 100000000d)
			return unitFormat.format(v / 100000000d) + "億";
		if (abs >= 10000d)
			return unitFormat.format(v / 10000d) + "萬";
		return new DecimalFormat("#,##0.##").format(v);
	}

	/**
	 * Whether the id code carries one of the suffixes of idCodes (";"-separated); the id code
	 * may hold several codes separated by ",".
	 */
	public static boolean containIdCode(String itemCode, String idCodes) {
		if (TextUtils.isEmpty(itemCode) || idCodes == null)
			return false;
		for (String idCode : idCodes.split(";")) {
			for (String code : itemCode.split(",")) {
				if (code.contains(idCode))
					return true;
			}
		}
		return false;
	}

	public static boolean isOverseasFuturesProduct(String code) {
		return containIdCode(code, STKItem.OSF_CODE);
	}

	/**
	 * Whether a price denominator calls for fractions (e.g. 32 or 64 for bonds): an integer
	 * above 1 that is not a power of ten.
	 */
	public static boolean isShowFractionNumber(String denominator) {
		if (TextUtils.isEmpty(denominator))
			return false;
		try {
			long d = Long.parseLong(denominator.trim());
			if (d <= 1)
				return false;
			while (d % 10 == 0)
				d /= 10;
			return d != 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Overseas futures whose price denominator (cBuy) calls for fractions.
	 */
	public static boolean isShowFraction(Context context, STKItem item) {
		return item != null && STKItem.isOverseasItem(item) && isShowFractionNumber(item.cBuy);
	}

	public static boolean isShowFractionStyle(Context context, String denominator, String idCode) {
		return containIdCode(idCode, STKItem.OSF_CODE) && isShowFractionNumber(denominator);
	}

	/**
	 * Hong Kong quotes carry ten price levels; other markets five.
	 */
	public static boolean isShowTenPrice(Context context, String marketType, String type) {
		return MarketType.isHongKang(marketType);
	}

	/**
	 * The item's field for one tag letter of a web page's request:
	 * 0 code, 1 name, 2 deal, 3 yClose, 4 upDnPrice, 5 range, 6 volume, 7 buy, 8 sell,
	 * 9 hi, A low, B open, C upPrice, D downPrice, E date, F marketType; "" for others.
	 */
	public static String getItemVar(STKItem item, char tag) {
		String value;
		switch (tag) {
			case '0': value = item.code; break;
			case '1': value = item.name; break;
			case '2': value = item.deal; break;
			case '3': value = item.yClose; break;
			case '4': value = item.upDnPrice; break;
			case '5': value = item.range; break;
			case '6': value = item.volume; break;
			case '7': value = item.buy; break;
			case '8': value = item.sell; break;
			case '9': value = item.hi; break;
			case 'A': value = item.low; break;
			case 'B': value = item.open; break;
			case 'C': value = item.upPrice; break;
			case 'D': value = item.downPrice; break;
			case 'E': value = item.date; break;
			case 'F': value = item.marketType; break;
			default: value = null; break;
		}
		return value == null ? "" : value;
	}

	// ------------------------------------------------------------------ function menus

	/**
	 * Function codes of a product's pop-up menu: config "&lt;marketType&gt;_&lt;type&gt;_Code",
	 * else "&lt;marketType&gt;_Code" (comma lists); null when neither is set.
	 */
	public static String[] getPopMenuCode(Context context, String type, String marketType, String code) {
		return getPopMenu(context, type, marketType, "_Code");
	}

	/**
	 * Names matching getPopMenuCode, from the "_Name" keys.
	 */
	public static String[] getPopMenuName(Context context, String type, String marketType, String code) {
		return getPopMenu(context, type, marketType, "_Name");
	}

	private static String[] getPopMenu(Context context, String type, String marketType, String suffix) {
		Properties config = getConfigProperties(context);
		String value = config.getProperty(marketType + "_" + type + suffix);
		if (TextUtils.isEmpty(value))
			value = config.getProperty(marketType + suffix);
		return TextUtils.isEmpty(value) ? null : value.split(",");
	}

	/**
	 * Whether the function is in the product's pop-up menu.
	 */
	public static boolean isFunction(Context context, String type, String marketType, String functionCode) {
		String[] codes = getPopMenuCode(context, type, marketType, null);
		if (codes == null)
			return false;
		for (String code : codes) {
			if (code.trim().equals(functionCode))
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ screen and device

	public static void hiddenKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		hiddenKeyboard(activity, view);
	}

	public static void hiddenKeyboard(Context context, View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static float dip2px(Context context, float dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dip * metrics.density + 0.5f;
	}

	/**
	 * Speech input is offered when the device has a speech recognizer.
	 */
	public static boolean isSupportSpeechToText(Context context, TelecomCharge chargeType) {
		return SpeechRecognizer.isRecognitionAvailable(context);
	}

	/**
	 * Whether the user turned on community sharing (preference COMMUNITY_SHARE).
	 */
	public static boolean checkShareEnable(Context context) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		return manager.getBoolean(SharePreferenceKey.COMMUNITY_SHARE, false);
	}

	/**
	 * Older versions kept "FinanceListMode" as a boolean (true: simple list); it becomes the
	 * int mode (1 simple, 0 normal).
	 */
	public static void switchFinanceModeBooleanToInt(Context context) {
		SharePreferenceManager manager = new SharePreferenceManager(context);
		manager.loadPreference();
		if (!manager.contains("FinanceListMode"))
			return;
		try {
			manager.getInt("FinanceListMode", 0);
		} catch (ClassCastException e) {
			boolean simple = manager.getBoolean("FinanceListMode", false);
			manager.remove("FinanceListMode");
			manager.putInt("FinanceListMode", simple ? 1 : 0);
		}
	}

	/**
	 * Keeps the stock codes the user opened, latest first, at most USER_RECORD_SIZE.
	 */
	public static void userRecord(Context context, String code) {
		if (TextUtils.isEmpty(code))
			return;
		String saved = DBUtility.loadData(context, USER_RECORD_KEY);
		StringBuilder sb = new StringBuilder(code);
		int count = 1;
		if (!TextUtils.isEmpty(saved)) {
			for (String c : saved.split(",")) {
				if (count >= USER_RECORD_SIZE)
					break;
				if (c.length() > 0 && !c.equals(code)) {
					sb.append(',').append(c);
					count++;
				}
			}
		}
		DBUtility.saveData(context, USER_RECORD_KEY, sb.toString());
	}

	/**
	 * Layout timing is logged while the app runs in debug mode.
	 */
	public static boolean isLayoutResponseDebug(Context context) {
		return CommonInfo.debugMode > 0;
	}

	/**
	 * Logs how long the view took from now until its first layout.
	 */
	public static void showLayoutResponseTime(final String tag, final View view) {
		if (view == null)
			return;
		final long start = System.currentTimeMillis();
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Log.d(TAG, tag + " layout response time: " + (System.currentTimeMillis() - start) + " ms");
			}
		});
	}

	/**
	 * Fills CommonInfo.soundMap from the sound map the server sent (file "SoundMap", as
	 * MTFTelegram.SOUND_MAP_FILENAME names it): a JSON array of {"word","name"}, mapping the
	 * first character of word to the name of its sound file.
	 */
	public static void loadSoundFile(Context context) {
		byte[] data = loadFile(context, "SoundMap");
		if (data == null)
			return;
		try {
			JSONArray array = new JSONArray(readString(data));
			HashMap<Character, String> map = new HashMap<Character, String>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String word = object.getString("word");
				if (word.length() > 0)
					map.put(word.charAt(0), object.getString("name"));
			}
			CommonInfo.soundMap = map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ json

	/**
	 * Puts one static field into the JSON object: arrays as JSONArray, maps as JSONObject
	 * (keys as text), null as nothing, other values as they are.
	 */
	public static void createJson(Object value, Class<?> type, JSONObject jsonObject, String name) throws JSONException {
		if (value == null)
			return;
		if (type.isArray()) {
			JSONArray array = new JSONArray();
			int length = Array.getLength(value);
			for (int i = 0; i < length; i++)
				array.put(Array.get(value, i));
			jsonObject.put(name, array);
		} else if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(entry.getKey()), entry.getValue());
			jsonObject.put(name, object);
		} else if (type.isPrimitive() || value instanceof String || value instanceof Number || value instanceof Boolean) {
			jsonObject.put(name, value);
		}
	}
}
