package com.drateto.appwidget.sqlite;

import android.content.Context;

import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.object.STK;
import com.drateto.appwidget.sqlite.table.CustomSTKHelper;

import java.util.ArrayList;

/**
 * Reads the widgets' stock groups.
 */
public class GroupManager {

	private static GroupManager instance;

	private final WidgetDatabase database;

	private GroupManager(Context context) {
		database = WidgetDatabase.getInstance(context);
	}

	public static synchronized GroupManager getInstance(Context context) {
		if (instance == null)
			instance = new GroupManager(context);
		return instance;
	}

	/**
	 * The stocks of a group in their stored order.
	 */
	public ArrayList<STK> getStkByGroup(Group group) {
		CustomSTKHelper helper = database.getStkHelper();
		helper.open();
		return helper.query(CustomSTKHelper.COLUMN_GID + " = ?", new String[] { String.valueOf(group.getId()) });
	}
}
