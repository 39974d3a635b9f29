// Stand-in for the app's quote push server "P" (PUSH_SERVER; also, on their own ports, "e", "HKP", "USP", "SSP"): answers echo, keeps the codes each
// connection registers (type 1 "FUN=REG;S=<codes>;", type 3 "FUN=DEREG;[S=<codes>;]") and pushes the
// current quote of each newly registered code held in StockBook as a type-107 frame: 11-byte prefix,
// int idLength at 11, int msgLength at 15, the code at 19, then int originalLength + zlib data of the
// quote record (read by NetworkManager.processContent and ParserTelegram.parseSTK(PUSH)).
package com.drateto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Deflater;

public class PushServer extends PeterServer {
    private final StockBook book;

    public PushServer(StockBook book) {
        this("P", book);
    }

    /** A push server named name (P, e, HKP, USP, SSP). */
    public PushServer(String name, StockBook book) {
        super(name);
        this.book = book;
    }

    @Override
    protected void handle(Connection c, PeterFrame frame) throws IOException {
        Map<String, String> f = PeterFrame.fields(frame.requestText());
        String fun = f.getOrDefault("FUN", "");
        String codes = f.get("S");
        if (frame.messageType == PeterFrame.DEREG || fun.equals("DEREG")) {
            if (codes == null) {
                c.registered.clear();
            } else {
                for (String code : codes.split(",")) c.registered.remove(code.trim());
            }
        } else if ((frame.messageType == PeterFrame.REG || fun.equals("REG")) && codes != null) {
            for (String code : codes.split(",")) {
                code = code.trim();
                if (code.length() > 0 && c.registered.add(code) && book.get(code) != null) {
                    c.send(push(code, book.quoteRecord(code, 0)));
                }
            }
        }
    }

    static PeterFrame push(String code, String record) {
        byte[] data = record.getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            zipped.write(buf, 0, n);
        }
        deflater.end();
        byte[] id = code.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] prefix = new byte[11];
        byte[] tag = "STK".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(tag, 0, prefix, 0, tag.length);
        out.write(prefix, 0, 11);
        PeterFrame.putInt(out, id.length);
        PeterFrame.putInt(out, 4 + zipped.size());
        out.write(id, 0, id.length);
        PeterFrame.putInt(out, data.length);
        byte[] z = zipped.toByteArray();
        out.write(z, 0, z.length);
        return new PeterFrame(0, PeterFrame.PUSH, out.toByteArray());
    }
}
