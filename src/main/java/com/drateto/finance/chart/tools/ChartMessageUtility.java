package com.drateto.finance.chart.tools;

import android.content.Context;

import com.drateto.finance.chart.SystemMessage;
import com.drateto.mls.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The texts of the technical charts (names, labels, hints), shared by every formula. They are
 * read from res/raw/chart_message.properties (UTF-8) by initMessageProperties, or on first use
 * when SystemMessage.context is already set.
 */
public class ChartMessageUtility {

	private static final Properties messageProperties = new Properties();
	private static boolean loaded = false;

	public static synchronized Properties getMessageProperties() {
		if (!loaded && SystemMessage.context != null) {
			initMessageProperties(SystemMessage.context);
		}
		return messageProperties;
	}

	public static synchronized void initMessageProperties(Context context) {
		if (loaded || context == null)
			return;
		try {
			InputStream in = context.getResources().openRawResource(R.raw.chart_message);
			try {
				messageProperties.load(new InputStreamReader(in, "UTF-8"));
				loaded = true;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
