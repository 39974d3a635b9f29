package com.drateto.securities.certificate;

import android.content.Context;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserInfo;

/**
 * The Chunghwa Telecom (CHT) certificate library as CHCAOrder uses it: key generation, apply /
 * renew, signing. Installed in CHimpl.ichcaHelper when the library is present.
 */
public interface ICHCAHelper {
    boolean GetCaInfo(String pid, String uid, CaInfo caInfo);

    boolean GenKey(CHCAOrder order, String data, String caPass, CaInfo caInfo, ICAHelper icaHelper);

    String CHTsignIn(String cert, String pass, String data);

    String CHTsignInP7(Context context, String cert, String pass, String data);

    String getCHCAStartDate(String cert, String pass);

    String fixCHCA(Context context, CaInfo caInfo, String cert);

    void CaApply(String uid, String password, CaInfo caInfo, CAOrderInfo orderInfo, UserInfo user, ACCInfo accInfo,
                 ICAHelper icaHelper, CHCAOrder order, Context context);

    void caUpdate(String uid, String password, CaInfo caInfo, CAOrderInfo orderInfo, UserInfo user, ACCInfo accInfo,
                  ICAHelper icaHelper, CHCAOrder order, Context context);
}
