package com.drateto.telegram.parser;

import com.drateto.variable.object.WSStrategyCustom;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.util.ArrayList;

/**
 * Reads the MessagePack replies of the RD2 smart server (see RD2Telegram).
 */
public class RD2Parser {

    /**
     * 1024: [int max pages, [str stock id, ...]].
     */
    public static WSStrategyCustom parseSelectedCustomizeMatch(byte[] content) {
        WSStrategyCustom custom = new WSStrategyCustom();
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(content);
            unpacker.unpackArrayHeader();
            custom.maxPages = unpacker.unpackInt();
            int count = unpacker.unpackArrayHeader();
            custom.stockIdList = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                custom.stockIdList.add(unpacker.unpackString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return custom;
    }

    /**
     * 1004 setting file: a MessagePack string holding the settings JSON (plain UTF-8 text is taken
     * as it is).
     */
    public static String parseSettingFile(byte[] content) {
        try {
            MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(content);
            return unpacker.unpackString();
        } catch (Exception e) {
            try {
                return new String(content, "UTF-8");
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
