package com.drateto.utility;

public class mtkTLSClient {
}
