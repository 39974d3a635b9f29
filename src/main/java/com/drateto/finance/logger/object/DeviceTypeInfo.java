package com.drateto.finance.logger.object;

/**
 * Device type codes of the usage log.
 */
public class DeviceTypeInfo {
	/** A widget on the phone's home screen. */
	public static final String WT = "WT";
}
