package com.drateto.widget.object;

/**
 * One point of a price diagram: its minute index on the time axis and its price, high, low and
 * volume as a share of the diagram's range (a price p gives (p - middle) / half range, so -1..1;
 * a volume gives volume / max volume).
 */
public class DiagramObject {
    public int idx;
    public float percentPriceY;
    public float percentHighY;
    public float percentLowY;
    public float percentVolumeY;
}
