/*
 * Persists one comment text per stock id in a COMMENT table, whose two TEXT columns are declared
 * in the constructor and passed to initTable. insert writes a whole list in one transaction,
 * choosing for each entry between insert and update by checking hasRecord first. query reads back
 * every row matching a single column-value pair, converting each through CommentConverter. Both
 * methods open their own database from the shared helper and close it before returning.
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
import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.object.DataColumn;
import com.drateto.appwidget.sqlite.object.DataTable;
import com.drateto.appwidget.sqlite.objectConvert.CommentConverter;
import com.drateto.finance.sqlite.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommentHelper extends SQLiteDataTable<Comment> {

	/**
	 * toString yields the column name, which the constructor, insert and query use as
	 * ContentValues keys and in where clauses.
	 */
	public enum CommentTitle {
		STOCK_ID("Stock_Id"), COMMENT("Comment");

		private final String mTitle;

		CommentTitle(String title) {
			mTitle = title;
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}

	public CommentHelper(SQLiteOpenHelper dbHelper,
			String tag, int version) {
		super(dbHelper, tag, version);

		final List<DataColumn> columns = new ArrayList<DataColumn>(2);
		columns.add(new DataColumn(CommentTitle.STOCK_ID.toString(),
				DataTable.DataType.TEXT.toString(), true, false));
		columns.add(new DataColumn(CommentTitle.COMMENT.toString(),
				DataTable.DataType.TEXT.toString()));

		initTable("COMMENT", columns);
	}

	@Override
	public boolean insert(List<Comment> commentList) {
		SQLiteDatabase db = null;

		if (commentList == null) {
			return false;
		}

		try {
			db = this.dbHelper.getWritableDatabase();
			// All rows share one transaction: any thrown exception skips setTransactionSuccessful,
			// so endTransaction in finally rolls back every row written so far, and the method
			// returns false.
			db.beginTransaction();

			for (Comment comment : commentList) {
				ContentValues values = new ContentValues();
				values.put(CommentTitle.STOCK_ID.toString(),
						comment.getStockId());
				values.put(CommentTitle.COMMENT.toString(), comment.getComment());

				// hasRecord receives the same open db as the writes. A stock id repeated within
				// the list is therefore inserted for its first entry and updated for later ones,
				// provided the check sees rows written earlier in this transaction.
				if (!hasRecord(db, CommentTitle.STOCK_ID.toString(),
						comment.getStockId())) {
					if (db.insert(
							getTableName(), null, values) < 0) {
						throw new DratetoDBInsertException(
								"Insert data faliure, StockId: "
										+ comment.getStockId());
					}
				} else {
					String whereClause = CommentTitle.STOCK_ID.toString()
							+ " = ?";
					// An update that touches no rows is treated as a failure and aborts the whole
					// batch.
					if (db.update(
							getTableName(),
							values, whereClause,
							new String[] { String.valueOf(comment.getStockId()) }) < 1) {
						throw new DratetoDBUpdateException(
								"Update data faliure, StockId: "
										+ comment.getStockId());
					}
				}
			}

			// Reached only after every entry has succeeded; an empty list commits nothing and
			// still returns true.
			db.setTransactionSuccessful();
			return true;
		} catch (DratetoDBInsertException e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "CommentHelper.insert exception", e);
			}
			e.printStackTrace();
		} catch (DratetoDBUpdateException e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "CommentHelper.update exception", e);
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "CommentHelper.insert exception", e);
			}
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}

		return false;
	}

	@Override
	public List<Comment> query(NameValuePair sqlWhere) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(getTableName());
		// The pair's name is placed into the SQL as a column name, while its value is bound as a
		// parameter. For example, a pair named Stock_Id with value X becomes Stock_Id = ? with
		// argument X.
		String where = sqlWhere.getName() + " = ?";

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.dbHelper.getReadableDatabase();
			cursor = qb.query(db, null, where,
					new String[] { String.valueOf(sqlWhere.getValue()) }, null,
					null, null);

			// Rows are collected only when at least one matches; no match or a failed query
			// returns null rather than an empty list.
			List<Comment> commentList = new ArrayList<Comment>(5);
			if (cursor.moveToFirst()) {
				do {
					Comment comment = CommentConverter.toObject(cursor);
					commentList.add(comment);
				} while (cursor.moveToNext());

				return commentList;
			}
		} catch (Exception e) {
			if (Logger.getDebug()) {
				Log.e(this.tableName, "CommentHelper.queryInfo exception", e);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return null;
	}
}
