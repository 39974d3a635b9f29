package com.drateto.loginflow;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Downloads the app's setting files (CONFIG.txt, MSG.txt, ...) after GetServer, through the flow's
 * TelegramSender (GETFILE telegrams on the quote server), and saves each into the app's files
 * folder where CommonUtility reads them.
 *
 * First the list "FILES" (service "COM", extension ".txt") is asked for; its content is
 * "@<count>" and then one line "version;service;file" a file (the layout of the TP file list).
 * Each file is asked for with the version saved last time (all zero at first); a reply with
 * status 1 brings new content and its version, any other status (0: the saved copy is current)
 * leaves the saved file as it is.
 * The list is kept as "<service>_FILES.txt"; versions are kept in the app database under
 * "FILEVER_<file>". Progress goes to the flow as
 * status 1 (asked), 3 (arrived) and 5 (the last arrived), then action 68004.
 *
 * With new_getfiles and FlowSettings.GETFILES_URLs set, the list and the files are fetched over
 * HTTP instead: GETFILES_URLs[0] + "FILES.txt", then GETFILES_URLs[0] + file.
 */
public class GetFilesData implements Parcelable, FlowAssist.TelegramCallback {
	public static boolean new_getfiles;

	protected static final String LIST_NAME = "FILES";
	protected static final String NO_VERSION = "00000000000000";

	/** {version, service, file} of the files to get; null until the list arrived */
	protected ArrayList<String[]> files;
	protected int index;

	public GetFilesData() {
	}

	protected Context getContext() {
		return FlowManager.getInstance().getSettings().context;
	}

	protected String getService() {
		return "COM";
	}

	protected boolean useHttp() {
		String[] urls = FlowManager.getInstance().getSettings().GETFILES_URLs;
		return new_getfiles && urls != null && urls.length > 0;
	}

	/**
	 * Starts the download with the list of files.
	 */
	public void init() {
		files = null;
		index = -1;
		if (useHttp()) {
			httpGet(LIST_NAME + ".txt");
		} else {
			FlowAssist.TelegramSender sender = FlowManager.getInstance().getTelegramSender();
			sender.setTelegramCallback(this);
			sender.sendGetFileCommand(LIST_NAME, loadVersion(getListFile()), getService(), ".txt");
		}
	}

	private void httpGet(final String name) {
		String url = FlowManager.getInstance().getSettings().GETFILES_URLs[0] + name;
		FlowManager.getInstance().getTelegramSender().sendHttpRequest(url, true, new FlowAssist.HttpCallback() {
			@Override
			public void onHttpCallback(String result, byte[] data) {
				onGetFileCallback(name.equals(LIST_NAME + ".txt") ? LIST_NAME : name, (byte) 1, null, data);
			}

			@Override
			public void onHttpException(String code, String message) {
				onFail(message);
			}
		});
	}

	/**
	 * Name under which the list of this service is kept.
	 */
	private String getListFile() {
		return getService() + "_" + LIST_NAME + ".txt";
	}

	private String loadVersion(String name) {
		String version = DBUtility.readString(DBUtility.loadDataFromSQLlite(getContext(), "FILEVER_" + name));
		return version == null || version.trim().length() == 0 ? NO_VERSION : version.trim();
	}

	@Override
	public void onGetFileCallback(String name, byte status, byte[] version, byte[] data) {
		Context context = getContext();
		boolean fresh = status == 1 && data != null;
		if (files == null) {
			byte[] list = data;
			if (fresh) {
				DBUtility.saveFile(context, getListFile(), data);
				if (version != null) {
					DBUtility.saveDataToSQLlite(context, "FILEVER_" + getListFile(), version);
				}
			} else {
				list = DBUtility.loadFile(context, getListFile());
			}
			files = parseList(DBUtility.readString(list));
			onListed(files.size());
		} else {
			if (fresh) {
				DBUtility.saveFile(context, name, data);
				if (version != null) {
					DBUtility.saveDataToSQLlite(context, "FILEVER_" + name, version);
				}
			}
			onFileArrived(index, files.size(), name);
		}
		next();
	}

	private static ArrayList<String[]> parseList(String text) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		if (text == null) {
			return list;
		}
		for (String line : text.split("\r?\n")) {
			String[] fields = line.trim().split(";");
			if (line.startsWith("@") || fields.length < 3 || fields[2].trim().length() == 0) {
				continue;
			}
			list.add(new String[]{fields[0].trim(), fields[1].trim(), fields[2].trim()});
		}
		return list;
	}

	private void next() {
		index++;
		if (index >= files.size()) {
			onFinish(files.size());
			return;
		}
		String[] file = files.get(index);
		onFileAsked(index, files.size(), file[2]);
		if (useHttp()) {
			httpGet(file[2]);
		} else {
			FlowManager.getInstance().getTelegramSender().sendGetFileCommand(file[2], loadVersion(file[2]), file[1], "");
		}
	}

	protected void onListed(int count) {
	}

	protected void onFileAsked(int index, int count, String name) {
		FlowManager.getInstance().notifyStatusChanged(new FlowState(1, index, count, -1));
	}

	protected void onFileArrived(int index, int count, String name) {
		FlowManager.getInstance().notifyStatusChanged(new FlowState(index + 1 >= count ? 5 : 3, index + 1, count, -1));
	}

	protected void onFinish(int count) {
		FlowManager.getInstance().notifyStatusAction(new FlowState(68004));
	}

	protected void onFail(String message) {
		FlowManager.getInstance().notifyExit(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeInt(files == null ? -1 : files.size());
		if (files != null) {
			for (String[] file : files) {
				dest.writeStringArray(file);
			}
		}
	}

	protected GetFilesData(Parcel in) {
		index = in.readInt();
		int count = in.readInt();
		if (count >= 0) {
			files = new ArrayList<String[]>();
			for (int i = 0; i < count; i++) {
				files.add(in.createStringArray());
			}
		}
	}

	public static final Creator<GetFilesData> CREATOR = new Creator<GetFilesData>() {
		@Override
		public GetFilesData createFromParcel(Parcel in) {
			return new GetFilesData(in);
		}

		@Override
		public GetFilesData[] newArray(int size) {
			return new GetFilesData[size];
		}
	};
}
