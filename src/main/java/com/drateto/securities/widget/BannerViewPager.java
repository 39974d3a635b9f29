package com.drateto.securities.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

/**
 * Pager of the login page banners: turns to the next page every scroll time (ms), with a page
 * transition effect, a fixed height, and tells a tap on a page.
 */
public class BannerViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, CubeIn, CubeOut, FlipHorizontal, ZoomIn, ZoomOut, Stack
    }

    public interface OnBannerItemClickListener {
        void onClick(int itemIndex);
    }

    private final HashMap<Integer, Object> objects = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int scrollTime = 4000;
    private int bannerHeight = 0;
    private int bannerCounter = 0;
    private TransitionEffect effect = TransitionEffect.Standard;
    private OnBannerItemClickListener clickListener;
    private final GestureDetector tapDetector;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (bannerCounter > 1) {
                setCurrentItem((getCurrentItem() + 1) % bannerCounter, true);
            }
            handler.postDelayed(this, scrollTime);
        }
    };

    public BannerViewPager(Context context) {
        super(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(getCurrentItem());
                }
                return false;
            }
        });
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                switch (effect) {
                    case CubeIn:
                        page.setPivotX(position > 0 ? 0 : page.getWidth());
                        page.setPivotY(page.getHeight() / 2f);
                        page.setRotationY(-90f * position);
                        break;
                    case CubeOut:
                        page.setPivotX(position < 0 ? page.getWidth() : 0);
                        page.setPivotY(page.getHeight() / 2f);
                        page.setRotationY(90f * position);
                        break;
                    case ZoomIn:
                    case ZoomOut:
                        float scale = Math.max(0.85f, 1 - Math.abs(position));
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setScrollTime(int ms) {
        this.scrollTime = ms > 0 ? ms : scrollTime;
    }

    public void setBannerHeight(int height) {
        this.bannerHeight = height;
        requestLayout();
    }

    public void setBannerCounter(int count) {
        this.bannerCounter = count;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect == null ? TransitionEffect.Standard : effect;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    public View findViewFromObject(int position) {
        Object o = objects.get(position);
        return o instanceof View ? (View) o : null;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bannerHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.removeCallbacks(next);
        handler.postDelayed(next, scrollTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
