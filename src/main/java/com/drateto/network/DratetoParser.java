/*
 * Converts a received DratetoPackage into a TelegramData for three frame layouts. getD2QData reads
 * text whose CRLF header lines precede a JSON body. getPushData reads a binary push frame whose
 * first four bytes carry the package number and a compression flag. getTelegramData reads a
 * gateway reply holding a status code, an optional compressed body, a 10-byte id field and either
 * a status message or the payload. Many failures are reported through fields of the returned
 * object, such as peterCode and message, rather than thrown.
 */
package com.drateto.network;

import android.text.TextUtils;
import android.util.Log;

public class DratetoParser {

    public TelegramData getD2QData(DratetoPackage dratetoPackage){
        TelegramData telegramData = new TelegramData();
        String rawData = TelegramUtility.readString(dratetoPackage.content);
        // Everything before the first '{' is treated as header text and the rest as the JSON body.
        int index = rawData.indexOf("{");
        //有 JSON 時, 先解析 JSON 前面的標頭行
        if(index >= 0){
            String header = rawData.substring(0, index);
            String[] headerArray = header.split("\r\n");
            try{
                String json = "";
                boolean gzipped = false;
                for(String header1 : headerArray){
                    // Only the part between the first and second ':' is used, so "Func: A:B" gives
                    // "A".
                    String[] set = header1.trim().split(":");
                    if(set.length >= 2){
                        if(set[0].equals("Func")){
                            telegramData.telegramID = set[1].trim();
                        }else if(set[0].equals("Sno")){
                            // A non-numeric Sno throws to the catch below, which skips setting
                            // telegramData.json.
                            telegramData.packageNo = Integer.parseInt(set[1].trim());
                        }
                        // Once a gzip line has been seen, json keeps the unzipped text; otherwise it
                        // holds the plain text.
                        if(set[0].equals("Content-Encoding") && set[1].equals("gzip")){
                            // Reached only for "Content-Encoding:gzip" with no space, because
                            // set[1] is not trimmed. Bytes and text here use the platform default
                            // charset.
                            byte[] unzipped = TelegramUtility.ungzip(rawData.substring(index).getBytes());
                            json = new String(unzipped);
                            gzipped = true;
                        }else if(!gzipped){
                            // json is assigned only from header lines that contain ':'; if there
                            // are none, it stays "".
                            json = rawData.substring(index);
                        }
                    }
                }
                telegramData.json = json;
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{//沒有 JSON 時, 直接從文字取出 Func 與 Sno
            if(rawData.contains("Func:") && rawData.contains("Sno")){
                String rest = rawData.substring(rawData.indexOf("Func:") + 5);
                // A CRLF must follow the Func value; without one, indexOf gives -1 and substring
                // throws, which nothing here catches.
                index = rest.indexOf("\r\n");
                telegramData.telegramID = rest.substring(0, index).trim();
                rest = rest.substring(index + 2);
                // With rest "Sno: 12\r\n", snoStart points just past "Sno:" and the parsed number
                // is 12. A final Sno line with no CRLF runs to the end of the text.
                int snoStart = rest.indexOf("Sno:") + 4;
                int snoEnd = rest.indexOf("\r\n", snoStart);
                telegramData.packageNo = Integer.parseInt(rest.substring(snoStart, snoEnd < 0 ? rest.length() : snoEnd).trim());
                // json holds the whole raw text here, not only a body.
                telegramData.json = rawData;
            }
        }
        return telegramData;
    }

    public TelegramData getPushData(DratetoPackage dratetoPackage){
        TelegramData telegramData = new TelegramData();
        byte[] data = dratetoPackage.content;
        if(data == null || data.length < 4){
            return telegramData;
        }
        byte flag = data[3];
        // Clears the flag bit in place, so dratetoPackage.content is modified. Example: 0x85 is
        // read as 0x05 and marked compressed.
        data[3] = (byte)(flag & 0x7f);
        // Read after the flag bit is cleared, so the flag never affects the package number.
        telegramData.packageNo = TelegramUtility.getIntegerFromBytes(data, 0);

        byte[] content;
        //high bit of byte 3 set means compressed
        if((flag >> 7) == 0){
            int dataIndex = 4;
            for(int i=4; i<data.length; i++){
                // The telegram id ends at the first 0x03 byte. Without one, the id stays unset and
                // content is every byte after the first four.
                if(data[i] == 0x03){
                    telegramData.telegramID = TelegramUtility.readString(data, 4, i - 4);
                    dataIndex = i+1;
                    break;
                }
            }
            content = new byte[data.length - dataIndex];
            System.arraycopy(data, dataIndex, content, 0, content.length);
        }else{
            try{
                // Compressed frames get no telegram id, and a decompression failure leaves content
                // null.
                content = TelegramUtility.decompress(data, 4);
            }catch(Exception e){
                content = null;
                e.printStackTrace();
            }
        }

        telegramData.content = content;
        return telegramData;
    }

    public TelegramData getTelegramData(DratetoPackage dratetoPackage){
        byte[] data = dratetoPackage.content;
        TelegramData telegramData = new TelegramData();
        boolean showLog = Logger.level > 0;
        // telegramID starts as funcId and is replaced only when an id is found in the body.
        telegramData.telegramID = telegramData.funcId = dratetoPackage.funcId;
        // packageHeader must be non-null here and needs at least three entries when the gateway
        // code is zero, since index 2 is read below.
        telegramData.packageNo = dratetoPackage.packageHeader[0];
        // Too-short data is reported with the same -8888 code as a failed decompression.
        if(data == null || data.length < 4){
            telegramData.peterCode = -8888;
            telegramData.message = "("+telegramData.peterCode+")"+dratetoPackage.serverName+"電文解壓縮失敗!";
            return telegramData;
        }
        telegramData.gatewayCode = TelegramUtility.getIntegerFromBytes(data, 0);

        // A zero gateway code means success; any other value makes bytes 4 onward message text.
        if(telegramData.gatewayCode == 0){
            byte[] unzipData=null;
            if(dratetoPackage.packageHeader[2] == 110100){//不壓縮
                // The payload starts at byte 8. Data shorter than 8 bytes leaves unzipData null
                // and ends in the -8888 check below.
                if(data.length >= 8){
                    unzipData = TelegramUtility.readBytes(data, 8, data.length - 8);
                }
            }else{
                try{
                    // Bytes 4 to 7 give the expected uncompressed length. Above 9,999,999 the
                    // reply is refused with -8889 before any buffer is made.
                    int dataLength = TelegramUtility.getIntegerFromBytes(data, 4);
                    if(dataLength > 9999999){
                        if(Logger.getDebug()){

                            Log.e("Drateto", "***********************************");

                            Log.e("Drateto", "DratetoParser parser error , might cause out of memory.{FUNCID:"
                                    +dratetoPackage.funcId+";SERVERNAME="+dratetoPackage.serverName
                                    +";DataLength:"+dataLength+"}");
                            Log.e("Drateto", "***********************************");

                        }
                        telegramData.peterCode = -8889;
                        telegramData.message = "("+telegramData.peterCode+")"+dratetoPackage.serverName+"電文("+dratetoPackage.funcId+")解壓縮資料長度過大("+dataLength+")失敗!";
                        return telegramData;
                    }
                    unzipData = TelegramUtility.uncompress(TelegramUtility.readBytes(data, 8, data.length - 8), dataLength);
                }catch(Exception e){
                    telegramData.peterCode = -8888;
                    telegramData.message = "("+telegramData.peterCode+")"+dratetoPackage.serverName+"電文解壓縮失敗!";
                    return telegramData;
                }
            }

            // Layout after decompression: bytes 0 to 9 hold the id, and byte 10 equal to zero
            // marks a status reply. Such a reply needs 19 bytes: code at 11 to 14, message length
            // at 15 to 18, text from 19.
            if(unzipData == null || unzipData.length < 11 || (unzipData[10] == 0x00 && unzipData.length < 19)){
                telegramData.peterCode = -8888;
                telegramData.message = "("+telegramData.peterCode+")"+dratetoPackage.serverName+"電文解壓縮失敗!";
                return telegramData;
            }

            //電文代碼: 前 10 個位元組, 以 0 結尾
            for(int i=0; i<10; i++){
                // If none of the first ten bytes is zero, telegramID keeps funcId.
                if(unzipData[i] == 0x00){
                    telegramData.telegramID = TelegramUtility.readString(unzipData, 0, i);
                    break;
                }
            }

            if(unzipData[10] == 0x00){
                telegramData.peterCode = TelegramUtility.getIntegerFromBytes(unzipData, 11);
                // The declared length is clamped to what is present. With 25 bytes and a declared
                // 100, 6 bytes are read, and a negative value becomes 0.
                int messageLength = Math.max(0, Math.min(TelegramUtility.getIntegerFromBytes(unzipData, 15), unzipData.length - 19));
                telegramData.message = "("+telegramData.peterCode+")"+TelegramUtility.readString(unzipData, 19, messageLength);
                if(showLog){
                    Logger.L("("+telegramData.peterCode+")"+TelegramUtility.readString(unzipData, 19, messageLength));
                }
            }else{
                // A non-zero byte 10 marks a normal reply whose payload runs from byte 11 to the
                // end.
                telegramData.content = TelegramUtility.readBytes(unzipData, 11, unzipData.length - 11);
                if(showLog){
                    Logger.L("data=="+TelegramUtility.readString(telegramData.content));
                }
            }
        }else{
            telegramData.message = "("+telegramData.gatewayCode+")"+TelegramUtility.readString(data, 4, data.length - 4);
            if(showLog){
                Logger.L("("+telegramData.gatewayCode+")"+TelegramUtility.readString(data, 4, data.length - 4));
            }
        }
        // Check codes are copied only when checkCode is set. clientSendChkCode is preferred, and
        // both result fields get the same value.
        if(!TextUtils.isEmpty(dratetoPackage.checkCode)) {
            String clientSendChkCode = "";
            if(!TextUtils.isEmpty(dratetoPackage.clientSendChkCode)) {
                clientSendChkCode = dratetoPackage.clientSendChkCode;
            } else if(!TextUtils.isEmpty(dratetoPackage.checkCode)) {
                clientSendChkCode = dratetoPackage.checkCode;
            }
            telegramData.clientSendChkCode = clientSendChkCode;
            telegramData.checkCode = clientSendChkCode;
        }
        return telegramData;
    }
}
