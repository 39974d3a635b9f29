package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.drateto.securities.widget.BannerLayoutWithDot;
import com.drateto.variable.object.nativeafter.NativeProfitLossItem;
import com.drateto.widget.nativeafter.old.NativeProfitLossPicture;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Small views: the page dots, the banner with its dots and the profit and loss chart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetViewsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void pageDotsTakeTheLayoutsPagesAndKeepTheirSize() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pages, "3").addAttribute(R.attr.indicatorIndex, "2").build();
        PageContorller dots = new PageContorller(RuntimeEnvironment.getApplication(), attrs);
        dots.onFinishInflate();
        assertEquals(3, dots.getChildCount());
        assertEquals(2, dots.getIndicatorIndex());
        // 7 dp is 14 px at density 2, with half of it on each side, however often the dots are built again
        dots.resetDefault();
        dots.resetDefault();
        LinearLayout.LayoutParams dot = (LinearLayout.LayoutParams) dots.getChildAt(0).getLayoutParams();
        assertEquals(14, dot.width);
        assertEquals(7, dot.leftMargin);
    }

    @Test
    public void pageDotsShowOneCurrentDotAfterFewerPages() {
        PageContorller dots = new PageContorller(RuntimeEnvironment.getApplication());
        dots.setPages(4);
        dots.setCurrentIndicator(3);
        dots.setPages(2);
        dots.setCurrentIndicator(1);
        dots.setIndicatorIndex(0);
        assertEquals(0, dots.getIndicatorIndex());
        assertNotSame(dots.getChildAt(0).getBackground(), dots.getChildAt(1).getBackground());
    }

    @Test
    public void bannerWithDotsTakesItsImagesAgain() {
        BannerLayoutWithDot banner = new BannerLayoutWithDot(RuntimeEnvironment.getApplication());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
        banner.setImageView(new Drawable[] { new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE) }, params, true);
        banner.setImageView(new Drawable[] { new ColorDrawable(Color.GREEN) }, params, true);
        // one banner and one row of dots, a dot for the one image
        assertEquals(2, banner.getChildCount());
        assertEquals(1, ((LinearLayout) banner.getChildAt(1)).getChildCount());
    }

    @Test
    public void profitLossChartTakesAnEmptyTable() {
        NativeProfitLossPicture chart = new NativeProfitLossPicture(RuntimeEnvironment.getApplication());
        chart.setdata(new ArrayList<NativeProfitLossItem>(), null, false, "元");
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }
}
