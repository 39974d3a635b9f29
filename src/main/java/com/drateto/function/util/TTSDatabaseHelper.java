/*
 * Stores per-stock TTS settings as rows of TB_STOCK_TTS, where each STKTTSRecord is matched to its
 * row by the record's _id. The constructor creates the table if it is absent, using the inherited
 * initialDatabaseHelper. saveOrUpdate and delete act on one record at a time.
 * saveOrUpdateByTransaction applies a whole list inside one transaction on the shared database
 * field. The two lookups turn their cursor into records with TB_STOCK_TTS.getStockTTsInfoObject
 * and then close it.
 */
package com.drateto.function.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.function.object.TB_STOCK_TTS;

import java.util.ArrayList;

/**
 * Keeps per-stock TTS flags in table TB_STOCK_TTS of "drateto.financedb". Each row is identified by
 * its autoincrement _id.
 */
public class TTSDatabaseHelper extends DatabaseHelper{
	
	public TTSDatabaseHelper(Context context) {
		super(context);
		// Only pid, groupId and sid are required; tts falls back to 0 when an insert leaves it
		// out, though both save paths here always supply it.
		String createTable = "CREATE TABLE IF NOT EXISTS "
				+ "TB_STOCK_TTS"
				+ " (" + "_id" + " integer primary key autoincrement,"
				+ "pid" + " text not null,"
				+ "groupId" + " text not null,"
				+ "sname" + " text,"
				+ "sid" + " text not null,"
				+ "tts" + " text default 0" + ");";
		// A false result is only logged, and only when debug logging is on; the constructor still
		// completes.
		boolean result = initialDatabaseHelper("drateto.financedb", "TB_STOCK_TTS", createTable);
		if (! result) {
			if (Logger.getDebug())
				Log.e("MITAKEAPI", ">>>> Initial TTS Database failed! <<<<");
		}
	}
	
	/**
	 * Returns -1 for a null record or when an SQLException is caught; otherwise it returns
	 * whatever the inherited insert or update call returns.
	 */
	public long saveOrUpdate(STKTTSRecord tts) {
		if (tts == null) {
			return -1;
		}
		long result = -1;
		
		// check row exist
		ContentValues raw = new ContentValues();
		raw.put("pid", tts.getPid());
		raw.put("groupId", tts.getGroup());
		raw.put("sname", tts.getSName());
		raw.put("sid", tts.getSId());
		raw.put("tts", tts.getTTS());
		// Existence is decided by _id alone, and _id is never put into the values. A record whose
		// id matches no row is therefore inserted, and SQLite assigns it a fresh _id.
		Cursor mCursor = query("TB_STOCK_TTS", null, "_id" + "=" + tts.getId(), null, null, null);
		try {
			if (mCursor == null || mCursor.getCount() == 0) { // no record, so insert...
				result = insert("TB_STOCK_TTS", null, raw);
			}
			else { // found, so need update...
				result = update("TB_STOCK_TTS", raw, "_id" + "=" + tts.getId(), null);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		finally {
			// The cursor is closed on every path, including after a caught exception.
			if (mCursor != null) mCursor.close();
		}
		
		return result;
	}
	
	public long delete(STKTTSRecord tts) {
		if (tts == null) {
			return -1;
		}
		// Matches on _id only; pid and group play no part in the delete.
		return delete("TB_STOCK_TTS", "_id" + " = ?", new String[]{String.valueOf(tts.getId())});
	}
	
	/**
     * Insert new stock TTS records with rollback function when fail.
     * Remember close DB connection after finish.
     * @param stkTTSArray
     * @return true if transaction is successful, otherwise false.
     */
    public boolean saveOrUpdateByTransaction(ArrayList<STKTTSRecord> stkTTSArray) {
        // A null or empty list returns false without touching the database.
        if (stkTTSArray == null || stkTTSArray.size() == 0) {
            return false;
        }
        
        // Keeps the shared database field if it is open and writable; otherwise it replaces it
        // with a writable one, and a null result ends the call with false.
        if ((database == null) || (database != null && database.isReadOnly())) {
            if ((database = databaseManager.getWritableDatabase()) == null) {
                if (Logger.getDebug())
                    Log.e("DBContentProvider", "No wirtable Database..");
                return false;
            }
        }
        try {
            database.beginTransaction();
            int len = stkTTSArray.size();
            for (int i = 0; i < len; i++) {
                STKTTSRecord tts = stkTTSArray.get(i);
                // Records flagged for deletion are removed; all others are inserted or updated by
                // _id, as in saveOrUpdate.
                if ( tts.isDelete() == false) {
                    // check row exist
                    ContentValues raw = new ContentValues();
                    raw.put("pid", tts.getPid());
                    raw.put("groupId", tts.getGroup());
                    raw.put("sname", tts.getSName());
                    raw.put("sid", tts.getSId());
                    raw.put("tts", tts.getTTS());
                    Cursor mCursor = query("TB_STOCK_TTS", null, "_id" + "=" + tts.getId(), null, null, null);
                    try {
                    if (mCursor == null || mCursor.getCount() == 0) { // no record, so insert...
                    	// Only a failed insert throws. Throwing skips setTransactionSuccessful, so
                    	// endTransaction rolls back every change made earlier in the batch. Update
                    	// results are not checked.
                    	if (database.insert("TB_STOCK_TTS", null, raw) == -1)
                    		throw new SQLException("insert failed");
                    }
                    else { // found, so need update...
                        String where = "_id" + "=" + tts.getId();
                        database.update("TB_STOCK_TTS", raw, where, null);
                    }
                    } finally {
                    if (mCursor != null)
                        mCursor.close();
                    }
                }
                else if (tts.isDelete()) {
                	delete(tts);
                }
            }
            // Reached only when no SQLException was thrown during the loop.
            database.setTransactionSuccessful();
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            if (Logger.getDebug()) Log.e("MITAKEAPI", "INSERT/UPDATE TTS SETTING FAILED.TRANSACTION ROLL BACK !");
            return false;
        }
        finally {
            // Runs on both paths. It commits when the transaction was marked successful and rolls
            // back otherwise, and it runs before the catch block's return false takes effect.
            database.endTransaction();
        }
        return true;
    }
	
	public ArrayList<STKTTSRecord> findSTKTTSByPId(String pid) {
		Cursor cu = query("TB_STOCK_TTS", null, 
				"pid" + "= ?",
				new String[]{pid},
				"pid", null);
		ArrayList<STKTTSRecord> holist = TB_STOCK_TTS.getStockTTsInfoObject(cu);
		// The cursor is closed here because the records have already been copied out of it.
		cu.close();
		return holist;
	}
	
	/**
	 * Both values are bound as parameters, so only rows matching pid and groupId together are
	 * returned.
	 */
	public ArrayList<STKTTSRecord> findSTKTTSByGroup(String pid, String group) {
		Cursor cu = query("TB_STOCK_TTS", null, 
				 			"pid" + "= ? AND " + 
				 			"groupId" + "= ?",
				 			new String[]{pid, group},
				 			null,
				 			null);
		ArrayList<STKTTSRecord> holist = TB_STOCK_TTS.getStockTTsInfoObject(cu);
		cu.close();
		return holist;
	}
}
