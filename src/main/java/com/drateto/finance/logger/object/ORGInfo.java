package com.drateto.finance.logger.object;

/**
 * Organisation codes of the usage log.
 */
public class ORGInfo {
	/** The home-screen widget. */
	public static final String GWIDGET = "GWIDGET";
}
