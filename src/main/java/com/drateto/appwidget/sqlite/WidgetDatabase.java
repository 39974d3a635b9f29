package com.drateto.appwidget.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.appwidget.sqlite.table.CustomSTKHelper;
import com.drateto.appwidget.sqlite.table.GroupHelper;
import com.drateto.appwidget.sqlite.table.WidgetTable;

/**
 * The widgets' own database: the widget settings (WIDGET), the stock groups and their stocks.
 */
public class WidgetDatabase extends SQLiteOpenHelper {

	public static final String DB_NAME = "appwidget.db";
	public static final int DB_VERSION = 1;

	private static WidgetDatabase instance;

	private final WidgetTable widgetTable;
	private final GroupHelper groupHelper;
	private final CustomSTKHelper stkHelper;

	private WidgetDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		widgetTable = new WidgetTable(this, "WidgetTable", DB_VERSION);
		groupHelper = new GroupHelper(this, "GroupHelper", DB_VERSION);
		stkHelper = new CustomSTKHelper(this, "CustomSTKHelper", DB_VERSION);
	}

	public static synchronized WidgetDatabase getInstance(Context context) {
		if (instance == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			instance = new WidgetDatabase(app);
		}
		return instance;
	}

	public WidgetTable getWidgetTable() {
		return widgetTable;
	}

	public GroupHelper getGroupHelper() {
		return groupHelper;
	}

	public CustomSTKHelper getStkHelper() {
		return stkHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		widgetTable.onCreate(db);
		groupHelper.onCreate(db);
		stkHelper.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		widgetTable.onUpgrade(db, oldVersion, newVersion);
		groupHelper.onUpgrade(db, oldVersion, newVersion);
		stkHelper.onUpgrade(db, oldVersion, newVersion);
	}
}
