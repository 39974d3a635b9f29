/*
 * Sends stored usage-tracking data to servers in a background IntentService and then deletes it.
 * Each run makes two independent passes over values loaded through DBUtility. One pass merges an
 * event list into a metrics object and posts it. The other posts an optional "last" payload and
 * then a required "end" payload. Data is deleted only after its posts return without an exception,
 * so anything left over is tried again on a later run.
 */
package com.drateto.function.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drateto.function.ads.AdsBehaviorUtility;
import com.drateto.variable.utility.DBUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnFinishService extends IntentService {
	private final String TAG = "OnFinishService";
	/**
	 * A compile-time switch for the Log.d traces; none of them affect the work itself.
	 */
	private boolean DEBUG = false; // 顯示除錯訊息 true 顯示; false 不顯示
	/**
	 * Set in onCreate, before any intent is handled, because the worker reads and deletes data
	 * through it.
	 */
	private Context mContext = null;

	public OnFinishService() {
		super("OnFinishService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// Through IntentService.onStart this queues one pass with no intent as soon as the service
		// is created; onHandleIntent never reads the intent.
		onStart(null, -1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (DEBUG) {
			Log.d(TAG, "onHandleIntent");
		}

		// Calling run() rather than start() does the work on the IntentService's own worker
		// thread, in sequence with other queued intents.
		workerThread.run();
	}

	Thread workerThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// 處理統計分析
			try {
				String postList = DBUtility.loadData(mContext, "MdsBehaviorList");
				String postMetrics = DBUtility.loadData(mContext, "MdsBehaviorMetrics");
				String ip = DBUtility.loadData(mContext, "MdsBehaviorIP");
				// All three values must be non-empty; otherwise the data is left in place.
				if (postList != null && postList.length() > 0) {
					if (postMetrics != null && postMetrics.length() > 0) {
						if (ip != null && ip.length() > 0) {
							JSONArray list = new JSONArray(postList);
							JSONObject metrics = new JSONObject(postMetrics);
							// The stored list is placed under "events" inside the metrics object,
							// and that combined JSON is the single request body.
							metrics.put("events", list);
							AdsBehaviorUtility.excutePost(ip, metrics.toString());

							// These run only if excutePost returns without throwing; a parse or
							// network exception skips them, so the data survives for the next run.
							DBUtility.deleteData(mContext, "MdsBehaviorList");
							DBUtility.deleteData(mContext, "MdsBehaviorMetrics");
							DBUtility.deleteData(mContext, "MdsBehaviorIP");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 處理統計分析
			try {
				if (DEBUG) {
					Log.d(TAG, "BU start:");
				}
				String ip = DBUtility.loadData(mContext, "BehaviorIP");
				String last = DBUtility.loadData(mContext, "BehaviorLastData");
				String end = DBUtility.loadData(mContext, "BehaviorEnd");
				String rspond = null;

				// ip and end are required, while last is optional and is posted first when
				// present.
				if (ip != null && ip.length() > 0 && end != null && end.length() > 0) {
					if (last != null && last.length() > 0) {
						if (DEBUG) {
							Log.d(TAG, "last : " + last);
						}
						rspond = BehaviorUtility.excutePost(ip, last);
						if (DEBUG) {
							Log.d(TAG, "last return: " + rspond);
						}
					}

					if (DEBUG) {
						Log.d(TAG, "end : " + end);
					}
					rspond = BehaviorUtility.excutePost(ip, end);
					if (DEBUG) {
						Log.d(TAG, "end return: " + rspond);
					}

					// BehaviorList is cleared here as well, although it is not read in this pass.
					DBUtility.deleteData(mContext, "BehaviorList");
					DBUtility.deleteData(mContext, "BehaviorIP");
					DBUtility.deleteData(mContext, "BehaviorLastData");
					DBUtility.deleteData(mContext, "BehaviorEnd");
				} else {
					if (DEBUG) {
						Log.d(TAG, "BU no data.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
