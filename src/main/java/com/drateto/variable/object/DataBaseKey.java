/*
 * Collects the string keys under which the app's saved values are written and read back; it has no
 * logic of its own.
 */
package com.drateto.variable.object;

/**
 * 資料庫存取用KEY
 */
public class DataBaseKey {

	public static final String SCREEN_ON = "screenOn";
    public static final String SCREENSHORT_ON = "screenshotOn";
    public static final String OFFLINE_PUSH_STATUS = "offlinePushStatus";

    /**
     * These keys are matched by their string value, not by the field name, so a field can be
     * renamed freely but changing a value loses access to data saved under the old key.
     */
    public static final String pushMessageStatus = "pushMessageStatus";
    public static final String charge = "charge";

    //小工具用
    public static final String WidgetManualRefresh = "WidgetManualRefresh";
    public static final String WidgetRefreshRate = "WidgetRefreshRate";

    public static final String CLOUD_LIST_ENABLE = "CloudListEnable";
    public static final String CLOUD_FINANCE_LIST_SORT_ENABLE = "CloudFinanceListSortEnable";

    public static final String K_BAR_SHOW_ENABLE = "kBarShowEnable";
    public static final String IN_OUT_SHOW_ENABLE = "inOutShowEnable";

    public static final String NEWS_FONT_SIZE = "NEWS_FONT_SIZE";

    public static final String REPORT_PRICE_ON = "REPORT_PRICE_ON";

    public static final String SOULD_SOUND_PLAY = "SOULD_SOUND_PLAY";

    public static final String ADDING_ALERT_HISTORY = "ADDING_ALERT_HISTORY";

}
