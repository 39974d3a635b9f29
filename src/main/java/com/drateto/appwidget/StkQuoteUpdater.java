/*
 * Runs a background Android service that keeps stock home-screen widgets filled with quotes and
 * intraday chart data. onCreate may promote the service to the foreground, starts a HandlerThread
 * that drives ServiceHandler, and posts MSG_INIT, which loads the widget ids of types 2, -3 and 3
 * from the database into mActions as RefreshAction objects and schedules a MSG_GETDATA for each. A
 * fetch goes either through RefreshAction.queueDataRefresh, whose results come back through the
 * ICommand callbacks, or through sendQuoteAPI and sendChartRequest, whose HTTP callbacks parse the
 * reply into WidgetSTKData and post redraw messages back onto the handler. Intents reaching
 * onStart are turned by startCommand into widget add, delete, opening, refresh, sound and config
 * actions, and screen on, off and rotation events become handler messages. The mActions table, the
 * shared Urls host list and the isExit flag are read both by handler code and by network
 * callbacks.
 */
package com.drateto.appwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.drateto.appwidget.object.SmallNCData;
import com.drateto.appwidget.object.StockAppInfo;
import com.drateto.appwidget.object.WidgetDiagram;
import com.drateto.appwidget.sound.CommonUtility;
import com.drateto.appwidget.sound.SoundPlayV3;
import com.drateto.appwidget.utility.Utility;
import com.drateto.finance.logger.util.DratetoAppWidgetTelegram;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with ScreenReceiver in onCreate, so screen power and orientation changes arrive
 * through onScreenAction and onScreenOrientationChanged and are turned into handler messages.
 */
