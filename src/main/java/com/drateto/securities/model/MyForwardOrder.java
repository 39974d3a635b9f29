package com.drateto.securities.model;

import android.os.Bundle;

/**
 * The activity opens the order page a function asks for; false when it did not.
 */
public interface MyForwardOrder {
    boolean onForwardOrderPage(String forwardType, Bundle data);
}
