package com.drateto.trade.speedorder.widget.tooltip;

/** Tap on a shown tooltip. */
public interface OnClickListener {
  void onClick(Tooltip tooltip);
}