public class StkQuoteUpdater extends Service implements ScreenReceiver.OnScreenActionListener,
    ScreenReceiver.OnScreenOrientationListener {
  /**
   * Read once in onCreate; when false, or below Android O, the service is not promoted to the
   * foreground.
   */
  public static boolean canUseForegroundService = true;
  /**
   * Set to true in onCreate just before the foreground notification is built.
   */
  public boolean nowUseForegroundService = false;
  /**
   * Returns the service itself; it is used as the Context for building telegram commands and the
   * notification settings intent.
   */
  protected Context getContext() {
    return StkQuoteUpdater.this;
  }

  /**
   * Parses a chart reply of the form root.stks[], where each entry holds a stock code "stk", a
   * start stamp "st", session times "tt", "type", "h", "l", "c" and a "tick" array of {t, c}
   * points. It returns null when root has no "stks" key or when a JSONException is thrown, for
   * example because "root" or an entry's "stk" is missing; the caller then skips the chart update.
   */
  public static ArrayList<SmallNCData> SmallNCdataParser(String json) {
    try {
      JSONObject jobj = new JSONObject(json);
        if (!((JSONObject)jobj.get("root")).has("stks")) {
          Log.d("SmallNCdataParser error","沒吐 stks");
          return null;
        }
      JSONArray stks = (JSONArray) ((JSONObject)jobj.get("root")).get("stks");
      ArrayList<SmallNCData> scdList = new ArrayList<SmallNCData>();
      int len = stks.length();
      for (int k = 0; k < len; ++k) {
        SmallNCData scd = new SmallNCData();
        JSONObject _data = (JSONObject) stks.get(k);
        // getString throws a JSONException when "stk" is absent, which aborts the whole parse and
        // yields null, not a partial list.
        scd.itemCode = _data.getString("stk");
        if (_data.has("st")) {
          // Only the first eight characters are kept; the three parses below read them as four
          // year digits, two month digits and two day digits, and updateSmallDaigram compares
          // these parts to decide whether a new trading day began.
          String start_date = _data.getString("st").substring(0, 8);
          scd.startDate = start_date;

          try {
             scd.startDateOfYear =
                Integer.parseInt(start_date.substring(0, 4));
          } catch (StringIndexOutOfBoundsException se) {
             scd.startDateOfYear = 0;
          }
          try {
            scd.startDateOfMonth =
                Integer.parseInt(start_date.substring(4, 6));
          } catch (StringIndexOutOfBoundsException se) {
            scd.startDateOfMonth = 0;
          }
          try {
            scd.startDateOfDay = Integer.parseInt(start_date.substring(6, 8));
          } catch (StringIndexOutOfBoundsException se) {
            scd.startDateOfDay = 0;
          }
        } else {
          // Without "st", all three date parts are zero, so two replies that both lack a start
          // stamp count as the same day when compared later.
          scd.startDateOfYear = 0;
          scd.startDateOfMonth = 0;
          scd.startDateOfDay = 0;
        }
        if (_data.has("tt")) {
          String tt = _data.getString("tt");
          // tt is a run of 8-character sessions, each start HHMM followed by end HHMM; a
          // 16-character tt gives two sessions, and a trailing remainder shorter than 8 characters
          // is ignored.
          scd.rangeCount = tt.length() / 8;
          for (int _index = 0; _index < scd.rangeCount; _index++) {
            if (scd.range == null)
              scd.range = new ArrayList<String>();
            String _time = tt.substring(_index * 8, (_index + 1) * 8);
            scd.range.add(_time);
            int st_hour = Integer.parseInt(_time.substring(0, 2));
            int st_min = Integer.parseInt(_time.substring(2, 4));
            int end_hour = Integer.parseInt(_time.substring(4, 6));
            int end_min = Integer.parseInt(_time.substring(6, 8));
            if (scd.minute == null)
              scd.minute = new ArrayList<Integer>();
            // Session length in minutes, adding 24 hours when the session wraps past midnight.
            // Examples: 0900 to 1330 gives (13-9)*60+30 = 270; 2100 to 0500 gives (5+24-21)*60 =
            // 480; 2330 to 2310 in the same hour gives 24*60-20 = 1420.
            int timeBase = 0;
            if (end_hour > st_hour) {
              timeBase = (end_hour - st_hour) * 60 + (end_min - st_min);
            } else {
              if (end_hour == st_hour) {
                if (end_min < st_min) {
                  timeBase = (end_hour + 24 - st_hour) * 60 + (end_min - st_min);
                } else{
                  timeBase = (end_hour - st_hour) * 60 + (end_min - st_min);
                }
              } else {
                timeBase = (end_hour + 24 - st_hour) * 60 + (end_min - st_min);
              }
            }
            scd.minute.add(timeBase);
            // totalMinute is the sum of all session lengths and bounds the tick filter below.
            scd.totalMinute += timeBase;
          }
        }
        if (_data.has("type")) {
          scd.Type = _data.getInt("type");
        }
        if (_data.has("h")) {
          scd.hi = _data.getString("h");
        }
        if (_data.has("l")) {
          scd.low = _data.getString("l");
        }
        if (_data.has("c")) {
          scd.centerPrice = _data.getString("c");
        }

        // idx and close are created even when no ticks are read, so consumers get empty lists
        // rather than null.
        if (scd.idx == null)
          scd.idx = new ArrayList<Integer>();
        if (scd.close == null)
          scd.close = new ArrayList<Float>();
        // Ticks are read only when tt was present, because the filter reads scd.minute and
        // scd.range; without sessions the tick array is ignored.
        if (_data.has("tick") && scd.range != null) {
          JSONArray tick = _data.getJSONArray("tick");
          int tickLen = tick.length();
          for (int j = 0; j < tickLen; ++j) {
            JSONObject __d = (JSONObject) tick.get(j);
            boolean isContinue = false;
            // With two or more sessions, restTime is the break between the end of the first
            // session and the start of the second. Example: sessions 0900-1200 and 1330-1500 give
            // minute[0] = 180 and restTime = (13-12)*60 + (30-0) = 90, so ticks whose t-1 is
            // strictly between 180 and 270 are dropped, as are ticks whose t-1 exceeds
            // totalMinute+restTime = 270+90 = 360.
            if (scd.range.size() > 1) {
              int st_hour = Integer.parseInt(scd.range.get(0).substring(4, 6));
              int st_min = Integer.parseInt(scd.range.get(0).substring(6, 8));
              int restTime =
                  (Integer.parseInt(scd.range.get(1).substring(0, 2)) - st_hour) * 60
                      + (Integer.parseInt(scd.range.get(1).substring(2, 4)) - st_min);
              if ((__d.getInt("t") - 1) > scd.minute.get(0)
                  && (__d.getInt("t") - 1) < (scd.minute.get(0) + restTime))
                isContinue = true;
              if ((__d.getInt("t") - 1) > (scd.totalMinute + restTime))
                isContinue = true;
            } else {
              // With a single session, ticks whose t-1 lies past the session length are dropped.
              if ((__d.getInt("t") - 1) > scd.minute.get(0))
                isContinue = true;
            }
            if (isContinue)
              continue;

            // idx and close are parallel lists: the zero-based minute offset t-1 and the closing
            // price at that minute.
            scd.idx.add(__d.getInt("t") - 1);
            float f = Float.parseFloat(__d.getString("c"));
            scd.close.add(f);
            if (f > scd.maxPrice) {
              scd.maxPrice = f;
            }
            // A minimum of zero is treated as unset, so the first kept tick seeds it and later
            // ticks only lower it.
            if (scd.minPrice == 0) {
              scd.minPrice = f;
            } else {
              if (f < scd.minPrice)
                scd.minPrice = f;
            }
          }
        }
        scdList.add(scd);
      }
      return scdList;
    } catch (JSONException je) {

      // A malformed reply is logged and reported as null; no partial list is returned.
      je.printStackTrace();
      return null;
    }
  }

  private static final String CLASS_NAME = "StkQuoteUpdater";

  /**
   * Delay in milliseconds for MSG_INIT after onCreate and for the first MSG_GETDATA of a newly
   * tracked widget.
   */
  public static final int FIRST_UPDATE = 1000;

  /**
   * Delay in milliseconds between MSG_UPDATE_DATA and the follow-up MSG_CLEAN_UNDERLINE redraw.
   */
  public static final int CLEAR_UNDER_LINE_TIME = 1000;

  /**
   * Delay in milliseconds between a flagged redraw in MSG_UPDATE or MSG_INSTANT_UPDATE and the
   * MSG_UPDATE_ONLY redraw that follows it.
   */
  public static final int UPDATE_LINE = 2000;

  /**
   * Message codes for ServiceHandler run consecutively from 0. Most carry the widget id as an
   * Integer in msg.obj, while MSG_GETCHART, MSG_UPDATE_DATA and MSG_CLEAN_UNDERLINE carry the
   * RefreshAction itself.
   */
  public static final int MSG_INIT = 0;

  public static final int MSG_GETDATA = MSG_INIT + 1;

  public static final int MSG_GETCHART = MSG_INIT + 2;

  public static final int MSG_UPDATE = MSG_INIT + 3;

  public static final int MSG_UPDATE_ONLY = MSG_INIT + 4;

  public static final int MSG_SCREEN_ON = MSG_INIT + 5;

  public static final int MSG_SCREEN_OFF = MSG_INIT + 6;

  /**
   * MSG_SCREEN_PORT and MSG_SCREEN_LAND are also sent as the obj of MSG_SCREEN_ROTATE, which
   * re-posts the one it carries.
   */
  public static final int MSG_SCREEN_PORT = MSG_INIT + 7;

  public static final int MSG_SCREEN_LAND = MSG_INIT + 8;

  /**
   * Carries the refresh rate in arg1 and the manual-refresh flag as a Boolean in obj.
   */
  public static final int MSG_UPDATE_CONFIG = MSG_INIT + 9;

  public static final int MSG_SCREEN_ROTATE = MSG_INIT + 10;

  public static final int MSG_INSTANT_GETDATA = MSG_INIT + 11;

  public static final int MSG_INSTANT_GETCHART = MSG_INIT + 12;

  public static final int MSG_INSTANT_UPDATE = MSG_INIT + 13;

  public static final int MSG_SOUND_PLAY = MSG_INIT + 14;

  public static final int MSG_UPDATE_DATA = MSG_INIT + 15;

  public static final int MSG_CLEAN_UNDERLINE = MSG_INIT + 16;

  public static final int MSG_END_SERVICE = MSG_INIT + 17;
  /**
   * Host list copied from StockAppInfo.IPInfo before each quote or chart request; the same list
   * object is handed to the retry callbacks, which remove hosts that failed.
   */
  private List<String> Urls;
  /**
   * Delay in milliseconds before MSG_END_SERVICE is posted from MSG_CLEAN_UNDERLINE.
   */
  private int stopServiceDelayTime = 500;
  /**
   * Set at the end of onDestroy; onRefreshSuccess and handleRefreshError return early once it is
   * true, so late queue callbacks post nothing.
   */
  private boolean isExit = false;

  /**
   * Tracked widgets keyed by widget id. startCommand changes it on the thread that delivers
   * onStart while handler cases read it, and most handler loops iterate over a copy of its
   * entries.
   */
  private Hashtable<Integer, RefreshAction> mActions;

  private HandlerThread mThread;

  private ServiceHandler mHandler;

  private ScreenReceiver mReceiver;

  /**
   * Last screen state reported by the receiver; MSG_SCREEN_ON and MSG_SCREEN_OFF are acted on only
   * when they still match it.
   */
  private boolean mCurrentScreenON = true;

  private boolean DEBUG = false;
  /**
   * Incremented when an HTTP request is sent and decremented in its success or failure callback.
   */
  private int pendingCallbackCounter = 0;

  /**
   * Per-widget state: the widget id and type, its database WidgetInfo, a WidgetSTKData created on
   * first fetch, and a sound flag with its player. It also serves as the WidgetDataControler
   * callback for fetches queued through queueDataRefresh.
   */
  private class RefreshAction implements WidgetDataControler.ICommand {
    protected int widgetId;

    protected int widgetType;

    protected WidgetInfo widgetInfo;

    protected WidgetSTKData stk;
    private boolean mScreenON = true;

    private int mSkipTimes = 0;

    protected boolean soundOn = false;
    private SoundPlayV3 soundPlayV3;
    /**
     * Does nothing until the first fetch has created stk.
     */
    public void setOpening() {
        if (stk != null)
            stk.setOpening();
    }
    /**
     * A non-positive next trade time is read as the market being open; before stk exists the
     * result is false, which also stops MSG_UPDATE from rescheduling.
     */
    public boolean isOpening() {
        return stk != null? stk.getNextTradeTime() <= 0 : false;
    }
    public boolean isSound() {
      return soundOn;
    }

    public void setSound(boolean soundOn) {
      this.soundOn = soundOn;
    }

    public void setSoundPlayV3(SoundPlayV3 soundPlayV3) {
      this.soundPlayV3 = soundPlayV3;
    }

    public SoundPlayV3 getSoundPlayV3() {
      return soundPlayV3;
    }

    /**
     * The sound player is created here, but stk is created later by createStk.
     */
    public RefreshAction(int widgetId, int widgetType, WidgetInfo widgetInfo,Context context) {
      this.widgetId = widgetId;
      this.widgetType = widgetType;
      this.widgetInfo = widgetInfo;
      this.soundPlayV3 = new SoundPlayV3(context);
    }

    public int getId() {
      return widgetId;
    }

    public int getType() {
      return widgetType;
    }

    public WidgetSTKData getStk() {
      return stk;
    }

    /**
     * Decides whether this poll fetches. It fetches on the first run, while the market is open, or
     * while sound is on; otherwise it returns false without scheduling another poll, so polling
     * pauses until a new MSG_GETDATA arrives, for example from ACTION_OPENING in startCommand. A
     * false result makes MSG_GETDATA skip sendQuoteAPI.
     */
    public boolean refreshData() {
      if (!createStk()) {
        return false;
      }
      boolean handled = false;
      if (stk.isFirstTime() || stk.getNextTradeTime() <= 0 || soundOn) {
        handled = true;
        // The first fetch skips the manual-mode, SDK and home-screen checks so a new widget gets
        // data at once.
        if (stk.isFirstTime()) {
          queueDataRefresh(false);
        } else {
          // In manual mode without sound, no fetch is made; MSG_GETDATA is retried after
          // widgetRate and false is returned so nothing is sent now.
          if (Config.widgetManualRefresh) {
            if (!soundOn) {
              mHandler.sendMessageDelayed(
                  mHandler.obtainMessage(MSG_GETDATA, widgetId),
                  Config.widgetRate);
              return false;
            }
            // Build.VERSION.SDK is the API level as a string. From level 21 the fetch goes ahead;
            // below it the fetch needs the home screen to be showing, and otherwise it is retried
            // after widgetRate.
            if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
              queueDataRefresh(false);
              return handled;
            } else {
              if (!StockAppInfo.isHome(StkQuoteUpdater.this)) {
                mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_GETDATA, widgetId),
                    Config.widgetRate);
                return false;
              }
              queueDataRefresh(false);
              return handled;
            }
          }
          if (Integer.parseInt(Build.VERSION.SDK) >= 21) {
            if (DEBUG)
              Log.d("", "PageHelper.isAppOnForeground "
                  + StockAppInfo.isAppOnForeground(StkQuoteUpdater.this));
            this.queueDataRefresh(false);
            return handled;
          } else {
            if (DEBUG)
              Log.d("",
                  "PageHelper.isHome " + StockAppInfo.isHome(StkQuoteUpdater.this));
            if (!StockAppInfo.isHome(StkQuoteUpdater.this)) {
              mHandler.sendMessageDelayed(
                  mHandler.obtainMessage(MSG_GETDATA, widgetId),
                  Config.widgetRate);
              return false;
            }
            // On the below-21 path a fetch falls through to return handled, which is true here.
            queueDataRefresh(false);
          }
        }
      }
      return handled;
    }

    /**
     * Bypasses the market-time, manual-mode and home-screen checks, and marks the queued command
     * as ignoring time verification.
     */
    public boolean instantRefreshData() {
      if (!createStk()) {
        return false;
      }
      queueDataRefresh(true);
      return true;
    }

    public boolean refreshChart(boolean ignoreTimeVerifier) {
      loadChart(ignoreTimeVerifier);
      return true;
    }

    /**
     * Builds the widget's WidgetSTKData once, themed and grouped from widgetInfo; if construction
     * throws, stk is cleared and the fetch is skipped.
     */
    private boolean createStk() {
      try {
        if (stk == null) {
          stk = new WidgetSTKData();
          stk.setTheme(widgetInfo.getTheme(), widgetInfo.getBackground());
          stk.setmGroupID(widgetInfo.getStkGroupID());
        }
        return true;
      } catch (Exception e) {
        stk = null;
        return false;
      }
    }

    /**
     * Builds a quote telegram for the widget's single stock and charge id, then queues it as
     * command type 1 with this object as callback, so the result arrives in onRefreshSuccess,
     * onRefreshFail or onRefreshTimeout.
     */
    protected void queueDataRefresh(boolean ignoreTimeVerifier) {
      String command = DratetoAppWidgetTelegram.buildStockInfoString(
          StkQuoteUpdater.this, widgetInfo.getChargeID(),
          new String[] { widgetInfo.getStock() }, WidgetSTKData.FIELDS,
          String.valueOf(widgetType));

      WidgetDataControlQueue queue = WidgetDataControlQueue.getInstance();
      queue.addControler(
          new WidgetDataControler(queue).setCallback(this).setCommand(command,
                  1, ignoreTimeVerifier));
    }

    protected void loadChart(boolean ignoreTimeVerifier) {

    }

    // type 1 = quote command, type 2 = chart command
    private void handleRefreshError(int type, boolean ignoreTimeVerifier) {
      if (isExit)
        return;

      if (type == 1) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ONLY, widgetId));
        if (!ignoreTimeVerifier)
          mHandler.sendMessageDelayed(
              mHandler.obtainMessage(MSG_GETDATA, widgetId), Config.widgetRate);
      } else if (type == 2) {
        mHandler.sendMessage(mHandler.obtainMessage(
            ignoreTimeVerifier ? MSG_INSTANT_UPDATE : MSG_UPDATE, widgetId));
      }
    }

    /**
     * A quote result (type 1) must be a JSONObject. It is parsed into stk, the sound player is
     * restarted if its thread died and given the new data, the opening alarm is managed, and a
     * redraw is posted for widget types 2, 3 and -3. A non-JSON result or an exception falls
     * through to handleRefreshError.
     */
    @Override
    public void onRefreshSuccess(int type, boolean ignoreTimeVerifier, Object obj) {
      if (isExit)
        return;
      int message;

      if (type == 1) {
        try {
          if (obj instanceof JSONObject) {
            stk.parse((JSONObject) obj);
            stk.setUpdateState(isSound());
            if(isSound()){
              if(DEBUG) Log.d("","  語音是開的!");
              try{
                if(getSoundPlayV3()!=null){
                  if (DEBUG)
                    Log.d("", "  語音執行緒存在!");
                  if(!getSoundPlayV3().checkThread()){
                    if (DEBUG)
                      Log.d("", "  語音執行緒掛了! 需重新啟動");
                    getSoundPlayV3().start();
                  }
                }else{
                  if (DEBUG)
                    Log.d("", "  語音執行緒不存在!");
                }
              }catch(Exception e){
                e.printStackTrace();
              }
            }else{
              if (DEBUG)
                Log.d("", "  語音是關的!");
            }
            List<WidgetSTKData> widgetSTKDatas = new ArrayList<WidgetSTKData>();
            widgetSTKDatas.add(stk);
            // The player receives the fresh data whether or not sound is on.
            getSoundPlayV3().setData(widgetSTKDatas);
            if (DEBUG)
              Log.d("", "  MSG_GETDATA  mSTK.getNextTradeTime() =  " + stk.getNextTradeTime());
            // A positive next trade time cancels the pending opening alarm; if checkTradeTime then
            // reports outside trading hours, a new alarm is set for getNextTradeTime().
            if (stk.getNextTradeTime() > 0) {
              WidgetHelper.cancelAlarmOpening(StkQuoteUpdater.this, widgetId, widgetType);
            }
            if (!stk.checkTradeTime(StkQuoteUpdater.this)) {
              WidgetHelper.Log("StockQuoteUpdater SLEEP "
                  + stk.getNextTradeMinutes() + " minutes" + " appWidgetId="
                  + widgetId + " appWidgetType=" + widgetType + " tradeTimeInfo=["
                  + stk.getTradeTimeInfo() + "]");

              WidgetHelper.setAlarmOpening(StkQuoteUpdater.this, widgetId, widgetType,
                  stk.getNextTradeTime());
            }
            // Widgets of other types return here without any redraw.
            if (widgetType == -3
                || widgetType == 3) {
              message = (ignoreTimeVerifier ? MSG_INSTANT_UPDATE
                  : MSG_UPDATE);
            } else if (widgetType == 2) {
              message = (ignoreTimeVerifier ? MSG_INSTANT_UPDATE
                  : MSG_UPDATE);
            } else {
              return;
            }
            mHandler.sendMessage(mHandler.obtainMessage(message, widgetId));
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        handleRefreshError(type, ignoreTimeVerifier);
      } else if (type == 2) {
        try {
          if (obj instanceof Bitmap) {
            stk.setChartBitmap((Bitmap) obj);
            mHandler.sendMessage(mHandler.obtainMessage(
                ignoreTimeVerifier ? MSG_INSTANT_UPDATE : MSG_UPDATE,
                widgetId));
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        handleRefreshError(type, ignoreTimeVerifier);
      }
    }

    /**
     * Marks stk as timed out before handleRefreshError, so the redraw it posts reflects the
     * failure.
     */
    @Override
    public void onRefreshFail(int type, boolean ignoreTimeVerifier, Object obj) {
      if (stk != null)
        stk.setTimeout(true); // 若沒有回覆資料則代表 Time Out
      handleRefreshError(type, ignoreTimeVerifier);
    }

    /**
     * Same handling as onRefreshFail, with the command logged first.
     */
    @Override
    public void onRefreshTimeout(int type, boolean ignoreTimeVerifier,
        String command, long timeout) {
      WidgetHelper.Log("StockQuoteUpdater RefreshAction.onRefreshTimeout"
          + " appWidgetId=" + widgetId + " appWidgetType=" + widgetType
          + " command=" + command);
      if (stk != null)
        stk.setTimeout(true); // 若沒有回覆資料則代表 Time Out
      handleRefreshError(type, ignoreTimeVerifier);
    }

    /**
     * On screen-on in manual mode, an immediate fetch is requested for this widget; mScreenON
     * records the new state.
     */
    public void onScreenAction(boolean screen_on) {
      if (screen_on) {
        mSkipTimes = 1;
        if (Config.widgetManualRefresh) {
          mHandler.sendMessage(
              mHandler.obtainMessage(MSG_INSTANT_GETDATA, widgetId));
          mSkipTimes = 0;
        }
      }
      mScreenON = screen_on;
    }
  }

  /**
   * Bound to mThread's looper, so all cases below run one after another on a single background
   * thread rather than on the main thread.
   */
  private class ServiceHandler extends Handler {

    private Context mContext;

    public ServiceHandler(Context context, Looper looper) {
      super(looper);
      mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
      // Stays false for MSG_SCREEN_OFF; MSG_SCREEN_ON sets it and falls through into the shared
      // case.
      boolean isScreenON = false;

      switch (msg.what) {
      // Three passes load widget ids of types 2, -3 and 3 from the database. Ids already in
      // mActions are skipped, so an id listed under two types keeps the first one. Each new widget
      // with stored info gets a RefreshAction and a first MSG_GETDATA after FIRST_UPDATE, and sb
      // gathers every id for the log line.
      case MSG_INIT: {
        StringBuilder sb = new StringBuilder();
        int[] appWidgetIds = WidgetHelper.getIdsFromDatabase(mContext,
            2);
        WidgetHelper.Log("appWidgetIds---" + appWidgetIds);
        if (appWidgetIds != null) {
          for (int i : appWidgetIds) {
            sb.append(String.valueOf(i)).append(",");
            if (mActions.containsKey(i))
              continue;

            WidgetInfo info = WidgetHelper.getInfoFromDatabase(mContext, i);
            if (info != null) {
              RefreshAction refreshAction = new RefreshAction(i,
                  2, info,mContext);
              mActions.put(i, refreshAction);
              sendMessageDelayed(
                  obtainMessage(MSG_GETDATA, refreshAction.getId()),
                  FIRST_UPDATE);
            }
          }
        }

        //新增判斷現有的走勢小工具
        WidgetHelper.Log("StockChart-------------------------------");
        appWidgetIds = WidgetHelper.getIdsFromDatabase(mContext,
            -3);
        if (appWidgetIds != null) {
          for(int id:appWidgetIds){
            WidgetHelper.Log(id+"=="+String.valueOf(id));
            sb.append(String.valueOf(id)).append(",");
            WidgetHelper.Log("mActions.containsKey(id)=="+mActions.containsKey(id));
            if (!mActions.containsKey(id)) {
              WidgetInfo info = WidgetHelper.getInfoFromDatabase(mContext, id);
              WidgetHelper.Log("info=="+info);
              if (info != null) {
                RefreshAction refreshAction = new RefreshAction(id,
                    -3, info,mContext);
                WidgetHelper.Log(id+"=="+refreshAction);
                mActions.put(id, refreshAction);
                sendMessageDelayed(
                    obtainMessage(MSG_GETDATA, refreshAction.getId()),
                    FIRST_UPDATE);
              }
            }
          }
        }

        appWidgetIds = WidgetHelper.getIdsFromDatabase(mContext,
            3);
        if (appWidgetIds != null) {
          for (int i : appWidgetIds) {
            sb.append(String.valueOf(i)).append(",");
            if (mActions.containsKey(i))
              continue;

            WidgetInfo info = WidgetHelper.getInfoFromDatabase(mContext, i);
            if (info != null) {
              RefreshAction refreshAction = new RefreshAction(i,
                  3, info,mContext);
              mActions.put(i, refreshAction);
              sendMessageDelayed(
                  obtainMessage(MSG_GETDATA, refreshAction.getId()),
                  FIRST_UPDATE);
            }
          }
        }
        // Forces the keep-alive alarm after init, whether or not any widget is open.
        setAlarmCheckAlive(true);
        WidgetHelper.Log("StockQuoteUpdater INIT appWidgetIds=" + sb.toString());
        break;
      }

      // Fetches only when refreshData agrees. It then redraws with logging, refreshes Urls from
      // the IP bundle, and sends the HTTP quote request, whose callback posts the next redraw.
      case MSG_GETDATA: {
        WidgetHelper.Log("MSG_GETDATA-------------------------");
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        WidgetHelper.Log("action.getType()=="+refreshAction.getType());
        if ((refreshAction.getType() == 2
            || refreshAction.getType() == -3
            || refreshAction.getType() == 3)
            && refreshAction.refreshData()) {
          updateRemoteViews(refreshAction, true, false);
          ArrayList<String> ips = StockAppInfo.IPInfo
                  .getStringArrayList(StockAppInfo.IP_BUNDLE_KEY);
          if (ips != null) {
            // The copy keeps host removals made by the retry callbacks from touching the bundle's
            // own list.
            Urls = new ArrayList<>(ips);
          }
          sendQuoteAPI(refreshAction,Urls);
        }

        break;
      }

      // Posted by the quote callback when a type 3 widget's data or chart changed. The command has
      // the form code,N; where N is read from bundle under the stock code and defaults to 0; for
      // example, stock X gives "X,0;".
      case MSG_GETCHART: {
        RefreshAction refreshAction = (RefreshAction) msg.obj;
        if (refreshAction == null)
          break;
        if ((refreshAction.getType() == -3)
            || (refreshAction.getType() == 3)) {
          Bundle bundle = new Bundle();
          WidgetInfo widgetInfo = refreshAction.widgetInfo;
          if (refreshAction.getStk().getDiagramNCDatas() != null){
            if(refreshAction.getStk().getDiagramNCDatas().getSmallNCV2() != null){
              bundle.putInt(refreshAction.getStk().getSID(), 0);
            }
          }
          String code = widgetInfo.getStock();
          String cmd = code + "," + bundle.getInt(code, 0)+";";
          ArrayList<String> ips = StockAppInfo.IPInfo
                  .getStringArrayList(StockAppInfo.IP_BUNDLE_KEY);
          if (ips != null) {
            // As for the quote, the previous Urls are reused when the bundle has no list.
            Urls = new ArrayList<>(ips);
          }
          sendChartRequest(refreshAction, cmd, code,Urls);
        }
        break;
      }
      // Redraws with the update flag set. The next poll is scheduled after widgetRate if the
      // market is open or sound is on, and UPDATE_LINE later the widget is redrawn with the flag
      // cleared.
      case MSG_UPDATE: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        updateRemoteViews(refreshAction, false, true);
        if(refreshAction.isOpening()){
          mHandler.sendMessageDelayed(
                  mHandler.obtainMessage(MSG_GETDATA, refreshAction.getId()),
                  Config.widgetRate);
        }else{
          if(refreshAction.isSound())
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_GETDATA, refreshAction.getId()),
                    Config.widgetRate);
        }
        mHandler.sendMessageDelayed(
            mHandler.obtainMessage(MSG_UPDATE_ONLY, refreshAction.getId()),
            UPDATE_LINE);
        break;
      }

      // Plain redraw without logging and without the update flag.
      case MSG_UPDATE_ONLY: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        updateRemoteViews(refreshAction, false, false);
        break;
      }

      // Redraws with the update flag, then posts MSG_CLEAN_UNDERLINE to redraw without it after
      // CLEAR_UNDER_LINE_TIME.
      case MSG_UPDATE_DATA: {
        RefreshAction refreshAction = (RefreshAction) msg.obj;
        updateRemoteViews(refreshAction, false, true);
        mHandler.sendMessageDelayed(
            mHandler.obtainMessage(MSG_CLEAN_UNDERLINE, refreshAction),
            CLEAR_UNDER_LINE_TIME);
        break;

      }
      // Removing first leaves at most one MSG_END_SERVICE pending, so a burst of updates pushes it
      // back instead of stacking copies.
      case MSG_CLEAN_UNDERLINE: {
        RefreshAction refreshAction = (RefreshAction)msg.obj;
        updateRemoteViews(refreshAction, false, false);
        mHandler.removeMessages(MSG_END_SERVICE);
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_END_SERVICE)
                , stopServiceDelayTime);
        break;

      }
      case MSG_END_SERVICE: {
        break;

      }
      // Blanks every tracked widget, iterating a copy of the entries, then posts the port or land
      // code carried in obj so the widgets are redrawn afterwards.
      case MSG_SCREEN_ROTATE: {
        for (Iterator<?> it = new ArrayList<>(mActions.entrySet()).iterator(); it.hasNext();) {
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, RefreshAction> entry = (Map.Entry<Integer, RefreshAction>) it
              .next();

          RefreshAction refreshAction = entry.getValue();
          emptyRemoteViews(refreshAction);
        }
        // msg.obj holds MSG_SCREEN_PORT or MSG_SCREEN_LAND
        sendEmptyMessage((int) msg.obj);
        break;
      }
      // Takes the queued path with time checks ignored; unlike MSG_GETDATA it does not call
      // sendQuoteAPI.
      case MSG_INSTANT_GETDATA: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        if ((refreshAction.getType() == 2
            || refreshAction.getType() == -3
            || refreshAction.getType() == 3)
            && refreshAction.instantRefreshData()) {
          updateRemoteViews(refreshAction, true, false);
        }
        break;
      }
      case MSG_INSTANT_GETCHART: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        if ((refreshAction.getType() == -3)
            || (refreshAction.getType() == 3)) {
          if (!refreshAction.refreshChart(true)) {
            WidgetHelper.Log("StkQuoteUpdater RefreshAction.refreshChart error,"
                + " appWidgetId=" + refreshAction.getId() + " appWidgetType="
                + refreshAction.getType());
          }
        }
        break;
      }

      // Redraws with the update flag, then clears it UPDATE_LINE later; no further poll is
      // scheduled from here.
      case MSG_INSTANT_UPDATE: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;

        updateRemoteViews(refreshAction, false, true);
        mHandler.sendMessageDelayed(
            mHandler.obtainMessage(MSG_UPDATE_ONLY, refreshAction.getId()),
            UPDATE_LINE);

        break;
      }

      // Toggles sound: a widget with sound off has it turned on and playback started, and one with
      // sound on has it turned off and playback stopped. In both branches of the check below the
      // update state is set when sound ended up on and left unchanged when it ended up off.
      case MSG_SOUND_PLAY: {
        RefreshAction refreshAction = getRefreshAction((int) msg.obj);
        if (refreshAction == null)
          break;
        if(!refreshAction.soundOn){
          refreshAction.setSound(true);
          playSound(refreshAction);
        }else{
          refreshAction.setSound(false);
          stopSound(refreshAction);
        }
        if(refreshAction.getStk()!=null){
          if(refreshAction.getStk().getNextTradeTime() > 0 && refreshAction.isSound()){
            refreshAction.getStk().setUpdateState(true);
          }else if( refreshAction.isSound()){
            refreshAction.getStk().setUpdateState(true);
          }
        }
        updateRemoteViews(refreshAction, false, true);
        break;
      }

      // Redraws every tracked widget for the new orientation after MSG_SCREEN_ROTATE blanked them.
      case MSG_SCREEN_LAND:
      case MSG_SCREEN_PORT: {
        boolean port_screen = msg.what == MSG_SCREEN_PORT;
        WidgetHelper.Log("StockQuoteUpdater ACTION "
            + (port_screen ? "SCREEN PORT" : "SCREEN LAND"));
        for (Iterator<?> it = new ArrayList<>(mActions.entrySet()).iterator(); it.hasNext();) {
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, RefreshAction> entry = (Map.Entry<Integer, RefreshAction>) it
              .next();

          RefreshAction refreshAction = entry.getValue();
          updateRemoteViews(refreshAction, false, false);
        }
        break;
      }

      case MSG_SCREEN_ON:
        isScreenON = true;
      case MSG_SCREEN_OFF: {
        // Acts only if the event still matches the latest state. Example: screen on posts
        // MSG_SCREEN_ON with a 5 s delay; if the screen turns off within that time,
        // mCurrentScreenON is false when the message runs, so the stale on event is dropped.
        if (isScreenON != mCurrentScreenON)
          break;
        WidgetHelper.Log("StockQuoteUpdater ACTION "
            + (isScreenON ? "SCREEN ON" : "SCREEN OFF"));
        for (Iterator<?> it = new ArrayList<>(mActions.entrySet()).iterator(); it.hasNext();) {
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, RefreshAction> entry = (Map.Entry<Integer, RefreshAction>) it
              .next();

          entry.getValue().onScreenAction(isScreenON);
        }
        break;
      }
      // Stores the new rate and manual flag through Config, then redraws every widget so the
      // change shows.
      case MSG_UPDATE_CONFIG: {
        //設定重整頻率
        Config.setNewRate(StkQuoteUpdater.this, msg.arg1,(Boolean) msg.obj);
        for (Iterator<?> it = new ArrayList<>(mActions.entrySet()).iterator(); it.hasNext();) {
          @SuppressWarnings("unchecked")
          Map.Entry<Integer, RefreshAction> entry = (Map.Entry<Integer, RefreshAction>) it
                  .next();
          RefreshAction refreshAction = entry.getValue();
          updateRemoteViews(refreshAction, false, false);
        }
        break;
      }
      }
    }

  }

  /**
   * Steps run in this order: foreground promotion on Android O and later, IP bundle and
   * request-encryption hook, config reload, action table, worker thread and handler, and MSG_INIT
   * after FIRST_UPDATE. The screen receiver starts last because its callbacks post to mHandler.
   */
  @Override
  public void onCreate() {
    if(canUseForegroundService){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        nowUseForegroundService = true;
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // IMPORTANCE_NONE keeps the ongoing notification out of sight; the channel id is reused by
        // the settings intent below.
        NotificationChannel notificationChannel = new NotificationChannel("WidgetChannelBackground","背景程式執行通知",NotificationManager.IMPORTANCE_NONE);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(this,"WidgetChannelBackground");
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.new_icon);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("點此前往關閉通知");
        builder.setOngoing(true);
        // When this package is not an enabled notification listener, the notification gets a tap
        // target and an action that open this channel's settings page.
        if(!isNotificationListenerServiceEnabled(this)){
          Intent intent;
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "WidgetChannelBackground");

          } else {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "WidgetChannelBackground");
          }
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
          // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
          PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_IMMUTABLE);
          builder.addAction(0,"前往設定",pendingIntent);
          builder.setContentIntent(pendingIntent);
        }
        // Notification id 1 identifies the foreground notification.
        startForeground(1,builder.build());
      }
    }
    StockAppInfo.setIPBundle();
    // the telegram's URLs are signed (SDX) as the widget's own
    DratetoAppWidgetTelegram.widgetEncrypt = WidgetHelper::encrypt;
    WidgetHelper.Log("into onCreate---------------------------");
    Config.reloadWidget(this);

    mActions = new Hashtable<Integer, RefreshAction>();

    mThread = new HandlerThread(CLASS_NAME);
    mThread.start();

    mHandler = new ServiceHandler(this, mThread.getLooper());
    mHandler.sendEmptyMessageDelayed(MSG_INIT, FIRST_UPDATE);

    mReceiver = new ScreenReceiver();
    mReceiver.setOnScreenActionListener(this);
    mReceiver.setOnScreenOrientationListener(this);
    mReceiver.start(this);
  }

  /**
   * Cancels the keep-alive alarm, stops the receiver, drops the pending fetch and redraw messages,
   * stops every widget's sound and empties the table before quitting the thread. Quitting the
   * looper also discards any messages still queued.
   */
  @Override
  public void onDestroy() {
    WidgetHelper.Log("StkQuoteUpdater.onDestory");
    WidgetHelper.cancelAlarmCheckAlive(this, StkQuoteUpdater.class);
    if (mReceiver != null)
      mReceiver.stop(this);

    if (mHandler != null) {
      mHandler.removeMessages(MSG_INIT);
      mHandler.removeMessages(MSG_GETDATA);
      mHandler.removeMessages(MSG_GETCHART);
      mHandler.removeMessages(MSG_UPDATE);
      mHandler.removeMessages(MSG_UPDATE_ONLY);
      mHandler.removeMessages(MSG_INSTANT_GETDATA);
      mHandler.removeMessages(MSG_INSTANT_GETCHART);
      mHandler.removeMessages(MSG_INSTANT_UPDATE);
    }

    if (mActions != null) {
      for (RefreshAction action : new ArrayList<>(mActions.values()))
        stopSound(action);
      mActions.clear();
    }

    if (mThread != null)
      mThread.quit();
    // Set last; HTTP callbacks still in flight may run afterwards, and the queue callbacks check
    // this flag before posting.
    isExit = true;
  }

  /**
   * Returning null means the service can only be started, not bound.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Screen-on is delayed by 5 s while screen-off is posted at once; mCurrentScreenON is updated
   * first so the handler can discard a stale delayed event.
   */
  @Override
  public void onScreenAction(boolean screen_on) {
    mCurrentScreenON = screen_on;
    if (mCurrentScreenON)
      mHandler.sendEmptyMessageDelayed(MSG_SCREEN_ON, 5000);
    else
      mHandler.sendEmptyMessage(MSG_SCREEN_OFF);

  }

  /**
   * The target orientation code travels as obj so MSG_SCREEN_ROTATE can blank the widgets before
   * redrawing them.
   */
  @Override
  public void onScreenOrientationChanged(boolean is_port_screen) {
    if (is_port_screen)
      mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE,
          MSG_SCREEN_PORT));
    else
      mHandler.sendMessage(mHandler.obtainMessage(MSG_SCREEN_ROTATE,
          MSG_SCREEN_LAND));
  }

  /**
   * A null intent is ignored, so a restart without an intent does not trigger any action.
   */
  @Override
  public void onStart(Intent intent, int startId) {
    WidgetHelper.Log("into onStart=" + startId);
    if (intent != null)
      startCommand(intent);
  }

  /**
   * Returns null when the table does not exist yet or the id is not tracked; handler cases then
   * skip the message.
   */
  private RefreshAction getRefreshAction(int id) {
    WidgetHelper.Log("getRefreshAction==" + id);
    if (mActions == null || !mActions.containsKey(id)) {
      WidgetHelper.Log("mActions==null");
      return null;
    }
    WidgetHelper.Log("mActions=="+mActions.containsKey(id));
    return mActions.get(id);
  }

  /**
   * Dispatches on the appWidgetAction extra. Check-alive and config update (5) are handled before
   * id validation because they need no widget id. Other actions need a non-zero id, a type other
   * than -1 and a non-zero action, since 0, -1 and 0 are the defaults for missing extras.
   */
  private void startCommand(Intent intent) {
    WidgetHelper.Log("into startCommand=" + intent);
    int appWidgetId = intent.getIntExtra("appWidgetId", 0);
    int appWidgetType = intent.getIntExtra("appWidgetType", -1);
    int appWidgetAction = intent.getIntExtra("appWidgetAction", 0);
    long mRate = intent.getLongExtra("WIDGET_RATE", Config.widgetRate);
    boolean mMannual = intent.getBooleanExtra("WIDGET_IS_AUTO", Config.widgetManualRefresh);
    boolean mSound = intent.getBooleanExtra("appWidgetSound",false);

    // check alive
    if (appWidgetAction == WidgetHelper.ACTION_CHECK_ALIVE) {
      WidgetHelper.Log("StkQuoteUpdater startCommand ACTION_CHECK_ALIVE");
      setAlarmCheckAlive(false);
      return;
    }
    // update config
    if (appWidgetAction == 5) {
      WidgetHelper.Log("StkQuoteUpdater.startCommand ACTION_UPDATE_CONFIG");
      Message msg = new Message();
      msg.what = MSG_UPDATE_CONFIG;
      msg.obj = mMannual;
      // The long rate is narrowed to int to fit the message's arg1.
      msg.arg1 = (int) mRate;
      mHandler.sendMessage(msg);
      return;
    }
    if (appWidgetId == 0
        || appWidgetType == -1
        || appWidgetAction == 0) {
      WidgetHelper.Log("StkQuoteUpdater startCommand INVALID_APPWIDGET_ID("
          + appWidgetId + ") or WIDGET_UNKNOWN(" + appWidgetType + ")");
      return;
    }
    WidgetHelper.Log("StkQuoteUpdater startCommand" + " appWidgetId="
      + appWidgetId + " appWidgetType=" + appWidgetType
        + " appWidgetAction=" + appWidgetAction);
    RefreshAction refreshAction = getRefreshAction(appWidgetId);
    // A widget already tracked is just redrawn. Otherwise its stored info is loaded and a first
    // fetch is scheduled; the type comes from the intent, not from the database.
    if (appWidgetAction == WidgetHelper.ACTION_ADD) {
      //新增狀態
      WidgetHelper.Log("1");
      if (refreshAction != null) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_ONLY,
            refreshAction.getId()));
        return;
      }

      WidgetInfo info = WidgetHelper.getInfoFromDatabase(this, appWidgetId);
      if (info != null) {
        refreshAction = new RefreshAction(appWidgetId, appWidgetType, info,StkQuoteUpdater.this);
        mActions.put(appWidgetId, refreshAction);
        mHandler.sendMessageDelayed(
            mHandler.obtainMessage(MSG_GETDATA, refreshAction.getId()),
            FIRST_UPDATE);
      }
    } else if (appWidgetAction == WidgetHelper.ACTION_DELETE) {
      // delete widget
      WidgetHelper.Log("2");
      // The widget is dropped only if the database no longer lists it, so a delete intent for a
      // widget that still exists leaves it running.
      if (refreshAction != null
          && !WidgetHelper.findFromDatabase(this, appWidgetId)) {
        stopSound(refreshAction);
        mActions.remove(refreshAction.getId());
      }
    } else if (appWidgetAction == WidgetHelper.ACTION_OPENING) {
      // app opened
      WidgetHelper.Log("3");
      // Marks the widget's data as opening and fetches at once; the keep-alive alarm is forced
      // even if the widget is not tracked.
      if (refreshAction != null) {
        if ((refreshAction.getType() == 2
            || refreshAction.getType() == -3
            ||refreshAction.getType() == 3))
        {
          refreshAction.setOpening();
          mHandler.sendMessage(
              mHandler.obtainMessage(MSG_GETDATA, refreshAction.getId()));
        }

      }
      setAlarmCheckAlive(true);
    } else if(appWidgetAction == WidgetHelper.ACTION_UPDATE_DATA){
      // update data
      WidgetHelper.Log("4");
      // After reloading config, an instant fetch is posted for every database widget of types 3, 2
      // and -3, not only the one named by the intent. Ids that are not tracked are dropped later
      // by getRefreshAction.
      Config.reloadWidget(StkQuoteUpdater.this);
      if (refreshAction != null) {
        if((refreshAction.getType() == 2
            ||refreshAction.getType() == -3
            ||refreshAction.getType() == 3)){
          int[] appWidgetIds2 = WidgetHelper.getIdsFromDatabase(StkQuoteUpdater.this,
                  3);
          if (appWidgetIds2 != null) {
            for (int i : appWidgetIds2) {
              mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA,
                      Integer.valueOf(i)));
            }
          }
          appWidgetIds2 = WidgetHelper.getIdsFromDatabase(StkQuoteUpdater.this,
                  2);
          if (appWidgetIds2 != null) {
            for (int i : appWidgetIds2) {
              mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA,
                      Integer.valueOf(i)));
            }
          }
          int[] appWidgetIds = WidgetHelper.getIdsFromDatabase(StkQuoteUpdater.this,
                  -3);
          if (appWidgetIds != null) {
            for (int i : appWidgetIds) {
              mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA,
                      Integer.valueOf(i)));
            }
          }
        }
      }
    }else if(appWidgetAction == 8){
      // sound play
      if (refreshAction != null) {
        // Sound is handled for type 3 widgets only. Every tracked type 3 widget, the requesting
        // one included, is silenced and redrawn first. The flag is then set to the intent's value
        // and MSG_SOUND_PLAY toggles it; for example, appWidgetSound=false leads to sound turning
        // on and playback starting.
        if(refreshAction.getType() == 3){
          //其他的關掉
          int[] appWidgetIds = WidgetHelper.getIdsFromDatabase(StkQuoteUpdater.this,
                  3);
          if (appWidgetIds != null) {
            for (int i : appWidgetIds) {
              RefreshAction otherAction = getRefreshAction(i);
              if (otherAction == null)
                continue;
              otherAction.setSound(false);
              stopSound(otherAction);
              if (otherAction.getStk() != null)
                otherAction.getStk().setUpdateState(false);
              updateRemoteViews(otherAction, false, false);
            }
          }
          refreshAction.setSound(mSound);
          CommonUtility.loadSoundFile(StkQuoteUpdater.this);
          mHandler.sendMessage(mHandler.obtainMessage(MSG_SOUND_PLAY, appWidgetId));
        }
      }
    }else if(appWidgetAction == 9){
      // change widget
      if(refreshAction != null){
        // Requests an instant fetch for every widget stored with the same type as the requesting
        // one.
        if(refreshAction.getType() == 2
            || refreshAction.getType() == -3
            || refreshAction.getType() == 3){
          int[] appWidgetIds = WidgetHelper.getIdsFromDatabase(StkQuoteUpdater.this,
                  refreshAction.getType());
          if (appWidgetIds != null) {
            for (int i : appWidgetIds) {
              mHandler.sendMessage(mHandler.obtainMessage(MSG_INSTANT_GETDATA,
                      Integer.valueOf(i)));
            }
          }
        }
      }
    }

  }

  /**
   * Sets the keep-alive alarm when forced or when any tracked widget reports isOpening, returning
   * whether it was set. This loop iterates the table directly, not a copy.
   */
  private boolean setAlarmCheckAlive(boolean force) {
    boolean isOpening = force;
    if (!force) {
      for (Iterator<?> it = mActions.entrySet().iterator(); it.hasNext();) {
        @SuppressWarnings("unchecked")
        Map.Entry<Integer, RefreshAction> entry = (Map.Entry<Integer, RefreshAction>) it
            .next();

        if (entry.getValue().isOpening()) {
          isOpening = true;
          break;
        }
      }
    }
    if (isOpening) {
      WidgetHelper.setAlarmCheckAlive(this, StkQuoteUpdater.class);
      return true;
    }

    return false;
  }
  /**
   * Creates a player if none exists, starts it, and feeds it the widget's current data.
   */
  private void playSound(RefreshAction action) {
    if (action.getSoundPlayV3() == null)
      action.setSoundPlayV3(new SoundPlayV3(StkQuoteUpdater.this));
    if (action.getSoundPlayV3() != null) {
      action.getSoundPlayV3().start();
    }
    List<WidgetSTKData> widgetSTKDatas = new ArrayList<WidgetSTKData>();
    widgetSTKDatas.add(action.getStk());
    action.getSoundPlayV3().setData(widgetSTKDatas);

  }

  /**
   * Stops playback and clears the player's data so it holds no reference to the widget's data.
   */
  private void stopSound(RefreshAction action) {
    if (action.getSoundPlayV3() != null) {
      action.getSoundPlayV3().stop();
      action.getSoundPlayV3().setData(null);
    }
  }

  /**
   * Type 2 widgets are drawn by the quote provider and types -3 and 3 by the chart provider; other
   * types are left as they are.
   */
  private void emptyRemoteViews(RefreshAction refreshAction) {
    if (refreshAction.getType() == 2) {
      StkQuoteProvider.emptyRemoteViews(this, refreshAction.getId());
    } else if (refreshAction.getType() == -3) {
      StkChartProvider.emptyRemoteViews(this, refreshAction.getId());
    } else if (refreshAction.getType() == 3){
      StkChartProvider.emptyRemoteViews(this, refreshAction.getId());
    }
  }
  /**
   * needLog and isWidget2Update are passed through to the provider; type 3 also receives the sound
   * flag.
   */
  private void updateRemoteViews(RefreshAction refreshAction, boolean needLog,boolean isWidget2Update) {
    if (refreshAction.getType() == 2) {
      StkQuoteProvider.updateRemoteViews(StkQuoteUpdater.this,
          refreshAction.getId(), refreshAction.getStk(), needLog,isWidget2Update);
    } else if (refreshAction.getType() == -3) {
      StkChartProvider.updateRemoteViews(StkQuoteUpdater.this,
          refreshAction.getId(), refreshAction.getStk(), needLog,isWidget2Update);
    }else if (refreshAction.getType() == 3){
      StkChartProvider.updateRemoteViews(StkQuoteUpdater.this,
              refreshAction.getId(), refreshAction.getStk(), needLog,isWidget2Update,refreshAction.isSound());
    }
  }
  /**
   * An empty code yields an empty command; otherwise cmd is appended unencoded, so "X,0;" becomes
   * AAstrends?cmd=X,0;.
   */
  private String getDaigramCommand(String code){
    String command = "";
    if(!TextUtils.isEmpty(code)){
      return command = "AAstrends?cmd="+code;
    }
    return command;
  }

  /**
   * Sends a GET for chart data to the host that getDomainHost picks from the charge id and bhUrls,
   * expecting response type 4, where the quote uses type 3. Success parses and merges the chart.
   * Failure, while more than one host remains, removes the failed host from bhUrls and retries;
   * that list is the shared Urls object, so the removal also affects later quote requests.
   */
  private void sendChartRequest(final RefreshAction action,final String cmd,final String stock, final List<String> bhUrls){
    final WidgetInfo widgetInfo = action.widgetInfo;
    DratetoHttpParams httpParams = new DratetoHttpParams();

    String currHost = DratetoAppWidgetTelegram.getDomainHost(widgetInfo.getChargeID(),bhUrls);

    httpParams.ip =currHost;
    httpParams.api = getDaigramCommand(cmd);
    if (DEBUG){
      Log.d(CLASS_NAME, " 4*1 發送線圖電文URL = " + currHost+"/"+getDaigramCommand(cmd));
    }
    httpParams.method = "GET";
    httpParams.userAgent = "AppWidgetClient";
    httpParams.C2SDataType = 1;
    httpParams.S2CDataType = 4;
    pendingCallbackCounter++;
    httpParams.callback = new ICallback() {
      @Override
      public void exception(DratetoHttpParams params, HttpData httpData) {
        pendingCallbackCounter--;
        final DratetoHttpParams callParams = params;
        if(DEBUG){
          Log.d(CLASS_NAME,"  線圖 Error,code=="+httpData.code+"  錯誤訊息 "+httpData.message);
        }
        // retry with the next host after dropping the failed one
        if(bhUrls.size()>1){
          String oldIP = callParams.ip;

          // The failed host is given the same trailing-slash form as the first list entry before
          // matching. Example: list entry h/ and request ip h become h/, which then matches.
          if(!bhUrls.get(0).endsWith("/") && !oldIP.endsWith("/")) {
            // nothing
          }else if(bhUrls.get(0).endsWith("/") && !oldIP.endsWith("/")) {
            oldIP += "/";
          }else if(!bhUrls.get(0).endsWith("/") && oldIP.endsWith("/")){
            oldIP = oldIP.substring(0,oldIP.length()-1);
          }
          for(int i =0;i<bhUrls.size();i++){
            if(oldIP.equals(bhUrls.get(i))){
              bhUrls.remove(i);
              sendChartRequest(action,cmd,stock,bhUrls);
            }
          }
        }
      }

      @Override
      public void callback(HttpData httpData) {
        pendingCallbackCounter--;
        if (DEBUG){
          Log.d(CLASS_NAME, " 4*1 線圖回傳 = " + Utility.readString(
                  httpData.bytes, 0, httpData.bytes.length));
        }

        // The reply bytes are decoded by Utility.readString; an unparsable reply leaves the chart
        // unchanged and is not retried.
        ArrayList<SmallNCData> smallNCDatas =  SmallNCdataParser(Utility
                .readString(httpData.bytes, 0, httpData.bytes.length));
        if(smallNCDatas != null) {
          updateSmallDaigram(smallNCDatas, action);
        }
      }
    };
    NetworkManager.getInstance().send(httpParams,false);
  }
  /**
   * Sends a GET for the widget's single-stock quote, built by getSTKCommand, to the host chosen
   * from Urls, expecting response type 3. Callers reach this only after refreshData succeeded, so
   * createStk has already set stk. On failure it retries on the remaining hosts, and when one or
   * no host is left it marks stk as timed out and redraws.
   */
  private void sendQuoteAPI(final RefreshAction action, final List<String> Urls) {
    final WidgetInfo widgetInfo = action.widgetInfo;
    DratetoHttpParams httpParams = new DratetoHttpParams();
    String currHost = DratetoAppWidgetTelegram.getDomainHost(widgetInfo.getChargeID(),Urls);
    String api4x1 = DratetoAppWidgetTelegram.getSTKCommand(getContext(), widgetInfo.getChargeID(),new String[]
        { widgetInfo.getStock() }, WidgetSTKData.FIELDS,String.valueOf(action.getType()));
    httpParams.ip = currHost;
    httpParams.api = api4x1;
    if (DEBUG){
      Log.d(CLASS_NAME, " 4*1 單一報價 Q API " + currHost+"/"+api4x1);
    }
    httpParams.method = "GET";
    httpParams.userAgent = "AppWidgetClient";
    httpParams.C2SDataType = 1;
    httpParams.S2CDataType = 3;
    pendingCallbackCounter++;
    httpParams.callback = new ICallback() {
      @Override
      public void exception(DratetoHttpParams params, HttpData httpData) {
        pendingCallbackCounter--;
        final DratetoHttpParams callParams = params;
        if(DEBUG){
          Log.d(CLASS_NAME," 報價Error,code=="+httpData.code+"  錯誤訊息 "+httpData.message);
        }
        // retry with the next host after dropping the failed one
        if(Urls.size()>1){
          String oldIP = callParams.ip;

          if(!Urls.get(0).endsWith("/") && !oldIP.endsWith("/")) {
            // nothing
          }else if(Urls.get(0).endsWith("/") && !oldIP.endsWith("/")) {
            oldIP += "/";
          }else if(!Urls.get(0).endsWith("/") && oldIP.endsWith("/")){
            oldIP = oldIP.substring(0,oldIP.length()-1);
          }
          for(int i =0;i<Urls.size();i++){
            if(oldIP.equals(Urls.get(i))){
              Urls.remove(i);
              sendQuoteAPI(action, Urls);
            }
          }
        }else{
          action.getStk().setTimeout(true);
          mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DATA,action));

        }
      }

      @Override
      public void callback(HttpData httpData) {
        pendingCallbackCounter--;

        try {
          // Posted before parsing, so a redraw without the update flag is queued even if parsing
          // throws.
          mHandler.sendMessage(mHandler.obtainMessage(MSG_CLEAN_UNDERLINE, action));
          if(DEBUG){
            Log.d(CLASS_NAME,"  4*1 單一報價回傳資料 = " + httpData.data);

          }

          // Only types 2 and 3 are parsed here; a -3 widget gets only the clean redraw from this
          // reply.
          if (action.getType() == 2
              || action.getType() == 3) {
            WidgetSTKData widgetSTKData = action.getStk();
            widgetSTKData.parse(httpData.data);
            List<WidgetSTKData> needPlaySound = new ArrayList<WidgetSTKData>();
            needPlaySound.add(widgetSTKData);
            if(DEBUG) Log.d(CLASS_NAME,"widgetSTKData.getNextTradeTime()=="+widgetSTKData.getNextTradeTime());
            // As in onRefreshSuccess, the opening alarm is cancelled when the market is waiting
            // and re-armed when checkTradeTime reports outside trading hours.
            if (widgetSTKData.getNextTradeTime() > 0) {
              WidgetHelper.cancelAlarmOpening(StkQuoteUpdater.this,
                  action.getId(), action.getType());
            }
            if (!widgetSTKData.checkTradeTime(StkQuoteUpdater.this)) {
              if(DEBUG) Log.d(CLASS_NAME,"widgetSTKData.checkTradeTime=="+widgetSTKData.getNextTradeTime());
              WidgetHelper.setAlarmOpening(StkQuoteUpdater.this,
                  action.getId(), action.getType(),
                  widgetSTKData.getNextTradeTime());
            }

            if(action.getType() == 3){
              // A type 3 widget whose data and client chart are unchanged is just redrawn;
              // otherwise MSG_GETCHART fetches the chart, and its reply triggers the redraw.
              if(!widgetSTKData.isDataChanged()&&!widgetSTKData.isClientChartNeedChanged()){
                mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DATA,
                        action));
              }else{

                mHandler.sendMessage(mHandler.obtainMessage(MSG_GETCHART,action));
              }
            }else if(action.getType() == 2) {
              mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DATA,
                      action));
            }
          }
          } catch (Exception e) {
          e.printStackTrace();
        }
        }
    };
    NetworkManager.getInstance().send(httpParams,false);
  }
  /**
   * Merges the parsed chart into the widget's diagram, creating the diagram if none exists. Only
   * the first entry whose code matches the widget's stock is used. A matching start date means the
   * same trading day, so the data is updated in place; a different date replaces it. The diagram
   * is then stored and a redraw is posted, and a reply without a matching code changes nothing.
   */
  private void updateSmallDaigram(ArrayList<SmallNCData> smallNCDatas,RefreshAction action) {
    WidgetDiagram diagram = action.getStk().getDiagramNCDatas();

    String code = action.widgetInfo.getStock();

    if(diagram == null){
      if(DEBUG){
        Log.d(CLASS_NAME,"  線圖item ==  null" + "   code = " +code);
      }
      diagram = new WidgetDiagram(action.widgetInfo.getStock());
      action.getStk().setChartDiagram(diagram);
    }

    for (int identify = 0; identify < smallNCDatas.size(); identify++) {
      if (diagram.getStock_code().equals(
              smallNCDatas.get(identify).itemCode)) {
        if(diagram.getSmallNCV2() == null){
          diagram.setSmallNCV2(smallNCDatas.get(identify));
        }else{
          if ((diagram.getSmallNCV2().startDateOfYear == smallNCDatas
                  .get(identify).startDateOfYear)
                  && (diagram.getSmallNCV2().startDateOfMonth == smallNCDatas
                  .get(identify).startDateOfMonth)
                  && (diagram.getSmallNCV2().startDateOfDay == smallNCDatas
                  .get(identify).startDateOfDay)) {
            if(DEBUG&&smallNCDatas.get(identify)!=null){
              Log.d(CLASS_NAME,"  線圖 判斷清盤否 要更新線圖 "+ smallNCDatas.get(identify).toString());
            }

            diagram.updateSmallNCV2(smallNCDatas.get(identify));
          } else {
            // For a new trading day the old data is dropped and the diagram is detached from stk;
            // it is reattached with the new data before the redraw.
            diagram.setSmallNCV2(null);
            diagram.setSmallNCV2(smallNCDatas.get(identify));
            if(DEBUG){
              Log.d(CLASS_NAME,"  線圖 判斷清盤是 ");
            }
            action.getStk().setChartDiagram(null);

          }
        }

        if(DEBUG){
          SmallNCData smallNCData = diagram.getSmallNCV2();
          Log.d(CLASS_NAME,diagram.getStock_code()+" 最後塞入更新線圖的資料SIZE() "+smallNCData.idx.size());

        }
        action.getStk().setChartDiagram(diagram);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_DATA,
                        action));

        break;
      }
    }
  }

  /**
   * True when this app's package is among the enabled notification listener packages; onCreate
   * uses it to decide whether to add the settings shortcut.
   */
  private static boolean isNotificationListenerServiceEnabled(Context context) {
    Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
    if (packageNames.contains(context.getPackageName())) {
      return true;
    }
    return false;
  }

}
