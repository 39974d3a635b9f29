package com.drateto.securities.utility;

import android.content.Context;

import com.drateto.finance.sqlite.SQLiteHelperImpl;
import com.drateto.finance.sqlite.table.CATable;
import com.drateto.finance.sqlite.table.FSCATable;

/**
 * The certificate store of the trade side: the CA table (certificates kept by DB_Utility) and the
 * FSCA table (certificates with key, CSR and PFX kept by FS_DB_Utility).
 */
class SecuritiesDatabase extends SQLiteHelperImpl {

    static final String DB_NAME = "securities.db";
    static final int DB_VERSION = 1;

    private static SecuritiesDatabase instance;

    final CATable caTable;
    final FSCATable fscaTable;

    private SecuritiesDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
        caTable = addTable(new CATable(this, DB_NAME, DB_VERSION));
        fscaTable = addTable(new FSCATable(this, DB_NAME, DB_VERSION));
    }

    static synchronized SecuritiesDatabase get(Context context) {
        if (instance == null) {
            instance = new SecuritiesDatabase(context.getApplicationContext());
        }
        instance.caTable.open();
        instance.fscaTable.open();
        return instance;
    }
}
