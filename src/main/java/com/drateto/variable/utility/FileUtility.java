package com.drateto.variable.utility;

public class FileUtility {
}
