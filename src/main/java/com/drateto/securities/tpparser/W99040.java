/*
 * Splits the reply on "|>" and skips empty fields. Key '0' is the check code, stored in tpData and
 * ACCInfo, and key '1' is a status string placed directly in tpData.tp.
 */
package com.drateto.securities.tpparser;

import android.content.Context;
import android.text.TextUtils;

import com.drateto.securities.object.ACCInfo;

/**
 *  現貨、借券賣出墊繳申報狀態查詢
 */
public class W99040 extends BaseTPParser {
	
	@Override
	public boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
		
		if (data != null && data.length() > 0) {
			
			// The group parentheses do not change the split; the pattern still matches the literal
			// "|>".
			String[] sep_parts = data.split("(\\|>)");
			
			if (sep_parts != null) {
				
				int length = sep_parts.length;
				for (int i = 0; i < length; i++) {

					if (TextUtils.isEmpty(sep_parts[i])) {
						continue;
					}
					
					if (sep_parts[i].startsWith("0")) {
						tpData.serverCheckCode =  sep_parts[i].substring(1);
						ACCInfo.getInstance().ServerCHKCODE =  tpData.serverCheckCode ;
					} else if (sep_parts[i].startsWith("1")) {
						// A later key '1' field replaces an earlier one.
						tpData.tp =   sep_parts[i].substring(1) ;
					} 
				}
			}
		}
		
		return true;
	}
}
