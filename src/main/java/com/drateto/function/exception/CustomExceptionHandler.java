/*
 * Sets up crash reporting and uploads saved trace files. register runs only when
 * TeleCharge.getCharge() is 0 and the isOnline resource is "1". It stores app and device details
 * in static fields of G, picks the trace folder and notes whether trace files are waiting. It then
 * starts a thread that installs a CustomUncaughtExceptionHandler as the default handler and runs
 * submitStackTraces. submitStackTraces posts each .stacktrace.txt file in that folder to G.URL as
 * a form, then deletes the listed files and those without today's date prefix. setServerURL must
 * run before register for its address to replace fixURL.
 */
package com.drateto.function.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.drateto.function.R;
import com.drateto.loginflow.TeleCharge;
import com.drateto.network.Logger;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramUtility;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CustomExceptionHandler
{
	private static final boolean DEBUG = false;
	private static final String TAG = "CustomExceptionHandler";
	private static final String fixURL = "https://crash-report.example/exception";
	/**
	 * Appended to the external storage path to form the trace folder.
	 */
	private static final String fixPath = "/" + CommonInfo.prodID + "Exception";
	/**
	 * Filled by the first searchForStackTraces call that gets a non-null list and returned
	 * unchanged by every later call, including the delete pass.
	 */
	private static String[] stackTraceFileList;
	/**
	 * Set by setServerURL; when it is null, register uses fixURL.
	 */
	private static String URL;
	/**
	 * Stays null unless external storage is mounted when register runs. Being static, it keeps its
	 * value across later register calls.
	 */
	private static File dirFile = null;

	/**
	 * 把當天時間前的檔案都刪除
	 *
	 * */
	private static void delteBeforeDayFile() {
		// A trace file is kept only when its first eight characters match the first eight of this
		// phone date string, which is shifted by the network time margin; names of eight characters
		// or fewer are never deleted, nor other files (the folder is the app's own files folder
		// when there is no external storage).
		String date8 = TelegramUtility.getPhoneDateTime(NetworkManager.getInstance().getDataTimeMargin());
		File folder = new File(G.FILES_PATH);
		File[] fileList = folder.listFiles();
		// listFiles returns null when the folder cannot be listed, which throws here; the only
		// caller, submitStackTraces, catches it.
		for (int i = 0, length = fileList.length; i < length; i++) {
			File file = fileList[i];
			String fileName = file.getName();
			String fileName8 = "";
			if(fileName.length()>8&&date8.length()>8&&fileName.endsWith(".stacktrace.txt")){
				fileName8 = fileName.substring(0, 8);
				if(!fileName8.equals(date8.substring(0, 8))){
					//刪除超過1天的
					file = new File(fileList[i].getAbsolutePath());
					file.delete();
				}
			}
		}
	}

	/**
	 * 註冊Android機碼錯誤的回報系統
	 * @return true表示有發生閃退現象。false表示此版本正常運作
	 */
	public static boolean register(Context c) {
		boolean stackTracesCreated = false;
		Context context = c;
		
		// When either check fails, the method returns false without installing the handler or
		// starting an upload.
		if(TeleCharge.getCharge()==0) {

			String state=context.getString(R.string.isOnline);
			if(state.equals("1")) {
                PackageManager pm = context.getPackageManager();
                //手機型號＆版本號
                PackageInfo pi;

                try {
                    pi = pm.getPackageInfo(context.getPackageName(), 0);
                    G.APP_VERSION = pi.versionName;
                    G.APP_PACKAGE = pi.packageName;

                    // While external storage is mounted, traces go to a folder named
                    // prodID + "Exception" under it; otherwise the app's internal files folder is
                    // used.
                    if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    	//外部儲存空間未移除
                        dirFile = Environment.getExternalStorageDirectory();
                    }
                    
                    if(dirFile==null) {
                        G.FILES_PATH = context.getFilesDir().getAbsolutePath();
                    }
                    else{
                        // getParent, a slash and getName rebuild the storage root path, and
                        // fixPath then adds "/" + prodID + "Exception" to it.
                        G.FILES_PATH = dirFile.getParent() + "/" + dirFile.getName() + fixPath;
                    }

                    G.PHONE_MODEL = Build.MODEL;
                    G.ANDROID_VERSION = Build.VERSION.RELEASE;

                    if(CustomExceptionHandler.URL==null)
                        G.URL = fixURL;
                    else
                        G.URL = CustomExceptionHandler.URL;
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    // A failed package lookup is only printed, leaving the version, path and URL
                    // fields as they were. The trace search and the thread still run.
                    e.printStackTrace();
                }
                // The second call returns the cached array, so both checks see the same list. True
                // means trace files already existed before this run's upload.
                if(searchForStackTraces()!=null&&searchForStackTraces().length>0) {
                    //錯誤Log還沒發送成功
                    stackTracesCreated = true;
                }
                new Thread() {
                    @Override
                    public void run() {
                        UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
                        // Wrapping is skipped when the default handler is already a
                        // CustomUncaughtExceptionHandler, so repeated register calls do not nest
                        // it. Otherwise, the previous handler is passed into the new one.
                        if (currentHandler instanceof CustomUncaughtExceptionHandler) {
                        } 
                        else {
                            Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(currentHandler));
                        }
                        // The upload runs on this background thread, so register returns before it
                        // finishes and network work stays off the caller's thread.
                        submitStackTraces();
                    }
                }.start();				
			}
		}
		
		return stackTracesCreated;
	}
	
	/**
	 * get save stacktrace file path and exception file
	 */
	private static String[] searchForStackTraces() {
		if (stackTraceFileList != null) {
			return stackTraceFileList;
		}
		File dir = new File(G.FILES_PATH + "/");
		// mkdir creates only the last folder level. If list returns null, nothing is cached, so
		// the next call searches again.
		dir.mkdir();

		stackTraceFileList = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".stacktrace.txt");
			}
		});
		return stackTraceFileList;
	}

	/**
	 * set URL to upload
	 */
	public static void setServerURL(String url) {
		URL = url;
	}

	/**
	 * start upload stacktrace file to server;
	 * 
	 */
	public static void submitStackTraces() {
		try {
			String[] list = searchForStackTraces();
			String st = null;
			String prd = null;
			String aosVer = null;
			String androidId = null;
			String ID = CommonInfo.prodID;

			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {

					String filePath = G.FILES_PATH + "/" + list[i];
					String[] info = list[i].split("-");
					androidId = info[0];
					StringBuilder contents = new StringBuilder();
					BufferedReader input = new BufferedReader(new FileReader(
							filePath));
					String line = null;
					String sep = System.getProperty("line.separator");
					// 前兩行為檔頭，其餘為內容
					while ((line = input.readLine()) != null) {
						// The first line becomes the os parameter and the second the pm parameter.
						// The remaining lines, joined with the platform line separator, form st.
						if (aosVer == null) {
							aosVer = line;
						}
						else if (prd == null) {
							prd = line;
						}
						else {
							contents.append(line).append(sep);
						}
					}
					input.close();
					st = contents.toString();

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(G.URL);

					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("id", ID));
                    parameters.add(new BasicNameValuePair("pn", G.APP_PACKAGE));
                    parameters.add(new BasicNameValuePair("vc", String.valueOf(CommonInfo.getVersionCode())));
					parameters.add(new BasicNameValuePair("vn", CommonInfo.getVersionName()));
					parameters.add(new BasicNameValuePair("pm", prd));
					parameters.add(new BasicNameValuePair("os", aosVer));

					// st goes through URLEncoder before UrlEncodedFormEntity encodes every pair as
					// UTF-8, so it arrives encoded one extra time.
					parameters.add(new BasicNameValuePair("st", URLEncoder.encode(st)));
					parameters.add(new BasicNameValuePair("im", PhoneInfo.imei));
					parameters.add(new BasicNameValuePair("pl", "Android"));
                    parameters.add(new BasicNameValuePair("dev", "Phone"));

					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);

					httpPost.setEntity(entity);
					HttpResponse response = httpClient.execute(httpPost);
					// Only a 200 status reads and logs the body. Any other status is just logged,
					// and the file is still deleted later.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
						Logger.L("HttpPost方式請求成功，返回數據如下：");
						Logger.L(result);
					}
					else {
						Logger.L("HttpPost方式請求失敗");
					}
					httpClient.getConnectionManager().shutdown();
                    // Clearing the header values makes the next file read its own first two lines
                    // as os and pm instead of keeping this file's values.
                    st = null;
                    prd = null;
                    aosVer = null;
				}
			}
		} 
		catch (Exception e) {
			// Any exception, such as a failed read or post, stops the loop for the remaining
			// files. The finally block still deletes every listed file.
			e.printStackTrace();
		} 
		finally {
			try {
				// This reuses the cached list, so exactly the names found for upload are deleted.
				// A null list throws here and is caught below.
				String[] list = searchForStackTraces();
				for (int i = 0; i < list.length; i++) {
					String filePath = G.FILES_PATH + "/" + list[i];
					File toBeDeleted = new File(filePath);
					toBeDeleted.delete();
				}
				// After the uploads, removes files whose name does not carry today's
				// date prefix.
				delteBeforeDayFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * set URL to upload and register
	 */
	public static void register(Context c, String url) {
		// The address is set first so register sees it when choosing G.URL.
		setServerURL(url);
		register(c);
	}
}
