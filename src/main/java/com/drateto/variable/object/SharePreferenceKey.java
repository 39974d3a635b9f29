package com.drateto.variable.object;

/**
 * Keys of the app's preferences (SharePreferenceManager).
 */
public class SharePreferenceKey {
	public static final String ACTIVE_MESSAGE_GUIDE_VIEW = "ACTIVE_MESSAGE_GUIDE_VIEW";
	public static final String AUTO_LOGOUT = "AUTO_LOGOUT";
	public static final String CHANGE_TIMES = "CHANGE_TIMES";
	public static final String COMMUNITY_SHARE = "COMMUNITY_SHARE";
	public static final String FINGER_TOUCH_SHOW = "FINGER_TOUCH_SHOW";
	public static final String FIRST_DEFAULT_MODE = "FIRST_DEFAULT_MODE";
	public static final String FIRST_INTO_MOBILE_AUTHORIZE = "FIRST_INTO_MOBILE_AUTHORIZE";
	public static final String FUTURE_FRAME_LIST_TAB_INDEX_RECORD = "FUTURE_FRAME_LIST_TAB_INDEX_RECORD";
	public static final String IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING = "IS_FIRST_INTO_APP_COME_TO_SYSTEM_SETTING";
	public static final String LAST_GIFT_ID = "LAST_GIFT_ID";
	public static final String NEED_GUIDE_VIEW = "NEED_GUIDE_VIEW";
	public static final String NEED_ODD_LOT_GUIDE_VIEW = "NEED_ODD_LOT_GUIDE_VIEW";
	public static final String NEWS_FRAME_V3_CN_TAB_RECORD = "NEWS_FRAME_V3_CN_TAB_RECORD";
	public static final String NEWS_FRAME_V3_MESSAGE_TAB_RECORD = "NEWS_FRAME_V3_MESSAGE_TAB_RECORD";
	public static final String NEWS_FRAME_V3_TW_TAB_RECORD = "NEWS_FRAME_V3_TW_TAB_RECORD";
	public static final String ODD_LOT_TAB_POS = "ODD_LOT_TAB_POS";
	public static final String OFTEN__SECURITY = "OFTEN__SECURITY";
	public static final String OPTION_FRAME_LIST_TAB_INDEX_RECORD = "OPTION_FRAME_LIST_TAB_INDEX_RECORD";
	public static final String PRIVACYPOLICY = "PRIVACYPOLICY";
	/** screenshots allowed; TradeMainActivity writes the same key */
	public static final String SCREENSHOT = "ScreenshotSetting";
	public static final String SECURITIES_DECLARATION = "SECURITIES_DECLARATION";
	public static final String SELFGROUP_NAME = "SELFGROUP_NAME";
	public static final String SINGLE_NEW_FUNCTION = "SINGLE_NEW_FUNCTION";
	public static final String SINGLE_NEW_FUNCTION_CODE = "SINGLE_NEW_FUNCTION_CODE";
	/** layout style (SkinSetting's page, the menu's ThemeMode), also the settings list's row code */
	public static final String SKIN_SETTING = "SkinSetting";
	public static final String STOCK_GUIDE_VIEW = "STOCK_GUIDE_VIEW";
}
