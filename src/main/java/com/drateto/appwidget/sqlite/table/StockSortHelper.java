/*
 * Stores StockIndex rows in a four-column table of id, view id, stock id and position, whose
 * layout the constructor passes to the base class through initTable. insert writes a whole list in
 * one transaction. Rows with a negative id are added as new, and the rest are upserted by id.
 * query returns every row whose named column equals a given value, and StockIndexConverter turns
 * each cursor row into a StockIndex. Both methods get their database from dbHelper, close it
 * before returning, and signal failure through false or null instead of throwing.
 */
package com.drateto.appwidget.sqlite.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.drateto.appwidget.exception.DratetoDBInsertException;
import com.drateto.appwidget.exception.DratetoDBUpdateException;
import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.appwidget.sqlite.object.StockIndex;
import com.drateto.appwidget.sqlite.objectConvert.StockIndexConverter;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;

public class StockSortHelper extends SQLiteDataTable<StockIndex>{

    /**
     * Maps each column to its SQL name through toString, so the schema, ContentValues keys and
     * where-clauses all use the same strings.
     */
    public enum SortedStockTitle {
        ID ("Id"), 
        VIEW_ID ("ViewId"),
        STOCK_ID ("StockId"),
        INDEX ("StockIndex");

        private final String mTitle;
        private SortedStockTitle(String mTitle) { this.mTitle = mTitle; }
        @Override
        public String toString() { return mTitle; }
    }

    /**
     * The tableName argument goes to the superclass and serves as the log tag in the catch blocks,
     * while the SQL table itself is registered as "SORTED_STOCK"; the column list order is Id,
     * ViewId, StockId, StockIndex.
     */
    public StockSortHelper(SQLiteOpenHelper mDBHelper, String tableName, int version) {
        super(mDBHelper, tableName, version);

        List<DataColumn> columns = new ArrayList<DataColumn>(4);
        columns.add(new DataColumn(SortedStockTitle.ID.toString(), DataTable.DataType.INTEGER.toString(), true, true));
        columns.add(new DataColumn(SortedStockTitle.VIEW_ID.toString(), DataTable.DataType.TEXT.toString()));
        columns.add(new DataColumn(SortedStockTitle.STOCK_ID.toString(), DataTable.DataType.TEXT.toString()));
        columns.add(new DataColumn(SortedStockTitle.INDEX.toString(), DataTable.DataType.INTEGER.toString()));

        initTable("SORTED_STOCK", columns);

    }

    @Override
    public boolean insert(List<StockIndex> obj) {
        // A null list fails at once; an empty list commits an empty transaction and returns true.
        if(obj == null) {
            return false;
        }

        SQLiteDatabase db = null;
        ContentValues values;

        try {
            db = dbHelper.getWritableDatabase();
            // Every row of the list is written inside this one transaction, so a throw on any item
            // skips setTransactionSuccessful and endTransaction in finally rolls back the rows
            // already written for earlier items.
            db.beginTransaction();

            Iterator<StockIndex> iter = obj.iterator();
            while(iter.hasNext()) {
                values = new ContentValues();
                StockIndex itemInfo = iter.next();

                // A negative id means the row is not stored yet: Id is left out of the values so
                // SQLite assigns the key, e.g. an item with id -1 gets whatever key the insert
                // produces.
                if(itemInfo.getId() < 0) {
                    values.put(SortedStockTitle.VIEW_ID.toString(), itemInfo.getViewId());
                    values.put(SortedStockTitle.STOCK_ID.toString(), itemInfo.getStockId());
                    values.put(SortedStockTitle.INDEX.toString(), itemInfo.getIndex());

                    if(db.insert(getTableName(), null, values) < 0) {
                        throw (new DratetoDBInsertException("Insert data faliure, viewId: " + itemInfo.getViewId() + ", stockId: " + itemInfo.getStockId()));
                    }
                } else {
                    values.put(SortedStockTitle.ID.toString(), itemInfo.getId());
                    values.put(SortedStockTitle.VIEW_ID.toString(), itemInfo.getViewId());
                    values.put(SortedStockTitle.STOCK_ID.toString(), itemInfo.getStockId());
                    values.put(SortedStockTitle.INDEX.toString(), itemInfo.getIndex());

                    // hasRecord from the base class checks for an existing row with this Id on the
                    // same open database, which decides between inserting with the given key and
                    // updating in place.
                    if(!hasRecord(db, SortedStockTitle.ID.toString(), String.valueOf(itemInfo.getId()))) {
                        if(db.insert(getTableName(), null, values) < 0) {
                            throw (new DratetoDBInsertException("Insert data faliure, Id: " + itemInfo.getId()));
                        }
                    } else {
                        String whereClause = SortedStockTitle.ID.toString() + " = ?";
                        String[] whereArgs = {String.valueOf(itemInfo.getId())};
                        // An update that matches fewer than one row counts as a failure and aborts
                        // the whole list.
                        if(db.update(this.getTableName(), values, whereClause, whereArgs) < 1) {
                            throw (new DratetoDBUpdateException("Update data faliure, id: " + itemInfo.getId()));
                        }
                    }
                }
            }

            db.setTransactionSuccessful();
            return true;
        } catch(DratetoDBInsertException e) {
            if(Logger.getDebug()) Log.e(tableName, "StockSortHelper.insert exception", e);
            return false;
        } catch(DratetoDBUpdateException e) {
            if(Logger.getDebug()) Log.e(tableName, "StockSortHelper.update exception", e);
            return false;
        } catch(Exception e) {
            if(Logger.getDebug()) Log.e(tableName, "StockSortHelper.insert exception", e);
            return false;
        } finally { 
            // endTransaction must run before close; it commits only if setTransactionSuccessful
            // was reached.
            if(db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    @Override
    public List<StockIndex> query(NameValuePair queryType) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTableName());

        // The pair's name is put into the SQL as the column name while its value is bound to the
        // placeholder, e.g. ("ViewId", "12") gives "ViewId = ?" with argument "12".
        String selection = queryType.getName() + " = ?";
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            List<StockIndex> result = null;

            db = dbHelper.getReadableDatabase();
            // There is no ORDER BY, so rows are not sorted by StockIndex here; callers needing
            // position order have to sort the list.
            cursor = qb.query(db, null, selection, new String[]{String.valueOf(queryType.getValue())}, null, null, null);

            result = new ArrayList<StockIndex>(5);
            if(cursor.moveToFirst()) {
                do {
                    result.add(StockIndexConverter.toObject(cursor));
                } while(cursor.moveToNext());

                return result;
            } else {
                // No match returns null rather than an empty list, the same value as on an
                // exception, so callers cannot tell the two apart.
                return null;
            }
        } catch(Exception e) {
            if(Logger.getDebug()) Log.e(tableName, "StockSortHelper.queryInfo exception", e);
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                db.close();
            }
        }
    }
}
