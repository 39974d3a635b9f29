/*
 * Declares an empty final class with no fields or methods.
 */
package com.drateto.securities.utility;

public final class ReservedMarkerB {}
