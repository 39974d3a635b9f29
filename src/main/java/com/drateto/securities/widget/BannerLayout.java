package com.drateto.securities.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A banner of images shown one at a time; startScroll turns to the next image every few seconds.
 * Tells the page change and the click on an image.
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerChangeListener {
        void onChange(int page);
    }

    public interface OnBannerItemClickListener {
        void onClick(int index);
    }

    /** ms between two images */
    public static final int SCROLL_INTERVAL = 4000;

    private ImageView[] images = new ImageView[0];
    private int current = 0;
    private OnBannerChangeListener changeListener;
    private OnBannerItemClickListener clickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scrolling = false;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || images.length == 0) {
                return;
            }
            show((current + 1) % images.length);
            handler.postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public BannerLayout(Context context) {
        super(context);
    }

    /** images from files (paths) */
    public void setImageView(String[] files, LinearLayout.LayoutParams params) {
        Drawable[] drawables = new Drawable[files.length];
        for (int i = 0; i < files.length; i++) {
            drawables[i] = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(files[i]));
        }
        setImageView(drawables, params);
    }

    public void setImageView(Drawable[] drawables, LinearLayout.LayoutParams params) {
        removeAllViews();
        images = new ImageView[drawables.length];
        for (int i = 0; i < drawables.length; i++) {
            final int index = i;
            ImageView image = new ImageView(getContext());
            image.setImageDrawable(drawables[i]);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setVisibility(i == 0 ? VISIBLE : GONE);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(index);
                    }
                }
            });
            images[i] = image;
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
        }
        current = 0;
    }

    private void show(int page) {
        if (page == current || page < 0 || page >= images.length) {
            return;
        }
        images[current].setVisibility(GONE);
        images[page].setVisibility(VISIBLE);
        current = page;
        if (changeListener != null) {
            changeListener.onChange(page);
        }
    }

    public void startScroll() {
        if (scrolling) {
            return;
        }
        scrolling = true;
        handler.postDelayed(next, SCROLL_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        scrolling = false;
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public void clearBackground() {
        setBackgroundResource(0);
    }

    public void setOnBannerChangeListener(OnBannerChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
    }
}
