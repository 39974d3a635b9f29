package com.drateto.trade.speedorder.widget.tooltip;

/** Long press on a shown tooltip; true when consumed. */
public interface OnLongClickListener {
  boolean onLongClick(Tooltip tooltip);
}
