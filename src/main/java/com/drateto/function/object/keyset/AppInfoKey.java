package com.drateto.function.object.keyset;

/**
 * Keys of the values kept in AppInfo.info (window state, the composite stock-detail data, ads and
 * behaviour settings, diagram state). Each constant's value is its own name.
 */
public class AppInfoKey extends Object {

	public final static String ADS_ENABLE = "ADS_ENABLE";

	public final static String ADS_SER_URL = "ADS_SER_URL";

	public final static String ALERT_TEMP_DATA = "ALERT_TEMP_DATA";

	public final static String BEHAVIOR_FREQUENCY = "BEHAVIOR_FREQUENCY";

	public final static String BEHAVIOR_FUNCTION_ENABLE = "BEHAVIOR_FUNCTION_ENABLE";

	public final static String BEHAVIOR_URL = "BEHAVIOR_URL";

	public final static String COMPOSITE_ITEM = "COMPOSITE_ITEM";

	public final static String COMPOSITE_ITEM_DATA = "COMPOSITE_ITEM_DATA";

	public final static String COMPOSITE_ITEM_DATAS = "COMPOSITE_ITEM_DATAS";

	public final static String COMPOSITE_ITEM_LIST = "COMPOSITE_ITEM_LIST";

	public final static String COMPOSITE_ITEM_POSITION = "COMPOSITE_ITEM_POSITION";

	public final static String COMPOSITE_ITEM_TABLE = "COMPOSITE_ITEM_TABLE";

	public final static String COMPOSITE_UP_PAGE = "COMPOSITE_UP_PAGE";

	public final static String IS_FULL_BACK = "IS_FULL_BACK";

	public final static String MTF_ENABLE = "MTF_ENABLE";

	public final static String QUOTEDIAGRAM_URL = "QUOTEDIAGRAM_URL";

	public final static String QUOTEDIAGRAM_URL_REAL = "QUOTEDIAGRAM_URL_REAL";

	public final static String RTDIAGRAM_RANGE_INDEX = "RTDIAGRAM_RANGE_INDEX";

	public final static String RTD_STATUS = "RTD_STATUS";

	public final static String SCROLL_VALUE = "SCROLL_VALUE";

	public final static String STOCKINFO_TAB = "STOCKINFO_TAB";

	public final static String WINDOWS_HEIGHT = "WINDOWS_HEIGHT";

	public final static String WINDOWS_STATUS = "WINDOWS_STATUS";

}
