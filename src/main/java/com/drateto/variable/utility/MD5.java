package com.drateto.variable.utility;

public class MD5 {
}
