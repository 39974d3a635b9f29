/*
 * Plain data holder for one outgoing network request, with no logic beyond toString. It carries
 * routing and account fields, the request in either an RD2_REQ form (id plus raw bytes) or an
 * MTF_REQ form (id, version and string body), send bookkeeping, and an ICallback for the response.
 */
package com.drateto.network;

public class Command {
    public String serverName;
    public String serverType;
    public String accountType;
    public String checkCode;
    public static int FRONT_RUN = 1;
    public static int BACKGROUND_RUN = 99;

    public int command;
    public RD2_REQ req;
    public MTF_REQ reqMtf;
    public int packageNo;
    public String telegramType;
    public String telegram;
    public int priority;

    public byte[] byteCommand;

    public long sendCommandTime;

    public String funcId;
    public ICallback callback;

    // RD Format
    public static class RD2_REQ{
        public int message_id;
        public byte[] body;

        /**
         * body stays null until assigned separately.
         */
        public RD2_REQ(int message_id){
            this.message_id = message_id;
        }


        public String toString(){
            // The bytes are decoded with the platform default charset, for display only.
            return "id="+message_id+" req="+(new String(body));
        }
    }

    // MTF Format
    public static class MTF_REQ{
        public int message_id;
        public int message_ver;
        public String body;

        /**
         * body stays null until assigned, and toString then prints "null" for it.
         */
        public MTF_REQ(int message_id,int message_ver){
            this.message_id = message_id;
            this.message_ver = message_ver;
        }

        public String toString(){
            return "id="+message_id+", ver="+message_ver+", req="+body;
        }
    }

}
