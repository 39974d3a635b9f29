package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.Comment;
import com.drateto.appwidget.sqlite.table.CommentHelper.CommentTitle;

/**
 * Reads the row a cursor is on into an object; the cursor is neither moved nor closed.
 */
public class CommentConverter {

	public static Comment toObject(Cursor cursor) {
		return new Comment(cursor.getString(cursor.getColumnIndex(CommentTitle.STOCK_ID.toString())),
				cursor.getString(cursor.getColumnIndex(CommentTitle.COMMENT.toString())));
	}
}
