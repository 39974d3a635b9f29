package com.drateto.finance.sqlite;

import android.content.Context;

import java.util.EnumMap;

/**
 * Hands out one shared helper per database of the app.
 */
public class SQLiteHelperFactory {

	public enum Database {
		FinanceDatabase, DratetoDatabase
	}

	private static final EnumMap<Database, SQLiteHelperImpl> helpers = new EnumMap<Database, SQLiteHelperImpl>(Database.class);

	public static synchronized SQLiteHelperImpl getSQLiteHelper(Context context, Database database) {
		SQLiteHelperImpl helper = helpers.get(database);
		if (helper == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			switch (database) {
			case FinanceDatabase:
				helper = new FinanceDatabase(app);
				break;
			case DratetoDatabase:
				helper = new DratetoDatabase(app);
				break;
			}
			helpers.put(database, helper);
		}
		return helper;
	}
}
