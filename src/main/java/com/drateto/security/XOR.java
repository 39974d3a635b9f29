package com.drateto.security;

public class XOR {
}
