package com.drateto.util;

/**
 * File and text helpers of the network classes, under the name they import. The helpers
 * (loadFile, saveFile, readString, readBytes...) are those of
 * com.drateto.finance.sqlite.util.IOUtility.
 */
public class IOUtility extends com.drateto.finance.sqlite.util.IOUtility {
}
