package com.drateto.appwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.drateto.appwidget.object.WidgetDiagram;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The quote of one stock shown by a widget, parsed from the quote service's JSON:
 * {"rc":..,"time":"MM/dd HH:mm","stk":{..} or [{..}]}, where a stock holds the FIELDS below plus
 * "sid". It also keeps the widget's colours, the update marks and the wait until the market opens.
 */
public class WidgetSTKData implements Parcelable {

	/**
	 * Quote fields asked for: name, market id, price, previous close, open, high, low, limit up,
	 * limit down, change, change percent, number of sessions, session hours ("dHHMM-dHHMM,.."),
	 * trade date (yyyymmdd).
	 */
	public static final String[] FIELDS = { "n", "mid", "p", "yp", "o", "h", "l", "up", "dn", "chg", "chgp", "hr", "th", "td" };

	private static final String EMPTY = "--";
	private static final int COLOR_RED = 0xFFFF3333;
	private static final int COLOR_GREEN = 0xFF33CC33;
	private static final int COLOR_EVEN_DARK = Color.WHITE;
	private static final int COLOR_EVEN_LIGHT = Color.BLACK;
	private static final int COLOR_FLASH = 0xFF404080;

	private JSONObject mJsonObject;
	private JSONObject mStk = new JSONObject();
	private String mUpdateTime = "";

	private String mSID = "";
	private String mName = EMPTY;
	private String mMID = "";
	private String mPrice = EMPTY;
	private String mPreClose = EMPTY;
	private String mOpen = EMPTY;
	private String mHi = EMPTY;
	private String mLow = EMPTY;
	private String mTopPrice = EMPTY;
	private String mBotPrice = EMPTY;
	private String mChange = EMPTY;
	private String mChangePercent = EMPTY;
	private String mHours = "-";
	private String mTradeHour = "-";
	private String mTradeDate = "-";

	private int mTheme;
	private int mBackground;
	private String mGroupID;

	private boolean mFirstTime = true;
	private boolean mTimeout = false;
	private boolean mDataChanged = false;
	private boolean mShowLine = false;
	private boolean mUpdateState = false;
	private long mNextTradeTime = 0;
	private String mTradeTimeInfo = "";
	private String mChartTradeDate = null;

	private WidgetDiagram mDiagram;
	private Bitmap mChartBitmap;

	public WidgetSTKData() {
	}

	// ---- parsing ----

	public void parse(String data) throws Exception {
		parse(new JSONObject(data));
	}

	/**
	 * Reads the update time and the (first) stock of the reply.
	 */
	public void parse(JSONObject json) {
		mJsonObject = json;
		mUpdateTime = json.optString("time", mUpdateTime);
		Object stk = json.opt("stk");
		if (stk instanceof JSONArray) {
			stk = ((JSONArray) stk).optJSONObject(0);
		}
		if (stk instanceof JSONObject) {
			parseStk(new JSONWrapper((JSONObject) stk));
		}
		mFirstTime = false;
		mTimeout = false;
	}

	/**
	 * Reads one stock; a changed price marks the data as changed (and the change line shown).
	 */
	public void parseStk(JSONWrapper stk) {
		mStk = stk.getJSONObject();
		String price = value(stk, "p", mPrice);
		mDataChanged = !mFirstTime && !price.equals(mPrice);
		if (mDataChanged)
			mShowLine = true;
		mSID = value(stk, "sid", mSID);
		mName = value(stk, "n", mName);
		mMID = value(stk, "mid", mMID);
		mPrice = price;
		mPreClose = value(stk, "yp", mPreClose);
		mOpen = value(stk, "o", mOpen);
		mHi = value(stk, "h", mHi);
		mLow = value(stk, "l", mLow);
		mTopPrice = value(stk, "up", mTopPrice);
		mBotPrice = value(stk, "dn", mBotPrice);
		mChange = value(stk, "chg", mChange);
		mChangePercent = value(stk, "chgp", mChangePercent);
		mHours = value(stk, "hr", mHours);
		mTradeHour = value(stk, "th", mTradeHour);
		mTradeDate = value(stk, "td", mTradeDate);
	}

	private static String value(JSONWrapper stk, String key, String old) {
		String v = stk.getString(key);
		return v.length() > 0 ? v : old;
	}

	/**
	 * A placeholder for a stock the reply did not hold.
	 */
	public void getEmptyStk(String sid) {
		mSID = sid;
		mName = sid;
		mStk = new JSONObject();
		try {
			mStk.put("sid", sid);
		} catch (Exception e) {
		}
	}

	public JSONObject getJsonObject() {
		return mJsonObject;
	}

	public JSONObject getJson() {
		return mStk;
	}

	// ---- trade time ----

	public boolean checkTradeTime(Context context) {
		return checkTradeTime(context, mUpdateTime);
	}

	/**
	 * True while the stock's market trades at the update time; otherwise stores the wait until
	 * the next session (milliseconds) and returns false.
	 */
	public boolean checkTradeTime(Context context, String updateTime) {
		WidgetMarketTT tt = WidgetMarketTT.getInstance(context);
		if (updateTime == null || updateTime.length() < 10 || tt.isTradeTime(mHours, mTradeHour, mTradeDate, updateTime)) {
			mNextTradeTime = 0;
			mTradeTimeInfo = "";
			return true;
		}
		mNextTradeTime = tt.getNextTradeMinutes(mHours, mTradeHour, mTradeDate, updateTime) * 60L * 1000L;
		mTradeTimeInfo = getTradeTimeInfo(updateTime);
		return false;
	}

