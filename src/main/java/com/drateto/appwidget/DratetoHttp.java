/*
 * Runs a worker loop that takes queued request parameters, performs each one as an HTTP or HTTPS
 * request, and reports the result through that request's callback. Any thread can call write, and
 * run consumes the queue. run empties the queue, sleeps 100 ms, and repeats until stop clears the
 * running flag. Responses with status 200 go to callback with the body; other statuses and thrown
 * exceptions go to exception.
 */
package com.drateto.appwidget;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DratetoHttp implements Runnable {
	private static final String CLASS_NAME = "Kaiyuan";
	private ConcurrentLinkedQueue<DratetoHttpParams> writeQueue;
	private static final boolean DEBUG = false;
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 5000;
	/**
	 * Volatile so that a stop call from another thread is seen by the run loop.
	 */
	private volatile boolean running;

	public DratetoHttp() {
		this.writeQueue = new ConcurrentLinkedQueue<DratetoHttpParams>();
		this.running = true;
	}

	@Override
	public void run() {
		while (this.running) {
			DratetoHttpParams param;
			while ((param = this.writeQueue.poll()) != null) {
				HttpURLConnection conn = null;
				HttpsURLConnection connS = null;
				try {
					HttpData data = new HttpData();

					URL url = new URL(param.ip + param.api);
					// Protocol 1 selects plain HTTP. Any other value takes the HTTPS branch with
					// its own TLS context.
					if (param.protocol == 1) {
						conn = (HttpURLConnection) url.openConnection();
						// Both timeouts are 5000 ms.
						conn.setReadTimeout(CONNECTION_TIMEOUT);
						conn.setConnectTimeout(READ_TIMEOUT);
						conn.setRequestMethod(param.method);
						conn.setDoInput(true);
						conn.connect();

						data.code = conn.getResponseCode();
					} else {
						connS = (HttpsURLConnection) url.openConnection();

						SSLContext sslcontext = SSLContext.getInstance("TLS");
						// Null key and trust managers make the context use the platform defaults.
						sslcontext.init(null, null, new SecureRandom());

						connS.setSSLSocketFactory(sslcontext.getSocketFactory());
						connS.setReadTimeout(CONNECTION_TIMEOUT);
						connS.setConnectTimeout(READ_TIMEOUT);
						connS.setRequestMethod(param.method);
						connS.setDoInput(true);
						connS.connect();

						data.code = connS.getResponseCode();
					}

					byte[] fileData = new byte[512];
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					BufferedInputStream bis;
					if (data.code != 200) {
						if (param.protocol == 1)
							bis = new BufferedInputStream(conn.getErrorStream());
						else{
							bis = new BufferedInputStream(connS.getErrorStream());
						}
						
						// The error stream can be null when the server sent no error body, and
						// reading is skipped in that case.
						if ((param.protocol == 1 ? conn.getErrorStream() : connS.getErrorStream()) != null) {
							while (bis.read(fileData, 0, 512) > -1) {
								out.write(fileData);
							}
						}

						// The error body is read but never attached, so data.bytes and data.data stay
						// null here.
						param.callback.exception(param, data);
						// Skips the success path; the finally block still disconnects.
						continue;
					}

					if (param.protocol == 1)
						bis = new BufferedInputStream(conn.getInputStream());
					else{
						bis = new BufferedInputStream(connS.getInputStream());
					}
					
					int len;
					// Writes only the len bytes actually read, so the body has no trailing buffer
					// garbage.
					while ((len = bis.read(fileData, 0, 512)) > -1) {
						out.write(fileData, 0, len);
					}

					data.bytes = out.toByteArray();

					// data type 3: the response body is decoded as UTF-8 text
					if ((3 == param.S2CDataType)
							&& (data.bytes != null)) {
						try {
							data.data = new String(data.bytes, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
					param.callback.callback(data);
				} catch (Exception e2) {
					e2.printStackTrace();
					HttpData data = new HttpData();
					// The code -1001 marks a failure that ended in an exception rather than with
					// an HTTP status.
					data.code = -1001;
					param.callback.exception(param, data);
				} finally {
					if (param.protocol == 1) {
						if (conn != null)
							conn.disconnect();
					} else {
						if (connS != null)
							connS.disconnect();
					}
				}
			}
			try {
				// The pause keeps the loop from spinning while the queue is empty.
				TimeUnit.MILLISECONDS.sleep(100L);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}
		}
	}

	public void stop() {
		this.running = false;
	}

	public boolean write(DratetoHttpParams params) {
		// The queue is unbounded, so offer returns true for any non-null request.
		return (this.writeQueue.offer(params));
	}
}
