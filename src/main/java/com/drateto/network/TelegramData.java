package com.drateto.network;

/**
 * One parsed reply as handed to ICallback.callback: the codes and text of the gateway and of the
 * Peter server (DratetoParser.getTelegramData), the content bytes or the JSON text (RDX), the RD2
 * acknowledgement (RD2Smart) and the check codes of TP replies.
 */
public class TelegramData {
    public String telegramID;
    public String funcId;
    public int packageNo;
    public int gatewayCode;
    public int peterCode;
    public String message;
    public byte[] content;
    public String json;
    public String checkCode;
    public String clientSendChkCode;
    public String idCode;
    public RD2_ACK ack;

    /**
     * A reply counts as successful when neither the gateway nor the Peter server reported an error.
     */
    public boolean isSuccess() {
        return gatewayCode == 0 && peterCode == 0;
    }

    /**
     * The message id an RD2 reply answers (or the sequence number of a general error) and the
     * error code a general error (1999) carries.
     */
    public static class RD2_ACK {
        public int message_id;
        public int code;

        public RD2_ACK(int message_id) {
            this.message_id = message_id;
        }
    }
}
