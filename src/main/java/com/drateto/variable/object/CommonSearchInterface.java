package com.drateto.variable.object;

/**
 * Receives the product the user picked on the search page. A receiver overrides the form it
 * needs; the detail form answers whether it handled the pick.
 */
public interface CommonSearchInterface {
	default void onStkItem(STKItem item, int position) {
	}

	default boolean onStkItem(STKItem item, SpPdasn2sid2Detail detail, int position) {
		return false;
	}
}
