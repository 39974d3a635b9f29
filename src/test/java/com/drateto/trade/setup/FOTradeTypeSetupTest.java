package com.drateto.trade.setup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.RadioButton;

import com.drateto.securities.utility.TPParameters;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The order-type buttons of the two option legs: each group shows one button per order type of its
 * map, and the show flags a screen checks follow what each group shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FOTradeTypeSetupTest {

    private final Map<String, String> otrade0 = TPParameters.getInstance().OTRADE0;
    private final Map<String, String> otrade3 = TPParameters.getInstance().OTRADE3;

    @After
    public void restore() {
        TPParameters.getInstance().OTRADE0 = otrade0;
        TPParameters.getInstance().OTRADE3 = otrade3;
        FOTradeTypeSetup.clear();
    }

    private static RadioButton[] buttons(int count) {
        RadioButton[] rbs = new RadioButton[count];
        for (int i = 0; i < count; i++) {
            rbs[i] = new RadioButton(RuntimeEnvironment.getApplication());
        }
        return rbs;
    }

    private static Map<String, String> map(String... nameCode) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < nameCode.length; i += 2) {
            map.put(nameCode[i], nameCode[i + 1]);
        }
        return map;
    }

    @Test
    public void settingUpTheSecondGroupKeepsTheFirstGroupsShowFlags() {
        TPParameters.getInstance().OTRADE0 = map("ROD", "0", "IOC", "1");
        TPParameters.getInstance().OTRADE3 = map("FOK", "2");
        FOTradeTypeSetup setup = FOTradeTypeSetup.getInstance();
        RadioButton[] first = buttons(3);
        setup.setOtradeRadioButton(first);
        setup.setRadioGroupOtrade(FOTradeTypeSetup.OTRADE0);
        setup.setOtradeRadioButton2(buttons(3));
        setup.setRadioGroupOtrade2(FOTradeTypeSetup.OTRADE3);

        // the first group still shows its two buttons, and says so
        assertTrue(first[0].getVisibility() == View.VISIBLE && first[1].getVisibility() == View.VISIBLE);
        assertTrue(setup.isTradeButtonShow(0));
        assertTrue(setup.isTradeButtonShow(1));
        assertFalse(setup.isTradeButtonShow(2));
        // the second group shows its one
        assertTrue(setup.isTrade2ButtonShow(0));
        assertFalse(setup.isTrade2ButtonShow(1));
    }
}
