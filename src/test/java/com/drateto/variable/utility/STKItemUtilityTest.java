package com.drateto.variable.utility;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Column keys of the quote lists: what the column setting saves is what the lists read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class STKItemUtilityTest {

    @Test
    public void savedColumnOrderReadsBackAsColumnKeys() {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtility.getMessageProperties().setProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN_SORT", "DEAL,UPDN_PRICE,RANGE,VOLUME");
        CommonUtility.getMessageProperties().setProperty("FINANCE_LIST_MANAGER_DEFAULT_COLUMN", "DEAL,UPDN_PRICE,RANGE");
        assertArrayEquals(new String[]{"DEAL", "UPDN_PRICE", "RANGE"}, STKItemUtility.getCustomColumnNameV3(app, 0));
        // FinanceListColumnSetting saves indexes into the _SORT keys
        STKItemUtility.saveCustomColumnV3(app, 0, "1,0,3");
        assertArrayEquals(new String[]{"UPDN_PRICE", "DEAL", "VOLUME"}, STKItemUtility.getCustomColumnNameV3(app, 0));
    }
}
