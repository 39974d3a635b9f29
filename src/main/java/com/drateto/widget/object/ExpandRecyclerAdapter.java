package com.drateto.widget.object;

public abstract class ExpandRecyclerAdapter {
}
