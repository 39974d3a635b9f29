package com.drateto.securities.utility;

/**
 * Base64 of the trade side: the Base64 coder of the portfolio code (encode(byte[]) to text,
 * decode(text) to bytes).
 */
public class Base64 extends com.drateto.variable.object.portfolio.Base64 {
}
