/*
 * Turns a raw push payload string into a Bundle, decides whether that Bundle should be shown,
 * records it for lookup by item code, and posts it as a status-bar notification. parserPushMessage
 * produces the keys (MESSAGE_TYPE, SN, TYPE, DATE, MESSAGE, ITEM_CODE and the flags) that every
 * later method reads. The methods are therefore meant to run in this order: parse, then
 * executePushMessage as a gate, then addPushData and sendNotification. Shared state lives in
 * AppInfo.info (the PUSH_DATA map and the NOTIFICATION_PUSH_QUEUE list) and in the
 * LastNotificationId preference, which both notification paths advance. The static largeIcon is
 * reused across calls.
 */
package com.drateto.function.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.function.R;
import com.drateto.function.kernal.NotificationCancelReceiver;
import com.drateto.function.object.AppInfo;
import com.drateto.variable.object.PushConfigure;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;

public class PushMessageV2 {

    /**
     * Large notification icon, decoded from R.drawable.icon on the first sendNotificationV2 call
     * that finds it null and then reused for the life of the process.
     */
    public static Bitmap largeIcon;

    // region [parserPushMessage() : 解析推播通知訊息]
    /**
     * 解析推播通知訊息。
     * @param context Context
     * @param message String
     * @return bundle Bundle 推播通知訊息資料
     */
    public static Bundle parserPushMessage(Context context, String message) {
        // The payload is a ';'-separated list of KEY=VALUE segments. Keys are matched
        // case-insensitively and unknown keys are ignored. For example "T=SYS;MSG=hello;PARAM=CY"
        // yields MESSAGE_TYPE=SYS, MESSAGE=hello and CLOSE_APP=true.
        Bundle bundle = new Bundle();
        String[] payload = message.split(";");
        // Remembers the T value so the MSG branch can tell a system message from a mail record.
        // Because it starts empty, a MSG segment that comes before T is parsed as a mail record.
        String messageType = "";
        for(String strPayload : payload) {
            // Each segment is split on every '=', so only the text between the first and second
            // '=' is kept as the value. A recognized key with no '=' makes pair[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] pair = strPayload.split("=");
            if(pair[0].equalsIgnoreCase("T")) {
                //SYS系統 ; MAIL訊息
                messageType = pair[1];
                bundle.putString("MESSAGE_TYPE", messageType);
            } else if(pair[0].equalsIgnoreCase("MSG")) {
                // SYS keeps the whole MSG value as plain text. Any other type expects an
                // '@@'-joined record.
                if(messageType.equalsIgnoreCase("SYS")) {
                    //系統訊息
                    bundle.putString("MESSAGE", pair[1]);
                } else {
                    //訊息內容
                    String[] split = pair[1].split("@@");

                    // The record needs at least six '@@' fields, or an index throws. The seventh
                    // field is optional and becomes an empty string when absent. Both flags are
                    // true only for the exact text "1".
                    bundle.putString("TYPE", split[0]);                             //CAT
                    bundle.putString("SN", split[1]);                               //SN
                    bundle.putString("DATE", split[2]);                             //日期時間
                    bundle.putString("MESSAGE", split[3]);                          //通知描述
                    bundle.putBoolean("HAS_CONTENT", split[4].equals("1"));         //是否有訊息內容
                    bundle.putBoolean("HAS_RELOAD", split[5].equals("1"));          //是否重新下載
                    bundle.putString("ITEM_CODE", split.length > 6 ? split[6] : ""); //股票代號
                }
            } else if(pair[0].equalsIgnoreCase("PARAM")) {
                //參數
                String[] params = pair[1].split(",");
                // Each comma-separated PARAM entry is a one-letter code followed by its value. C
                // and R become booleans that are true only for "Y", and G keeps the rest of the
                // entry. Other letters are ignored, and an empty entry makes charAt(0) throw.
                for(String strParams : params) {
                    if (strParams.charAt(0) == 'C') {
                        //關閉APP; 1.Y:關閉 2.N:不關閉
                        bundle.putBoolean("CLOSE_APP", strParams.substring(1).equals("Y"));
                    } else if (strParams.charAt(0) == 'R') {
                        //是否登出; 1.Y:登出 2.N:不登出
                        bundle.putBoolean("LOGOUT_APP", strParams.substring(1).equals("Y"));
                    } else if (strParams.charAt(0) == 'G') {
                        //推播資料的group id
                        bundle.putString("GSN", strParams.substring(1, strParams.length()));
                    } // if
                } // for
            } // else if
        } // for
        // Keys absent from the payload are simply missing from the Bundle, so readers get null or
        // false for them.
        return bundle;
    } // --

