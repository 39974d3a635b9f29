package com.drateto.telegram.utility;

import com.drateto.network.Command;
import com.drateto.network.RD2Smart;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;

/**
 * Request bodies (MessagePack) of the RD2 smart server "WS".
 * - 1025 handshake: [bid, pid, platform, device, version] (RD2Smart.Handshake); answer 1026.
 * - 1023 selected customize match: [int[] strategy uids, int page, int page size]; answer 1024
 *   [int max pages, [str stock id, ...]].
 */
public class RD2Telegram {

    public static Command.RD2_REQ getHandShake(String prodID, String uniqueID, String version) {
        Command.RD2_REQ req = new Command.RD2_REQ(RD2Smart.HANDSHAKE_REQ);
        req.body = new RD2Smart.Handshake(uniqueID, prodID, "ANDROID", "PHONE", version).toMessagePack();
        return req;
    }

    public static Command.RD2_REQ getSelectedCustomizeMatch(int[] uids, int page, int pageSize) {
        Command.RD2_REQ req = new Command.RD2_REQ(RD2Smart.SELECTED_CUSTOMIZE_MATCH_REQ);
        try {
            MessageBufferPacker packer = MessagePack.newDefaultBufferPacker();
            packer.packArrayHeader(3);
            packer.packArrayHeader(uids.length);
            for (int uid : uids) {
                packer.packInt(uid);
            }
            packer.packInt(page);
            packer.packInt(pageSize);
            req.body = packer.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            req.body = new byte[0];
        }
        return req;
    }
}
