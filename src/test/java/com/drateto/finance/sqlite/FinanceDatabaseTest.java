package com.drateto.finance.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.drateto.finance.sqlite.module.DataCrypt;
import com.drateto.finance.sqlite.record.CustomListGroupRecordV2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own database as the login screens (fingerprint login data) and the watch lists
 * (CustomStockUtilityV2) write and read it.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceDatabaseTest {

    private static CustomListGroupRecordV2 stock(String user, String group, String code, String name) {
        CustomListGroupRecordV2 r = new CustomListGroupRecordV2();
        r.setProductId("P1");
        r.setUserId(user);
        r.setGroupId(group);
        r.setStkCode(code);
        r.setStkName(name);
        r.setStkType("0");
        r.setStkMarketType("1");
        r.setSoundFlag("false");
        return r;
    }

    private static String codes(ArrayList<DataCrypt> records) {
        StringBuilder sb = new StringBuilder();
        for (DataCrypt d : records) {
            CustomListGroupRecordV2 r = (CustomListGroupRecordV2) d;
            sb.append(r.getStkCode()).append('=').append(r.getStkName()).append('/').append(r.getSoundFlag()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void fingerprintLoginDataFollowsAPasswordChange() {
        FinanceDatabase db = new FinanceDatabase(RuntimeEnvironment.getApplication());
        assertTrue(db.addTouchData("ACC1", "CODE1", "P1", "1"));
        assertTrue(db.isTouchDataForUsed("ACC1", "P1"));
        assertEquals("CODE1", db.getTouchDataForCode("ACC1", "P1"));
        assertFalse(db.isTouchDataExist("ACC1", "P2"));
        // ChangePWD: read the switch, delete the row, store the new code with the same switch
        boolean used = db.isTouchDataForUsed("ACC1", "P1");
        db.deleteTouchData("ACC1", "P1");
        db.addTouchData("ACC1", "CODE2", "P1", used ? "1" : "0");
        ArrayList<String[]> rows = db.getTouchDataList("P1");
        assertEquals(1, rows.size());
        assertEquals("ACC1 CODE2 1", String.join(" ", rows.get(0)));
        db.deleteTouchData("ACC1", "P1");
        assertFalse(db.isTouchDataExist("ACC1", "P1"));
        assertNull(db.getTouchDataList("P1"));
    }

    @Test
    public void watchListIsStoredAndReadBackByGroup() {
        FinanceDatabase db = new FinanceDatabase(RuntimeEnvironment.getApplication());
        ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();
        records.add(stock("U1", "1", "2330", "TSMC"));
        records.add(stock("U1", "1", "2317", "Hon Hai"));
        records.add(stock("U1", "2", "0050", "ETF50"));
        assertTrue(db.saveOrUpdateCustomListInfoByTransactionV2(records));
        assertEquals("2330=TSMC/false 2317=Hon Hai/false", codes(db.findCustomListByGroupV2("P1", "U1", "1")));
        // saving a stock again updates its row in place
        CustomListGroupRecordV2 again = stock("U1", "1", "2330", "TSMC");
        again.setSoundFlag("true");
        records.clear();
        records.add(again);
        assertTrue(db.saveOrUpdateCustomListInfoByTransactionV2(records));
        assertEquals("2330=TSMC/true 2317=Hon Hai/false", codes(db.findCustomListByGroupV2("P1", "U1", "1")));
        assertEquals("", codes(db.findCustomListByGroupV2("P1", "U2", "1")));
    }

    @Test
    public void syncReplacesTheUsersListEvenAfterTheLoginCache() {
        FinanceDatabase db = new FinanceDatabase(RuntimeEnvironment.getApplication());
        ArrayList<DataCrypt> records = new ArrayList<DataCrypt>();
        records.add(stock("U1", "1", "2330", "TSMC"));
        records.add(stock("U2", "1", "2603", "Evergreen"));
        db.saveOrUpdateCustomListInfoByTransactionV2(records);
        // DratetoLogin builds the cache after login; a later sync from the cloud must show
        db.setupCustomListCache();
        assertEquals("2330=TSMC/false", codes(db.findCustomListByGroupV2("P1", "U1", "1")));
        records.clear();
        records.add(stock("U1", "1", "2454", "MediaTek"));
        assertTrue(db.syncCustomListByTransactionV2(records, "P1", "U1"));
        assertEquals("2454=MediaTek/false", codes(db.findCustomListByGroupV2("P1", "U1", "1")));
        // the other user's list stays
        assertEquals("2603=Evergreen/false", codes(db.findCustomListByGroupV2("P1", "U2", "1")));
    }
}
