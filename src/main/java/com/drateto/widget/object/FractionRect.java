package com.drateto.widget.object;

/**
 * The measured size of a price drawn as an integer part and a fraction (numerator over
 * denominator), or of a plain text (then only width and height, and the integer fields, are set).
 */
public class FractionRect {
    public int width;
    public int height;
    public int integerWidth;
    public int integerHeight;
    /** descent of the integer text below its baseline */
    public int integerBottom;
    public int fractionWidth;
    public int fractionHeight;
    public int fractionUpWidth;
    public int fractionUpHeight;
    public int fractionDownWidth;
    public int fractionDownHeight;

    public void clear() {
        width = 0;
        height = 0;
        integerWidth = 0;
        integerHeight = 0;
        integerBottom = 0;
        fractionWidth = 0;
        fractionHeight = 0;
        fractionUpWidth = 0;
        fractionUpHeight = 0;
        fractionDownWidth = 0;
        fractionDownHeight = 0;
    }
}
