// Stand-in for the e-vote (TDCC) service that the e-vote screens post to (securities/vote: ConnectionManager
// posts {"requestHeader":{"txId","sessionId","version"},"requestBody":{"data":"<JSON text>"}} to
// <TDCC_URL>TDCC<code>): an HTTPS server on loopback, with the GetServer's certificate, that answers
// TDCC000 (version check: UPDATE_FLAG "F" when NOW_VERSION is below the stand-in's, else "N"), TDCC001
// (login: ID_NO must be a user of data/accounts.txt and SIGNATURE a certificate signature, Base64 of an
// RSA-2048 signature as CertificateUtility.signInVoteP7 writes it; the reply carries a new session, also as
// the JSESSIONID cookie) and TDCC002 (the meeting list of the session's user, one page of 10: the meetings of
// data/meetings.txt of the stocks the user's accounts hold, with the vote status of today's date), in the
// reply form BaseRSTel and ConnectionManager read: {"responseHeader":{"txId","sessionId","returnCode",
// "returnMsg","channel"},"responseBody":{"data":"<JSON text>"}}. An unknown session gets returnCode 8000.
package com.drateto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EVoteServer {
    static final int PAGE_SIZE = 10;

    private final File data;
    private final File keyStore;
    private final String version = System.getProperty("standin.evote.version", "1.0");
    /** session id to the user's ID */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public EVoteServer(File data, File keyStore) {
        this.data = data;
        this.keyStore = keyStore;
    }

    public int start(int port) throws Exception {
        server = GetServerHttps.httpsServer(keyStore, port, this::handle);
        return getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The service address the app's setting TDCC_URL (and the vote site's TDCC_WEB_URL, TDCC_RWD_URL) takes. */
    public String getHost() {
        return "https://127.0.0.1:" + getPort() + "/";
    }

    /** The ID logged in under the session, null when none. */
    public String user(String session) {
        return session == null ? null : sessions.get(session);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String request;
        try (InputStream in = ex.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String txId = field(request, "txId");
        String session = field(request, "sessionId");
        String body = field(request, "data");
        PeterServer.log("evote", ex.getRequestURI() + " " + txId);
        String[] answer;
        if (!ex.getRequestURI().getPath().endsWith("/" + txId)) {
            answer = new String[]{"9999", "電文代號不符", "{}"};
        } else if ("TDCC000".equals(txId)) {
            answer = version(body == null ? "" : field(body, "NOW_VERSION"));
        } else if ("TDCC001".equals(txId)) {
            answer = login(body);
            if ("0000".equals(answer[0])) {
                session = answer[3];
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            }
        } else if ("TDCC002".equals(txId)) {
            answer = user(session) == null ? new String[]{"8000", "連線逾時，請重新登入", "{}"} : meetings(user(session), body);
        } else {
            answer = new String[]{"9999", "無此電文", "{}"};
        }
        String reply = "{\"responseHeader\":{\"txId\":" + quote(txId) + ",\"sessionId\":" + quote(session)
                + ",\"returnCode\":" + quote(answer[0]) + ",\"returnMsg\":" + quote(answer[1])
                + ",\"channel\":\"MOBILE\"},\"responseBody\":{\"data\":" + quote(answer[2]) + "}}";
        GetServerHttps.reply(ex, 200, "application/json; charset=utf-8", reply);
    }

    private String[] version(String nowVersion) {
        String flag = compare(nowVersion, version) < 0 ? "F" : "N";
        return new String[]{"0000", "成功", "{\"UPDATE_FLAG\":\"" + flag + "\",\"NEW_VERSION\":" + quote(version) + "}"};
    }

    private String[] login(String body) throws IOException {
        String id = body == null ? null : field(body, "ID_NO");
        String signature = body == null ? null : field(body, "SIGNATURE");
        List<String[]> accounts = accounts(id);
        if (accounts.isEmpty()) {
            return new String[]{"1001", "查無此身分證字號", "{}"};
        }
        if (!signed(signature)) {
            return new String[]{"1002", "憑證簽章驗證失敗", "{}"};
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder session = new StringBuilder();
        for (byte b : bytes) {
            session.append(String.format("%02X", b & 0xff));
        }
        sessions.put(session.toString(), id);
        boolean branches = accounts.stream().map(a -> a[4]).distinct().count() > 1;
        return new String[]{"0000", "成功", "{\"ID_DUPLICATE\":\"" + (branches ? "Y" : "N")
                + "\",\"CONTACT_DATA_STATUS\":\"Y\"}", session.toString()};
    }

    /** "signature|certificate" with the signature Base64 of 256 bytes (SHA256withRSA, 2048-bit key) */
    static boolean signed(String signature) {
        if (signature == null) {
            return false;
        }
        int bar = signature.indexOf('|');
        try {
            return Base64.getDecoder().decode(bar < 0 ? signature : signature.substring(0, bar)).length == 256;
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
    }

    private String[] meetings(String id, String body) throws IOException {
        String stock = body == null ? "" : field(body, "SECURITIES");
        String status = body == null ? "" : field(body, "VOTE_STATUS");
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(body == null ? "1" : field(body, "PAGE_INDEX")));
        } catch (NumberFormatException notNumber) {
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // {stock, the row less its DUPLICATE (the stock held in more than one account)}
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] account : accounts(id)) {
            for (String line : Files.readAllLines(new File(data, "meetings.txt").toPath(), StandardCharsets.UTF_8)) {
                // stock;company;meeting date;vote begin;vote end;revocable
                String[] m = line.split(";", -1);
                if (line.startsWith("#") || m.length < 6 || !("," + account[7]).contains("," + m[0] + ":")) continue;
                String state = today.compareTo(m[4]) > 0 ? "E" : "U";
                if (today.compareTo(m[3]) < 0 || !(stock == null || stock.isEmpty() || stock.equals(m[0]))
                        || !(status == null || status.isEmpty() || status.equals(state))) continue;
                rows.add(new String[]{m[0], "{\"STOCK_ID\":" + quote(m[0]) + ",\"COMPANY_SHORT_NAME\":" + quote(m[1])
                        + ",\"MEETING_DATE\":" + quote(m[2]) + ",\"VOTE_BEGIN_DATE\":" + quote(m[3])
                        + ",\"VOTE_END_DATE\":" + quote(m[4]) + ",\"REVOCABLE\":" + quote(m[5])
                        + ",\"ACCOUNT_NO\":" + quote(account[5]) + ",\"VOTE_STATUS\":\"" + state + "\""});
            }
        }
        StringBuilder list = new StringBuilder();
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            String code = rows.get(i)[0];
            long same = rows.stream().filter(r -> r[0].equals(code)).count();
            list.append(list.length() == 0 ? "" : ",").append(rows.get(i)[1])
                    .append(",\"DUPLICATE\":\"").append(same > 1 ? "Y" : "N").append("\"}");
        }
        return new String[]{"0000", "成功", "{\"TOTAL_COUNT\":\"" + rows.size() + "\",\"PAGE_INDEX\":\"" + page
                + "\",\"PAGE_SIZE\":\"" + PAGE_SIZE + "\",\"TOTAL_PAGE\":\"" + pages
                + "\",\"OVERLAP_MEETING_MSG\":\"\",\"LIST\":[" + list + "]}"};
    }

    /** the lines of data/accounts.txt of the ID: ID;password;name;type;branch;account;cash;holdings */
    private List<String[]> accounts(String id) throws IOException {
        List<String[]> found = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(data, "accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] a = line.split(";", -1);
            if (!line.startsWith("#") && a.length >= 8 && a[0].equals(id)) {
                found.add(a);
            }
        }
        return found;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /** the string value of "key" in the JSON text (escapes undone), null when absent */
    static String field(String json, String key) {
        int at = json.indexOf("\"" + key + "\":");
        if (at < 0) return null;
        int i = at + key.length() + 3;
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
        if (i >= json.length() || json.charAt(i) != '"') return null;
        StringBuilder value = new StringBuilder();
        for (i++; i < json.length() && json.charAt(i) != '"'; i++) {
            char c = json.charAt(i);
            if (c == '\\' && i + 1 < json.length()) {
                char e = json.charAt(++i);
                if (e == 'u') {
                    value.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    value.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                }
            } else {
                value.append(c);
            }
        }
        return value.toString();
    }

    static String quote(String s) {
        if (s == null) return "\"\"";
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') q.append('\\').append(c);
            else if (c == '\n') q.append("\\n");
            else if (c < 0x20) q.append(String.format("\\u%04x", (int) c));
            else q.append(c);
        }
        return q.append('"').toString();
    }
}
