package com.drateto.widget.utility;

public class GraphUtility {
}
