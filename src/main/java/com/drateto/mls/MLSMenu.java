/*
 * Builds a menu screen: a vertical root holding a scroll view whose content is an optional banner,
 * a grid of menu items and an optional marquee, in that order. getHeight derives the banner height
 * from the screen width, thumbnailSize and spanCount, and stores the per-column margin in a field
 * that addBanner then reads. Background and action bar drawables are cached in static soft
 * references, so every instance shares them until memory pressure clears them. A banner click
 * opens a web dialog, and the EventBus registration held between onStart and onStop lets a
 * DismissMLStachEvent close that dialog.
 */
package com.drateto.mls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drateto.function.Menu;
import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.MarqueeTextBuilder;
import com.drateto.mls.widget.DismissMLStachEvent;
import com.drateto.mls.widget.MyLayoutManager;
import com.drateto.mls.widget.WebCameraHelper;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.utility.Logger;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.trade.TradeImpl;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MLSMenu extends Menu {
    private static SoftReference<Drawable> backgroundRef;
    private static SoftReference<Drawable> topDrawableRef;
    private MLSWebServiceDialog MLStachdialog;
    private int margin;

    /**
     * Returns the banner height as (width - margin) times a configured proportion, rounded half
     * up; it also writes the margin field as a side effect, so callers must run it before reading
     * margin. Example: width 1080, thumbnailSize 200, spanCount 4 gives margin (1080-800)/4 = 70
     * and height 1010 * 0.36363636 = 367.27, which rounds to 367.
     */
    private int getHeight() {
        double proportion;
        try {
            proportion = Double.parseDouble(ACCInfo.getInstance().getMessageWithDefaultString("BANNER_HEIGHT_PROPORTION", "0.36363636"));
        } catch (NumberFormatException e) {
            // A BANNER_HEIGHT_PROPORTION value that is not a number falls back to the same default
            // used when the key is absent.
            proportion = 0.36363636;
            Logger.debug("parameters error: BANNER_HEIGHT_PROPORTION");
        }

        int width = getResources().getDisplayMetrics().widthPixels;
        // Integer division gives the spare width per column, with any remainder dropped.
        margin = (width - thumbnailSize * spanCount) / spanCount;
        return (new BigDecimal(width - margin)).multiply(new BigDecimal(proportion)).setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger().intValue();
    }

    /**
     * Builds the tree root > NestedScrollView > contentLayout, adding the banner, the grid and the
     * marquee to contentLayout in that order. rootLayout, recyclerView, menuAdapter and
     * gridLayoutManager are fields that are assigned here.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {

        LinearLayout.LayoutParams matchParent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(activity);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(matchParent);

        NestedScrollView srv = new NestedScrollView(activity);

        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(matchParent);

        // Added first so the banner sits above the grid.
        addBanner(contentLayout);

        // Ad rotation advances only when SHOW_ADS is "Y", ADS_ENABLE is true and an ad is ready;
        // it updates the static CommonInfo.adsPos, which is shared across screens.
        if (configProperties.getProperty("SHOW_ADS", "N").equalsIgnoreCase("Y")) {
            // advance the ad rotation position
            if(AppInfo.info.getBoolean(AppInfoKey.ADS_ENABLE, false)) {
                if (CommonInfo.adIsReady) {
                    try {
                        int adsNumber = CommonInfo.adsCount;

                        // Wrap-around adds one extra slot to the cycle, so adsCount 3 rotates
                        // through positions 0 to 3.
                        if (adsWrapAround) {
                            adsNumber++;
                        }

                        // -2 means no ad position has been picked yet
                        if (CommonInfo.adsPos == -2)
                            CommonInfo.adsPos = (int) (Math.random() * adsNumber);

                        activity.getFilesDir().getPath();

                        // Advances one step per content build, modulo the slot count. Example:
                        // with 4 slots, position 3 becomes 0. An adsNumber of 0 makes this modulo
                        // throw, and the catch below swallows the exception.
                        CommonInfo.adsPos = (CommonInfo.adsPos + 1) % adsNumber;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        recyclerView = new RecyclerView(activity);
        recyclerView.setContentDescription("GridSquare");
        MyLayoutManager mRe = new MyLayoutManager(activity, false);
        recyclerView.setLayoutManager(mRe);
        menuAdapter = new MenuViewAdapter();
        // The adapter takes the menu code, background and name arrays, which are fields held by
        // the base menu.
        menuAdapter.setData(menuCodes,menuBackgrounds,menuNames);
        recyclerView.setAdapter(menuAdapter);

        // Uses spanCount columns, and the lookup below decides per position whether an item fills
        // the whole row.
        gridLayoutManager = new CustomGridLayoutManager(activity, spanCount);
        gridLayoutManager
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // content type 0 spans the whole row, everything else takes one cell
                        return menuAdapter.getContentType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                    }
                });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Spaces the cells by cellGap across spanCount columns.
        recyclerView.addItemDecoration(new MenuitemDecoration(cellGap, spanCount));

        contentLayout.addView(recyclerView);

        // Sets the shared cached background on the root, so it shows behind the scroll view.
        applyBackground(rootLayout);

        // The containsKey check keeps equals from being called on a null property. The marquee is
        // appended below the grid only when its builder reports that settings exist.
        if (configProperties.containsKey("USE_MARQUEE") && configProperties.getProperty("USE_MARQUEE").equals("Y")) {
            MarqueeTextBuilder builder = new MarqueeTextBuilder(activity);
            if (builder.settingsExists) {
                contentLayout.addView(builder.getMarqueeFrame());
            }
        }

        // The content is wrapped in the scroll view before the scroll view goes into the root, so
        // banner, grid and marquee scroll together.
        srv.addView(contentLayout);
        rootLayout.addView(srv);

        return rootLayout;
    }

    @Override
    protected boolean hasHeaderItem() {
        return false;
    }

    /**
     * Reloads R.drawable.bg only when no cached Drawable exists or the soft reference was cleared.
     * A cleared old reference is enqueued before it is replaced.
     */
    @Override
    protected void applyBackground(View root) {
        if (backgroundRef == null || backgroundRef.get() == null) {
            Drawable backgroundBitmap = getResources().getDrawable(R.drawable.bg);

            if (backgroundRef != null) {
                backgroundRef.enqueue();
            }

            backgroundRef = new SoftReference<Drawable>(backgroundBitmap);
        }

        root.setBackgroundDrawable(backgroundRef.get());
    }

    /**
     * Delegates template loading to TradeImpl.other with the flag true.
     */
    @Override
    protected void loadTpTemplate() {
        TradeImpl.other.getMLSTPTemplate(true);
    }

    /**
     * Uses the same soft-reference cache pattern as applyBackground, but for the R.drawable.mlstop
     * action bar drawable.
     */
    @Override
    protected void applyActionBarBackground(int actionbarHeight) {
        if (topDrawableRef == null || topDrawableRef.get() == null) {
            Drawable topDrawable = getResources().getDrawable(R.drawable.mlstop);

            if (topDrawableRef != null) {
                topDrawableRef.enqueue();
            }

            topDrawableRef = new SoftReference<Drawable>(topDrawable);
        }

        actionBarView.setBackgroundDrawable(topDrawableRef.get());
    }

    /**
     * This method and the two setup methods below each hide the view with the given id instead of
     * configuring it.
     */
    @Override
    protected void hideActionBarLeft(int hideActionbarLeftID) {
        actionBarView.findViewById(hideActionbarLeftID).setVisibility(View.GONE);
    }

    @Override
    protected void setupActionBarRight(int setupActionbarRightID) {
        actionBarView.findViewById(setupActionbarRightID).setVisibility(View.GONE);
    }

    @Override
    protected void setupActionBarTitle(int setupActionbarTitleID) {
        actionBarView.findViewById(setupActionbarTitleID).setVisibility(View.GONE);
    }

    /**
     * Adds a tappable banner only when the MLSTCASH message equals "Y". getHeight runs inside the
     * params constructor, so margin is already set when the next lines read it.
     */
    protected void addBanner(LinearLayout root) {
        if (ACCInfo.getInstance().getMessageWithDefaultString("MLSTCASH", "N").equals("Y")) {
            LinearLayout.LayoutParams rllP = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, getHeight());
            // Half the margin on each side makes the banner width width - margin, which is the
            // base getHeight multiplied.
            rllP.setMarginEnd(margin / 2);
            rllP.setMarginStart(margin / 2);

            ImageView adImage = new ImageView(activity);
            adImage.getWidth();

            adImage.setImageResource(R.drawable.menu_banner);
            // Each click creates a new dialog and keeps it in MLStachdialog, so onDismissEvent can
            // close the most recent one. The back key dismisses the dialog and is consumed; other
            // keys pass through.
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MLStachdialog = new MLSWebServiceDialog(activity, "menu_banner", ACCInfo.getInstance().getMessageWithDefaultString("MLStcash", "策略當沖"), true, null);
                    MLStachdialog.setOnKeyListener(new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if(keyCode  == KeyEvent.KEYCODE_BACK){
                                dialog.dismiss();
                                return true;
                            }
                            else{
                                return false;
                            }
                        }
                    });
                    // Also hands the dialog to the WebCameraHelper singleton.
                    WebCameraHelper.getInstance().myDialog = MLStachdialog;
                    MLStachdialog.show();
                }
            });

            root.addView(adImage, rllP);
        }
    }

    /**
     * Delivered on the main thread. Before the first banner click the field is null, so the event
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissMLStachEvent event){
        if(MLStachdialog != null){
            MLStachdialog.dismiss();
        }
    }

    /**
     * Registration here and unregistration in onStop are paired, so dismiss events reach this menu
     * only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
