package com.drateto.trade.speedorder.widget.tooltip;

/** The tooltip has closed. */
public interface OnDismissListener {
  void onDismiss();
}
