package com.drateto.finance.sqlite.table;

import android.database.Cursor;

import com.drateto.finance.sqlite.record.STKTTSRecord;

import java.util.ArrayList;

/**
 * Reads rows of the TB_STOCK_TTS table (_id, pid, groupId, sname, sid, tts).
 */
public class TB_STOCK_TTS {

	/**
	 * Every row of the cursor as a record; empty for a null or empty cursor.
	 */
	public static ArrayList<STKTTSRecord> getStockTTsInfoObject(Cursor c) {
		ArrayList<STKTTSRecord> result = new ArrayList<STKTTSRecord>();
		if (c == null || !c.moveToFirst())
			return result;
		do {
			STKTTSRecord r = new STKTTSRecord();
			r.setId(c.getInt(c.getColumnIndex("_id")));
			r.setPid(c.getString(c.getColumnIndex("pid")));
			r.setGroup(c.getString(c.getColumnIndex("groupId")));
			r.setSName(c.getString(c.getColumnIndex("sname")));
			r.setSId(c.getString(c.getColumnIndex("sid")));
			r.setTTS(c.getString(c.getColumnIndex("tts")));
			result.add(r);
		} while (c.moveToNext());
		return result;
	}
}
