package com.drateto.securities.certificate;

import com.drateto.securities.object.UserInfo;

/**
 * Certificate order of GCCA (the government certificate authority): kept like FSCA certificates
 * (FSCA table, type GCCA) and checked the same way. With a check id the check starts at once.
 */
public class GCCAOrder extends FSCAOrder {

    public GCCAOrder(ICAHelper helper, UserInfo user, CAOrderInfo coi) {
        super(helper, null, user, coi);
    }

    public GCCAOrder(ICAHelper helper, UserInfo user, CAOrderInfo coi, String checkId) {
        this(helper, user, coi);
        QueryFSCAbyID(checkId);
    }

    @Override
    public CAType getCAType() {
        return CAType.GCCA;
    }
}
