package com.drateto.widget;

import com.drateto.widget.object.DiagramObject;

/**
 * One minute of the five-day trend chart; tradeTime (yyyyMMddHHmm) links it back to the tick it
 * was made from.
 */
public class DiagramAA5DtrendObject extends DiagramObject {
    public String tradeTime;
}
