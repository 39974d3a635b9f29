/*
 * Defines twenty-two public string constants, each equal to its own name: date and time parts,
 * subject, message, video URL, login, logout and close entries, identifiers, type and content
 * flags, and an action key.
 */
package com.drateto.function.object.keyset;

/**
 * Each value equals its field name, so a key read back from data can be compared with these fields
 * by string equality.
 */
public class PushMessageKey extends Object {

	public final static String YEAR = "YEAR";

	public final static String MONTH = "MONTH";

	public final static String DAY = "DAY";

	public final static String HOUR = "HOUR";

	public final static String MINUTE = "MINUTE";

	public final static String SECOND = "SECOND";

	public final static String DATE = "DATE";

	public final static String SUBJECT = "SUBJECT";

	public final static String MESSAGE = "MESSAGE";

	public final static String VIDEO_URL = "VIDEO_URL";

	public final static String LOGIN = "LOGIN";

	public final static String LOGOUT_APP = "LOGOUT_APP";

	public final static String CLOSE_APP = "CLOSE_APP";

	public final static String SN = "SN";

	public final static String GSN = "GSN";

	public final static String ITEM_CODE = "ITEM_CODE";

	public final static String TYPE = "TYPE";

	public final static String HAS_RELOAD = "HAS_RELOAD";

	public final static String HAS_CONTENT = "HAS_CONTENT";
	
	public final static String MESSAGE_TYPE = "MESSAGE_TYPE";
	
	public final static String MLStcash = "MLStcash";
	
	public final static String ACTION = "ACTION";
	
}
