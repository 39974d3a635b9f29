package com.drateto.appwidget.sqlite.objectConvert;

import android.database.Cursor;

import com.drateto.appwidget.sqlite.object.GuidelineState;
import com.drateto.appwidget.sqlite.table.GuidelineStateHelper.GuidelineStateTitle;

/**
 * Reads the row a cursor is on into an object; the cursor is neither moved nor closed.
 */
public class GuidelineStateConverter {

	public static GuidelineState toObject(Cursor cursor) {
		GuidelineState state = new GuidelineState(cursor.getString(cursor.getColumnIndex(GuidelineStateTitle.VIEW_ID.toString())));
		state.setId(cursor.getLong(cursor.getColumnIndex(GuidelineStateTitle.ID.toString())));
		return state;
	}
}
