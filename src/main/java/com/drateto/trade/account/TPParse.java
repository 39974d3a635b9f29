/*
 * Turns a network TelegramData into a TPTelegramData. parse picks a parser by telegram ID, sets
 * the function, product, login and ID-code fields and lets the parser fill the body. If that
 * throws, parseTelegram falls back to a copy of the header codes and message.
 */
package com.drateto.trade.account;

import android.content.Context;

import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPParser;
import com.drateto.securities.tpparser.TPParserFactory;
import com.drateto.securities.tpparser.TPTelegramData;

public class TPParse {
	private static TPTelegramData createTPData(TelegramData telData){
		TPTelegramData tpData = new TPTelegramData();
		tpData.peterCode = telData.peterCode;
		tpData.gatewayCode = telData.gatewayCode;
		tpData.message = telData.message;
		tpData.funcID = telData.telegramID;
		tpData.checkCode = telData.checkCode;
		tpData.clientSendCheckCode = telData.clientSendChkCode;
		return tpData;
	}

	private static TPTelegramData parse(Context context, TelegramData telData) {
		ACCInfo accInfo = ACCInfo.getInstance();
		TPParser parser = TPParserFactory.createParser(telData.telegramID);
		TPTelegramData tpData = new TPTelegramData();

		tpData.funcID = telData.telegramID;
		tpData.prodID = ACCInfo.getInstance().getTPProdID();
		// True for login types 8, 5 or 6.
		tpData.isAccountLogin = (accInfo.getLoginType() == 8 ||
								 accInfo.getLoginType() == 5 ||
								 accInfo.getLoginType() == 6);
		tpData.idCode = telData.idCode;

		// With no parser for the ID, the content is ignored. On this path gatewayCode, peterCode
		// and message stay unset unless the parser sets them.
		if (parser != null) {
			parser.setRemoveHeaderBytes(false);
			parser.parse(context, tpData, telData.content);
		}

		// The check codes are copied only when checkCode is non-null.
		if (telData.checkCode != null) {
			tpData.checkCode = telData.checkCode;
			tpData.clientSendCheckCode = telData.clientSendChkCode;
		}

		return tpData;
	}

	public static TPTelegramData parseTelegram(Context context, TelegramData telData){
		TPTelegramData tpData;
		try {
			tpData = parse(context, telData);
		} catch (Exception e) {
			e.printStackTrace();
			tpData = createTPData(telData);
		}

		return tpData;
	}
}