    // endregion

    // region [executePushMessage() : 執行推播通知訊息]
    /**
     * 執行推播通知訊息。
     * @param context Context
     * @param bundle Bundle 推播通知訊息資料
     * @return 是否顯示此推播
     */
    public static boolean executePushMessage(Context context, Bundle bundle) {
        // Returns false only for a null bundle, for a MAIL message whose TYPE the push
        // configuration rejects, or for a MAIL message whose SN is already queued. Every other
        // case, including unknown or missing types, returns true.
        if (bundle != null) {
            String messageType = bundle.getString("MESSAGE_TYPE");
            if(messageType == null) {
                messageType = "";
            }
            // Types are compared exactly here. The parser matched the T key in any case but stored
            // its value as sent, so a value such as "sys" skips both branches and returns true.
            if (messageType.equals("SYS")) {
                //系統訊息
                String msg = bundle.getString("MESSAGE");
                if (msg != null) {
                    if(!msg.equals("")) {
                        // A SYS message produces UI only when CLOSE_APP is set. The dialog's
                        // positive button, labelled from the EXIT_PROGRAM message property, ends
                        // the process with System.exit(0).
                        if(bundle.getBoolean("CLOSE_APP")) {
                            Bundle paraBuffer;
                            paraBuffer = new Bundle();
                            paraBuffer.putString("message", msg);
                            paraBuffer.putString("positive", CommonUtility.getMessageProperties(context).getProperty("EXIT_PROGRAM", ""));
                            DialogUtility.showNormalAlertDialog(context, paraBuffer, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }
                            });
                        }
                    }
                }
            } else if (messageType.equals("MAIL")) {
                //一般訊息

                // region 判斷是否接收此類推播
                if(!PushConfigure.getInstance().checkPushType(bundle.getString("TYPE"))) {
                    return false;
                }
                // endregion

                // region 過濾重複推播
                ArrayList<Bundle> notifications = AppInfo.info.getParcelableArrayList("NOTIFICATION_PUSH_QUEUE");
                if(notifications == null) {
                    notifications = new ArrayList<>();
                }
                String sn = bundle.getString("SN");
                boolean present = false;
                for(Bundle item : notifications) {
                    if(item.getString("SN").equals(sn)) {
                        present = true;
                        break;
                    }
                }

                if(present) {
                    return false;
                }
                // endregion
            }
            return true;
        }
        return false;
    } // --
    // endregion

    // region [addPushData() : 新增推播資料，用途為條件搜尋]
    /**
     * 新增推播資料，用途為條件搜尋。
     * @param bundle Bundle 推播通知訊息資料
     */
    public static void addPushData(Bundle bundle) {
        Logger.debug("PushMessageV2.addPushData() == bundle : " + bundle.toString());
        Bundle pushData;
        // PUSH_DATA maps each ITEM_CODE to a list of push records. It is created on first use and
        // written back to AppInfo.info at the end.
        if(AppInfo.info.getBundle("PUSH_DATA") == null) {
            pushData = new Bundle();
        } else {
            pushData = AppInfo.info.getBundle("PUSH_DATA");
        }

        Logger.debug("PushMessageV2.addPushData() == pushData : " + pushData.toString());

        // Records are grouped by stock code. A mail record without one was given an empty
        // ITEM_CODE by the parser, so all such records share the empty-string key.
        String code = bundle.getString("ITEM_CODE");
        ArrayList<Bundle> codePushData = pushData.getParcelableArrayList(code);
        if(codePushData == null) {
            codePushData = new ArrayList<>();
        }

        for(Bundle codeData : codePushData) {
            Logger.debug(codeData.toString());
        }

        // region 查詢是否有相同類型

        int index = -1;
        Bundle findPushData = null;
        // The loop does not stop at the first match, so if several records share the TYPE, the
        // last one is chosen. Entries with an empty TYPE never match. A list built only through
        // this method therefore holds at most one record per TYPE.
        for (int j = 0; j < codePushData.size(); j++) {
            if (!TextUtils.isEmpty(codePushData.get(j).getString("TYPE")) &&
                    codePushData.get(j).getString("TYPE").equals(bundle.getString("TYPE"))) {
                findPushData = codePushData.get(j);
                index = j;
            }
        }

        if(findPushData == null) {
            findPushData = new Bundle();
        }

        // New values overwrite the old record's keys, while keys that only the old record had are
        // kept.
        findPushData.putAll(bundle);

        String date = bundle.getString("DATE");
        // DATE is read as a 14-character yyyyMMddHHmmss string and split into six fields. If it is
        // null or shorter, substring throws and every field is reset to zeros, even the ones
        // already set. For example, a 10-character DATE fills YEAR through HOUR, then fails at
        // MINUTE, and all six become "0000"/"00".
        try {
            findPushData.putString("YEAR",date.substring(0, 4));
            findPushData.putString("MONTH",date.substring(4, 6));
            findPushData.putString("DAY",date.substring(6, 8));
            findPushData.putString("HOUR",date.substring(8, 10));
            findPushData.putString("MINUTE",date.substring(10, 12));
            findPushData.putString("SECOND",date.substring(12, 14));
        } catch(Exception e) {
            findPushData.putString("YEAR","0000");
            findPushData.putString("MONTH","00");
            findPushData.putString("DAY","00");
            findPushData.putString("HOUR","00");
            findPushData.putString("MINUTE","00");
            findPushData.putString("SECOND","00");
        }
        // index stays -1 only when no record of the same TYPE was found, so the record is
        // appended. Otherwise it replaces the match in place.
        if(index != -1) {
            codePushData.set(index, findPushData);
        } else {
            codePushData.add(findPushData);
        }

        // Copies the merged record, including the split date fields, back into the caller's
        // bundle. The caller then sees the same values that were stored.
        bundle.putAll(findPushData);
        pushData.putSerializable(code, codePushData);

        // Storing the list and the map again makes sure that a map or list created during this
        // call is kept in AppInfo.info.
        AppInfo.info.putBundle("PUSH_DATA", pushData);
    }
    //endregion

    // region [getBitmapFromURL() : 透過URL取得圖片]
    /**
     * 透過URL取得圖片。
     * @param context Context
     * @param strURL 圖片網址
     * @return 圖片，失敗時為null
     */
    public static Bitmap getBitmapFromURL(Context context, String strURL) {
        // Integer.MIN_VALUE for width and height is Glide's original-size value, so the bitmap is
        // not scaled. Any failure, such as a load error or an interrupted wait, is printed and
        // yields null.
        try {
            return Glide.with(context)
                    .asBitmap()
                    .load(strURL)
                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get(); // needs to be called on background thread
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }
    // endregion

    // region [sendNotification() : 執行狀態列推播]
    /**
     * 執行狀態列推播。
     * @param context Context
     * @param intent Intent
     * @param bundle Bundle
     */
    public static void sendNotification(Context context, Intent intent, Bundle bundle){
        // Android 8.0以後使用新版本
        if (Build.VERSION.SDK_INT >= 26){
            // API 26 and later need a notification channel, which sendNotificationV2 creates. The
            // branch below is the pre-channel path.
            sendNotificationV2(context, intent, bundle);
        } else {
            if (bundle != null){
                // Nothing is posted without an SN. The SN is also what executePushMessage uses to
                // drop duplicates.
                if (bundle.getString("SN") != null) {
                    // getNotificationNumber
                    SharePreferenceManager manager = new SharePreferenceManager(context);
                    manager.loadPreference();
                    // Notification ids cycle from 1 to 47: the stored last id plus one, with 48
                    // wrapping back to 1. For example, a stored 46 gives 47, and a stored 47 gives
                    // 48, which becomes 1. Id 0 is left free for the group summary posted below.
                    int notifyNumber = manager.getInt("LastNotificationId", 0) + 1;
                    if (notifyNumber == 48){
                        notifyNumber = 1;
                    } // if

                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    int icon = R.drawable.new_ic_alert_icon;

                    String strTitle = Utility.getCATName(context, bundle.getString("TYPE")) + " " + bundle.getString("MESSAGE");
                    long when = System.currentTimeMillis();

                    Bundle extras = new Bundle();
                    extras.putAll(bundle);
                    // TYPE "51" tags the tap intent with EventType MLStcash; every other type gets
                    // MailDC.
                    if(bundle.getString("TYPE").equals("51")){
                        extras.putString("EventType", "MLStcash");
                    } else {
                        extras.putString("EventType", "MailDC");
                    } // else
                    intent.putExtras(extras);
                    // Using the notification id as the request code keeps one PendingIntent per
                    // id. With FLAG_UPDATE_CURRENT, a later push that reuses the same id after the
                    // wrap replaces the earlier extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyNumber, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Several setters are called twice, and the later call wins. The title
                    // therefore ends up as the category name, the text as MESSAGE, and the
                    // formatted time as the subtext.
                    NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(icon)
                            .setTicker(strTitle)
                            .setWhen(when)
                            .setContentTitle(extras.getString("MESSAGE"))
                            .setContentText(extras.getString("DATE") + "\n" + extras.getString("MESSAGE"))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentText(bundle.getString("MESSAGE"))
                            .setContentTitle(Utility.getCATName(context, bundle.getString("TYPE")))
                            .setSubText(Utility.getTIME(bundle.getString("DATE")))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setGroup("GROUP_CHANNEL_NOTIFICATION");

                    // The delete intent fires when the user dismisses the notification. It sends
                    // NotificationCancelReceiver a copy of the push data with EventType
                    // CancelAlertData and the ACTION_FROM_MTK action, under the same request code
                    // as the tap intent.
                    Intent notifyCancelIntent = new Intent(context, NotificationCancelReceiver.class);
                    Bundle notifyCancelBundle = new Bundle();
                    notifyCancelBundle.putAll(bundle);
                    notifyCancelBundle.putString("EventType", "CancelAlertData");
                    notifyCancelIntent.putExtras(notifyCancelBundle);
                    notifyCancelIntent.setAction("ACTION_FROM_MTK");

                    PendingIntent notifyCancelPendingIntent = PendingIntent.getBroadcast(context, notifyNumber,
                            notifyCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotifyBuilder.setDeleteIntent(notifyCancelPendingIntent);
                    RemoteViews mSimpleContentView = new RemoteViews(context.getPackageName(), R.layout.notification_alert_v2);
                    mSimpleContentView.setImageViewResource(R.id.image_delete_action, R.drawable.icon);
                    mSimpleContentView.setTextViewText(R.id.text_type,Utility.getCATName(context,bundle
                            .getString("TYPE")));
                    mSimpleContentView.setTextViewText(R.id.text_date,Utility.getTIME(bundle
                            .getString("DATE")));
                    mSimpleContentView.setTextViewText(R.id.text_title,bundle.getString("MESSAGE"));

                    notificationManager.notify(notifyNumber, mNotifyBuilder.build()); // 第一個參數是自定義的 id
                    // The id is saved after posting, so the next push continues the sequence from
                    // this one.
                    manager.putInt("LastNotificationId", notifyNumber);
                    // 為了顯示群組(summary)，再發送一個 notification
                    Notification summary = new NotificationCompat.Builder(context)
                            .setSmallIcon(icon)
                            .setTicker(strTitle)
                            .setWhen(when)
                            .setContentTitle(extras.getString("MESSAGE"))
                            .setContentText(extras.getString("DATE") + "\n" + extras.getString("MESSAGE"))
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .setContentText(bundle.getString("MESSAGE"))
                            .setContentTitle(Utility.getCATName(context, bundle.getString("TYPE")))
                            .setSubText(Utility.getTIME(bundle.getString("DATE")))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                            .setGroup("GROUP_CHANNEL_NOTIFICATION")
                            .setGroupSummary(true)
                            .build();
                    // The summary always uses id 0, so each new push replaces the previous summary
                    // instead of adding another. It carries the latest message's texts and tap
                    // intent.
                    notificationManager.notify(0, summary);
                } // if
            } // if
        } // else
    } // --

    // region [sendNotificationV2() : Android 8.0以後版本執行狀態列推播]
    /**
     * Android 8.0以後版本執行狀態列推播。
     * @param context Context
     * @param intent Intent
     * @param bundle Bundle
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void sendNotificationV2(Context context, Intent intent, Bundle bundle) {
        if(bundle != null) {
            if(bundle.getString("SN") != null) {
                // getNotificationNumber
                SharePreferenceManager manager = new SharePreferenceManager(context);
                manager.loadPreference();
                // Same 1 to 47 id cycle as sendNotification, sharing the LastNotificationId
                // preference, with id 0 kept for the summary.
                int notifyNumber = manager.getInt("LastNotificationId", 0) + 1;
                if(notifyNumber == 48){
                    notifyNumber = 1;
                } // if

                NotificationManager notificationManager= (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                int sdk = Build.VERSION.SDK_INT;
                int icon = R.drawable.new_ic_alert_icon;

                String strTitle = Utility.getCATName(context, bundle.getString("TYPE")) + " " + bundle.getString("MESSAGE");
                long when = System.currentTimeMillis();

                Bundle extras = new Bundle();
                extras.putAll(bundle);
                if(bundle.getString("TYPE").equals("51")){
                    extras.putString("EventType", "MLStcash");
                } else {
                    extras.putString("EventType", "MailDC");
                } // else

                intent.putExtras(extras);

                PendingIntent pendingIntent;
                // From API 31, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // combined with FLAG_UPDATE_CURRENT here.
                if (sdk >= 31) {
                    pendingIntent = PendingIntent.getActivity(context, notifyNumber, intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getActivity(context, notifyNumber, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Decoded once and cached in the static field, so later notifications skip the
                // decode.
                if(largeIcon == null) {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                }


                StringBuffer body = new StringBuffer();

                // When the extras contain noTitleTime, the date line is left out here and the
                // title is set to null below. Only the message text remains.
                if(!extras.containsKey("noTitleTime")) {
                    body.append(Utility.getDATE(bundle.getString("DATE")));
                    body.append("\n");
                }
                body.append(extras.getString("MESSAGE"));

                Notification.Builder builder = new Notification.Builder(context, "ChannelNotification")
                        .setSmallIcon(icon)
                        .setLargeIcon(largeIcon)
                        .setTicker(strTitle)
                        .setWhen(when)
                        .setContentTitle(extras.containsKey("noTitleTime") ? null: Utility.getCATName(context, bundle.getString("TYPE")))
                        .setContentText(body.toString())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setGroup("GROUP_CHANNEL_NOTIFICATION");

                // A non-empty VIDEO_URL replaces the tap action with an ACTION_VIEW intent for
                // that URL, unless the extras contain isLogin.
                if(!TextUtils.isEmpty(extras.getString("VIDEO_URL")) && !extras.containsKey("isLogin")) {
                    Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
                    notificationIntent.setData(Uri.parse(extras.getString("VIDEO_URL")));
                    PendingIntent intent2;
                    if (sdk >= 31) {
                        intent2 = PendingIntent.getActivity(context, notifyNumber, notificationIntent,
                                PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        intent2 = PendingIntent.getActivity(context, notifyNumber, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setContentIntent(intent2);
                }

                Intent notifyCancelIntent = new Intent(context, NotificationCancelReceiver.class);
                Bundle notifyCancelBundle = new Bundle();
                notifyCancelBundle.putAll(bundle);
                notifyCancelBundle.putString("EventType", "CancelAlertData");
                notifyCancelIntent.putExtras(notifyCancelBundle);
                notifyCancelIntent.setAction("ACTION_FROM_MTK");

                PendingIntent notifyCancelPendingIntent;
                if (sdk >= 31) {
                    notifyCancelPendingIntent = PendingIntent.getBroadcast(context, notifyNumber,
                            notifyCancelIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    notifyCancelPendingIntent = PendingIntent.getBroadcast(context, notifyNumber,
                            notifyCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                builder.setDeleteIntent(notifyCancelPendingIntent);

                // Android 10以前才顯示CustomView
                if (sdk < 29) {
                    RemoteViews mSimpleContentView = new RemoteViews(context.getPackageName(),
                            R.layout.notification_alert_v2);
                    mSimpleContentView.setImageViewResource(R.id.image_delete_action, R.drawable.new_icon);
                    mSimpleContentView.setTextViewText(R.id.text_type, Utility.getCATName(context, bundle
                            .getString("TYPE")));
                    mSimpleContentView.setTextViewText(R.id.text_date, Utility.getTIME(bundle
                            .getString("DATE")));
                    mSimpleContentView.setTextViewText(R.id.text_title, bundle.getString("MESSAGE"));
                    builder.setContent(mSimpleContentView);
                }

                // Creating a channel that already exists does not change its importance, so this
                // runs on every push and makes sure the channel exists before notify. Its id must
                // match the one given to both builders.
                NotificationChannel channel_fcm = new NotificationChannel("ChannelNotification",
                        "訊息通知", NotificationManager.IMPORTANCE_HIGH);
                channel_fcm.setDescription("手機是否要收到程式所發出之警示訊息通知");
                notificationManager.createNotificationChannel(channel_fcm);

                notificationManager.notify(notifyNumber, builder.build()); // 第一個參數是自定義的 id
                // Stored after posting, so the next call picks the following id.
                manager.putInt("LastNotificationId", notifyNumber);

                // 為了顯示群組(summary)，再發送一個 notification
                Notification summary = new NotificationCompat.Builder(context, "ChannelNotification")
                        .setSmallIcon(icon)
                        .setLargeIcon(largeIcon)
                        .setTicker(strTitle)
                        .setWhen(when)
                        .setContentTitle(Utility.getCATName(context, bundle.getString("TYPE")))
                        .setContentText(body.toString())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setGroup("GROUP_CHANNEL_NOTIFICATION")
                        .setGroupSummary(true)
                        .build();
                // The summary sits under fixed id 0 in the same group as the child, so repeated
                // pushes update one summary. It uses the original tap intent, not the VIDEO_URL
                // one.
                notificationManager.notify(0, summary);

            } // if
        } // if
    } // --
    // endregion
}
