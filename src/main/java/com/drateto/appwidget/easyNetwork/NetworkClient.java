/*
 * Singleton helper for HTTP GET requests. When the static authorized flag is set, every request
 * URL first goes through addAuthorizedParam, which appends a timestamp, fixed identifiers and an
 * encrypted token; the flag applies to all callers at once. requestImage decodes the response body
 * into a Bitmap, requestInfo reads it as Big5 text and unpacks gzip when the server says so, and
 * requestJSONInfo parses that text. Each request opens and closes its own AndroidHttpClient,
 * returns null if the thread is interrupted, and lets every failure escape unchecked through
 * sneakyThrow, checked exceptions included.
 */
package com.drateto.appwidget.easyNetwork;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.drateto.appwidget.WidgetHelper;
import com.drateto.finance.sqlite.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 網路連線物件
 */
@SuppressLint("NewApi")
public class NetworkClient
{
	/** 字元 編碼 */
	public static final String ENCODING = "Big5";
	
	public static final String AUTH_PRODUCT = "MTKEASY";
	
	public static final String AUTH_SN = "com.drateto.easy";
	
	public static final String AUTH_SMX = "TWSEDA";
	
	public static final String AUTH_KEY = "YOUR_AUTH_KEY";
	
	/** 是否進行授權 */
	public static boolean authorized = true;

	private NetworkClient()
	{

	}

	/**
	 * Created eagerly when the class loads, so getInstatnce needs no locking and never returns
	 * null.
	 */
	private static NetworkClient instance = new NetworkClient();

	public static NetworkClient getInstatnce()
	{
		return instance;
	}
	
	/**
	 * 在請求參數後面加上認證資訊參數
	 * @param url 請求Url
	 * @return url
	 */
	public String addAuthorizedParam(String url) {
		try {
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// Locale.US keeps the digits ASCII, and the time is taken in the device's default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			
			String timestamp = sdf.format(new Date());
			
			// Characters 10 to 13 of yyyyMMddHHmmss are the minute and second, so a call at
			// 08:30:45 gives 3045 plus the fixed suffix. The key therefore changes every second
			// and is tied to the timestamp sent in the same URL.
			String aesKey = timestamp.substring(10, 14) + "XXXX";
			
			String sdx = WidgetHelper.encrypt(timestamp + AUTH_PRODUCT + AUTH_SN, aesKey, true);
			
			StringBuffer strBuff = new StringBuffer(url);
			
			// The separator depends on whether a query already exists: a URL with no ? gets
			// ?timestamp=..., and one ending in ?a=1 gets &timestamp=....
			if(url.indexOf("?") < 0)
				strBuff.append("?");
			else
				strBuff.append("&");
			
			strBuff.append("timestamp").append("=").append(timestamp).append("&")
			.append("product").append("=").append(AUTH_PRODUCT).append("&")
			.append("SN").append("=").append(AUTH_SN).append("&")
			.append("SDX").append("=").append(sdx).append("&")
			.append("SMX").append("=").append(AUTH_SMX).append("&")
			.append("KEY").append("=").append(AUTH_KEY);

			return strBuff.toString();
			
		} catch (Exception e) {
			if(Logger.getDebug()) {
				Log.e(NetworkClient.class.toString(), "NetworkClient addAuthorizedParam Error", e);
			}
		}
		
		// If any step fails, for example encrypt, the untouched URL is returned, so the request
		// goes out unsigned instead of failing.
		return url;
	}

	/**
	 * 推送交易
	 */
	public JSONObject pushOrder(String pushContent) {
		JSONObject resultJSON = null;
		return resultJSON;

	}

	/**
	 * 請求值是Image
	 */
	public Bitmap requestImage(String url) {
		try {
			AndroidHttpClient httpClient = null;
			InputStream contentStream = null;
			HttpResponse response = null;
			HttpGet httpGet = null;

			// The client is created before the inner try so that the finally below closes it on
			// every exit, including the early interrupted return and the thrown error.
			httpClient = AndroidHttpClient.newInstance("Android");
			
			if(authorized)
				httpGet = new HttpGet(addAuthorizedParam(url));
			else
				httpGet = new HttpGet(url);

			try {
				Bitmap bitmap = null;
				// An interrupted thread gets null back, not an exception, so callers must handle a
				// null result.
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}

				response = httpClient.execute(httpGet);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (Logger.getDebug())
						Log.e(NetworkClient.class.toString(), "Failed to download file with code: "
						        + response.getStatusLine().getStatusCode());
					throw new IOException("Server Error: " + response.getStatusLine().getStatusCode());
				}

				contentStream = response.getEntity().getContent();

				if (Thread.currentThread().isInterrupted())
					return null;

				// The image is decoded before the finally closes the client, because the stream
				// reads from the live connection. decodeStream returns null when the bytes are not
				// a decodable image.
				bitmap = BitmapFactory.decodeStream(contentStream);

				return bitmap;
			} finally {
				httpClient.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 一般資訊的請求
	 */
	public String requestInfo(String url) {
		try {
			AndroidHttpClient httpClient = null;
			InputStream contentStream = null;
			HttpResponse response = null;

			BufferedReader reader = null;
			StringBuilder builder = new StringBuilder();
			HttpGet httpGet = null;

			httpClient = AndroidHttpClient.newInstance("Android");
			if(authorized)
				httpGet = new HttpGet(addAuthorizedParam(url));
			else
				httpGet = new HttpGet(url);
			
			// This header only asks for gzip. The Content-Encoding check below decides whether the
			// reply is really compressed; a missing header reads the raw stream.
			httpGet.addHeader("Accept-Encoding", "gzip");

			try {
				if (Thread.currentThread().isInterrupted()) {
					return null;
				}

				response = httpClient.execute(httpGet);

				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					if (Logger.getDebug())
						Log.e(NetworkClient.class.toString(), "Failed to download file with code: "
						        + response.getStatusLine().getStatusCode());
					throw new IOException("Server Error: " + response.getStatusLine().getStatusCode());
				}

				contentStream = response.getEntity().getContent();

				InputStream in = null;

				// Setup the reader based on whether the content is gzipped or not
				Header header = response.getFirstHeader("Content-Encoding");
				if (null != header && header.getValue().equalsIgnoreCase("gzip"))
					in = new GZIPInputStream(contentStream);
				else
					in = contentStream;

				// The body is decoded as Big5 whatever charset the server declares.
				reader = new BufferedReader(new InputStreamReader(in, ENCODING), 8192);

				// Stream in the file line-by-line
				String line;
				// readLine drops line endings and each line is re-added with \n. So \r\n becomes
				// \n, a non-empty body always ends with a newline, and an empty body yields an
				// empty string.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
					builder.append("\n");
				}

				return builder.toString();

			} finally {
				httpClient.close();
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	/**
	 * 一般資訊的請求，回傳物件會是json
	 * 
	 * @param url
	 */
	public JSONObject requestJSONInfo(String url) {
		try {
			String resultStr = requestInfo(url);
			try {
				// The text must be a JSON object. An array or malformed text raises JSONException,
				// which the outer catch rethrows unchecked.
				JSONObject json = new JSONObject(resultStr);

				return json;
			} catch (JSONException e) {
				throw e;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so nothing is checked and the original Throwable
		// propagates unwrapped. The RuntimeException return type lets callers write throw
		// sneakyThrow(t), so the compiler treats that branch as ending.
		throw (T) thrown;
	}

};
