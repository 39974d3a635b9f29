package com.drateto.variable.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.View;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.skin.object.SkinMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Skin colours by key, as screens paint their texts, cells and buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinUtilityTest {

    @After
    public void resetSkin() {
        CommonInfo.setSkinMode(SkinMode.MTK_BLACK);
    }

    private static int brightness(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void buttonKeysNameDrawablesAndOtherSkinsUseTheBlackSkin() {
        // screens call setBackgroundResource(SkinUtility.getColor(SkinKey.W00))
        View button = new View(RuntimeEnvironment.getApplication());
        button.setBackgroundResource(SkinUtility.getColor(SkinKey.W00));
        assertNotNull(button.getBackground());

        // black skin: main text (A08) readable on the page background (A05)
        int page = SkinUtility.getColor(SkinKey.A05);
        int text = SkinUtility.getColor(SkinKey.A08);
        assertTrue(brightness(text) - brightness(page) > 300);

        // a skin without colours of its own keeps the black skin's
        CommonInfo.setSkinMode(3);
        assertEquals(page, SkinUtility.getColor(SkinKey.A05));
        assertEquals(0, SkinUtility.getColor("NO_SUCH_KEY"));
    }

    @Test
    public void everyButtonKeyHasAnOpaqueTextColour() {
        for (String key : new String[]{SkinKey.W00, SkinKey.W01, SkinKey.W02, SkinKey.W03, SkinKey.W04, SkinKey.X00}) {
            assertEquals(key, 0xff, Color.alpha(SkinUtility.getTextColor(SkinUtility.getColor(key))));
        }
    }
}
