/*
 * Asks a remote authentication service whether the device's subscriber is recognised, and keeps
 * the parsed reply for the caller. CHTRecognize builds form fields from the OS, the device and an
 * encrypted subscriber ID, then calls httpPost. httpPost sends the fields, with the IMSI also as a
 * header, and string-parses the XML reply into a ChtLiteApiObject held in the shared apiObject
 * field. The boolean returned is not the verdict, so callers read getRecognizeResult after the
 * call.
 */
package com.drateto.loginflow.chtlite.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.drateto.jni.RunMain;
import com.drateto.loginflow.FlowAssist;
import com.drateto.loginflow.chtlite.object.ChtLiteApiObject;
import com.drateto.loginflow.chtlite.object.ChtLiteUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Recognize {

	/**
	 * Base of the query string built by httpGet; httpPost uses its own copy of the same address.
	 */
	private static final String URL = "https://hamifans.emome.net/HamiPass/AuthCS";

	private ChtLiteApiObject apiObject;

	/**
	 * SAX handler that fills a fresh ChtLiteApiObject per document from the text of the result,
	 * subNo and message elements.
	 */
	private class ResultParser extends DefaultHandler {

		// response XML的tag
		private static final String TAG_RESULT = "result";
		private static final String TAG_SUBNO = "subNo";
		private static final String TAG_MESSAGE = "message";
		
		/**
		 * Each characters callback replaces this, so endElement reads the last chunk seen before
		 * the closing tag.
		 */
		private String content;
		
		private ChtLiteApiObject resultItem;

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);

			content = new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			// Only the exact text success marks success; any other text, including padded text,
			// gives false.
			if (localName.equals(TAG_RESULT))
				resultItem.setSuccess(content.equals("success")? true: false);
			else if (localName.equals(TAG_SUBNO))
				resultItem.setsubNo(content); 
			else if (localName.equals(TAG_MESSAGE))
				resultItem.setMessage(content); 
		}

		public ChtLiteApiObject getResult() {
			return resultItem;
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();

			resultItem = new ChtLiteApiObject();
		}
	}

	/**
	 * 以比對字串方式解析回傳的 XML
	 */
	private ChtLiteApiObject parseChtLiteApiObject(String xml) {
		// Each field is the text between the first opening tag and the first closing tag, and
		// absent tags leave that field unset. Example: for <result>success</result>, the text
		// starts at index 8 and gives success true. An opening tag with no closing tag makes
		// indexOf return -1, and substring throws.
		ChtLiteApiObject result = new ChtLiteApiObject();
		if(xml.contains("<result>")){
			String resultStr = xml.substring(xml.indexOf("<result>")+"<result>".length(), xml.indexOf("</result>"));
			result.setSuccess(resultStr.equals("success"));
		}
		
		
		if (xml.contains("<subNo>")){
			String subNoStr = xml.substring(xml.indexOf("<subNo>")+"<subNo>".length(), xml.indexOf("</subNo>"));
			result.setsubNo(subNoStr);
		}
		if(xml.contains("<message>")){
			String messageStr = xml.substring(xml.indexOf("<message>")+"<message>".length(), xml.indexOf("</message>"));
			result.setMessage(messageStr);
		}
		
		return result;
	}
	
	private ChtLiteApiObject parseResult(String xml) {
		ChtLiteApiObject result = new ChtLiteApiObject();
		
		result = parseChtLiteApiObject(xml);
		return result;
	}

	/**
	 * Returns false without a request when params is empty, leaving apiObject untouched. Otherwise
	 * it resets apiObject first, so every later path has an object to mark failed.
	 */
	private boolean httpGet(List<NameValuePair> params) {
		boolean success = false;
		
		String httpGetUrl = "";
		int i;

		if (params.size() > 0) {
			apiObject = new ChtLiteApiObject();

			// Pairs are appended as given, with no URL encoding; a=1 and b=2 give URL?a=1&b=2.
			StringBuffer urlBuffer = new StringBuffer(URL);
			for (i = 0; i < params.size(); i++) {
				if (i == 0)
					urlBuffer.append("?");
				urlBuffer.append(params.get(i).getName()).append("=").append(params.get(i).getValue());

				if (i != params.size() - 1)
					urlBuffer.append("&");
			}
			httpGetUrl = urlBuffer.toString();

			HttpGet httpRequest = new HttpGet(httpGetUrl);
			FlowAssist.Logger.debug("LITE httpGetUrl: " + httpGetUrl);

			// If any step throws, including parsing a 200 reply, apiObject is still the object
			// made above, and the catch marks it failed.
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				FlowAssist.Logger.debug("LITE httpGet getStatusCode : " + httpResponse.getStatusLine().getStatusCode());

				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					FlowAssist.Logger.debug("LITE result : " + result);

					if (result != null)
						apiObject = parseResult(result);
				} else {
					// Connection Failure
					apiObject.setSuccess(false);

					// The message reads as the reason phrase and then the code, e.g. Not Found :
					// 404.
					StringBuffer msgBuffer = new StringBuffer(httpResponse.getStatusLine().getReasonPhrase());
					msgBuffer.append(" : ").append(httpResponse.getStatusLine().getStatusCode());

					String response = msgBuffer.toString();
					apiObject.setMessage(response);
				}
			} catch (Exception e) {
				// Connection Failure
				apiObject.setSuccess(false);

				e.printStackTrace();
			}

			success = apiObject.isSuccess();
		}
		return success;
	}

	/**
	 * Always returns true. The outcome is only in apiObject, which is replaced on a 200 reply or
	 * by a failed result on an error; after a non-200 reply it keeps its earlier value, null
	 * before any request.
	 */
	private boolean httpPost(List<NameValuePair> params, String imsi) {
		boolean success = true;

		String httpPostUrl = "https://hamifans.emome.net/HamiPass/AuthCS";

		FlowAssist.Logger.debug("LITE httpPost : URL" + httpPostUrl);

		HttpPost httpPost = new HttpPost(httpPostUrl);
		HttpClient httpClient = null;

		try {
			// The header is sent only when imsi is non-empty.
			if( imsi != null && imsi.length()>0){
				httpPost.addHeader("IMSI", imsi);
			}
			
			// HttpPost送出前需做utf-8的urlEncode
			UrlEncodedFormEntity param = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(param);

			HttpParams httpParameters = new BasicHttpParams();
			// Only the connect timeout of 5000 ms is set here.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);

			FlowAssist.Logger.debug("LITE httpPost : " + httpResponse.getStatusLine().getStatusCode());

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				apiObject = parseResult(result);
			}
		} catch (Exception e) {
			// Connection Failure
			apiObject = new ChtLiteApiObject();
			apiObject.setSuccess(false);
			e.printStackTrace();
		} finally {
			// Frees the client's connections on every path, including failures.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return success;
	}
	
	/**
	 * Writes two lowercase hex digits per byte. Masking with 0xff makes signed bytes positive, so
	 * -1 gives ff and 10 gives a, padded to 0a.
	 */
	public static String toHexString(byte[] array) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			String s = Integer.toHexString(0xff & array[i]);
			if (s.length() == 1)
				builder.append('0');

			builder.append(s);
		}
		return builder.toString();
	}

	public boolean CHTRecognize(String os, String device, Context context) {
		boolean result = false;
		List<NameValuePair> params = new ArrayList<NameValuePair>(4);
		String imsi = "";
		
		params.add(new BasicNameValuePair("serviceId", "YOUR_SERVICE_ID"));
		params.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));
		params.add(new BasicNameValuePair("os", os));
		params.add(new BasicNameValuePair("device", device));
		
		try {
			// If this lookup or the encryption throws, no IMSI field is added and imsi stays
			// empty, so the header is omitted as well. With no IHamiEncrypt set, the empty result
			// is still sent as a field but not as a header.
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = ChtLiteUtility.encrypt(manager.getSubscriberId(), RunMain.getKY(3), false);
			params.add(new BasicNameValuePair("IMSI", imsi));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// IMSI 同時放在 POST 的 header
		result = httpPost(params, imsi);

		return result;
	}
	

	/**
	 * Latest outcome; null if no request has run.
	 */
	public ChtLiteApiObject getRecognizeResult() {
		return apiObject;
	}
	
	
}
