/*
 * Builds a screen that stacks a web page and a promotional banner, each inside its own ScrollView,
 * under a custom action bar whose left button goes back. The banner comes from Banner.txt in the
 * app's internal files directory. loadBannerInformation parses that file into bannerList,
 * displayBanner picks the first entry whose hour window contains the current hour, and setBanner
 * shows that entry's image and opens its URL on tap, falling back to a default drawable and a
 * fixed link. The banner height is derived from screen width and a configurable ratio, and the web
 * view height from screen height and physical diagonal. Charged users must confirm before the page
 * loads.
 */
package com.drateto.mls;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.function.SecuritiesWebView;
import com.drateto.loginflow.FlowManager;
import com.drateto.loginflow.TeleCharge;
import com.drateto.mls.widget.BannerInformation;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.widget.DratetoWebView;
import com.drateto.widget.utility.DialogUtility;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MySecuritiesWebView extends SecuritiesWebView {

    /**
     * Created in onCreateView before setBanner runs, because setBanner sets its image and click
     * listener.
     */
    private ImageView imageView;
    /**
     * Entries from Banner.txt in file order; null until a readable file is found, and replaced
     * only when the file exists and loads.
     */
    private ArrayList<BannerInformation> bannerList;

    /**
     * Banner height in pixels is screen width times the BANNER_HEIGHT_PROPORTION message, rounded
     * half up, using 1.3 when the message is missing or not a number; a 1080-pixel-wide screen
     * gives 1080 × 1.3 = 1404.
     */
    private int getHeight() {
        double height;
        try {
            height = Double.parseDouble(ACCInfo.getInstance().getMessageWithDefaultString("BANNER_HEIGHT_PROPORTION", "1.3"));
        } catch (NumberFormatException e) {
            Logger.debug("parameters error: BANNER_HEIGHT_PROPORTION");
            height = 1.3;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        BigDecimal bigWidth = new BigDecimal(width);
        BigDecimal bigDecimal = bigWidth.multiply(new BigDecimal(height)).setScale(0, BigDecimal.ROUND_HALF_UP);
        int finalHeight = bigDecimal.toBigInteger().intValue();
        return finalHeight;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActionBarCompat().show();
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);

        getActionBarCompat().setBackgroundDrawable(null);
        View view = inflater.inflate(R.layout.actionbar_normal, container, false);
        getActionBarCompat().setCustomView(view);
        TextView title = (TextView) view.findViewWithTag("Text");
        title.setText("");
        ((Button) view.findViewWithTag("BtnLeft")).setText(properties.getProperty("BACK"));

        // In the old show mode the back button gets a transparent background.
        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_OLD_VERSION) {
            ((Button) view.findViewWithTag("BtnLeft")).setBackgroundResource(R.drawable.phn_btn_selector_transparent);
        }
        view.findViewWithTag("BtnLeft").setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                MySecuritiesWebView.this.goBack();
            }

        });
        // INVISIBLE rather than GONE keeps the right button's space in the bar.
        view.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        LinearLayout layout2 = new LinearLayout(activity);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeight());
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);       // 以左上角對齊截圖
        imageView.setAdjustViewBounds(true);                         // 在ImageView設定android:adjustViewBounds="true"。
        imageView.setBackgroundResource(R.drawable.banner_clip_bg);
        imageView.getBackground().setLevel(7140);
        // Must run after imageView and its background exist, since it replaces the image and adds
        // the click handler.
        setBanner();

        // Height comes from securitiesWebView(), a share of the screen height.
        LinearLayout.LayoutParams webChildParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, securitiesWebView());
        webView = new DratetoWebView(activity);
        webView.setWebViewClient(new SecuritiesWebView.MyClient());

        // Wide viewport is turned on only above API level 8.
        if (Build.VERSION.SDK_INT > 8) {
            webView.getSettings().setUseWideViewPort(true);
        }

        webView.requestFocus();

        // Unless freeMode is set, a charge code other than 0 or 5 holds the page load behind a
        // confirmation dialog, and the URL loads only on OK.
        if (!freeMode && (TeleCharge.getCharge() != 0 && TeleCharge.getCharge() != 5)) {
            DialogUtility.showTwoButtonAlertDialog(activity, android.R.drawable.ic_dialog_alert, properties.getProperty("MSG_NOTIFICATION"), properties.getProperty("TO_SAY_CHARGE"), properties.getProperty("OK"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webView.loadUrl(MySecuritiesWebView.this.url);
                }
            }, properties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel and dismiss both reset start flow 3 to 1 and leave the screen without
                    // loading the page.
                    if (FlowManager.getInstance().isStartFlow(3)) {
                        FlowManager.getInstance().setStartFlow(1);
                    }

                    activity.onBackPressed();
                    dialog.dismiss();
                }
            }, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (FlowManager.getInstance().isStartFlow(3)) {
                        FlowManager.getInstance().setStartFlow(1);
                    }

                    activity.onBackPressed();
                    dialog.dismiss();
                }
            }, true).show();
        } else {
            webView.loadUrl(url);
        }

        layout.addView(webView, webChildParams);
        layout2.addView(imageView, bannerParams);

        // 若headerView與webVIew的高度之和大於滑動範圍, 以ScrollView實現上下滑動
        ScrollView scrollBanner = new ScrollView(activity);
        scrollBanner.addView(layout);
        ScrollView scrollWebView = new ScrollView(activity);
        scrollWebView.addView(layout2);

        // The first ScrollView holds the web view and the second holds the banner image, so the
        // page sits above the banner.
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(scrollBanner);
        mainLayout.addView(scrollWebView);

        mainLayout.setBackgroundResource(R.drawable.banner_bg1);

        return mainLayout;
    }

    // 從內部儲存空間取得data檔夾的路徑
    private String getFilePath() {
        // Ends with a slash so file names can be appended directly; both the banner text file and
        // its images are looked up here.
        return getActivity().getFilesDir().getPath() + "/";
    }

    // 讀本地端廣告字串檔
    private void loadBannerInformation(String fileName) {
        // Lines must be separated by CR LF and hold comma-separated fields. A line is kept only
        // with at least four fields whose third and fourth are exactly ten characters and parse as
        // int; other lines are skipped, and parse failures are logged.
        String filePath = getFilePath() + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            byte data[] = CommonUtility.loadFile(getContext(), fileName);

            if (data != null) {
                String content = CommonUtility.readString(data);
                String[] adData = content.split("\r\n");

                int count = adData.length;
                // Rebuilt on each successful load, so earlier entries are dropped.
                bannerList = new ArrayList<BannerInformation>();

                if (count > 0) {

                    for (int i = 0; i < adData.length; i++) {
                        String information[] = adData[i].split(",");

                        // validate length
                        if (information.length >= 4 && information[2].length() == 10 && information[3].length() == 10) {

                            try {
                                BannerInformation detail = new BannerInformation(information[0],
                                        information[1], Integer.parseInt(information[2]), Integer.parseInt(information[3]));

                                bannerList.add(detail);
                            } catch (NumberFormatException e) {
                                Logger.debug("parameters error: Banner.txt");
                            }
                        }
                    }
                }
            }
        }
    }

    // 判斷當前時間是否在上架時間內
    private boolean isDuring(BannerInformation detail) {
        // The current time as yyyyMMddHH makes the check a numeric comparison by hour: the start
        // is inclusive and the end exclusive.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH");
        Date currentTime = new Date(System.currentTimeMillis());
        int strDate = Integer.parseInt(formatter.format(currentTime));

        if (detail.getStartTime() <= strDate && strDate < detail.getEndTime()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first active entry in file order, or null when the list is null or empty, or
     * when no window covers the current hour.
     */
    private BannerInformation displayBanner() {
        if (bannerList != null) {
            for (int i = 0; i < bannerList.size(); i++) {
                if (isDuring(bannerList.get(i))) {
                    return bannerList.get(i);
                }
            }
        }

        return null;
    }

    private void setBanner() {
        final String bannerUrl;
        // The default image is set first, so it stays when no entry matches or the entry's image
        // file is missing.
        imageView.setImageResource(R.drawable.default_banner);
        loadBannerInformation("Banner.txt");
        BannerInformation bannerDetail = displayBanner();

        // An entry with an empty file name or URL is treated as no entry.
        if (bannerDetail == null || bannerDetail.fileName.isEmpty() || bannerDetail.Url.isEmpty()) {
            bannerUrl = "https://www.broker.example/";
        } else {
            String filePath = getFilePath() + bannerDetail.fileName;
            File file = new File(filePath);
            // If the image file is missing, the default image stays but the entry's URL is still
            // used for taps.
            if (file.exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
            }

            bannerUrl = bannerDetail.Url;
        }

        // A tap opens the URL through ACTION_VIEW. Any exception, such as no app able to handle
        // the link, is printed and shown as a toast.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent viewLink = new Intent();
                    viewLink.setAction(Intent.ACTION_VIEW);
                    viewLink.setData(Uri.parse(bannerUrl));
                    MySecuritiesWebView.this.startActivity(viewLink);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtility.showMessage(activity, "無法開啟服務連結" + (bannerUrl != null || !TextUtils.isEmpty(bannerUrl) ? bannerUrl : "unknown"));
                }

            }
        });

    }

    /**
     * Returns the web view height in pixels. Each dimension in inches is its pixels over its dpi,
     * and the diagonal follows by Pythagoras. Over 6 inches gets 33% of screen height, otherwise
     * 40%: 1080×1920 at 420 dpi gives 2.57 and 4.57 inches, a diagonal near 5.24, so 1920 × 0.4 =
     * 768.
     */
    private int securitiesWebView() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float x = dm.widthPixels;
        float y = dm.heightPixels;

        double dpiX = x / dm.xdpi;
        double dpiY = y / dm.ydpi;

        double screenSize = Math.sqrt(Math.pow(dpiX, 2) + Math.pow(dpiY, 2));

        if (screenSize > 6) {
            return (int) (y * 0.33f);
        } else {
            return (int) (y * 0.4f);
        }

    }
}
