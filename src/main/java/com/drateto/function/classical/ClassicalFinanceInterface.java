package com.drateto.function.classical;

/**
 * What the classical quote list's page adapters ask their screen: the page now shown.
 */
public interface ClassicalFinanceInterface {
    int getCurrentpage();
}
