package com.drateto.loginflow;

/**
 * The Base64 coder of the login classes: com.drateto.variable.object.portfolio.Base64, under the
 * name its callers here import.
 */
public class Base64 extends com.drateto.variable.object.portfolio.Base64 {
}
