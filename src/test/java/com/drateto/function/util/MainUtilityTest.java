package com.drateto.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.drateto.function.NewsFrame;
import com.drateto.function.util.EventUtilityTest.Host;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Menu actions (grid menu, bottom bar, left drawer): a menu code the product does not handle
 * itself opens its built-in screen through the activity's doFunctionEvent, with the menu name as
 * the screen's header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainUtilityTest {

    @Test
    public void menuCodeOpensItsScreenUnderTheMenuName() {
        CommonInfo.showMode = 1;
        Host host = EventUtilityTest.host();
        assertTrue(MainUtility.doMenuAction(host, "MENU_I3", "即時訊息", host, null));
        EventUtilityTest.idle(host);

        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("NEWS");
        assertTrue(String.valueOf(screen), screen instanceof NewsFrame);
        Bundle args = screen.getArguments();
        assertEquals("即時訊息", args.getString("HeaderName"));
        assertEquals("NewsFrame", args.getString("FunctionEvent"));
    }

    @Test
    public void productHandlesItsOwnCodesFirstAndUnknownCodesAreNotHandled() {
        CommonInfo.showMode = 1;
        Host host = EventUtilityTest.host();
        host.productMenuCodes.add("MENU_I3");
        assertTrue(MainUtility.doMenuAction(host, "MENU_I3", "即時訊息", host, null));
        assertFalse(MainUtility.doMenuAction(host, "MENU_NOT_BUILT_IN", "", host, null));
        assertFalse(MainUtility.doMenuAction(host, null, "", host, null));
        EventUtilityTest.idle(host);

        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }
}
