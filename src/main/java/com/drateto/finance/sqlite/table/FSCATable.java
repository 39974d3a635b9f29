/*
 * Stores certificate records in the SQLite table FSCA, one row per PID/UID pair, and reads them
 * back through cursors. Each write method opens a writable database from dbHelper, runs its
 * statements and closes that database in its finally block. query and queryALL instead use a
 * database the caller passes in, and return a cursor already on its first row, or null. insert,
 * ClearALL and DelCSR call query first and use its result to choose between inserting a row,
 * updating it or giving up. Schema setup and migration run through onCreate and onUpgrade, while
 * asContentValues and insertRecords push whole-row maps through CryptUtil before writing them.
 */
package com.drateto.finance.sqlite.table;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.finance.sqlite.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FSCATable extends SQLiteTable{
	
	/**
	 * Static, so it is shared by every FSCATable instance; once one open call succeeds, later
	 * calls on any instance return true without calling super.open again, and nothing in this
	 * class sets it back to false.
	 */
	private static boolean isOpened = false;
	
	public static final String TABLE_NAME = "FSCA";
	
	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_UID = "UID";
	public static final String COLUMN_CA_CN = "CA_CN";
	public static final String COLUMN_CA_PASSWORD = "CA_PASSWORD";
	public static final String COLUMN_CA_EXPIRATION_DATE = "CA_EXPIRATION_DATE";
	public static final String COLUMN_CA_SERIAL = "CA_SERIAL";
	
	/**
	 * CA_PRIVATE_KEY, CA_PFX, CA_ISS_USER and CA_SUBJECT are the four byte[] columns: the getters
	 * read them with getBlob and asContentValues sends them down its byte path.
	 */
	public static final String COLUMN_CA_PRIVATE_KEY = "CA_PRIVATE_KEY";  //byte[]
	
	public static final String COLUMN_CA_CSR = "CA_CSR";
	public static final String COLUMN_CA_RSA_KEY = "CA_RSA_KEY";
	public static final String COLUMN_CA_CERT = "CA_CERT";
	public static final String COLUMN_CA_OU = "CA_OU"; 
	public static final String COLUMN_CA_PFX = "CA_PFX"; //byte[]
	public static final String COLUMN_CA_TYPE="CA_TYPE";
	public static final String COLUMN_CA_STATUS="CA_STATUS";
	
	public static final String COLUMN_CA_ISS_USER = "CA_ISS_USER";  //byte[]
	public static final String COLUMN_CA_SUBJECT = "CA_SUBJECT"; //byte[]
	public static final String COLUMN_CA_SDATE = "CA_SDATE";
	
	/**
	 * The composite primary key on (PID, UID) allows at most one row per pair, which is why query
	 * can treat its first row as the only row; IF NOT EXISTS lets onCreate run again on an
	 * existing table without error.
	 */
	private static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME + " (" +
			COLUMN_PID + " TEXT NOT NULL, " +
			COLUMN_UID + " TEXT NOT NULL, " +			
			COLUMN_CA_CN+ " TEXT, " +	         
			COLUMN_CA_PASSWORD+ " TEXT, " +
			COLUMN_CA_EXPIRATION_DATE+ " TEXT, " +
			COLUMN_CA_SERIAL+ " TEXT, " +
			COLUMN_CA_PRIVATE_KEY+ " BLOB, " +
			COLUMN_CA_CSR+ " TEXT, " +
			COLUMN_CA_RSA_KEY+ " TEXT, " +
			COLUMN_CA_CERT+ " TEXT, " +
			COLUMN_CA_OU + " TEXT, " +
			COLUMN_CA_PFX + " BLOB, " +
			COLUMN_CA_TYPE + " TEXT, " +
			COLUMN_CA_STATUS + " TEXT, " +
			COLUMN_CA_ISS_USER + " BLOG, " +
			COLUMN_CA_SUBJECT + " BLOG, " +
			COLUMN_CA_SDATE + " TEXT, " +
			"PRIMARY KEY (" +
			COLUMN_PID + ", " +	         
			COLUMN_UID + "));";
	
	
	/**
	 * Hands the helper, enPIN and version to the superclass; this class keeps no per-instance
	 * state of its own.
	 */
	public FSCATable(SQLiteOpenHelper dbHepler, String enPIN, int version) {
		super(dbHepler, enPIN, version);
	}
	
	/**
	 * For oldVersion 0 the table is dropped and rebuilt empty, so every row is lost. Otherwise the
	 * old table is renamed to TMP_FSCA, a fresh FSCA is created and the 17 listed columns are
	 * copied across. No step is caught here, so a missing column in the old table makes the copy
	 * throw, leaving TMP_FSCA and an empty FSCA behind.
	 */
	private void transferOldTableToNewTable(SQLiteDatabase db, int oldVersion){
		if(oldVersion == 0){
			String deleteOldTable = "DROP TABLE " + FSCATable.TABLE_NAME;
			db.execSQL(deleteOldTable);
			onCreate(db);	
		}else{			
			String transferOldTable = "ALTER TABLE " + FSCATable.TABLE_NAME + " RENAME TO " + "TMP_" + FSCATable.TABLE_NAME;
			//執行替換資料表的名稱
			db.execSQL(transferOldTable);
			//執行新增資料表的指令
			onCreate(db);
			//將資料從舊資料表複製到新資料表中
			StringBuilder insertNewTable = new StringBuilder();
			// INSERT ... SELECT matches columns by position, so the column list here and the
			// SELECT list below must name the same columns in the same order.
			insertNewTable.append("INSERT INTO " + FSCATable.TABLE_NAME + "( ");				
			insertNewTable.append(FSCATable.COLUMN_PID);
			insertNewTable.append(" , " + FSCATable.COLUMN_UID);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_CN);				
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PASSWORD);
			insertNewTable.append(" ," + FSCATable.COLUMN_CA_EXPIRATION_DATE);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SERIAL);
						
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PRIVATE_KEY);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_CSR);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_RSA_KEY);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_CERT);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_OU);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PFX);
			
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_TYPE);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_STATUS);
			
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_ISS_USER);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SUBJECT);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SDATE);
			insertNewTable.append( " )"); 				
			
			
			insertNewTable.append(" SELECT " + FSCATable.COLUMN_PID);
			insertNewTable.append(" , " + FSCATable.COLUMN_UID);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_CN);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PASSWORD);
			insertNewTable.append(" , " + " " + FSCATable.COLUMN_CA_EXPIRATION_DATE);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SERIAL);
			
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PRIVATE_KEY);
			insertNewTable.append(" , " + " " + FSCATable.COLUMN_CA_CSR);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_RSA_KEY);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_CERT);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_OU);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_PFX);
			
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_TYPE);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_STATUS);
			
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_ISS_USER);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SUBJECT);
			insertNewTable.append(" , " + FSCATable.COLUMN_CA_SDATE);
			
			// Only once the copy has succeeded does the temporary table get dropped, so an
			// exception during the copy leaves the old data still in TMP_FSCA.
			insertNewTable.append(" FROM " + "TMP_" + FSCATable.TABLE_NAME);
			db.execSQL(insertNewTable.toString());
			String delete_tmp_Table = "DROP TABLE " + "TMP_" + FSCATable.TABLE_NAME;				
			db.execSQL(delete_tmp_Table);
		}
	}


	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * CA建置
	 */
	public boolean insert(String PID, String UID,
			String CN, String CA_Password,
			String Expiration_date, String Serial, 
			byte[] PrivateKey, String CSR, 
			String RSA_KEY, String Cert, String OU,
			byte[] PFX,String TYPE,String STATUS) {
		// Passes null for ISS_USER and SUBJECT and "" for SDATE. On a new row these become NULL
		// and an empty string; on an existing row EmptyChk filters them out, so the stored values
		// are kept.
		return insert(PID, UID,
				 CN, CA_Password,
				 Expiration_date, Serial, 
				 PrivateKey, CSR, 
				 RSA_KEY, Cert, OU,
				 PFX,TYPE,STATUS,null,null ,"") ;
	}
	
	
	
	public boolean insert(String PID, String UID,
			String CN, String CA_Password,
			String Expiration_date, String Serial, 
			byte[] PrivateKey, String CSR, 
			String RSA_KEY, String Cert, String OU,
			byte[] PFX,String TYPE,String STATUS,
			byte[] ISS_USER, byte[] SUBJECT, String SDATE) {
		// Acts as an upsert keyed by PID and UID: it inserts a full row when none exists and
		// otherwise updates only the arguments that carry content.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getWritableDatabase();
			
			// query returns null both when no row matches and when the lookup throws, so a failed
			// lookup also falls into the insert branch.
			cursor = query(db, PID, UID);
			if(cursor == null){
				// On a new row every column is written as given, including nulls, so a null
				// argument is stored as NULL.
				ContentValues insertValues = new ContentValues();
				insertValues.put(COLUMN_PID, PID);
				insertValues.put(COLUMN_UID, UID);
				insertValues.put(COLUMN_CA_CN, CN);
				insertValues.put(COLUMN_CA_PASSWORD, CA_Password);
				insertValues.put(COLUMN_CA_EXPIRATION_DATE, Expiration_date);
				insertValues.put(COLUMN_CA_SERIAL, Serial);
				insertValues.put(COLUMN_CA_PRIVATE_KEY, PrivateKey);
				insertValues.put(COLUMN_CA_CSR, CSR);
				insertValues.put(COLUMN_CA_RSA_KEY, RSA_KEY);
				insertValues.put(COLUMN_CA_CERT, Cert);
				insertValues.put(COLUMN_CA_OU, OU);
				insertValues.put(COLUMN_CA_PFX, PFX);	
				insertValues.put(COLUMN_CA_TYPE, TYPE);	
				insertValues.put(COLUMN_CA_STATUS, STATUS);
				insertValues.put(COLUMN_CA_ISS_USER, ISS_USER);
				insertValues.put(COLUMN_CA_SUBJECT, SUBJECT);
				insertValues.put(COLUMN_CA_SDATE, SDATE);
				
				long key = db.insert(TABLE_NAME, null, insertValues);
				
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so any row id
				// of 0 or more means success.
				return key >= 0;
			}
			else{
				// For an existing row, null or empty arguments are skipped and their columns keep
				// their old values, so this method cannot blank a field. For example, CN "" and
				// Cert "abc" update only CA_CERT. If every argument is empty, the ContentValues
				// stays empty, SQLiteDatabase.update throws IllegalArgumentException, and the
				// catch below turns that into false.
				ContentValues insertValues = new ContentValues();
				if(EmptyChk(PID))
					insertValues.put(COLUMN_PID, PID);
				if(EmptyChk(UID))
					insertValues.put(COLUMN_UID, UID);
				if(EmptyChk(CN))
					insertValues.put(COLUMN_CA_CN, CN);
				if(EmptyChk(CA_Password))
					insertValues.put(COLUMN_CA_PASSWORD, CA_Password);
				if(EmptyChk(Expiration_date))
					insertValues.put(COLUMN_CA_EXPIRATION_DATE, Expiration_date);
				if(EmptyChk(Serial))
					insertValues.put(COLUMN_CA_SERIAL, Serial);
				if(EmptyChk(PrivateKey))
					insertValues.put(COLUMN_CA_PRIVATE_KEY, PrivateKey);
				if(EmptyChk(CSR))
					insertValues.put(COLUMN_CA_CSR, CSR);
				if(EmptyChk(RSA_KEY))
					insertValues.put(COLUMN_CA_RSA_KEY, RSA_KEY);
				if(EmptyChk(Cert))
					insertValues.put(COLUMN_CA_CERT, Cert);
				if(EmptyChk(OU))
					insertValues.put(COLUMN_CA_OU, OU);
				if(EmptyChk(PFX))
					insertValues.put(COLUMN_CA_PFX, PFX);
				if(EmptyChk(TYPE))
					insertValues.put(COLUMN_CA_TYPE, TYPE);
				if(EmptyChk(STATUS))
					insertValues.put(COLUMN_CA_STATUS, STATUS);	
				if(EmptyChk(ISS_USER))
					insertValues.put(COLUMN_CA_ISS_USER, ISS_USER);
				if(EmptyChk(SUBJECT))
					insertValues.put(COLUMN_CA_SUBJECT, SUBJECT);	
				if(EmptyChk(SDATE))
					insertValues.put(COLUMN_CA_SDATE, SDATE);	
					
				String whereClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ?";
				String[] whereArgs = {PID, UID};
				
				// True only if at least one row was changed.
				return db.update(TABLE_NAME, insertValues, whereClause, whereArgs) > 0;	
			}
		}catch(Exception exception){
			// Exceptions are logged only when Logger.getDebug() is true; the method then falls
			// through and returns false.
			if(Logger.getDebug())
				Log.e(tableName, "FSCATable.insert exception", exception);
		}finally {
			// The cursor from query served only as an existence check, and both it and the
			// database are closed before the result reaches the caller.
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
			if(db != null){
				db.close();
				db = null;
			}
		}
		
		return false;
	}
	
	/**
	 * Deleting a pair that has no row is a no-op; the number of deleted rows is not returned, and
	 * errors are only logged.
	 */
	public void delete(String PID, String UID){
		
		SQLiteDatabase db = null;
		try{
			db = dbHelper.getWritableDatabase();
			String whereClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ? ";
			String[] whereArgs = {PID, UID};
			
			db.delete(FSCATable.TABLE_NAME, whereClause, whereArgs);
		}catch(Exception exception){
			if(Logger.getDebug())
				Log.e(tableName, "FSCATable.delete exception", exception);
		}finally{
			if(db != null){
				db.close();
				db = null;
			}
		}
		
	}
	
	/**
	 * Resets the row for PID/UID to a blank record, with text columns set to "" and the four
	 * byte[] columns set to NULL. If the row is missing it inserts the blank record, so the pair
	 * exists afterwards either way. Both branches write the same values.
	 */
	public boolean ClearALL(String PID, String UID){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			boolean result = false;
			db = dbHelper.getWritableDatabase();
			cursor = query(db, PID, UID);
			
			if(cursor == null){
				ContentValues values = new ContentValues();
				values.put(FSCATable.COLUMN_PID, PID);
				values.put(FSCATable.COLUMN_UID, UID);
				values.put(FSCATable.COLUMN_CA_CN, "");
				values.put(FSCATable.COLUMN_CA_PASSWORD, "");
				values.put(FSCATable.COLUMN_CA_EXPIRATION_DATE, "");
				values.put(FSCATable.COLUMN_CA_SERIAL, "");
				values.putNull(FSCATable.COLUMN_CA_PRIVATE_KEY);
				values.put(FSCATable.COLUMN_CA_CSR, "");
				values.put(FSCATable.COLUMN_CA_RSA_KEY, "");
				values.put(FSCATable.COLUMN_CA_CERT, "");
				values.put(FSCATable.COLUMN_CA_OU, "");
				values.putNull(FSCATable.COLUMN_CA_PFX);
				values.put(FSCATable.COLUMN_CA_TYPE, "");
				values.put(FSCATable.COLUMN_CA_STATUS, "");
				values.putNull(FSCATable.COLUMN_CA_ISS_USER);
				values.putNull(FSCATable.COLUMN_CA_SUBJECT);
				values.put(FSCATable.COLUMN_CA_SDATE, "");
				
				// Returns true when insert produced a row id of 0 or more.
				long inserResult = db.insert(FSCATable.TABLE_NAME, null, values);
			
				if (inserResult >= 0) 
					result = true;
				
				return result;
				
			}else{
				ContentValues values = new ContentValues();
				values.put(FSCATable.COLUMN_PID, PID);
				values.put(FSCATable.COLUMN_UID, UID);
				values.put(FSCATable.COLUMN_CA_CN, "");
				values.put(FSCATable.COLUMN_CA_PASSWORD, "");
				values.put(FSCATable.COLUMN_CA_EXPIRATION_DATE, "");
				values.put(FSCATable.COLUMN_CA_SERIAL, "");
				values.putNull(FSCATable.COLUMN_CA_PRIVATE_KEY);
				values.put(FSCATable.COLUMN_CA_CSR, "");
				values.put(FSCATable.COLUMN_CA_RSA_KEY, "");
				values.put(FSCATable.COLUMN_CA_CERT, "");
				values.put(FSCATable.COLUMN_CA_OU, "");
				values.putNull(FSCATable.COLUMN_CA_PFX);
				values.put(FSCATable.COLUMN_CA_TYPE, "");
				values.put(FSCATable.COLUMN_CA_STATUS, "");
				values.putNull(FSCATable.COLUMN_CA_ISS_USER);
				values.putNull(FSCATable.COLUMN_CA_SUBJECT);
				values.put(FSCATable.COLUMN_CA_SDATE, "");
		
				String whereClause = COLUMN_PID + " = ? " + "AND " + COLUMN_UID + " = ?";
				String[] whereArgs = { PID , UID};
				// The key columns are rewritten with the same PID and UID that the where clause
				// matches, so the key does not change.
				int updateResult = db.update(FSCATable.TABLE_NAME, values,
						whereClause, whereArgs);
				if (updateResult > 0) 
					result = true;
				
				return result;
				
			}
		}catch (Exception exception) {
			if(Logger.getDebug()){
				Log.e(tableName, "FSCATable.insert exception",exception);
			}
			
		} finally {
			if(cursor != null)
			{
				cursor.close();
				cursor= null;
			}
			if(db != null)
			{
				db.close();
				db= null;
			}
		}
		
		return false;
}
	
	/**
	 * 抓取資料庫
	 */
	public Cursor query(SQLiteDatabase db, String PID, String UID){
		
		// The caller owns the returned cursor, which sits on the first matching row, and must
		// close it; this method never closes db. A null result means no matching row or an
		// exception. Because of the primary key, at most one row can match.
		Cursor cursor = null;
		SQLiteQueryBuilder queryBuilder =
				new SQLiteQueryBuilder();
		queryBuilder.setTables(TABLE_NAME);
		
		try{
			String whrClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ? ";
			String[] args = {PID, UID};
			
			cursor = queryBuilder.query(db, null, whrClause, args, null, null, null);
			
			if(cursor != null){
				
				if(cursor.moveToFirst()){
					return cursor;
				}
				else
				{
					// Closed here because the caller receives null and would have no handle to
					// close it.
					cursor.close();
				}
			}
		}catch(Exception ex){
			if(Logger.getDebug()){
				Log.e(tableName, "FSCATable.query exception",ex);
			}
		}
		
		return null;
		
	}
	
	
	public Cursor queryALL(SQLiteDatabase db){
		// Same contract as query, but over every row in the table: a cursor on the first row, or
		// null when the table is empty or the query fails.
		Cursor cursor = null;
		
		try{
			
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			
			if(cursor != null){
				
				if(cursor.moveToFirst()){
					return cursor;
				}
				else
				{
					cursor.close();
				}
			}
		}catch(Exception ex){
			if(Logger.getDebug()){
				Log.e(tableName, "FSCATable.queryALL exception",ex);
			}
		}
		
		return null;		
	}
	
	
	/**
	 * 檢查字串是否非空
	 */
	private boolean EmptyChk(String str){
		// Returns true when the value has content and should be written, for example "x"; null and
		// "" both give false.
		if(str != null && !str.equals("")){
			return true;
		}
		else{
			return false;
		}
	}
	
	private boolean EmptyChk(byte[] str){
		// Byte overload: a null array or a zero-length array counts as empty.
		if(str != null && str.length != 0){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * 取得憑證 序號
	 */
	@SuppressLint("Range")
	public String getColumn_CA_Serial(Cursor cursor) {
		// Reads the current row of a cursor the caller has already positioned, for example one
		// returned by query. @SuppressLint("Range") silences the lint warning that getColumnIndex
		// may return -1, which happens if the cursor lacks the column and would make the read
		// throw.
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_SERIAL));
	}
		
	/**
	 * 取得憑證 password
	 */ 
	@SuppressLint("Range")
	public String getColumn_CA_Password(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_PASSWORD));
	}	
	
	/**
	 * 取得憑證主體
	 */
	@SuppressLint("Range")
	public String getColumn_CA_CN(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CN));
	}	
	
	/**
	 * 取得憑證 pfx
	 */
	@SuppressLint("Range")
	public byte[] getColumn_CA_PFX(Cursor cursor){
		// getBlob returns null for a NULL cell, for example after ClearALL or an insert that was
		// given a null PFX.
		return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PFX));
	}	
	
	/**
	 * 取得憑證 私鑰
	 */
	@SuppressLint("Range")
	public byte[] getColumn_CA_PrivateKey(Cursor cursor){
		// Same read as the PFX getter, applied to the stored private key blob.
		return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PRIVATE_KEY));
	}	
	
	/**
	 * 取得 ID
	 */ 
	@SuppressLint("Range")
	public String getColumn_PID(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_PID));
	}	
	
	/**
	 * 取得 UID
	 */
	@SuppressLint("Range")
	public String getColumn_UID(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_UID));
	}	
	
	/**
	 * 取得憑證CSR
	 */
	@SuppressLint("Range")
	public String getColumn_CA_CSR(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CSR));
	}	
	
	/**
	 * 取得憑證RSA_KEY
	 */
	@SuppressLint("Range")
	public String getColumn_CA_RSA_KEY(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_RSA_KEY));
	}	
	
	/**
	 * 取得憑證 CA_CERT
	 */
	@SuppressLint("Range")
	public String getColumn_CA_CERT(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_CERT));
	}	
	
	/**
	 * 取得憑證 CA_OU
	 */
	@SuppressLint("Range")
	public String getColumn_CA_OU(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_OU));
	}	
	
	/**
	 * 取得憑證 有效期限
	 */
	@SuppressLint("Range")
	public String getColumn_CA_ExpirationDate(Cursor cursor){
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_EXPIRATION_DATE));
	}	
	
	/**
	 * 取得憑證 TYPE
	 */
	@SuppressLint("Range")
	public String getColumn_CA_TYPE(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_TYPE));
	}
	
	/**
	 * 取得憑證 STATUS
	 */
	@SuppressLint("Range")
	public String getColumn_CA_STATUS(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_STATUS));
	}

	/**
	 * 取得憑證 CA_ISS_USER
	 */
	@SuppressLint("Range")
	public byte[] getColumnCaIssUser(Cursor cursor){
		// Reads a blob column; rows written through the 14-argument insert hold NULL here.
		return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_ISS_USER));
	}

	/**
	 * 取得憑證 CA_SUBJECT
	 */
	@SuppressLint("Range")
	public byte[] getColumnCaSubject(Cursor cursor){
		return cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_SUBJECT));
	}

	/**
	 * 取得憑證 CA_SDATE
	 */
	@SuppressLint("Range")
	public String getColumnCaSDate(Cursor cursor){
		// Rows written through the 14-argument insert hold "" here, not NULL.
		return cursor.getString(cursor.getColumnIndex(COLUMN_CA_SDATE));
	}

	/**
	 * 取得Map container
	 */
	@Override
	@SuppressLint("Range")
	public Map<String, Object> getRecord(Cursor cursor) {
		// Builds one map entry per column, keyed by the column constant: the four byte[] columns
		// hold byte[] values and the rest hold String. asContentValues expects exactly this split
		// when it converts a map back into ContentValues.
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put(COLUMN_PID, cursor.getString(cursor.getColumnIndex(COLUMN_PID)));
		map.put(COLUMN_UID, cursor.getString(cursor.getColumnIndex(COLUMN_UID)));
		map.put(COLUMN_CA_CN, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CN)));
		map.put(COLUMN_CA_PASSWORD, cursor.getString(cursor.getColumnIndex(COLUMN_CA_PASSWORD)));
		map.put(COLUMN_CA_EXPIRATION_DATE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_EXPIRATION_DATE)));
		map.put(COLUMN_CA_SERIAL, cursor.getString(cursor.getColumnIndex(COLUMN_CA_SERIAL)));
		map.put(COLUMN_CA_PRIVATE_KEY, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PRIVATE_KEY)));
		map.put(COLUMN_CA_CSR, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CSR)));
		map.put(COLUMN_CA_RSA_KEY, cursor.getString(cursor.getColumnIndex(COLUMN_CA_RSA_KEY)));
		map.put(COLUMN_CA_CERT, cursor.getString(cursor.getColumnIndex(COLUMN_CA_CERT)));
		map.put(COLUMN_CA_OU, cursor.getString(cursor.getColumnIndex(COLUMN_CA_OU)));
		map.put(COLUMN_CA_PFX, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_PFX)));
		map.put(COLUMN_CA_TYPE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_TYPE)));
		map.put(COLUMN_CA_STATUS, cursor.getString(cursor.getColumnIndex(COLUMN_CA_STATUS)));

		map.put(COLUMN_CA_ISS_USER, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_ISS_USER)));
		map.put(COLUMN_CA_SUBJECT, cursor.getBlob(cursor.getColumnIndex(COLUMN_CA_SUBJECT)));
		map.put(COLUMN_CA_SDATE, cursor.getString(cursor.getColumnIndex(COLUMN_CA_SDATE)));

		return map;
	}
	
	/**
	 * Updates only an existing row and returns false when none matches. A null Cert stores NULL,
	 * unlike insert, which would keep the old value.
	 */
	public boolean updateCert(String PID, String UID, String Cert){
		
		SQLiteDatabase db = null;
		
		try{
			db = dbHelper.getWritableDatabase();		
			ContentValues insertValues = new ContentValues();

			insertValues.put(COLUMN_PID, PID);
			insertValues.put(COLUMN_UID, UID);
			insertValues.put(COLUMN_CA_CERT, Cert);
			
			String whereClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ?";
			String[] whereArgs = {PID, UID};
			
			return db.update(TABLE_NAME, insertValues, whereClause, whereArgs) > 0;
			
		}catch(Exception exception){
			if(Logger.getDebug())
				Log.e(tableName, "FSCATable.updateCert exception", exception);
		}finally{
			if(db != null){
				db.close();
				db = null;
			}
		}
			
		return false;
	}
	
	/**
	 * Blanks CA_CSR to "" and leaves every other column as it is. The lookup makes a missing row
	 * return false before any update is attempted.
	 */
	public boolean DelCSR(String PID, String UID){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = dbHelper.getWritableDatabase();
			cursor = query(db, PID, UID);
			
			if(cursor == null){
				return false;
			}
			
			ContentValues insertValues = new ContentValues();
			insertValues.put(COLUMN_CA_CSR, "");
			
			String whereClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ?";
			String[] whereArgs = {PID, UID};
			return db.update(TABLE_NAME, insertValues, whereClause, whereArgs) > 0;
			
			
		}catch(Exception exception){
			if(Logger.getDebug())
				Log.e(tableName, "FSCATable Clear CSR exception", exception);
		}
		finally{
			if(cursor != null)
			{
				cursor.close();
				cursor= null;
			}
			if(db != null){
				db.close();
				db = null;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Writes PFX and the password together with no emptiness filter, so a null value stores NULL.
	 * No lookup is made first; when no row matches, update changes 0 rows and the result is false.
	 */
	public boolean updatePwd(String PID, String UID, byte[] PFX, String Password){
		
		SQLiteDatabase db = null;
		
		try{
			db = dbHelper.getWritableDatabase();		
			ContentValues insertValues = new ContentValues();

			insertValues.put(COLUMN_CA_PFX, PFX);
			insertValues.put(COLUMN_CA_PASSWORD, Password);
			
			String whereClause = COLUMN_PID + " = ? " +  "AND " + COLUMN_UID + " = ?";
			String[] whereArgs = {PID, UID};
			
			return db.update(TABLE_NAME, insertValues, whereClause, whereArgs) > 0;
			
		}catch(Exception exception){
			if(Logger.getDebug())
				Log.e(tableName, "FSCATable.updatePwd exception", exception);
		}finally{
			if(db != null){
				db.close();
				db = null;
			}
		}
			
		return false;	
	}

	
	/**
	 * Null input gives an empty ContentValues. Otherwise each map entry goes into cv under its own
	 * key: the four byte[] keys go through CryptUtil.encByte, or putNull when the value is null,
	 * and every other key is cast to String and goes through CryptUtil.encString. A non-String
	 * value under a text key throws ClassCastException, which this method does not catch.
	 */
	public ContentValues asContentValues(Object objetct) {
		ContentValues insertValues = new ContentValues();
		if (objetct == null) {
			return insertValues;
		}
		
		Map<String, String> mListTracks = (Map<String, String>) objetct;
		
		Iterator iterator = mListTracks.entrySet().iterator();
		ContentValues cv = new ContentValues();
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			String keyString = (String) mapEntry.getKey();
			
			if(keyString.equals(FSCATable.COLUMN_CA_PRIVATE_KEY) ||
			   keyString.equals(FSCATable.COLUMN_CA_PFX) || 
			   keyString.equals(FSCATable.COLUMN_CA_ISS_USER) ||
			   keyString.equals(FSCATable.COLUMN_CA_SUBJECT)){
				byte[] array = (byte[]) mapEntry.getValue();
				if(array == null)
					cv.putNull(keyString);
				else{
					byte[] encryptValue = CryptUtil.encByte((byte[]) mapEntry
							.getValue());
					cv.put(keyString, encryptValue);
				}
				
			}else{
				String valueString = (String) mapEntry.getValue();
				String encryptValue = CryptUtil
						.encString(valueString);
				cv.put(keyString, encryptValue);
			}
			
		}
		
		return cv;
	}
	
	
	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> inputList) {
		// Stays -1 when the list is empty.
		long result = -1;
		// Each map gets its own transaction, so a failing row does not roll back the rows before
		// it and does not stop the rows after it.
		for (int i = 0, size = inputList.size(); i < size; ++i) {
			
			ContentValues cv = asContentValues((HashMap<String, String>) inputList.get(i));
			
			try {
				db.beginTransaction();
				// insert reports a constraint failure by returning -1, not by throwing, so result
				// ends as the id from the last attempt. For example, with three maps where the
				// second fails, result is the third row's id.
				result = db.insert(getTableName(), null, cv);
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				if(Logger.getDebug()) {
					Logger.debug("FSCA table insert encrypt data exception!");
				}
			}
			finally {
				db.endTransaction();
			}
			
		}
		
		return result;
	}

	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		try {
			// A count of -1 sends control to onCreate to build the table; any other count,
			// including 0, runs reencryptTable on the existing rows.
			int dbVersion = countRows(db, getTableName());
			if(dbVersion != -1){
				reencryptTable(db);
			} else {
				onCreate(db);
			}
			
		} catch (Exception e) {
			// Any exception from either path turns into a false result after the stack trace is
			// printed.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	@Override
	public boolean open() {
		// See isOpened: the first successful open is cached for every instance.
		if (isOpened)
			return true;
		isOpened = super.open();
		return isOpened;
	}
	
	@Override
	public boolean onCreate(SQLiteDatabase db) {
		// Logs only when debug is on, and returns false if compiling or executing CREATE_TABLE
		// throws.
		if(Logger.getDebug())
			Log.i(tableName, tableName +" TABLE " +TABLE_NAME+ " onCreate");
		try {
			SQLiteStatement createTable = db.compileStatement(CREATE_TABLE);
			createTable.execute();
			createTable.close();
			createTable = null;
		} catch (Exception exception) {
			if (Logger.getDebug())
				Log.e(tableName, "FSCATable.onCreate exception", exception);
			return false;
		}
		return true;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Logger.getDebug())
			Log.i(tableName, tableName +" TABLE "+ TABLE_NAME + " onUpgrade oldVersion="
					+ oldVersion + " newVersion=" + newVersion);
		// Turns false if any step below fails, but later steps still run.
		boolean result = true;
		
		// The version checks add up: from version 10, all three blocks run; from 13, only the
		// last; from 14 or above, none. Each block has its own try, so a failure in one does not
		// skip the next block.
		if(oldVersion < 11){
			try{
				String str = "ALTER TABLE " + TABLE_NAME + " ADD "
				+ COLUMN_CA_TYPE + " TEXT " + ";";
				db.execSQL(str);
			}catch (Exception exception) {
				result = false;
				if (Logger.getDebug())
					Log.e(tableName, "FSCATable.onUpgrade exception", exception);
			}
		}
		
		if(oldVersion  < 13){
			try{
				String str = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ COLUMN_CA_OU + " TEXT " + ";";
				db.execSQL(str);
			}catch (Exception exception) {
				result = false;
				if (Logger.getDebug())
					Log.e(tableName, "FSCATable.onUpgrade exception", exception);	
			}
		}
		
		// Inside this block the three ALTERs run in order, so if the first one throws, the
		// remaining two are skipped.
		if(oldVersion < 14) {
			try{
				String addIssUserColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ COLUMN_CA_ISS_USER + " BLOG" + ";";

				db.execSQL(addIssUserColumn);

				String addSubjectColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ COLUMN_CA_SUBJECT + " BLOG" + ";";

				db.execSQL(addSubjectColumn);

				String addSDateColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
						+ COLUMN_CA_SDATE + " TEXT" + ";";

				db.execSQL(addSDateColumn);

			} catch (Exception exception) {
				result = false;
				if (Logger.getDebug())
					Log.e(tableName, "FSCATable.onUpgrade 14 exception", exception);
				exception.printStackTrace();
			}

		}
			
		return result;
	}
	
	/**
	 * Deletes every row but keeps the table; errors are only logged, and the database is closed
	 * whether or not the delete succeeds.
	 */
	public void clear() {
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getWritableDatabase();
			database.delete(TABLE_NAME, null, null);
		} catch (Exception exception) {
			if (Logger.getDebug())
				Log.e(tableName, "FSCATable.clear exception", exception);
		} finally {
			if (database != null)
				database.close();
		}
	}
}
