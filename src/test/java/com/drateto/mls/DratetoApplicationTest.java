package com.drateto.mls;

import static org.junit.Assert.assertEquals;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DratetoApplicationTest {

    /**
     * A first start takes the product's default show mode; the mode a user picks (stored as ShowMode, as
     * SystemSettingCustom's mode row does) is the one the next start takes (the stock-detail screen follows it: EventUtilityTest).
     */
    @Test
    public void chosenShowModeHoldsAfterARestart() {
        DratetoApplication app = (DratetoApplication) RuntimeEnvironment.getApplication();
        assertEquals(CommonInfo.showModeDefault, CommonInfo.showMode);
        SharePreferenceManager pref = new SharePreferenceManager(app);
        pref.loadPreference();
        pref.putInt("ShowMode", 1);
        CommonInfo.showMode = 2;
        app.onCreate();
        assertEquals(1, CommonInfo.showMode);
    }
}
