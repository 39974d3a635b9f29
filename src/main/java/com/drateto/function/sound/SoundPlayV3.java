/*
 * Announces item prices aloud on a background thread, either through the Google text-to-speech
 * engine or by joining per-character WAV clips into one file and playing it with MediaPlayer.
 * start() launches run(), which polls the shared item list every 50 ms and announces each item
 * whose soundOn flag switchStatus has set, clearing the flag first. Engine requests pass through
 * speakOrAddTTS, which queues them under ttsLock while the engine initializes or speaks; the
 * utterance listener then drains that queue one key at a time. The WAV path blocks the worker
 * until playback ends, and clip files not on the device are requested over the network, with
 * callback saving each download.
 */
package com.drateto.function.sound;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.util.Utility;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.PhoneUtility;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SoundPlayV3 implements Runnable, ICallback {
	private MediaPlayer mediaPlay = null;

	/**
	 * When true, mediaPlay returns at once without playing, so WAV announcements are skipped; the
	 * text-to-speech path does not read it.
	 */
	public Boolean isCalling = false;
	private Thread thread;
	private boolean isLive;
	/**
	 * Set false when a clip starts and true by reset(); the wait loop in mediaPlay polls it to
	 * learn that playback has ended.
	 */
	private boolean soundPlaycomplete;
	/**
	 * Supplied by setData and read by the worker through getLen and getSTKItem; start() clears it,
	 * so setData must be called after start().
	 */
	private ArrayList<STKItem> stk;
	private Context context;

	private Properties messageProperties;
	
	/** Google TTS */
	protected Boolean ttsInstalled;
	protected SharePreferenceManager preferenceManager;
	protected Boolean ttsEnabled;
	protected String ttsPackageName = "com.google.android.tts";
	protected TextToSpeech tts;
	
	/**
	 * Keys waiting to be spoken, in arrival order and each at most once, paired with pendingTexts,
	 * which holds the newest text per key; both are used under ttsLock.
	 */
	protected ConcurrentLinkedQueue<String> pendingQueue = new ConcurrentLinkedQueue<String>();
	protected HashMap<String, String> pendingTexts = new HashMap<String, String>();
	private final Object ttsLock = new Object();
	/**
	 * ttsReady becomes true once the engine reports successful initialization; ttsBusy is true
	 * while an accepted utterance has not finished. Both are read and written under ttsLock.
	 */
	private boolean ttsReady;
	private boolean ttsBusy;
	
	public SoundPlayV3(Context context) {
		this.context = context;
		
		messageProperties = CommonUtility.getMessageProperties(context);
		
		// Checked only here, so installing or removing the engine later has no effect until a new
		// instance is built.
		ttsInstalled = isAppExist(context, ttsPackageName);
		
		preferenceManager = new SharePreferenceManager(context);
		preferenceManager.loadPreference();
		
		/**
		 * preference does not exist, we use
		 * default true
		 * **/
		ttsEnabled = preferenceManager.getBoolean("FinanceTTSSetting", true);
		
		pendingQueue = new ConcurrentLinkedQueue<String>();
		pendingTexts = new HashMap<String, String>();
	}

	/**
	 * Replaces the item only when a list is set and index is below its size; otherwise the call is
	 * ignored.
	 */
	public void updateData(int index, STKItem stk) {
		
		if (this.stk != null) {				
			if (index < getLen()) {
				this.stk.set(index, stk);
			}
		} 
	}

	public void setData(ArrayList<STKItem> stk) {
		
		this.stk = stk;

	}

	/**
	 * Clears the item list and any pending speech, then starts a new worker running run().
	 */
	public void start() {
		setData(null);
		
		if (null == pendingQueue) {
			pendingQueue = new ConcurrentLinkedQueue<String>();
		}
		else {
			pendingQueue.clear();
		}
		
		if (null == pendingTexts) {
			pendingTexts = new HashMap<String, String>();
		}
		else {
			pendingTexts.clear();
		}
		
		isLive = true;
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		// Does nothing when no worker is running, so a repeated stop() has no effect.
		if (thread != null) {
			
			// Under ttsLock, so an utterance callback running at the same moment either finishes
			// first or afterwards sees tts as null and returns without speaking.
			synchronized (ttsLock) {
				if (null != tts) {
					tts.stop();
					tts.shutdown();
					tts = null;
				}
				
				if (null != pendingQueue) {
					pendingQueue.clear();
					pendingQueue = null;
				}
				
				if (null != pendingTexts) {
					pendingTexts.clear();
					pendingTexts = null;
				}
				
				ttsReady = false;
				ttsBusy = false;
			}
			
			// reset() marks playback complete and drops the player, which ends any wait in
			// mediaPlay; the interrupt then wakes the worker from its sleeps so it sees isLive
			// false.
			isLive = false;
			reset();
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Marks the item at index to be announced on the worker's next pass; run() clears the flag
	 * when it picks the item up.
	 */
	public void switchStatus(int index, boolean isMouserIn) {

		if (stk != null) {
			if (index < getLen()) {
				STKItem stk = this.stk.get(index);
					stk.soundOn = true;
				this.stk.set(index, stk);
			} 
		}
	}

	/**
	 * Reads the field once into a local so a concurrent setData cannot swap the list between the
	 * null check and size(); any exception yields 0.
	 */
	private int getLen() {
		ArrayList<STKItem> stk = this.stk;
		if (stk != null) {
			try {
				return stk.size();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Returns null when no list is set or index is out of range; the second bounds check and the
	 * catch cover the list changing after getLen() was read.
	 */
	private STKItem getSTKItem(int index) {

		STKItem stk = null;
		if (this.stk != null) {
			if (index < getLen()) {
				try {
					if (this.stk != null && this.stk.size() > 0
							&& index < this.stk.size()) {
						stk = this.stk.get(index);
					}

				} catch (Exception e) {
				}
			} 
		}
		return stk;
	}

    private boolean checkSTKSoundPlay(STKItem stk) {
		return (stk != null && stk.error == null && stk.soundOn);
	}

	/**
	 * 因動態下載聲音檔案，故需要檢查檔案是否存在，若不存在則先下載檔案
	 */
	private boolean checkSoundFileExist(HashMap<Character, String> soundMap, String productName) {

		// Spaces are removed first. Characters with no entry in soundMap are skipped and do not
		// make the result false.
		productName = productName.replaceAll(" ", "");

		int len = productName.length();
		boolean isSoundFileCompleted = true;
		for (int i = 0; i < len; i++) {
			char c = productName.charAt(i);

			// hashmap檢查是否包含
			if (soundMap.containsKey(c)) {

				String fileName = soundMap.get(c);

				// 檢查檔案是否存在
				FileDescriptor fd = getSoundFD(fileName);
				if (fd == null) {

					// Every missing file is requested, not only the first, so one call can start
					// several downloads; callback saves each as it arrives.
					isSoundFileCompleted = false;

					// 若不存在，下載檔案
					PublishTelegram.getInstance().send("S",
							FunctionTelegram.getInstance().getFile(fileName, "00000000000000", "AWAVE", ".wav"), this);
				}
			}
		}

		return isSoundFileCompleted;
	}

	/**
	 * 將數字轉成唸法字串，例如 2 要改成兩，但 20 不改
	 */
	private String formatNumber(String number) {

		// A null input yields an empty string, and a single character is returned unchanged.
		if (number == null) {
			return "";
		}

		if (number.length() <= 1) {
			if (number.equals("0")) {
				return "0";
			} else {
				return number;
			}
		}

			int x = 1;
			int pointIndex;
			StringBuilder result;
			int digitPosition;

			boolean isNegitive = false;
			// A leading minus is stripped here and replaced at the end by the MINUS message text.
			if (number.charAt(0) == '-') {
				isNegitive = true;
				number = number.substring(x);
			}
			// Only the part before pointIndex is converted; the point and fraction are appended
			// unchanged on return.
			pointIndex = number.indexOf(".");

			// 無小數點
			if (pointIndex == -1) {
				pointIndex = number.length();
			}

			digitPosition = 1;
			result = new StringBuilder();

			char ten = messageProperties.getProperty("TEN", "十").charAt(0);
			char two = messageProperties.getProperty("TWO", "兩").charAt(0);
			// digitPosition is the digit position from the right of the integer part. Positions 2 and 6 get
			// 十, 3 and 7 get 百, 4 and 8 get 千, 5 gets 萬, 9 gets 億 and 10 gets 兆. A zero digit gets
			// no unit, but the '0' itself is kept.
			for (int i = pointIndex - 1; i > -1; --i) {

				char c = number.charAt(i);
				if (c != '0') {
					if (digitPosition == 2 || digitPosition == 6) {
						// 十
						result.insert(0, ten);
					} else if (digitPosition == 3 || digitPosition == 7) {
						// 百

						String hundred = messageProperties.getProperty("HUNDRED", "百");

						result.insert(0, hundred);
					} else if (digitPosition == 4 || digitPosition == 8) {
						// 千
						String thousand = messageProperties.getProperty("THOUSAND", "千");
						result.insert(0, thousand);
					} else if (digitPosition == 5) {
						// 萬
						String mil = messageProperties.getProperty("MILLION", "萬");
						result.insert(0, mil);
					} else if (digitPosition == 9) {
						// 億
						String bil = messageProperties.getProperty("BILLION", "億");
						result.insert(0, bil);
					} else if (digitPosition == 10) {
						// 兆
						String tri = messageProperties.getProperty("TRILLION", "兆");
						result.insert(0, tri);
					}
				}
				// The digit goes in front of its unit, so building right to left yields digit-unit
				// pairs in reading order.
				result.insert(0, c);
				++digitPosition;
			}

			// 處理 一十
			String tmpStr = messageProperties.getProperty("ONE_TEN", "1十");
			int index = result.indexOf(tmpStr);
			// With default texts, "12" builds "1十2", which starts with ONE_TEN, so the leading 1
			// is dropped, giving "十2".
			if (index == 0) {
				result.deleteCharAt(0);
			}
			// 開頭的 2（後面不是十）置換成 兩
			else if (result.length() > 1 && result.indexOf("2") == 0 && result.charAt(x) != ten) {
				// Example: "200" builds "2百00"; its leading 2 is followed by 百, not 十, so it
				// becomes 兩. A leading 2 before 十, as in "2十5", stays a digit.
				result.setCharAt(0, two);
			}

			// result清除結尾的0
			int tailIndex = result.length() - 1;
			// Walks back while characters are '0', leaving trailingZeroStart at the first zero of
			// the trailing run; for "兩百00" it ends at 2, and the substring keeps "兩百".
			int trailingZeroStart = -1;
			while (tailIndex > -1) {
				char tmp = result.charAt(tailIndex);
				if (tmp == '0') {
					trailingZeroStart = tailIndex;
				} else {
					break;
				}
				--tailIndex;
			}

			// An all-zero result such as "00" leaves trailingZeroStart at 0 and is kept whole.
			if (trailingZeroStart > 0) {

				String tmpResult = result.substring(0, trailingZeroStart);

				result.delete(0, result.length());

				result.append(tmpResult);
			}

			// 將數字中含有2的字，若不是在最前面，將其 轉換成 兩
			index = 0;
			int last = result.length() - 1;
			while ((index = result.indexOf("2", index + 1)) > -1) {

				if (index > 0 && index < last) {// index 在位置0後，
					// Example: "1234" builds "1千2百3十4"; the 2 at index 2 sits between 千 and 百, so
					// it becomes 兩, giving "1千兩百3十4".
					if (result.charAt(index - 1) != ten && result.charAt(index + 1) != ten) {

						result.setCharAt(index, two);
					}
				}
			}

			if (isNegitive) {
				result.insert(0, messageProperties.getProperty("MINUS", ""));
			}

			// 將number後面的數值加到後面
			return result.toString() + number.substring(pointIndex);
	}

	private FileDescriptor getSoundFD(String fileName) {

		return Utility.loadFileDescriptor(context, fileName);

	}

	/**
	 * Builds the string that playOldVersionSound maps one character at a time onto clip files:
	 * name or code, then deal and change or the previous close, separated by the marker characters
	 * α to ε.
	 */
	private String getSoundText(HashMap<Character, String> soundHashMap, StringBuffer strName, STKItem item) {
		
		String STKCODE = item.code;
		String STKNAME = item.name;
		
		strName.setLength(0);
		// Once checkSoundFileExist succeeds, the flag skips later file checks for this item; until
		// then the code without '/' and '*' is spoken instead of the name.
		if (item.productNameSoundFileExist) {
			strName.append(STKNAME);
		} else {
			if (checkSoundFileExist(soundHashMap, STKNAME)) {

				item.productNameSoundFileExist = true;
				strName.append(STKNAME.replaceAll("/", ""));
			} else {
				strName.append(STKCODE.replace("/", "").replace("*", ""));
			}
		}

		strName.append("α");
		if (item.deal != null && !item.deal.equals("0")) {

			strName.append(formatNumber(item.deal));
			strName.append("β");

			// A missing or non-numeric change counts as 0; a positive change with flag "-" is
			// negated, so "1.5" with "-" gives -1.5 and the DNP text.
			double UpPrice = (item.upDnPrice != null && CommonUtility.isNumericV2(item.upDnPrice)) ? Double.valueOf(item.upDnPrice) : 0;

			if (item.upDnFlag != null && item.upDnFlag.equals("-") && UpPrice > 0) {
				UpPrice *= -1;
			}
			// UP_PRICE and DOWN_PRICE are tested first by string comparison with deal, so a deal
			// equal to upPrice announces UP_PRICE whatever the change is.
			if (item.upPrice != null && item.deal != null && item.upPrice.equals(item.deal)) {
				strName.append(messageProperties.getProperty("UP_PRICE", "漲停"));
			} else if (item.downPrice != null && item.deal != null && item.downPrice.equals(item.deal)) {
				strName.append(messageProperties.getProperty("DOWN_PRICE", "跌停"));
			} else if (UpPrice > 0) {
				strName.append(messageProperties.getProperty("UPP", "上漲"));
				// The change is appended as a float's text without formatNumber, so "1.5" stays
				// "1.5".
				strName.append(Math.abs(Float.parseFloat(item.upDnPrice)));
			} else if (UpPrice < 0) {
				strName.append(messageProperties.getProperty("DNP", "下跌"));
				strName.append(Math.abs(Float.parseFloat(item.upDnPrice)));
			} else {
				strName.append(messageProperties.getProperty("BAL", "平盤"));
			}
		} else {

			// A missing or "0" deal announces the previous close instead of deal and change.
			strName.append(messageProperties.getProperty("YCLOSE", "昨收"));
			strName.append(formatNumber(item.yClose));

		}
		// These closing markers are appended to every string; each plays only if soundMap has an
		// entry for it.
		strName.append("γ");
		strName.append("δ");
		strName.append("ε");

		return strName.toString();
	}

	/**
	 * Builds the text spoken by Google TTS.
	 */
	private String getSoundTextForGoogleTTS(StringBuffer sb, STKItem item) {
		
		String STKCODE = item.code;
		String STKNAME = item.name;
		
		// Same branch order as getSoundText, but the name is used whenever non-empty with no clip
		// check, numbers are passed as raw strings, and ",,," separates segments.
		sb.setLength(0);
		// 有名稱則使用名稱，否則使用代碼
		if (!TextUtils.isEmpty(STKNAME)) {
			sb.append(STKNAME);
		}
		else {
			sb.append(STKCODE.replace("/", "").replace("*", ""));
		}

		sb.append(",,,");
		if (item.deal != null && !item.deal.equals("0")) {

			sb.append(item.deal);
			sb.append(",,,");

			double UpPrice = (item.upDnPrice != null && CommonUtility.isNumericV2(item.upDnPrice)) ? Double.valueOf(item.upDnPrice) : 0;

			if (item.upDnFlag != null && item.upDnFlag.equals("-") && UpPrice > 0) {
				UpPrice *= -1;
			}
			if (item.upPrice != null && item.deal != null && item.upPrice.equals(item.deal)) {
				sb.append(messageProperties.getProperty("UP_PRICE", "漲停"));
			} else if (item.downPrice != null && item.deal != null && item.downPrice.equals(item.deal)) {
				sb.append(messageProperties.getProperty("DOWN_PRICE", "跌停"));
			} else if (UpPrice > 0) {
				sb.append(messageProperties.getProperty("UPP", "上漲"));
				sb.append(Math.abs(Float.parseFloat(item.upDnPrice)));
			} else if (UpPrice < 0) {
				sb.append(messageProperties.getProperty("DNP", "下跌"));
				sb.append(Math.abs(Float.parseFloat(item.upDnPrice)));
			} else {
				sb.append(messageProperties.getProperty("BAL", "平盤"));
			}
		} else {

			sb.append(messageProperties.getProperty("YCLOSE", "昨收"));
			sb.append(item.yClose);

		}
		sb.append(",,,");
		
		return sb.toString();
		
	}
	
	/**
	 * Creates the engine on first use; items arriving before initialization completes reach
	 * speakOrAddTTS through the else branch and are queued, since ttsReady is still false.
	 */
	private void playGoogleTTSSound(final STKItem item) {
		
		final String content = getSoundTextForGoogleTTS(new StringBuffer(), item);
		
		if (tts == null) {
			
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// On success the triggering item is spoken or queued like any other. On
					// failure the engine is dropped, so the next item tries to create one again,
					// and this item falls back to WAV playback on its own thread.
					if (status == TextToSpeech.SUCCESS) {
						
						synchronized (ttsLock) {
							ttsReady = true;
						}
						speakOrAddTTS(item.code, content);
						
					} else {
						synchronized (ttsLock) {
							if (null != tts) {
								tts.shutdown();
								tts = null;
							}
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								playOldVersionSound(item);
							}
						}).start();
					}
				}
			}, "com.google.android.tts");
			
			// The listener drives the pending queue: each finished or failed utterance starts the
			// next queued key.
			tts.setOnUtteranceProgressListener(mOnUtteranceProgressListener);
			
		}
		else {
			speakOrAddTTS(item.code, content);
		}
	}
	
	/**
	 * Joins the clips of the mapped characters in getSoundText's string into one WAV file and
	 * plays it; characters without a map entry are skipped.
	 */
	private void playOldVersionSound(STKItem item) {
		// 組合聲音字串
		StringBuffer sb = new StringBuffer();
		
		String strDeal = getSoundText(CommonInfo.soundMap, sb, item);
		char[] allDeal = strDeal.toCharArray();
		ByteArrayOutputStream finalContentBaos = new ByteArrayOutputStream();
		byte[] FinHeader = null;
		for (int i = 0; i < allDeal.length; i++) {

			if (CommonInfo.soundMap.containsKey(allDeal[i])) {
				String fileName = CommonInfo.soundMap.get(allDeal[i]);

				byte[] content = CommonUtility.loadFile(context, fileName);

				if (content != null) {
					// The first character's clip supplies the 40-byte header; in the canonical
					// 44-byte WAV layout, bytes 40 to 43 hold the data size and samples begin at
					// byte 44, where each copy starts.
					if (i == 0) {
						FinHeader = new byte[40];
						System.arraycopy(content, 0, FinHeader, 0, 40);

					}
					int length = 0;
					// Every clip except the last contributes its data size minus one byte; the
					// last contributes its full size.
					if (i < allDeal.length - 1) {
						length = Utility.getIntegerFromBytes(content, 40) - 1;
					}
					else {
						length = Utility.getIntegerFromBytes(content, 40);

					}
					finalContentBaos.write(content, 44, length);
				} else {
					// A clip not yet on the device is requested and left out of this announcement;
					// callback stores it for later ones.
					PublishTelegram.getInstance().send("S",
							FunctionTelegram.getInstance().getFile(fileName, "00000000000000", "AWAVE", ".wav"), this);
				}
			}
		}

		if (FinHeader != null) {
			try {
				byte[] content = finalContentBaos.toByteArray();

				// 更新 WAV 標頭中的檔案大小
				byte[] len = Utility.getBytesFromInteger(content.length + 36);
				// The RIFF size at bytes 4 to 7 is the data length plus 36, the rest of a 44-byte
				// header; 1000 bytes of samples give 1036.
				FinHeader[4] = len[0];
				FinHeader[5] = len[1];
				FinHeader[6] = len[2];
				FinHeader[7] = len[3];

				FileOutputStream fos = context
						.openFileOutput("tmpWaveFile", Context.MODE_PRIVATE);

				try {
					fos.write(FinHeader);

					// The 4-byte data size written after the 40-byte header completes the 44-byte
					// header before the samples.
					byte[] contentLength = Utility.getBytesFromInteger(content.length);

					fos.write(contentLength);
					fos.write(content);
					fos.flush();
				} finally {
					fos.close();
				}
				mediaPlay(CommonInfo.soundMap,getSoundFD("tmpWaveFile"));

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void speakOrAddTTS(String key, String text) {
		
		synchronized (ttsLock) {
			// Without an engine or text nothing happens, so requests after stop() or a failed
			// initialization are dropped.
			if (null == tts || null == text) return ;
			
			// stop() sets both collections to null, so they are rebuilt here on first use
			// afterwards.
			if (null == pendingQueue) {
				pendingQueue = new ConcurrentLinkedQueue<String>();
			}
			if (null == pendingTexts) {
				pendingTexts = new HashMap<String, String>();
			}
			
			// While the engine is busy or not ready, a key is queued once and its text replaced.
			// An item updated repeatedly is spoken once, with its newest text.
			if (!ttsReady || ttsBusy) {
				
				if (!pendingQueue.contains(key)) {
					pendingQueue.add(key);
				}
				
				pendingTexts.put(key, text);
			}
			else {
				
				speakTTS(key, text);
			}
		}
		
	}
	
	@SuppressWarnings("deprecation")
	private void speakTTS(String key, String text) {
		// Called only while ttsLock is held. The key is the utterance id, so the listener receives
		// it; ttsBusy turns true only when speak() accepts the request, so after a rejection the
		// next request is spoken directly.
		if (null == tts) return ;
		
		Bundle params = new Bundle();
		params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, key);
		ttsBusy = tts.speak(text, TextToSpeech.QUEUE_ADD, params, key) == TextToSpeech.SUCCESS;
	}
	
	@Override
	public void run() {

		// Each pass scans the list from the start, re-reading its size every step, and sleeps 50
		// ms between passes; stop() ends the loop by clearing isLive.
		while (isLive) {

			for (int i = 0; i < getLen(); i++) {
				
				STKItem item = getSTKItem(i);
				if (checkSTKSoundPlay(item)) {
					// Cleared before playing so the item is not picked up again unless
					// switchStatus sets the flag anew.
					item.soundOn = false;

					// 聲音對照表為空時重新載入
					if (null == CommonInfo.soundMap || CommonInfo.soundMap.isEmpty()) {
						CommonUtility.loadSoundFile(context);
					}
					
					// 已安裝且啟用 Google TTS
					if (null != ttsInstalled && ttsInstalled && ttsEnabled) {
						playGoogleTTSSound(item);
					}
					else {
						// 播放聲音
						playOldVersionSound(item);
						// Only the WAV path pauses 200 ms after each item; the engine path returns
						// at once and queues speech instead.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					

				}
				// Checked after each item so stop() takes effect without finishing the pass.
				if (!isLive) {
					break;
				}
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		
	}

	/**
	 * Plays fd and blocks the calling thread, polling every 10 ms, until reset() marks playback
	 * complete.
	 */
	private void mediaPlay(HashMap<Character, String> soundMap , final FileDescriptor fd) {
		if(isCalling){
			return;
		}
		try {
			soundPlaycomplete = false;
			mediaPlay = new MediaPlayer();
			mediaPlay.setDataSource(fd);
			mediaPlay.setLooping(false);
			mediaPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			int currentVolume = PhoneUtility.getPhoneVolume(context,AudioManager.STREAM_MUSIC);
			mediaPlay.setVolume(currentVolume, currentVolume);
			
			mediaPlay
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Completion and error both go through reset(), which releases the
							// player and sets soundPlaycomplete so the wait loop below exits.
							reset();
						}
					});

			mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					reset();
					return false;
				}
			});

			mediaPlay.prepare();
			mediaPlay.start();
		} catch (IllegalArgumentException e) {
			// A setup failure also calls reset(), leaving mediaPlay null, so the wait ends at
			// once.
			e.printStackTrace();
			reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			reset();
		} catch (Exception e) {
			e.printStackTrace();
			reset();
		}
		
		// 等待播放結束
		while (true) {
			// An interrupt does not end the wait, only retries the sleep; stop() ends it by
			// calling reset() before interrupting.
			if (soundPlaycomplete || mediaPlay == null) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				continue;
			}
		}
	}

	/**
	 * Stops and releases any player, then marks playback complete; called from the player's
	 * listeners, setup failures and stop().
	 */
	public void reset() {		
		if (mediaPlay != null) {		
			mediaPlay.stop();
			mediaPlay.release();
		}		
		soundPlaycomplete = true;
		mediaPlay = null;
	}

	@Override
	public void callback(TelegramData data) {
		// Handles replies to the clip requests sent by checkSoundFileExist and
		// playOldVersionSound: when both codes are 0 and STATUS is 0 or 1, the DATA bytes are
		// saved under NAME for later lookups.
		if (data.gatewayCode == 0 && data.peterCode == 0) {
			Bundle bundle = ParserTelegram.parseFile(data.content);
			if (bundle != null && (bundle.getByte("STATUS") == 0 || bundle.getByte("STATUS") == 1)) {
				            if (bundle.containsKey("DATA")) {
				            	
                                CommonUtility.saveFile(context, bundle.getString("NAME"),bundle.getByteArray("DATA"));
                            }
			}
		}
	}

	/**
	 * A timed-out request is not retried here; the file stays missing, so the next announcement
	 * needing it sends the request again.
	 */
	@Override
	public void callbackTimeout() {
	}
	
	/**
	 * 檢查指定套件是否已安裝
	 */
	public Boolean isAppExist(Context context, String packageName) {
	    // Returns true when the package manager finds the package; NameNotFoundException means it
	    // is not installed.
	    PackageInfo packageInfo = null;

	    try {
	    	packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
	    }
	    catch (PackageManager.NameNotFoundException e) {
	    	packageInfo = null;
	    }

	    if(packageInfo != null) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
    /**
     * Runs on the engine's callback thread; each finished utterance starts the next queued key
     * with its newest text, or, when nothing waits, clears ttsBusy so the next request is spoken
     * directly.
     */
    private UtteranceProgressListener mOnUtteranceProgressListener = new UtteranceProgressListener() {
		
		@Override
		public void onStart(String utteranceId) {
		}
		
		@Override
		public void onDone(String utteranceId) {
			synchronized (ttsLock) {
				// After stop() the engine is null, so the queue is left alone.
				if (null == tts) {
					return ;
				}
				
				if (null != pendingQueue && !pendingQueue.isEmpty()) {
					
					// try to get the next item, if any
					String key = pendingQueue.poll();
					speakTTS(key, pendingTexts.get(key));
					
				}
				else {
					ttsBusy = false;
				}
			}
		}
		
		@Override
		public void onError(String utteranceId) {
			// A failed utterance advances the queue like a finished one, so one error does not
			// stall later items.
			onDone(utteranceId);
		}
	};
	
}
