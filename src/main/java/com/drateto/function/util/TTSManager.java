package com.drateto.function.util;

import android.content.Context;

/**
 * The stocks whose quotes are read aloud, per custom group. The record and its storage are those
 * of TTSManagerOld (isExistItem, getTTSItemsCount, ...); this adds switching one stock on or off.
 */
public class TTSManager extends TTSManagerOld {

	/** Turns reading aloud on or off for one stock of a group, and saves the record. */
	public static void setStkSoundStatus(Context context, String gid, String sid, boolean on) {
		if (on) {
			addItemToSQL(context, gid, sid);
		} else if (isExistItem(context, gid, sid)) {
			removeItemToSQL(context, gid, sid);
		}
	}
}
