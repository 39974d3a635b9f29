package com.drateto.util;

public class Zstd {
}
