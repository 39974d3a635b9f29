package com.drateto.util;

public class IOUtility {
}
