package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Push settings of the app: whether offline (FCM) pushes are on, and which push types the user
 * receives (type "02" stock alerts...).
 */
public class PushConfigure {

	private static PushConfigure instance;

	private boolean offlinePush;
	private final ArrayList<PushItem> pushItems = new ArrayList<PushItem>();

	/** one push type and whether the user receives it */
	public static class PushItem {
		public String type;
		public String name;
		public boolean open;

		public PushItem() {
		}

		public PushItem(String type, String name, boolean open) {
			this.type = type;
			this.name = name;
			this.open = open;
		}
	}

	public static synchronized PushConfigure getInstance() {
		if (instance == null)
			instance = new PushConfigure();
		return instance;
	}

	/** the push types, to read and to change */
	public ArrayList<PushItem> getAllPushItem() {
		return pushItems;
	}

	public void setOfflinePushStatus(boolean on) {
		offlinePush = on;
	}

	public boolean openOfflinePush() {
		return offlinePush;
	}

	/**
	 * Whether a push of the type is to be shown: types the settings do not list are shown,
	 * listed ones when the user turned them on.
	 */
	public boolean checkPushType(String type) {
		for (PushItem item : pushItems) {
			if (item.type != null && item.type.equals(type))
				return item.open;
		}
		return true;
	}

	/**
	 * The settings in a bundle, for the activity's saved state.
	 */
	public Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("offlinePush", offlinePush);
		int size = pushItems.size();
		String[] types = new String[size];
		String[] names = new String[size];
		boolean[] open = new boolean[size];
		for (int i = 0; i < size; i++) {
			types[i] = pushItems.get(i).type;
			names[i] = pushItems.get(i).name;
			open[i] = pushItems.get(i).open;
		}
		bundle.putStringArray("types", types);
		bundle.putStringArray("names", names);
		bundle.putBooleanArray("open", open);
		return bundle;
	}

	/**
	 * Takes back the settings createBundle wrote; null changes nothing.
	 */
	public void restoreData(Bundle bundle) {
		if (bundle == null)
			return;
		offlinePush = bundle.getBoolean("offlinePush", offlinePush);
		String[] types = bundle.getStringArray("types");
		String[] names = bundle.getStringArray("names");
		boolean[] open = bundle.getBooleanArray("open");
		if (types == null || names == null || open == null)
			return;
		pushItems.clear();
		for (int i = 0; i < types.length; i++)
			pushItems.add(new PushItem(types[i], names[i], open[i]));
	}
}
