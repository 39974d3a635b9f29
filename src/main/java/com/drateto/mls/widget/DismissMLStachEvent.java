/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package com.drateto.mls.widget;

public class DismissMLStachEvent {
}
