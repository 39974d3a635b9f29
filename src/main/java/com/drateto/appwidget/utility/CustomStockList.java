package com.drateto.appwidget.utility;

import android.content.Context;

import com.drateto.appwidget.sqlite.WidgetDatabase;
import com.drateto.appwidget.sqlite.object.Group;
import com.drateto.appwidget.sqlite.table.GroupHelper;

import java.util.ArrayList;

/**
 * The widgets' stock groups.
 */
public class CustomStockList {

	private final GroupHelper groupHelper;

	public CustomStockList(Context context) {
		groupHelper = WidgetDatabase.getInstance(context).getGroupHelper();
	}

	/**
	 * Name of the group with this id, or "" when there is none.
	 */
	public String findGroupName(String groupId) {
		if (groupId == null || groupId.length() == 0)
			return "";
		groupHelper.open();
		ArrayList<Group> groups = groupHelper.query(android.provider.BaseColumns._ID + " = ?", new String[] { groupId });
		if (groups == null || groups.isEmpty() || groups.get(0).getName() == null)
			return "";
		return groups.get(0).getName();
	}
}
