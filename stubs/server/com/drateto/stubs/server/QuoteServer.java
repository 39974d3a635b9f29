// Stand-in for the app's quote query server "S" (QUERY_SERVER): answers echo, SYSLOGIN, SETGSTKS
// (the saved watch lists, echoed with their serial number), GETFILE
// (setting files: service COM from the app's own src/main/assets, others from data/files/<service>/), GETSTK, GETSTKRANGE, SEARCHSTK, GETNCEX (minute bars) and
// GETCHART2 (day bars) (from StockBook), in
// the reply layout com.drateto.network.DratetoParser and com.drateto.telegram.parser.ParserTelegram read.
package com.drateto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class QuoteServer extends PeterServer {
    private final StockBook book;
    private final File filesDir;
    private final File comDir;

    public QuoteServer(StockBook book, File filesDir, File comDir) {
        super("S");
        this.book = book;
        this.filesDir = filesDir;
        this.comDir = comDir;
    }

    @Override
    protected void handle(Connection c, PeterFrame frame) throws IOException {
        if (frame.messageType != PeterFrame.QUERY) {
            return;
        }
        String text = frame.requestText();
        Map<String, String> f = PeterFrame.fields(text);
        String fun = f.containsKey("FUN") ? f.get("FUN") : "";
        c.send(answer(frame.packageNo, fun, f));
    }

    PeterFrame answer(int no, String fun, Map<String, String> f) throws IOException {
        switch (fun) {
            case "SYSLOGIN":
                return PeterFrame.reply(no, fun, sysLogin(f));
            case "GETFILE":
                return getFile(no, filesDir, comDir, f);
            case "SETGSTKS":
                return PeterFrame.reply(no, fun, "GSN=" + f.getOrDefault("GSN", "") + "\nGSTKS=" + f.getOrDefault("GSTKS", "") + "\n");
            case "GETSTK":
                return getStk(no, f);
            case "GETSTKRANGE":
                return getStkRange(no, f);
            case "SEARCHSTK":
                return searchStk(no, f);
            case "GETNCEX": {
                String records = book.minuteRecords(f.getOrDefault("S", "").trim());
                return records == null ? PeterFrame.error(no, fun, 404, "查無此商品") : PeterFrame.reply(no, fun, records);
            }
            case "GETCHART2": {
                String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                String records = book.dayRecords(f.getOrDefault("S", "").trim(), today, parse(f.get("C"), 0));
                return records == null ? PeterFrame.error(no, fun, 404, "查無此商品") : PeterFrame.reply(no, fun, records);
            }
            default:
                return PeterFrame.error(no, fun, 9001, "不支援的功能 " + fun);
        }
    }

    /** CODE 0 when the product id is given, the markets of the products held, a GUID of PID+ID. */
    String sysLogin(Map<String, String> f) {
        String pid = f.getOrDefault("PID", "");
        if (pid.length() == 0) {
            return "CODE=-1\nMSG=缺少產品代碼(PID)\n";
        }
        String id = f.getOrDefault("ID", "");
        StringBuilder sb = new StringBuilder();
        sb.append("CODE=0\n");
        sb.append("MARKET=").append(String.join(",", book.marketTypes())).append('\n');
        sb.append("GUID=").append(UUID.nameUUIDFromBytes((pid + "/" + id).getBytes(StandardCharsets.UTF_8))).append('\n');
        // A login without a GSN asks for the server's copy: serial 0, no lists saved yet.
        sb.append("SYSGSN=").append(f.getOrDefault("GSN", "").isEmpty() ? "0" : f.get("GSN")).append('\n');
        sb.append("GSTKS=").append(f.getOrDefault("GSTKS", "")).append('\n');
        sb.append("MSG=\n");
        return sb.toString();
    }

    static String version(File file) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.lastModified()));
    }

    /** Files of a service folder, sorted by name. */
    static List<File> listFiles(File dir) {
        File[] files = dir.listFiles(File::isFile);
        List<File> list = new ArrayList<File>(files == null ? new ArrayList<File>() : Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    /**
     * GETFILE: N name, V version the app holds, SV service, EXT extension, PID (trade product:
     * folder SV/PID). "FILES" is the list of the folder, "@count" then "version;service;file" lines.
     * Status 0 with the data when the version differs, 1 without data when the app's copy is current.
     */
    static PeterFrame getFile(int no, File root, File comDir, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("N", "");
        String service = f.getOrDefault("SV", "COM");
        String ext = f.getOrDefault("EXT", "");
        String pid = f.getOrDefault("PID", "");
        File base = service.equals("COM") ? comDir : new File(root, service);
        File dir = pid.length() > 0 ? new File(base, pid) : base;
        byte[] data;
        String version;
        if (name.equals("FILES")) {
            List<File> files = listFiles(dir);
            StringBuilder sb = new StringBuilder("@").append(files.size()).append("\r\n");
            long newest = 0;
            for (File file : files) {
                sb.append(version(file)).append(';').append(service).append(';').append(file.getName()).append("\r\n");
                newest = Math.max(newest, file.lastModified());
            }
            data = sb.toString().getBytes(StandardCharsets.UTF_8);
            version = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(newest));
        } else {
            String fileName = name.endsWith(ext) ? name : name + ext;
            File file = new File(dir, fileName);
            if (fileName.contains("/") || fileName.contains("..") || !file.isFile()) {
                return PeterFrame.error(no, "GETFILE", 404, "查無檔案 " + fileName);
            }
            data = Files.readAllBytes(file.toPath());
            version = version(file);
        }
        boolean current = version.equals(f.getOrDefault("V", "").trim());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] n = new byte[21];
        byte[] nb = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nb, 0, n, 0, Math.min(20, nb.length));
        out.write(n, 0, 21);
        byte[] v = new byte[15];
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, v, 0, 14);
        out.write(v, 0, 15);
        out.write(current ? 1 : 0);
        PeterFrame.putInt(out, current ? 0 : data.length);
        if (!current) out.write(data, 0, data.length);
        return PeterFrame.reply(no, "GETFILE", out.toByteArray());
    }

    PeterFrame getStk(int no, Map<String, String> f) {
        String codes = f.getOrDefault("S", "");
        int tickCount = 0;
        try {
            tickCount = Integer.parseInt(f.getOrDefault("TC", "0").trim());
        } catch (NumberFormatException ignored) {
        }
        StringBuilder sb = new StringBuilder();
        for (String code : codes.split(",")) {
            if (code.trim().length() == 0) continue;
            sb.append(book.quoteRecord(code.trim(), tickCount)).append('\n');
        }
        if (sb.length() == 0) {
            return PeterFrame.error(no, "GETSTK", 9002, "未指定商品代碼");
        }
        return PeterFrame.reply(no, "GETSTK", sb.toString());
    }

    /** GETSTKRANGE: products of market M from index B, C of them, with #TOTAL. */
    PeterFrame getStkRange(int no, Map<String, String> f) {
        String market = f.getOrDefault("M", "");
        List<StockBook.Stock> list = new ArrayList<StockBook.Stock>();
        for (StockBook.Stock s : book.all()) {
            if (market.length() == 0 || s.marketType.equals(market)) list.add(s);
        }
        int start = parse(f.get("B"), 0), count = parse(f.get("C"), list.size());
        StringBuilder sb = new StringBuilder("#TOTAL=").append(list.size()).append('\n');
        for (int i = Math.max(0, start); i < list.size() && i < start + count; i++) {
            sb.append(book.quoteRecord(list.get(i).code, 0)).append('\n');
        }
        return PeterFrame.reply(no, "GETSTKRANGE", sb.toString());
    }

    /** SEARCHSTK: products whose code or name contains K (in one of the markets M, comma-separated, when given), from index B. */
    PeterFrame searchStk(int no, Map<String, String> f) {
        String key = f.getOrDefault("K", "");
        String market = f.getOrDefault("M", "");
        List<StockBook.Stock> list = new ArrayList<StockBook.Stock>();
        for (StockBook.Stock s : book.all()) {
            if ((s.code.contains(key) || s.name.contains(key)) && (market.length() == 0 || Arrays.asList(market.split(",")).contains(s.marketType))) list.add(s);
        }
        int start = parse(f.get("B"), 0);
        StringBuilder sb = new StringBuilder("#TOTAL=").append(list.size()).append('\n');
        for (int i = Math.max(0, start); i < list.size(); i++) {
            StockBook.Stock s = list.get(i);
            sb.append("code=").append(s.code).append("\tname=").append(s.name).append("\tmarketType=").append(s.marketType).append('\n');
        }
        return PeterFrame.reply(no, "SEARCHSTK", sb.toString());
    }

    static int parse(String s, int dflt) {
        try {
            return s == null ? dflt : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