	public String getTradeTimeInfo() {
		return mTradeTimeInfo;
	}

	public String getTradeTimeInfo(String updateTime) {
		return "hours=" + mHours + " tradeHour=" + mTradeHour + " tradeDate=" + mTradeDate + " time=" + updateTime;
	}

	public long getNextTradeTime() {
		return mNextTradeTime;
	}

	public long getNextTradeMinutes() {
		return mNextTradeTime / 1000 / 60;
	}

	public void setOpening() {
		mNextTradeTime = 0;
		mTradeTimeInfo = "";
		mFirstTime = true;
	}

	// ---- values ----

	public String getSID() {
		return mSID;
	}

	public String getName() {
		return mName;
	}

	public String getMID() {
		return mMID;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPreClose() {
		return mPreClose;
	}

	public String getOpen() {
		return mOpen;
	}

	public String getHi() {
		return mHi;
	}

	public String getLow() {
		return mLow;
	}

	public String getTopPrice() {
		return mTopPrice;
	}

	public String getBotPrice() {
		return mBotPrice;
	}

	public String getChange() {
		return mChange;
	}

	public String getChangePercent() {
		return mChangePercent;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	// ---- state ----

	public boolean isFirstTime() {
		return mFirstTime;
	}

	public void setTimeout(boolean timeout) {
		mTimeout = timeout;
	}

	public boolean isDataChanged() {
		return mDataChanged;
	}

	public void setDataChanged(boolean changed) {
		mDataChanged = changed;
	}

	public boolean isShowLine() {
		return mShowLine;
	}

	public void setShowLine(boolean showLine) {
		mShowLine = showLine;
	}

	public void setUpdateState(boolean updateState) {
		mUpdateState = updateState;
	}

	public void setmGroupID(String groupID) {
		mGroupID = groupID;
	}

	// ---- colours ----

	public void setTheme(int theme, int background) {
		mTheme = theme;
		mBackground = background;
	}

	public int getTheme() {
		return mTheme;
	}

	public int getBackground() {
		return mBackground;
	}

	/**
	 * Text colour of the theme: 0 light text on a dark widget, otherwise dark text.
	 */
	public int getNameColor() {
		return mTheme == 0 ? COLOR_EVEN_DARK : COLOR_EVEN_LIGHT;
	}

	private int signColor(String value, boolean twStock) {
		double d;
		try {
			d = Double.parseDouble(value.replace("+", "").replace("%", ""));
		} catch (Exception e) {
			return getNameColor();
		}
		if (d == 0)
			return getNameColor();
		boolean redUp = twStock ? Config.twStockColor : Config.intStockColor;
		boolean up = d > 0;
		return (up == redUp) ? COLOR_RED : COLOR_GREEN;
	}

	/**
	 * Rising red and falling green (swapped when the colour setting of the market says so).
	 */
	public int getPriceColor(boolean twStock) {
		return signColor(mChange, twStock);
	}

	public int getChangeColor(boolean twStock) {
		return signColor(mChange, twStock);
	}

	/**
	 * A highlight behind a price that just changed, else transparent.
	 */
	public int getPriceBKColor(boolean twStock) {
		return mDataChanged && mShowLine ? COLOR_FLASH : Color.TRANSPARENT;
	}

	// ---- chart ----

	public WidgetDiagram getDiagramNCDatas() {
		return mDiagram;
	}

	public void setChartDiagram(WidgetDiagram diagram) {
		mDiagram = diagram;
		if (diagram != null)
			mChartTradeDate = mTradeDate;
	}

	public void setChartBitmap(Bitmap bitmap) {
		mChartBitmap = bitmap;
	}

	/**
	 * True when there is no chart yet or it belongs to another trade date.
	 */
	public boolean isClientChartNeedChanged() {
		return mDiagram == null || mDiagram.getSmallNCV2() == null || !mTradeDate.equals(mChartTradeDate);
	}

	// ---- Parcelable ----

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJsonObject != null ? mJsonObject.toString() : null);
		dest.writeString(mStk.toString());
		dest.writeInt(mTheme);
		dest.writeInt(mBackground);
		dest.writeInt(mShowLine ? 1 : 0);
		dest.writeInt(mDataChanged ? 1 : 0);
	}

	public static final Creator<WidgetSTKData> CREATOR = new Creator<WidgetSTKData>() {
		@Override
		public WidgetSTKData createFromParcel(Parcel in) {
			WidgetSTKData data = new WidgetSTKData();
			String json = in.readString();
			String stk = in.readString();
			try {
				if (json != null)
					data.parse(new JSONObject(json));
				data.parseStk(new JSONWrapper(new JSONObject(stk)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			data.mTheme = in.readInt();
			data.mBackground = in.readInt();
			data.mShowLine = in.readInt() == 1;
			data.mDataChanged = in.readInt() == 1;
			return data;
		}

		@Override
		public WidgetSTKData[] newArray(int size) {
			return new WidgetSTKData[size];
		}
	};
}
