/*
 * Requests either the sound map or a sound file over HTTPS on a background thread, parses the
 * response as JSON, and hands the result to a registered RefreshListener. A caller first sets the
 * target with makeSoundMapUrl or makeSoundFileUrl, which store it in command, and then calls
 * startToSend. The executor then runs SoundConnectThread, which goes through requestJSONSoundInfo
 * and requestInfo and reports back through update. While authorized is true, addAuthorizedParam
 * adds timestamped signature parameters to every request. The single instance and the listener are
 * static, so every caller shares them.
 */
package com.drateto.appwidget.sound;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.appwidget.easyNetwork.RefreshListener;
import com.drateto.finance.sqlite.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SoundPlayNetwork {
    /** encoding */
    public static final String ENCODING = "UTF-8";
    /** 成功和失敗以及取消的 message id */
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int CANCEL = 2;
    public static final String AUTH_SMX = "TWSEDA";
    public static final String AUTH_KEY = "YOUR_AUTH_KEY";
    public static final String AUTH_PRODUCT = "YOUR_PRODUCT_ID";
    public static final String AUTH_SN = "YOUR_APP_SN";
    private static final String GET_SOUND_FILE = "https://query.stockvendor.example/GetWavFile?";
    /** get Sound Map */
	private static final String GET_SOUNDMAP = "https://query.stockvendor.example/GetSoundmap?";
    /** UTF-8 charset */
    private static final String UTF8_String = "charset=utf8&charseturl=utf8";
	private static boolean DEBUG = false;
    private static final String TAG = SoundPlayNetwork.class.getSimpleName();
    public static boolean authorized = true;//是否加密
    
    /** Future 物件 */
    protected Future   future = null;
    /** 命令 for response */
    protected String   command = null;
    /** 排程器 */
    protected ScheduledExecutorService executor = null;
    /**
     * This field is static, so a new registration replaces the previous listener for all callers.
     */
    private static RefreshListener sendDatalistener = null;
    private static SoundPlayNetwork instance = new SoundPlayNetwork();
    
    /**
     * constructor
     */
    private SoundPlayNetwork() {
        // With one worker thread, submitted requests run one after another in the order they were
        // submitted.
        executor = Executors.newSingleThreadScheduledExecutor();
    }
    
    /**
     * get instance
     */
    public static SoundPlayNetwork getInstatnce() {
        return instance;
    }
    
    public static void setOnKeyListener(RefreshListener listener)
    {
    	sendDatalistener = listener;
    }
    
    
    public String addAuthorizedParam(String url) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			String timestamp = format.format(new Date());
			// The key is the minute and second digits of the timestamp (positions 10 to 13 of
			// yyyyMMddHHmmss) followed by a fixed suffix, so it is tied to the timestamp sent in
			// the same URL.
			String pwd = timestamp.substring(10, 14) + "YOUR_KEY_SUFFIX";
			
			String text = timestamp + AUTH_PRODUCT + AUTH_SN;
            String sdx = WidgetHelper.encrypt(text, pwd, true);

			StringBuffer output = new StringBuffer(url);
			// A URL that already contains '?' gets the new parameters after '&'. For example, the
			// makeSoundMapUrl URL continues "...charseturl=utf8&timestamp=...". A URL without '?'
			// gets '?' first.
			if (url.indexOf("?") < 0)
				output.append("?"); // first param
			else
				output.append("&"); // others
			output.append("timestamp=").append(timestamp).append("&")
					.append("product=").append(AUTH_PRODUCT).append("&")
					.append("SN=").append(AUTH_SN).append("&")
					.append("SDX=").append(sdx).append("&")
					.append("SMX=").append(AUTH_SMX).append("&")
					.append("KEY=").append(AUTH_KEY);
			
            return output.toString();
            
		} catch (Exception e) {
		    if (Logger.getDebug())
		        Log.e(this.getClass().toString(),
                        "NetworkClient addAuthorizedParam Error", e);
		}
		return url;
	}
    
    /**
     * destroy
     */
    public void cancel() {
        if (isRunning()) {
            // This interrupts the worker. requestInfo checks the interrupt flag before sending,
            // and a task stopped there ends as CANCEL, which update does not pass on.
            future.cancel(true);
        }
    }
    
    /**
     * get command
     */
    public String getCommand() {
        return command;
    }
    
    /**
     * 判斷是否有在執行中
     *
     * @return 執行中 true / 否則 false
     */
    public boolean isRunning() {
        if (future == null) {
            return false;
        }
        // Finished and cancelled tasks both report false.
        return !future.isDone();
    }
    
    /**
     * 組出 getSound File 的 URL
     */
    public void makeSoundFileUrl(String filename)
    {
    	StringBuilder urlStringBuilder = new StringBuilder();
    	urlStringBuilder.append(GET_SOUND_FILE);
    	// Uri.encode escapes characters such as spaces or '&', so they stay inside the filename
    	// parameter.
    	urlStringBuilder.append("filename=" + Uri.encode(filename));
    	// Overwrites any earlier command; startToSend sends whichever URL was set last.
    	command = urlStringBuilder.toString();
    }
    
    /**
     * 組出 getSound Map 的 URL
     */
    public void makeSoundMapUrl() {
    	StringBuilder urlStringBuilder = new StringBuilder();
    	urlStringBuilder.append(GET_SOUNDMAP);
    	urlStringBuilder.append(UTF8_String);
    	command = urlStringBuilder.toString();
    }

    public String requestInfo(String uri) throws IOException
    {
    	if(DEBUG) Log.d(TAG, " uri = " +uri);
    	/** 使用 AndroidHttpClient */
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		StringBuilder builder = new StringBuilder();
		HttpGet requestMethod = new HttpGet(authorized ? addAuthorizedParam(uri) : uri);
		// Asking for gzip pairs with the Content-Encoding check below, which wraps the stream in a
		// decompressor only when the server actually sent gzip.
		requestMethod.addHeader("Accept-Encoding", "gzip");
		try {

			/** 判斷是否已被取消 */
			if (Thread.currentThread().isInterrupted()) {
				// A null result tells requestJSONSoundInfo and SoundConnectThread that the request
				// was cancelled before it was sent.
				return null;
			}

			HttpResponse response = httpclient.execute(requestMethod);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				InputStream is = content;
				
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				   is = new GZIPInputStream(content);     
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
				String line = null;
				// Every line gets a "\n" after it, including the last, so the result always ends
				// with a line break.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
					builder.append("\n");
				}
			} else {
				if (Logger.getDebug())
					Log.e(this.getClass().toString(), "Failed to download file with code: " + status.getStatusCode());
				
				// A non-200 status becomes an IOException, which SoundConnectThread reports as
				// FAIL. The finally block still closes httpclient.
				throw new IOException("Server Error: " + status.getStatusCode());
			}
			
		} finally {
			httpclient.close();
		}
        
        return builder.toString();
    }
    
    /**
     * 請求資料
     */
    public JSONObject requestJSONSoundInfo(String uri) throws JSONException, IOException
    {
    	String responseString = requestInfo(uri);
    	JSONObject jSONObject = null;
    	// null here means the request was interrupted before sending, and run turns that into
    	// CANCEL.
    	if (responseString == null) {
    		return null;
    	}
    	
    	try {
			jSONObject = new JSONObject(responseString);
		} catch (JSONException e) {
			throw e;
		}
    	
    	return jSONObject;
    }
    
    /**
     * 執行 thread 發送命令
     */
    public void startToSend() {
        try {
            if (command != null) {
                // submit returns a Future, which is kept so that isRunning and cancel can act on
                // this request. SoundConnectThread is only run as a task on the executor and is
                // never started as its own thread.
                future = executor.submit(new SoundConnectThread(command));
            }
        } catch (Exception ex) {
            update(FAIL, ex);
        }
    }
    
    /**
     * Only SUCCESS and FAIL reach the listener; CANCEL and any other ID are dropped. The listener
     * is called on the executor thread, except for a FAIL raised by submit, which is reported on
     * the caller's thread.
     */
    public void update(int messageID, Object message) {
        if (messageID == SUCCESS) {
            synchronized (this) {
                if (sendDatalistener != null)
                	sendDatalistener.onRefreshSuccess(messageID, message);
            }
        } else if (messageID == FAIL) {
            synchronized (this) {
                if (sendDatalistener != null)
                	sendDatalistener.onRefreshFail(messageID, message);
            }
        }
    }

    /**
     * Runs one request on the executor and turns its outcome into a single update call. A JSON
     * object gives SUCCESS, null gives CANCEL, and any exception gives FAIL with the exception as
     * the message.
     */
    private class SoundConnectThread extends Thread {

        private final String requestCommand;

        SoundConnectThread(String requestCommand) {
            this.requestCommand = requestCommand;
        }

        @Override
        public void run() {
            try {
                JSONObject res = null;

                if (DEBUG) Log.d(TAG, "   mCommand  = " +requestCommand);

                res = requestJSONSoundInfo(requestCommand);

                if (res != null) {
                    update(SUCCESS, res);
                } else {
                    update(CANCEL, null);
                }

            } catch (JSONException ex) {
                update(FAIL, ex);
            } catch (IOException ex) {
                update(FAIL, ex);
            } catch (Exception ex) {
                update(FAIL, ex);
            }
        }
    }
}
