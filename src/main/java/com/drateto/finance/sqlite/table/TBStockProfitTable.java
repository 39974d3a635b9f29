/*
 * Stores stock profit records in the SQLite table TB_STOCK_PROFIT and maps them to and from
 * TBStockProfit beans. Every field is stored as text, and the table's own autoincrement _id is the
 * key for updates and deletes. Writes go through insert (one row), delete (one row) or
 * insertMultiple (a batch in one transaction that inserts, updates or deletes per record), while
 * reads go through query, which turns each cursor row into a bean via getRecord. The single-row
 * public methods each open the helper's database and close it again when they finish. hasRecord
 * and insertRecords instead work on a database the caller supplies.
 */
package com.drateto.finance.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.TBStockProfit;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TBStockProfitTable extends SQLiteTable
{
    public static final String TABLE_NAME = "TB_STOCK_PROFIT";

    /**
     * Cursor positions that follow the column order in CREATE_TABLE, with _id at 0 and
     * closed_netProfit at 16, so they hold only for a full-row SELECT *.
     */
    public final static int IDX_ID = 0;
    public final static int IDX_CALCULATE_TYPE = 1;
    public final static int IDX_PRODUCT_NAME = 2;
    public final static int IDX_PRODUCT_ID = 3;
    public final static int IDX_PRODUCT_TYPE = 4;
    public final static int IDX_STOCK_AMOUNT = 5;
    public final static int IDX_CURRENT_PRICE = 6;
    public final static int IDX_COST_PRICE = 7;
    public final static int IDX_PROFIT = 8;
    public final static int IDX_PROFIT_RATE = 9;
    public final static int IDX_CLOSE_DATE = 10;
    public final static int IDX_CLOSE_PRICE = 11;
    public final static int IDX_TOTAL_COST_PRICE = 12;
    public final static int IDX_STOCKS_NET_VALUE = 13;
    public final static int IDX_STOCK_PRICE = 14;
    public final static int IDX_CLOSED_TOTAL_COST = 15;
    public final static int IDX_CLOSED_NETPROFIT = 16;

    public static final String COLUMN_CALCULATE_TYPE = "calculate_type";
    public static final String COLUMN_PRODUCT_NAME = "product_name";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_PRODUCT_TYPE = "product_type";
    public static final String COLUMN_STOCK_AMOUNT = "stock_amount";
    public static final String COLUMN_CURRENT_PRICE = "current_price";
    public static final String COLUMN_COST_PRICE = "cost_price";
    public static final String COLUMN_PROFIT = "profit";
    public static final String COLUMN_PROFIT_RATE = "profit_rate";
    public static final String COLUMN_CLOSE_DATE = "close_date";
    public static final String COLUMN_CLOSE_PRICE = "close_price";
    public static final String COLUMN_TOTAL_COST_PRICE = "total_cost_price";
    public static final String COLUMN_STOCKS_NET_VALUE = "stocks_net_value";
    public static final String COLUMN_STOCK_PRICE = "price";
    public static final String COLUMN_CLOSED_TOTAL_COST = "closed_total_cost";
    public static final String COLUMN_CLOSED_NETPROFIT = "closed_netProfit";

    /**
     * All value columns are text, so numbers and dates round-trip as strings. The not null columns
     * make a row without calculate type, product name, id, type, stock amount, profit or profit
     * rate fail to insert. The two closed_* columns read 0 when an insert omits them, and IF NOT
     * EXISTS lets the statement run again on an existing database without error.
     */
    public static final String CREATE_TABLE = 
            "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +" ("
            + "_id integer primary key autoincrement,"
            + COLUMN_CALCULATE_TYPE +" text not null,"
            + COLUMN_PRODUCT_NAME +" text not null,"
            + COLUMN_PRODUCT_ID +" text not null,"
            + COLUMN_PRODUCT_TYPE +" text not null,"
            + COLUMN_STOCK_AMOUNT +" text not null,"
            + COLUMN_CURRENT_PRICE +" text,"
            + COLUMN_COST_PRICE +" text,"
            + COLUMN_PROFIT +" text not null,"
            + COLUMN_PROFIT_RATE +" text not null,"
            + COLUMN_CLOSE_DATE +" text,"
            + COLUMN_CLOSE_PRICE +" text,"
            + COLUMN_TOTAL_COST_PRICE +" text,"
            + COLUMN_STOCKS_NET_VALUE +" text,"
            + COLUMN_STOCK_PRICE +" text,"
            + COLUMN_CLOSED_TOTAL_COST +" text default 0,"
            + COLUMN_CLOSED_NETPROFIT +" text default 0"
            +");";

    /**
     * Takes one bound _id and is used by hasRecord only to test whether a row exists.
     */
    private static final String QUERY_ID =
    		"SELECT _id"
            +" FROM "+ TABLE_NAME 
            +" WHERE _id = ? ;";
    
    /**
     * Static, so one flag covers every instance in the process: once any instance opens
     * successfully, open returns true for all of them without calling super.open again.
     */
    private static boolean isOpened = false;
    
    public TBStockProfitTable(SQLiteOpenHelper dbHelper,
                               String tableName, int uid)
    {
        super(dbHelper, tableName, uid);
    }

    /**
     * Always returns TABLE_NAME, whatever tableName the constructor got; that constructor name is
     * used below only as a log tag.
     */
    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }

    /**
     * A null obj gives an empty ContentValues. _id is never put, so an insert built from these
     * values gets a new autoincrement id rather than the bean's id. A non-TBStockProfit obj throws
     * ClassCastException.
     */
    public ContentValues asContentValues(Object obj)
    {
        ContentValues values = new ContentValues();
        if(obj == null)
        {
            return values;
        }

        TBStockProfit data = (TBStockProfit) obj;
        values = new ContentValues();
        values.put(COLUMN_CALCULATE_TYPE, data.getCalculateType());
        values.put(COLUMN_PRODUCT_NAME, data.getProductName());
        values.put(COLUMN_PRODUCT_ID, data.getProductID());
        values.put(COLUMN_PRODUCT_TYPE, data.getProductType());
        values.put(COLUMN_STOCK_AMOUNT, data.getStockAmount());
        values.put(COLUMN_CURRENT_PRICE, data.getCurrentPrice());
        values.put(COLUMN_COST_PRICE, data.getCostPrice());
        values.put(COLUMN_PROFIT, data.getProfit());
        values.put(COLUMN_PROFIT_RATE, data.getProfitRate());
        values.put(COLUMN_CLOSE_DATE, data.getCloseDate());
        values.put(COLUMN_CLOSE_PRICE, data.getClosePrice());
        values.put(COLUMN_TOTAL_COST_PRICE, data.getTotalCostPrice());
        values.put(COLUMN_STOCKS_NET_VALUE, data.getStocksNetValue());
        values.put(COLUMN_STOCK_PRICE, data.getPrice());
        values.put(COLUMN_CLOSED_TOTAL_COST, data.getClosedTotalCost());
        values.put(COLUMN_CLOSED_NETPROFIT, data.getClosedNetProfit());
        return values;
    }
    
    /**
     * Each record is inserted in its own transaction, so a failure on one record leaves the
     * earlier ones committed. The result is the row id from the last insert, or -1 when records is
     * empty.
     */
    @Override
    protected long insertRecords(SQLiteDatabase db, List<?> records)
    {
        long res = -1;
        for(int i=0, length=records.size();i<length;i++){
        	TBStockProfit data = (TBStockProfit) records.get(i);
            ContentValues values = asContentValues(data);
            try
            {
                // SQLiteDatabase.insert reports most failures, such as a missing not null column,
                // by returning -1 rather than throwing, so the catch mainly sees other
                // SQLException cases.
                db.beginTransaction();
                res = db.insert(getTableName(), null, values);
                db.setTransactionSuccessful();
            }
            catch (SQLException e)
            {
                e.printStackTrace();
                if(Logger.getDebug())
                {
                    Logger.debug(TABLE_NAME +" table insert encrypt data exception!");
                }
            }
            finally
            {
                db.endTransaction();
            }
        }

        return res;
    }

    /**
     * Returns true without touching the database.
     */
    @Override
    public boolean encryptedUpdate(SQLiteDatabase db)
    {
        return true;
    }

    @Override
    public boolean onCreate(SQLiteDatabase db)
    {
        if(Logger.getDebug())
        {
            Log.i(tableName, tableName +" TABLE "+ getTableName() +" onCreate");
        }
        try
        {
            // Compiles and runs the DDL directly. Any failure is logged only in debug builds and
            // reported as false.
            SQLiteStatement stmt = db.compileStatement(CREATE_TABLE);
            stmt.execute();
            stmt.close();
            return true;
        }
        catch (Exception e)
        {
            if(Logger.getDebug())
            {
                Log.e(tableName, "TBStockProfitTable.onCreate exception", e);
            }
        }
        return false;
    }

    /**
     * Only logs the version change and reports success, so the schema stays as it is across
     * database versions.
     */
    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(Logger.getDebug())
        {
            Log.i(tableName, tableName +" TABLE "+ getTableName()
                  +" onUpgrade oldVersion="+ oldVersion +" newVersion="+ newVersion);
        }
        return true;
    }

    @Override
    public boolean open()
    {
        if(isOpened)
        {
            return true;
        }
        return isOpened = super.open();
    }

    /**
     * Uses the caller's database and leaves it open, which lets insertMultiple call this inside
     * its transaction. Only the cursor is closed here. Any exception, such as a null id binding,
     * is treated as "no record".
     */
    public boolean hasRecord(SQLiteDatabase db, String id)
    {
        Cursor cur = null;
        try
        {
            cur = db.rawQuery(QUERY_ID, new String[] { id });
            if(cur != null && cur.moveToFirst())
            {
                return true;
            }
        }
        catch (Exception e)
        {
            if(Logger.getDebug())
            {
                Log.e(tableName, "TBStockProfitTable.hasRecord exception", e);
            }
        }
        finally
        {
            if(cur != null)
            {
                cur.close();
                cur = null;
            } 
        }
        return false;
    }
    
    /**
     * selection and selectionArgs go straight into the WHERE clause with all columns selected.
     * Returns null, not an empty list, both when no row matches and when the query fails. Example:
     * three matching rows yield a list of three beans in cursor order.
     */
    public ArrayList<DataCrypt> query(String selection, String[] selectionArgs)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TABLE_NAME);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getReadableDatabase();
            cursor = queryBuilder.query(db, null, selection, selectionArgs, null, null, null);
            if(cursor != null && cursor.moveToFirst())
            {
                ArrayList<DataCrypt> res = new ArrayList<DataCrypt>();
                // Loops by count after moveToFirst, advancing once per bean, so getRecord always
                // reads a valid row.
                int length = cursor.getCount();
                for(int i=0;i<length;i++)
                {
                    res.add(getRecord(cursor));
                    cursor.moveToNext();
                }
                return res;
            }
        }
        catch (Exception e)
        {
            if(Logger.getDebug())
            {
                Log.e(tableName, "TBStockProfitTable.query exception", e);
            }
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
            if(db != null)
            {
                // Closes the helper's database after reading, so the caller gets only detached
                // beans and no live cursor.
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * Looks up each column by name rather than by the IDX constants, so it works on any cursor
     * that contains all seventeen columns in any order. The caller must have positioned the cursor
     * on a row.
     */
    @Override
    public TBStockProfit getRecord(Cursor cursor)
    {
        TBStockProfit bean = new TBStockProfit();
        bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        bean.setCalculateType(cursor.getString(cursor.getColumnIndex(COLUMN_CALCULATE_TYPE)));
        bean.setProductName(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)));
        bean.setProductID(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
        bean.setProductType(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_TYPE)));
        bean.setStockAmount(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_AMOUNT)));
        bean.setCurrentPrice(cursor.getString(cursor.getColumnIndex(COLUMN_CURRENT_PRICE)));
        bean.setCostPrice(cursor.getString(cursor.getColumnIndex(COLUMN_COST_PRICE)));
        bean.setProfit(cursor.getString(cursor.getColumnIndex(COLUMN_PROFIT)));
        bean.setProfitRate(cursor.getString(cursor.getColumnIndex(COLUMN_PROFIT_RATE)));
        bean.setCloseDate(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_DATE)));
        bean.setClosePrice(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSE_PRICE)));
        bean.setTotalCostPrice(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_COST_PRICE)));
        bean.setStocksNetValue(cursor.getString(cursor.getColumnIndex(COLUMN_STOCKS_NET_VALUE)));
        bean.setPrice(cursor.getString(cursor.getColumnIndex(COLUMN_STOCK_PRICE)));
        bean.setClosedTotalCost(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSED_TOTAL_COST)));
        bean.setClosedNetProfit(cursor.getString(cursor.getColumnIndex(COLUMN_CLOSED_NETPROFIT)));
        return bean;
    }

    /**
     * isInsert true adds a new row and ignores data's id, since _id is not in the values. isInsert
     * false rewrites the row whose _id equals data.getId(). Example: updating id 7 when no such
     * row exists affects 0 rows and returns false. A null data throws before db is assigned, so
     * the method returns false.
     */
    public boolean insert(TBStockProfit data, boolean isInsert)
    {
        SQLiteDatabase db = null;
        try
        {
            db = dbHelper.getWritableDatabase();
            // Builds the same column mapping as asContentValues; a column added to the table must
            // be added here and in insertMultiple as well.
            ContentValues values = new ContentValues();
            values.put(COLUMN_CALCULATE_TYPE, data.getCalculateType());
            values.put(COLUMN_PRODUCT_NAME, data.getProductName());
            values.put(COLUMN_PRODUCT_ID, data.getProductID());
            values.put(COLUMN_PRODUCT_TYPE, data.getProductType());
            values.put(COLUMN_STOCK_AMOUNT, data.getStockAmount());
            values.put(COLUMN_CURRENT_PRICE, data.getCurrentPrice());
            values.put(COLUMN_COST_PRICE, data.getCostPrice());
            values.put(COLUMN_PROFIT, data.getProfit());
            values.put(COLUMN_PROFIT_RATE, data.getProfitRate());
            values.put(COLUMN_CLOSE_DATE, data.getCloseDate());
            values.put(COLUMN_CLOSE_PRICE, data.getClosePrice());
            values.put(COLUMN_TOTAL_COST_PRICE, data.getTotalCostPrice());
            values.put(COLUMN_STOCKS_NET_VALUE, data.getStocksNetValue());
            values.put(COLUMN_STOCK_PRICE, data.getPrice());
            values.put(COLUMN_CLOSED_TOTAL_COST, data.getClosedTotalCost());
            values.put(COLUMN_CLOSED_NETPROFIT, data.getClosedNetProfit());
            
            String id = String.valueOf(data.getId());
            // insert
            if(isInsert)
            {
                long result = db.insert(getTableName(), null, values);
                // insert returns the new row id or -1 on failure, so any non-negative id counts as
                // success.
                return result < 0? false : true;
            }
            // update
            else
            {
                int result = db.update(getTableName(), values, "_id = ?",
                                            new String[] { id });
                // Only true when at least one row with that _id was changed.
                return result > 0? true : false;
            }
        }
        catch (Exception e)
        {
            if(Logger.getDebug())
            {
                Log.e(tableName, "TBStockProfitTable.insert exception", e);
            }
        }
        finally
        {
            if(db != null)
            {
                db.close();
                db = null;
            }
        }
        return false;
    }
    
    /**
     * Deletes by the bean's _id only and returns true whenever the delete runs without an
     * exception. A null data throws outside the try, so the exception reaches the caller.
     */
    public boolean delete(TBStockProfit data){
		SQLiteDatabase db = null;
		int cuurentId=data.getId();
		try {
			db = dbHelper.getWritableDatabase();
			db.delete(getTableName(), "_id = ?",
                    new String[] { String.valueOf(cuurentId) });
			
			return true;
		} catch (Exception e) {
			
			if(Logger.getDebug()){
				Log.e(tableName,"TBStockProfitTable.delete exception",e);
			}
		}finally{
			if(db!=null){
				db.close();
				db=null;
			}
		}
		return false;
	}
    
    /** Inserts, updates or deletes each record within one transaction. */
    public boolean insertMultiple(ArrayList<DataCrypt> datas){
    	SQLiteDatabase db = null;
    	try {
			// Failing to open the database returns false before any transaction starts, so nothing
			// has to be rolled back.
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TBStockProfitTable.insertMultiple exception", e);
			}
			return false;
		}
    	
    	// Everything below commits or rolls back as a unit; the return false in the catch still
    	// runs the finally, which ends the transaction without success and rolls back every change
    	// in the batch.
    	db.beginTransaction();
    	try {
    		for(int i=0;i<datas.size();i++){
    			
    			TBStockProfit data = (TBStockProfit) datas.get(i);
    			// The bean's id decides between update and delete; on the insert branch it is not
    			// stored, because _id is absent from the values.
    			String cuurentId=String.valueOf(data.getId());
    			
    			if(!data.isDelete()){
    				ContentValues values = new ContentValues();
    	            values.put(COLUMN_CALCULATE_TYPE, data.getCalculateType());
    	            values.put(COLUMN_PRODUCT_NAME, data.getProductName());
    	            values.put(COLUMN_PRODUCT_ID, data.getProductID());
    	            values.put(COLUMN_PRODUCT_TYPE, data.getProductType());
    	            values.put(COLUMN_STOCK_AMOUNT, data.getStockAmount());
    	            values.put(COLUMN_CURRENT_PRICE, data.getCurrentPrice());
    	            values.put(COLUMN_COST_PRICE, data.getCostPrice());
    	            values.put(COLUMN_PROFIT, data.getProfit());
    	            values.put(COLUMN_PROFIT_RATE, data.getProfitRate());
    	            values.put(COLUMN_CLOSE_DATE, data.getCloseDate());
    	            values.put(COLUMN_CLOSE_PRICE, data.getClosePrice());
    	            values.put(COLUMN_TOTAL_COST_PRICE, data.getTotalCostPrice());
    	            values.put(COLUMN_STOCKS_NET_VALUE, data.getStocksNetValue());
    	            values.put(COLUMN_STOCK_PRICE, data.getPrice());
    	            values.put(COLUMN_CLOSED_TOTAL_COST, data.getClosedTotalCost());
    	            values.put(COLUMN_CLOSED_NETPROFIT, data.getClosedNetProfit());
    	            
    	            // The existence check runs on the same open transaction, so rows inserted
    	            // earlier in this batch are visible to it.
    	            if(!hasRecord(db, cuurentId)){    	            	
    	            	// Return values of insert, update and delete are ignored here, so an
    	            	// insert rejected by a not null column returns -1, does not abort the
    	            	// batch, and the method still reports true.
    	            	db.insert(getTableName(), null, values);
    	            }else{
    	            	db.update(getTableName(), values, "_id = ?",
                                 new String[] { cuurentId });
    	            }
    			}else{
    				db.delete(getTableName(), "_id = ?",
                            new String[] { cuurentId });
    			}

    		}
    		// Marks the batch for commit only after every record has been processed without an
    		// exception.
    		db.setTransactionSuccessful();
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(tableName, "TBStockProfitTable.insertMultiple exception", e);
			}
			return false;
		} finally {
			// Ending the transaction must come before close; it commits if
			// setTransactionSuccessful ran and otherwise rolls back.
			db.endTransaction();
				db.close();
				db = null;
		}
    	return true;
    }

}
