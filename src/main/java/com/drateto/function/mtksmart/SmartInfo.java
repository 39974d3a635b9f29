package com.drateto.function.mtksmart;

/**
 * Shared state of the smart stock selection (mtksmart) screens: the preference keys of the
 * user's smart groups, the flag that a group change was saved and the home page must reload, and
 * the setting file (JSON with its date/time stamp) the screens last checked.
 */
public class SmartInfo {
    /** Preference key of the user's chosen smart groups (a delimited list). */
    public static final String KEY_OF_GROUP_SELFCHOOSE = "SMART_GROUP_SELFCHOOSE";
    /** Preference key of the number of the user's smart groups. */
    public static final String KEY_OF_SELFGROUP_COUNT = "SMART_SELFGROUP_COUNT";

    /** Set when a group change was saved; the home page reloads once and clears it. */
    public static boolean isSaveBackToHome = false;

    private static String settingFileJson;
    private static String settingFileDateTime;

    /**
     * Takes the setting file the RD2Smart module holds: keeps it when its date/time stamp differs
     * from the one kept (or none is kept yet). Returns whether the kept copy changed.
     */
    public static synchronized boolean checkSettingFile(String json, String dateTime) {
        if (json == null) {
            return false;
        }
        if (settingFileJson == null || dateTime == null || !dateTime.equals(settingFileDateTime)) {
            settingFileJson = json;
            settingFileDateTime = dateTime;
            return true;
        }
        return false;
    }
}
