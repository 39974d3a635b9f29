package com.drateto.trade.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import com.drateto.finance.sqlite.FinanceDatabase;
import com.drateto.finance.sqlite.util.CryptUtil;
import com.drateto.securities.object.ACCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A login page's fingerprint login: the password stored for the account (encrypted, under the
 * encrypted account) is what the login that follows sends, and the account typed stays.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    @Test
    public void aFingerprintLoginSendsTheStoredPasswordAndKeepsTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        ACCInfo accInfo = ACCInfo.getInstance();
        String prodId = accInfo.getTPProdID();
        accInfo.setTPProdID("P1");
        try {
            FinanceDatabase db = new FinanceDatabase(app);
            db.addTouchData(CryptUtil.encryptString("A123456789"), CryptUtil.encryptString("pw1234"), "P1", "1");
            final EditText account = new EditText(app);
            account.setText("A123456789");
            final String[] sent = new String[1];
            CustomLoginPageFragment page = new CustomLoginPageFragment() {
                @Override
                public void clearInputData() {
                }

                @Override
                protected EditText getAccountInput() {
                    return account;
                }

                @Override
                protected void onPostLogin() {
                    sent[0] = passwordInput;
                }
            };
            page.accInfo = accInfo;
            page.financeDb = db;
            page.userAccountId = "A123456789";
            page.onFingerTouchSuccess();
            assertEquals("pw1234", sent[0]);
            assertEquals("A123456789", account.getText().toString());
        } finally {
            accInfo.setTPProdID(prodId);
        }
    }
}
