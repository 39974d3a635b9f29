package com.drateto.loginflow;

/**
 * The RDX login server "Maria" (FlowManagerRDX): its default address, API paths and the platform
 * and device names sent to it.
 */
public class Maria {
	public static final String Server = "https://maria.example";
	public static final String API_GetMaria = "/api/GetMaria";
	public static final String API_GetUserId = "/api/GetUserId";
	public static final String Platform = "ANDROID";
	public static final String Device = "PHONE";
}
