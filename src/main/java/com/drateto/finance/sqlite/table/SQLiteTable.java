/*
 * Base class for SQLite tables: it holds the open helper, a name and a version, and supplies
 * default hooks for subclasses to override. open probes the table and creates it when the probe
 * throws. reencryptTable reads every row through getRecord, encrypts the rows that support it,
 * then wipes the table and rewrites the rows through insertRecords.
 */
package com.drateto.finance.sqlite.table;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class SQLiteTable {

    protected SQLiteOpenHelper dbHelper;
    /**
     * Holds the name passed to the constructor; NoteTable uses it as its log tag, while SQL
     * statements use getTableName.
     */
    protected String tableName;
    protected int version;

    public SQLiteTable(SQLiteOpenHelper dbHelper,String name,int ver){
        this.dbHelper = dbHelper;
        this.tableName = name;
        this.version = ver;

    }

    /**
     * The default reports failure, and open returns this result when its probe throws, so open
     * cannot create the table of a subclass that does not override it.
     */
    public boolean onCreate(SQLiteDatabase db){
        return false;
    }

    public abstract String getTableName();

    public boolean open(){
        SQLiteDatabase db= null;
        Cursor mCursor =null;
        // 嘗試取得資料庫連線物件
        try{
            // The probe selects a constant, so no row data is read. If the table is missing, the
            // query throws and the catch creates the table on the same connection before finally
            // closes it.
            db=dbHelper.getWritableDatabase();
            // 做簡單的查詢, 試試看有沒有Table
            mCursor=db.query(getTableName(), new String[]{"1"}, null, null, null, null, null);
        }catch (Exception e) {
            // 如果有異常產生, 表示沒有table
            if(db!=null){
               return onCreate(db);
            }

            return false;
        } finally {
            if(mCursor != null) mCursor.close();
            if(db!=null) db.close();
        }
        return true;
    }

    public boolean onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
        return false;
    }


    private boolean wipeTable(SQLiteDatabase db){
        final String tblName = this.getTableName();

        try {
            // A null where clause deletes every row but keeps the table and its schema.
            db.delete(getTableName(), null, null);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void reencryptTable(SQLiteDatabase db){
        Cursor cur = null;
        long successRows = -1;
        try{
            cur = db.query(getTableName(),null,null,null,null,null,null);
            if(cur!=null && cur.moveToFirst()){
                //先將舊版的表中資料取出

                //清空重建
                ArrayList<?> newRecords = readRecords(cur);
                // Records are read, and encrypted where they support it, before the wipe. The wipe
                // and the re-insert share one transaction, which is rolled back if the re-insert throws.
                db.beginTransaction();
                try{
                    if(wipeTable(db)){
                        //寫入新表
                        successRows = insertRecords(db, newRecords);
                        db.setTransactionSuccessful();
                    }
                }finally{
                    db.endTransaction();
                }
                // A mismatch is only logged in debug builds; nothing is retried and the caller
                // gets no result.
                if(successRows != cur.getCount()){
                    if(Logger.getDebug()){
                        Logger.debug(this.getTableName()+" convertTableDataEncrypt failed!"+"("+successRows+","+cur.getCount()+")");
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null) cur.close();
        }
    }

    abstract public boolean encryptedUpdate(SQLiteDatabase db);

    abstract public Object getRecord(Cursor cur);

    protected long insertRecords(SQLiteDatabase db,List<?> records){
        return -1;
    }

    protected int countRows(SQLiteDatabase db,String checkTable){
        Cursor cur = null;
        int count = -1;
        try{
            // Returns the row count, or -1 if the query throws.
            cur = db.query(checkTable,new String[]{"COUNT(*)"},null,null,null,null,null);
            if(cur!=null){
                cur.moveToFirst();
                count = cur.getInt(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null) cur.close();
        }
        return count;
    }

    protected ArrayList<?> readRecords(Cursor cur){
        ArrayList<Object> records = new ArrayList<Object>();
        int count = cur.getCount();
        // Rewinds to the first row so that all count rows are read, wherever the caller left the
        // cursor.
        if(!cur.isFirst()){
            cur.moveToFirst();
        }
        for(int i=0;i<count;i++){
            Object r = getRecord(cur);
            // Records that implement DataCrypt are stored as the result of encrypt(), and others
            // as read.
            if(r instanceof DataCrypt){
                records.add(((DataCrypt)r).encrypt());
            }else{
                records.add(r);
            }
            cur.moveToNext();
        }
        return records;
    }
}
