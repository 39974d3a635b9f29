package com.drateto.variable.object;

public class ADCorpObject {
}
