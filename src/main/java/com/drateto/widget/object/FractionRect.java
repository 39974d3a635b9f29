package com.drateto.widget.object;

public class FractionRect {
}
