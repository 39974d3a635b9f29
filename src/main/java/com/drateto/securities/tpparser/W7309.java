/*
 * Reads CRLF lines, each made of "|>" fields with key '0' for the market, '1' for the status and
 * '2' for a show flag, into the overseas-market state of user 0. Each named market's status goes
 * into a map. Markets whose show field is blank are also gathered into a comma-joined string. Both
 * results are written to that UserInfo.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *	約定海外市場開票狀態查詢
 */
public class W7309 extends BaseTPParser {
	
	@Override
	protected boolean parseTelegram(Context context, TPTelegramData tpData, String data) {
		if (data != null && !data.isEmpty()) {
			UserInfo mUserInfoObject = UserGroup.getInstance().getUser(0);
			String[] lines = data.split("\r\n");
			HashMap<String, String> hashMap=new HashMap<>();
			ArrayList<String>hiddenList=new ArrayList<>();
			for(int i=0;i<lines.length;i++) {
				String[] parts = lines[i].split("[|]>");
				String market="",show="",status="";
				for (String part : parts) {
					// Skipping empty fields keeps charAt(0) from throwing on the "" that adjacent
					// separators produce.
					if (part==null||part.isEmpty())
						continue;
					switch (part.charAt(0)){
						case '0':
							market=part.substring(1);
							break;
						case '1':
							status=part.substring(1);
							break;
						case '2':
							show=part.substring(1);
							break;
						default:
							break;
					}
				}
				// Lines with no market are dropped. A repeated market overwrites its status in the
				// map but is added to the hidden list again.
				if (!market.isEmpty()){
					if (show.trim().isEmpty()){
						hiddenList.add(market);
					}
					hashMap.put(market,status);
				}
			}
			// Joins the markets with commas and no spaces, so hidden markets A and B give "A,B".
			StringBuilder hiddenSb=new StringBuilder();
			for (int i=0;i<hiddenList.size();i++){
				if (i==0){
					hiddenSb.append(hiddenList.get(i));
				}else {
					hiddenSb.append(",").append(hiddenList.get(i));
				}
			}
			mUserInfoObject.setRestrictOsfQuotationMarket(hiddenSb.toString());
			mUserInfoObject.setOsfMarketSigningStatus(hashMap);
		}
		return true;
	}
	
}
