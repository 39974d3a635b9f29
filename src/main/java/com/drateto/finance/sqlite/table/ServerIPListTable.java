/*
 * Stores server addresses in TB_SERVERIP_LIST, where each row has a PID, a type, an IP text and an
 * autoincrement _ID. insert and insertMultiple first call hasRecord with the same PID/IP/TYPE
 * triple and skip the write when a match exists, so those paths add at most one row per triple;
 * insertRecords writes without that check. query runs a caller-given where clause and maps every
 * row to a ServerIP through getRecord. hasRecord(db, ...) works on the caller's handle, while the
 * other public methods open and close their own.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.ServerIP;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ServerIPListTable extends SQLiteTable {

	public static final String TABLE_NAME = "TB_SERVERIP_LIST";
	
	public static final String COLUMN_PID = "PID";
	public static final String COLUMN_SERVER_TYPE = "TYPE";
	public static final String COLUMN_SERVER_IP = "IP";
	
	/**
	 * These indexes follow the column order in CREATE_TABLE: _ID, PID, TYPE, IP.
	 */
	public static final int IDX_ID = 0;
	public static final int IDX_PID = 1;
	public static final int IDX_TYPE = 2;
	public static final int IDX_IP = 3;
	
	 /**
	  * All three text columns are NOT NULL, so a ServerIP with a null getter value cannot be
	  * stored.
	  */
	 private static final String CREATE_TABLE =
	        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
	                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	                + COLUMN_PID + " TEXT NOT NULL, "
	                + COLUMN_SERVER_TYPE + " TEXT NOT NULL, "
	                + COLUMN_SERVER_IP + " TEXT NOT NULL" + ");";

	public ServerIPListTable(SQLiteOpenHelper dbHelper, String tableName, int version) {
		super(dbHelper, tableName, version);
	}
	
    public ContentValues asContentValues(Object data) {
		
		ContentValues cv = new ContentValues();
		 
        if (data == null)
            return cv;
        
        ServerIP serverIP = (ServerIP) data;       
        
        ContentValues values = new ContentValues();
        values.put(COLUMN_PID, serverIP.getpId());
        values.put(COLUMN_SERVER_TYPE, serverIP.getType());
        values.put(COLUMN_SERVER_IP, serverIP.getIp());
				
		return values;
	}

	@Override
	protected long insertRecords(SQLiteDatabase db, List<?> recordList) {
		// Only the id of the last successful insert is returned, and it stays -1 for an empty
		// list.
		long insertResult = -1;
        int size = recordList.size();
        for (int i = 0; i < size; i++) {
            // Every list element must be a ServerIP, or the cast throws ClassCastException outside
            // the try block.
            ServerIP r = (ServerIP) recordList.get(i);
            ContentValues values = asContentValues(r);
            try {
                db.beginTransaction();
                insertResult = db.insert(TABLE_NAME, null, values);

                db.setTransactionSuccessful();
            }
            catch (SQLException e) {
                e.printStackTrace();
                if (Logger.getDebug())
                    Logger.debug(TABLE_NAME + " table insert encrypt data exception!");
            }
            finally {
                db.endTransaction();
            }
        }
        return insertResult;
	}

	public boolean clear() {
		
		boolean result = false;
		
		SQLiteDatabase db = null;
		try {
			db = this.dbHelper.getWritableDatabase();
			db.delete(TABLE_NAME, null, null);
			
			// Returns true only when the delete did not throw, whether or not any rows existed.
			result = true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
    			Log.e(this.tableName, "ServerIPListTable.clear exception", e);
    		}		
		} finally {
			if (db != null) {
    			db.close();
    		}
		}
		
		return result;
	}
	
	@Override
	public boolean encryptedUpdate(SQLiteDatabase db) {
		
		// A countRows result other than -1 leads to re-encrypting the existing table; -1 leads to
		// creating it.
		if (countRows(db, TABLE_NAME) != -1) {
            reencryptTable(db);
        } else {
            onCreate(db);
        }
        
        return true;
	}

	@Override
	public String getTableName() {		
		return TABLE_NAME;
	}

	public boolean hasRecord(String pId) {
		
		boolean result = false;
		
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			
			// Any row with this PID counts as a match, whatever its type or IP.
			result = hasRecord(db, COLUMN_PID + " = ? ", new String[] {pId});
	        
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(db!=null) {
				db.close();
			}
		}
		
		return result;
	}
	
	//region 交給外部insert function
    public boolean insert(ServerIP serverIP) {
    	
        boolean isSuccess = false;
        
        SQLiteDatabase db = null;
        try {
        	db = this.dbHelper.getWritableDatabase();

            // The duplicate check and the insert run in one transaction on one handle.
            db.beginTransaction();

            boolean isDuplicate = false;
            
            // A null serverIP writes nothing, but isSuccess still becomes true.
            if(serverIP != null) {            

                isDuplicate = hasRecord(db, COLUMN_PID + "=? AND " +
                		COLUMN_SERVER_IP + "=? AND " +
                		COLUMN_SERVER_TYPE + "=?", 
                		new String[] { serverIP.getpId(), serverIP.getIp(), serverIP.getType() }); //防止重複設定 多個ip

                // For a duplicate, the transaction ends without being marked successful. Nothing
                // was written, so the method still returns true.
                if(!isDuplicate) {

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_PID, serverIP.getpId());
                    values.put(COLUMN_SERVER_TYPE, serverIP.getType());
                    values.put(COLUMN_SERVER_IP, serverIP.getIp());

                    //insert
                    db.insertOrThrow(TABLE_NAME, null, values);

                    // insertOrThrow throws on a constraint failure, so that path skips this line
                    // and returns false.
                    db.setTransactionSuccessful();
                }
            }
            isSuccess = true;
        } catch (Exception e) {
            if (Logger.getDebug()) {
            	Log.e(this.tableName, "ServerIPListTable.insertMultiple exception", e);
            }
        } finally {
            if(db!=null) {
            	// endTransaction must come before close, because the transaction is still open on
            	// this handle.
            	db.endTransaction();
            	db.close();
            }            
        }
        
        return isSuccess;
    }
	
	
	/**
	 * Wraps the three strings into a ServerIP and uses the same duplicate-checked insert.
	 */
	public boolean insert(String pId, String serverIP, String type) {
		
		ServerIP sIp = new ServerIP();
		sIp.setIp(serverIP);
		sIp.setpId(pId);
		sIp.setType(type);
		
        return insert(sIp);
    }
	//endregion

    //region 多筆insert功能
	/**
	 * 插入 Record.
	 * @param serverIPlist 
	 * @return boolean
	 */
	public boolean insertMultiple(ArrayList<DataCrypt> serverIPlist) {
		boolean result = false;
		SQLiteDatabase db = null;

		try {
			db = this.dbHelper.getWritableDatabase();

			for (int i = 0; i < serverIPlist.size(); i++) {				
				// Each element is cast to ServerIP. A different DataCrypt type throws, and the
				// method returns false, but rows inserted before it stay, because no transaction
				// wraps the loop.
				ServerIP serverIP = (ServerIP)serverIPlist.get(i);
								
				// This checks against rows already in the table, including rows added earlier in
				// this loop, so repeats within the list are also skipped.
				boolean isDuplicate = hasRecord(db, COLUMN_PID + "=? AND " + COLUMN_SERVER_IP + "=? AND " + COLUMN_SERVER_TYPE + "=?"
						, new String[] { serverIP.getpId(), serverIP.getIp(), serverIP.getType() }); //防止重複設定 多個ip
				
				if (!isDuplicate) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_PID, serverIP.getpId());
					values.put(COLUMN_SERVER_TYPE, serverIP.getType());
					values.put(COLUMN_SERVER_IP, serverIP.getIp());

					// db.insert returns -1 on a constraint failure instead of throwing, so such a
					// row is skipped quietly and result can still be true.
					db.insert(TABLE_NAME, null, values);
				}				
			}

			result = true;
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "ServerIPListTable.insertMultiple exception", e);
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return result;
	}
	//endregion

	@Override
	public boolean onCreate(SQLiteDatabase db) {
		
		if (Logger.getDebug()) {
            Log.i(this.tableName, tableName + " TABLE " + TABLE_NAME + " onCreate");
        }
        
        try {
            SQLiteStatement st = db
                    .compileStatement(CREATE_TABLE);
            st.execute();
            st.close();
            return true;
        } catch (Exception e) {
            if (Logger.getDebug())
                Log.e(tableName, "ServerIPListTable.onCreate exception", e);
        }
        
        return false;
	}

	@Override
	public boolean onUpgrade(SQLiteDatabase db, int currVersion, int newVersion) {
		if (Logger.getDebug()) {
            Log.i(tableName, tableName + " TABLE " + TABLE_NAME + " onUpgrade oldVersion=" + currVersion
                    + " newVersion=" + newVersion);
        }
        
        return true;
	}
	
	/**
	 * The flag is static and shared by all instances. After one successful super.open(), open()
	 * returns true without reopening.
	 */
	private static boolean isOpened = false;

    @Override
    public boolean open() {
    	//已開啟就不用重複開啟
        if (isOpened)
            return true;
        
        isOpened = super.open();
        return isOpened;
    }
    
    
    /**
     * Query by where clause.
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public ArrayList<DataCrypt> query(String whereClause, String[] whereArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
        	db = this.dbHelper.getReadableDatabase();
            // A null projection selects every column, which getRecord needs because it reads all
            // four.
            c = queryBuilder.query(db, null, whereClause, whereArgs, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ArrayList<DataCrypt> array = new ArrayList<DataCrypt>();
                    // Reads exactly getCount() rows, advancing the cursor after each one is
                    // mapped.
                    int count = c.getCount();
                    for (int i = 0; i < count; ++i) {
                        DataCrypt rec = getRecord(c);
                        array.add(rec);
                        c.moveToNext();
                    }
                    // The finally block still closes the cursor and the handle after the list is
                    // built.
                    return array;
                }
            }
        } catch (Exception e) {
        	if (Logger.getDebug()) {
    			Log.e(this.tableName, "ServerIPListTable.query exception", e);
    		}
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
            	db.close();
            }
        }
        // No match and query failure both give null, not an empty list.
        return null;
    }
    
    @Override
    public ServerIP getRecord(Cursor c) {
        ServerIP serverIP = new ServerIP();
        // Copies the autoincrement _ID, so records read back carry their row id.
        serverIP.setId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
        serverIP.setpId(c.getString(c.getColumnIndex(COLUMN_PID)));
        serverIP.setType(c.getString(c.getColumnIndex(COLUMN_SERVER_TYPE)));
        serverIP.setIp(c.getString(c.getColumnIndex(COLUMN_SERVER_IP)));
        
        return serverIP;
    }
    
    /**
     * 查詢 Record 是否存在.
     * @param db
     * @param whereClause
     * @param whereArgs
     * @return boolean
     */
    public boolean hasRecord(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);
        
        Cursor c = null;
        try {            
            // The handle belongs to the caller and is never closed here.
            c = queryBuilder.query(db, null, whereClause, whereArgs, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // 有查詢到代表已存在
                    return true;
                }
                // Closing and nulling here stops the finally block from closing the cursor again;
                // the true path closes it in finally.
                c.close();
                c = null;
            }
        } catch (Exception e) {
        	if (Logger.getDebug()) {
    			Log.e(this.tableName, "ServerIPListTable.hasRecord exception", e);
    		}
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }

        // Returns false both when nothing matched and when the query threw.
        return false;
    }
}
