package com.drateto.loginflow;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

/**
 * Downloads the setting files of a trade product (as GetFilesData, with the product id as the
 * service of the list and of each file the list names without one). Progress goes to the
 * INotification: what 1 the list arrived (obj: its size as text), 0 a file is asked for (obj: its
 * name), 2 a file arrived, 3 all files are there.
 */
public class GetTPFiles extends GetFilesData {
	public static boolean new_getfiles;

	public interface INotification {
		public void notification(Message message);
	}

	private final Activity activity;
	private final INotification notification;
	private final String prodID;

	/**
	 * directory: the product's settings folder; the files go to the app's files folder, where
	 * CommonUtility reads them.
	 */
	public GetTPFiles(Activity activity, INotification notification, String directory, String prodID) {
		this.activity = activity;
		this.notification = notification;
		this.prodID = prodID;
	}

	@Override
	protected Context getContext() {
		return activity;
	}

	@Override
	protected String getService() {
		return prodID;
	}

	@Override
	protected boolean useHttp() {
		String[] urls = FlowManager.getInstance().getSettings().GETFILES_URLs;
		return new_getfiles && urls != null && urls.length > 0;
	}

	private void notify(int what, Object obj) {
		if (notification != null) {
			notification.notification(Message.obtain(null, what, obj));
		}
	}

	@Override
	protected void onListed(int count) {
		notify(1, String.valueOf(count));
	}

	@Override
	protected void onFileAsked(int index, int count, String name) {
		notify(0, name);
	}

	@Override
	protected void onFileArrived(int index, int count, String name) {
		notify(2, name);
	}

	@Override
	protected void onFinish(int count) {
		notify(3, null);
	}

	@Override
	protected void onFail(String message) {
		notify(3, message);
	}
}
