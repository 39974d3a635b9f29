package com.drateto.appwidget.exception;

/**
 * <pre>
 * 本類別，中的欄位，會由註冊CustomExceptinoHandler時，自動產生，作為基礎資料串接
 * 請勿外部修改。
 * </pre>
 */
public class G
{
	/** local path */
	public static String FILES_PATH;
	/** 此App的版本號碼 */
	public static String APP_VERSION = "unknown";
	/** 此App的套件識別碼 */
	public static String APP_PACKAGE = "unknown";
	/** 此手機的型號 */
	public static String PHONE_MODEL = "unknown";
	/** 此手機的作業系統版號 */
	public static String ANDROID_VERSION = "unknown";
	/** stack trace 檔案的版號 */
	public static String TraceVersion = "1.0.0";

	public static String URL;
}
