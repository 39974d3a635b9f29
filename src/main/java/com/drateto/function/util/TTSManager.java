package com.drateto.function.util;

import android.content.Context;

import com.drateto.finance.sqlite.record.STKTTSRecord;
import com.drateto.variable.object.CommonInfo;

import java.util.ArrayList;

/**
 * The stocks whose quotes are read aloud, per custom group: the rows of TB_STOCK_TTS
 * (TTSDatabaseHelper) with tts "1". The login moves the older settings (TTSManagerOld's text under
 * "TTS_<prodID>_<uniqueID>") in here and then deletes that text.
 */
public class TTSManager {

	private static ArrayList<STKTTSRecord> findGroup(TTSDatabaseHelper helper, String gid) {
		ArrayList<STKTTSRecord> records = helper.findSTKTTSByGroup(CommonInfo.prodID, gid);
		return records == null ? new ArrayList<STKTTSRecord>() : records;
	}

	private static STKTTSRecord find(TTSDatabaseHelper helper, String gid, String sid) {
		for (STKTTSRecord record : findGroup(helper, gid)) {
			if (sid.equals(record.getSId())) {
				return record;
			}
		}
		return null;
	}

	/** How many stocks of the group are read aloud. */
	public static int getTTSItemsCount(Context context, String gid) {
		TTSDatabaseHelper helper = new TTSDatabaseHelper(context);
		int count = 0;
		for (STKTTSRecord record : findGroup(helper, gid)) {
			if ("1".equals(record.getTTS())) {
				count++;
			}
		}
		helper.closeDB();
		return count;
	}

	public static boolean isExistItem(Context context, String gid, String sid) {
		TTSDatabaseHelper helper = new TTSDatabaseHelper(context);
		STKTTSRecord record = find(helper, gid, sid);
		helper.closeDB();
		return record != null && "1".equals(record.getTTS());
	}

	/** Turns reading aloud on or off for one stock of a group. */
	public static void setStkSoundStatus(Context context, String gid, String sid, boolean on) {
		TTSDatabaseHelper helper = new TTSDatabaseHelper(context);
		STKTTSRecord record = find(helper, gid, sid);
		if (record == null) {
			record = new STKTTSRecord();
			record.setPid(CommonInfo.prodID);
			record.setGroup(gid);
			record.setSId(sid);
		}
		record.setTTS(on ? "1" : "0");
		helper.saveOrUpdate(record);
		helper.closeDB();
	}
}
