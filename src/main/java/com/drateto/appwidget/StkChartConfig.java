/*
 * Configuration activity for widget type 3. saveConfig stores the WidgetInfo that buildWidgetInfo
 * builds from the first charge source, stock source and color pick. If that store succeeds, it
 * requests the sound map over the network, starts the widget's service and returns RESULT_OK with
 * the widget id; it then finishes in either case. A response whose root has rc "000" writes the
 * returned "soundmap" array to the file soundWidget.map.
 */
package com.drateto.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;

import com.drateto.appwidget.easyNetwork.RefreshListener;
import com.drateto.appwidget.sound.CommonUtility;
import com.drateto.appwidget.sound.SoundPlayNetwork;
import com.drateto.finance.sqlite.record.WidgetInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StkChartConfig extends WidgetConfig {

    /**
     * Logging inside the response handler runs only when this is true.
     */
    private static boolean DEBUG = false;
    private static final String TAG = StkChartConfig.class.getSimpleName();

    protected final SoundPlayNetwork soundPlayNetwork = SoundPlayNetwork
            .getInstatnce();

    private static final int Widget_Type = 3;

    public StkChartConfig() {
        super(Widget_Type);
    }

    /**
     * 將 String 轉換為 Bytes
     *
     * @param text 文字
     * @return UTF-8 位元組，失敗時為 null
     */
    public final static byte[] readBytes(String text) {
        byte[] textBytes = null;
        try {

            // Every Java platform must support UTF-8, so the catch branch is not expected to run.
            textBytes = text.getBytes("UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return textBytes;

    }

    @Override
    protected void saveConfig(WidgetInfo widget) {
        if (WidgetHelper.addToDatabase(StkChartConfig.this, appWidgetId, widget)) {

            // The listener is set through SoundPlayNetwork's static setter before makeSoundMapUrl
            // and startToSend run.
            SoundPlayNetwork.setOnKeyListener(new RefreshListener() {

                @Override
                public void onRefresh() {

                }

                @Override
                public void onRefreshSuccess(int code, Object result) {

                    try {
                        // The result must be a JSONObject that holds a "root" object. A failed
                        // cast or a missing key is caught below, and the saved file is left
                        // unchanged.
                        JSONObject responStatus = ((JSONObject) result).getJSONObject("root");
                        String rc = responStatus.getString("rc");

                        if (DEBUG) {
                            Log.d(TAG, " rc = " + rc);
                        }

                        // "000" saves the new map; "001" and any other code leave the saved file
                        // as it is.
                        if (rc.equals("000")) {
                            if (DEBUG) {
                                Log.d(TAG, "  發現新版本需做更新 ");
                            }

                            JSONArray mapResult = responStatus.getJSONArray("soundmap");
                            String map = mapResult.toString();

                            if (DEBUG) {
                                Log.d(TAG, "  mapResult = " + map);
                            }

                            String name = "soundWidget.map";

                            CommonUtility.saveFile(StkChartConfig.this, name, readBytes(map));
                        } else if (rc.equals("001")) {
                            if (DEBUG) {
                                Log.d(TAG, "  已為最新版本不做更新 ");
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void onRefreshFail(int id, Object description) {

                }

            });

            soundPlayNetwork.makeSoundMapUrl();
            soundPlayNetwork.startToSend();

            WidgetHelper.startService(StkChartConfig.this, appWidgetId, widgetType);

            // RESULT_OK is set, with the widget id, only after a successful add. On failure,
            // finish runs without setting a result here.
            resultCode = Activity.RESULT_OK;
            Intent result = new Intent();
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(resultCode, result);
        }

        finish();
    }

    @Override
    protected WidgetInfo buildWidgetInfo() {
        // Each list must hold at least one entry, because get(0) is read; only the first entry of
        // each is used.
        DataSource chargeSource = (DataSource) getChargeSources().get(0);
        DataSource stockSource = (DataSource) getStockSources().get(0);
        ColorPick colorPick = (ColorPick) getColorPicks().get(0);

        WidgetInfo widget = new WidgetInfo();
        widget.setId(appWidgetId);
        widget.setType(widgetType);
        widget.setStock(stockSource.value);
        widget.setBackground(colorPick.background);
        widget.setTheme(colorPick.theme);
        widget.setCurrent(0);
        widget.setChargeID(chargeSource.value);

        return widget;
    }

}
