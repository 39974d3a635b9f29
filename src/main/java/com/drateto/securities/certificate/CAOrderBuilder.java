package com.drateto.securities.certificate;

/**
 * Makes the certificate order of an authority; initial() then gives it its helper, user and phone
 * data.
 */
public class CAOrderBuilder {

    public static ICAOrder create(ICACallBack.CAType type) {
        switch (type) {
            case CHTCA:
                return new CHCAOrder();
            case FSCA:
                return new FSCAOrder(null, null, null, null);
            case GCCA:
                return new GCCAOrder(null, null, null);
            case TWCA:
            default:
                return new TWCAOrder();
        }
    }
}
