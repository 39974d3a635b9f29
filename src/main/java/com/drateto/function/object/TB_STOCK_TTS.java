package com.drateto.function.object;

import android.database.Cursor;

import com.drateto.finance.sqlite.record.STKTTSRecord;

import java.util.ArrayList;

/**
 * Rows of the table TB_STOCK_TTS (the stocks whose quotes are read aloud): _id, pid, groupId,
 * sname, sid, tts.
 */
public class TB_STOCK_TTS {

    /** Every row of the cursor as a record; the cursor is left open. */
    public static ArrayList<STKTTSRecord> getStockTTsInfoObject(Cursor cursor) {
        ArrayList<STKTTSRecord> list = new ArrayList<STKTTSRecord>();
        if (cursor == null) {
            return list;
        }
        if (cursor.moveToFirst()) {
            do {
                STKTTSRecord record = new STKTTSRecord();
                record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                record.setPid(cursor.getString(cursor.getColumnIndexOrThrow("pid")));
                record.setGroup(cursor.getString(cursor.getColumnIndexOrThrow("groupId")));
                record.setSName(cursor.getString(cursor.getColumnIndexOrThrow("sname")));
                record.setSId(cursor.getString(cursor.getColumnIndexOrThrow("sid")));
                record.setTTS(cursor.getString(cursor.getColumnIndexOrThrow("tts")));
                list.add(record);
            } while (cursor.moveToNext());
        }
        return list;
    }
}
