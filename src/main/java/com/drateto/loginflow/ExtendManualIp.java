package com.drateto.loginflow;

/**
 * The server addresses ("host:port") chosen in the manual-IP dialog for the trade servers and the
 * extended markets; null when none was chosen.
 */
public class ExtendManualIp {
	public static String TP;
	public static String TLS;
	public static String IPB;
	public static String WS;
	public static String OSFQUERY;
	public static String OSFPUSH;
	public static String HKQUERY;
	public static String HKPUSH;
	public static String DHKQUERY;
	public static String DHKPUSH;
	public static String CNQUERY;
	public static String CNPUSH;
	public static String DCNQUERY;
	public static String DCNPUSH;
	public static String USQUERY;
	public static String USPUSH;
	public static String DUSQUERY;
	public static String DUSPUSH;
}
