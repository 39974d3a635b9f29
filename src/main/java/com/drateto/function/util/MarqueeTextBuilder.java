/*
 * Shows a scrolling news ticker inside a fixed-height FrameLayout and, when a settings file loads,
 * refreshes it from the server on a timer. Each timer tick sends a news request. The reply is
 * parsed into rows and posted to a Handler, which steps through three message codes in order:
 * CACHE_NEWS collects one string per row, READY_TO_FEED_NEWS joins them into the ticker text, and
 * START_RUNNING starts or restarts the scroll. newsList and isLocomotive are shared between these
 * steps. The timer is cancelled when the owning activity is destroyed.
 */
package com.drateto.function.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MarqueeTextBuilder {

    /**
     * Message codes for the Handler's steps, in the order they run: CACHE_NEWS, then
     * READY_TO_FEED_NEWS, then START_RUNNING (sent from feedNewsIn).
     */
    private final int CACHE_NEWS = 100;
    private final int READY_TO_FEED_NEWS = 101;
    private final int UPDATING_NEWS = 102;
    private final int START_RUNNING = 103;

    /**
     * Ticker height before scaling; the constructor passes it through UICalculator.getRatioWidth
     * to get the pixel height.
     */
    public static final int layoutHeight = 45;

    Activity activity;

    FrameLayout marqueeFrame;

    MarqueeTextView marqueeTextView;

    public boolean settingsExists;

    Timer refreshTimer;

    TimerTask refreshTask;

    /**
     * Filled by CACHE_NEWS and emptied by START_RUNNING, so it only holds the rows from the reply
     * being handled.
     */
    ArrayList<String> newsList = new ArrayList<String>();

    /**
     * True until the first START_RUNNING, which calls startMarquee; every later run calls
     * renewAndRun instead.
     */
    private boolean isLocomotive = true;

    /**
     * Defaults used in the request; readSettingsFile overwrites all three, and queryType and
     * newsType are passed to querySourceFromServer on each tick.
     */
    private String queryType = "NEWS";

    private String newsType = "CF";

    private String newsCount = "10";

    public MarqueeTextBuilder(Activity ac){
        activity = ac;
        marqueeFrame = new FrameLayout(activity);
        marqueeTextView = new MarqueeTextView(activity);
        refreshTimer = new Timer();
        // The listener reacts only to the destruction of this builder's own activity: it cancels
        // the timer so no more queries run, then unregisters itself.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    refreshTimer.cancel();
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) UICalculator.getRatioWidth(activity, layoutHeight));
        marqueeFrame.setLayoutParams(lp);
        marqueeTextView.setTextColor(Color.BLACK);

        // Runs on the Timer's background thread, so the request is sent off the UI thread.
        refreshTask = new TimerTask() {

            @Override
            public void run() {
                querySourceFromServer(queryType, newsType);
            }
        };

        // Settings must be read before scheduling, because the period depends on the Duration they
        // set.
        settingsExists = readSettingsFile();

        if(settingsExists){
            // The first query runs at once, and later queries repeat a little faster than one
            // scroll cycle. With Duration 10000 the period is (long)(10000*0.97) = 9700 ms.
            // Without settings, nothing is ever scheduled.
            refreshTimer.schedule(refreshTask, 0, (long)(marqueeTextView.duration*0.97));
        }

        genDefaultTextSixe();

        marqueeFrame.addView(marqueeTextView);
    }

    private void genDefaultTextSixe() {
        marqueeTextView.setTextSize(UICalculator.getRatioWidth(activity,12));
    }

    /**
     * Any exception (missing file, bad JSON, a missing key or a non-integer Duration) returns
     * false. Fields read before the failing key keep their new values.
     */
    private boolean readSettingsFile(){
        String json;
        try{
            json = IOUtility.readString(CommonUtility.loadFile(activity, "common_Marquee_Settings.json"));
            JSONObject joBody = new JSONObject(json);

            marqueeTextView.duration = joBody.getInt("Duration");
            newsCount = joBody.getString("Count");
            queryType = joBody.getString("QueryType");
            newsType = joBody.getString("NewsType");
            return settingsExists = true;
        }
        catch(Exception e){
            return settingsExists = false;
        }
    }

    public FrameLayout getMarqueeFrame() {
        return marqueeFrame;
    }

    public MarqueeTextView getMarqueeTextView() {
        return marqueeTextView;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * newsList changes and view updates happen on that thread rather than on the timer or network
     * thread.
     */
    private Handler handleTelegram = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String[] sourceNews;
            switch(msg.what){
                case CACHE_NEWS:
                    String[][] news = (String[][]) msg.obj;
                    // Takes index 4 of each parsed row as the headline text, so every row needs at
                    // least five entries.
                    for(String[] New: news){
                        newsList.add(New[4]);
                    }
                    Message nextMsg = handleTelegram.obtainMessage(READY_TO_FEED_NEWS, MarqueeTextBuilder.this.newsList);
                    sendMessage(nextMsg);
                    break;
                case READY_TO_FEED_NEWS:
                    sourceNews = newsList.toArray(new String[newsList.size()]);
                    feedNewsIn(sourceNews);
                    break;
                case START_RUNNING:
                    //發動時先清空，避免資料無限增長，再者也可以確保資料正確
                    newsList.clear();
                    if(isLocomotive){
                        isLocomotive = false;
                        marqueeTextView.startMarquee();
                    }
                    else
                        marqueeTextView.renewAndRun();
                    break;
            }
        }
    };

    /**
     * @param s 單筆的新聞
     */
    public void feedNewsIn(String[] s){
        StringBuilder content = new StringBuilder();
        content.append("即時新聞:");
        for(String sourceNews: s){
            content.append(sourceNews).append("    ");
        }
        marqueeTextView.setContent(content.toString());
        handleTelegram.sendEmptyMessage(START_RUNNING);
    }

    public void querySourceFromServer(String queryType, String newsType){
        // The news count comes from the field set by the settings, while the two types come from
        // the parameters.
        String body = FunctionTelegram.getInstance().getNews(queryType, newsType, newsCount);
        PublishTelegram.getInstance().send("S", body, new ICallback() {

            @Override
            public void callbackTimeout() {
            }

            @Override
            public void callback(TelegramData data) {
                byte[] content = data.content;
                Logger.debug("MarqueeTextBuilder = "+Utility.readString(content));
                content = TelegramUtility.readBytes(content, 11, content.length-11);
                Logger.debug("MarqueeTextBuilder = "+Utility.readString(content));
                Utility.getIntegerFromBytes(content, 11);
                String[][] news = ParserTelegram.parseNews(data.content);
                // Handing the rows to the Handler moves the rest of the work off the network
                // callback thread.
                Message msg = handleTelegram.obtainMessage(CACHE_NEWS, news);
                handleTelegram.sendMessage(msg);
            }
        });
    }

    /**
     * Replaces the ratio-scaled default size from genDefaultTextSixe with this raw value.
     */
    public void setTextSize(int size){
        marqueeTextView.setTextSize(size);
    }

}
