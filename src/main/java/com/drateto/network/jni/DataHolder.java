/*
 * Receives callbacks from native code and routes them by the type string. "auth", "connect" and
 * unknown types are only logged when debugging. A "d2q" result other than "200" is fetched from
 * the native side and handed to the Command waiting under its serial number. Exceptions from that
 * callback are swallowed so they never reach the native caller.
 */
package com.drateto.network.jni;

import android.util.Log;

import com.drateto.jni.DratetoJni;
import com.drateto.network.Command;
import com.drateto.network.Logger;
import com.drateto.network.DratetoPackage;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;

public class DataHolder {
	
	public void jniCallback(int code, String type, String message) {
		// Delegates with null content and package number "0".
		jniCallback(code, type, message, null, "0");
	}

	public void updateMaria(String ip, String port){
		if (Logger.getDebug()) {
			Log.e("TEXT", "jniCallback updateMaria　ip : " + ip + " port : " + port);
		}
	}

	public void jniCallback(int code, String type, String message, byte[] content, String packageNo) {
		if (Logger.getDebug()) {
			Log.e("TEXT", "jniCallback type : " + type + " packageno : " + packageNo + " code : " + code );
		}
		
		Command command = null;
		
		// type must be non-null because equals is called on it, and message must be non-null for
		// the "d2q" branch.
		if (type.equals("auth")) {
			if (Logger.getDebug()) {
				Log.i("TEXT", "jniCallback message : " + message);
			}
		} else if (type.equals("push")) {
			DratetoPackage dratetoData = new DratetoPackage();
			dratetoData.serverName = "RDXQueryPush";
			dratetoData.serverType = "RDX_PUSH_SERVICE";
			dratetoData.packageHeader = new int[2];
			dratetoData.packageHeader[0] = 2;
			dratetoData.content = content;
		} else if (type.equals("connect")) {
			if (code == 0) {
				if (Logger.getDebug()) {
					Log.i("TEXT", "連線dataco server 成功");
				}
			}
			else {
				if (Logger.getDebug()) {
					Log.i("TEXT", "連線dataco server 失敗, code : " + code);
				}
			}
		} else if (type.equals("d2q")) {
						
			// 將D2Q的資訊往上拋
			if (!message.equals("200")) {
				// The payload is not among the callback arguments; it is fetched from the native
				// layer on demand.
				D2QData d2QInfo = DratetoJni.getD2QInfo();
				byte[] d2qContent = d2QInfo.content;
				
				if (Logger.getDebug()) {
					Log.i("TEXT", "jniCallback d2QInfo.sno : " + d2QInfo.sno);
				}
				
				// A serial number of 0 or less, or null content, means nothing is delivered.
				if (d2QInfo.sno > 0 && d2qContent != null) {
					// Pending commands are keyed by the serial number as a decimal string, so sno
					// 42 looks up "42"; with no entry the parsed data is dropped.
					command = NetworkManager.getInstance().D2Qqueue.get(String.valueOf(d2QInfo.sno));

					TelegramData data = new TelegramData();
					data.telegramID = d2QInfo.func;
					data.json = TelegramUtility.readString(d2qContent);
					
					// 判斷是否有指定的callback存在，有的話就交給callback
					if (command != null) {
                        try {
                            command.callback.callback(data);
                        }
                        catch (Exception e){
                            // callback 的錯誤不往外拋
                        }
					}
				}
			}
		} else {
			if (Logger.getDebug()) {
				Log.i("TEXT", "updateStates message : " + message);
			}
		}
	}
}
