package com.drateto.variable.object.trade;

/**
 * Function ids of the trade telegrams, shared by the trade interfaces.
 */
public interface TradeFuncId {
}
