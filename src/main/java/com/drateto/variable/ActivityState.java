package com.drateto.variable;

public interface ActivityState {
}
