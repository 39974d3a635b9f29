package com.drateto.variable.object;

public class SpPdasn2sid2Detail {
}
