// Stand-in for the sub-brokerage hosts of GetServer's QAC line (the "qac" preference that LoginManager stores,
// base URLs ending in "/"), loopback HTTP: GET public/v1/uss/form is the real-time quote application form that
// function.kotlin.subbrokerage.SubBrokerageOrder loads (its setPreFormData(pid, uid, account, imei, os, sdk,
// model, hasTradeAcc, wvprops) fills the form and asks the app for the user's data, external.notify("cmd=getPersonalInfo"),
// which the app hands to its setBrokerInfo(json); 返回 calls external.notify("cmd=back")); POST public/v1/uss/apply
// (pid, uid, exg) keeps the application and answers a page saying what was applied for; POST public/v1/login
// (SubBrokerageLogin, JSON {uid, pid, exgs}) and GET public/v1/logininfo?pid&uid&exgs (SubBrokerageLoginInfo)
// answer a JSON array, one {"exg","cid","auth","reason","isprof","pushtks"} a market of exgs: auth Y when the
// user applied for it, else N with the reason.
package com.drateto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class QacServer {
    private HttpServer server;
    /** Applications: "pid/uid/exg". */
    private final Set<String> applied = new HashSet<String>();

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/public/v1/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL of GetServer's QAC line. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (org.json.JSONException e) {
            GetServerHttps.reply(ex, 400, null, "{\"reason\":\"" + e.getMessage().replace("\"", "'") + "\"}");
        }
    }

    private void answer(HttpExchange ex) throws IOException, org.json.JSONException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        PeterServer.log("qac", ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        String type = "application/json; charset=utf-8";
        String reply;
        int status = 200;
        if (path.endsWith("/uss/form")) {
            type = "text/html; charset=utf-8";
            reply = "<html><body><form method='post' action='apply'><input type='hidden' name='pid' id='pid'>"
                    + "<input type='hidden' name='uid' id='uid'><p id='acc'></p><p id='broker'></p>"
                    + "<select name='exg'><option value='HK'>港股即時報價</option><option value='US'>美股即時報價</option></select>"
                    + "<input type='submit' value='申請'></form><button onclick=\"external.notify('cmd=back')\">返回</button>"
                    + "<script>function setPreFormData(pid, uid, acc) {document.getElementById('pid').value = decodeURIComponent(pid);"
                    + "document.getElementById('uid').value = decodeURIComponent(uid);"
                    + "document.getElementById('acc').innerText = decodeURIComponent(acc.replace(/\\+/g, ' '));"
                    + "external.notify('cmd=getPersonalInfo');}"
                    + "function setBrokerInfo(json) {var user = JSON.parse(json);"
                    + "document.getElementById('broker').innerText = user.NAME + ' ' + user.ID;}</script></body></html>";
        } else if (path.endsWith("/uss/apply")) {
            Map<String, String> f = GetServerHttps.query(body);
            synchronized (applied) {
                applied.add(f.get("pid") + "/" + f.get("uid") + "/" + f.get("exg"));
            }
            type = "text/html; charset=utf-8";
            reply = "<html><body><p>" + f.get("exg") + " 即時報價申請已受理 (" + f.get("uid") + ")</p>"
                    + "<button onclick=\"external.notify('cmd=back')\">返回</button></body></html>";
        } else if (path.endsWith("/login") || path.endsWith("/logininfo")) {
            Map<String, String> f = GetServerHttps.query(ex.getRequestURI().getRawQuery());
            if (body.startsWith("{")) {
                JSONObject req = new JSONObject(body);
                for (String key : new String[]{"pid", "uid", "exgs"}) f.put(key, req.optString(key, ""));
            }
            JSONArray list = new JSONArray();
            for (String exg : f.getOrDefault("exgs", "").split(",")) {
                if (exg.isEmpty()) continue;
                boolean auth;
                synchronized (applied) {
                    auth = applied.contains(f.get("pid") + "/" + f.get("uid") + "/" + exg);
                }
                JSONObject r = new JSONObject().put("exg", exg).put("cid", f.getOrDefault("uid", "")).put("auth", auth ? "Y" : "N")
                        .put("isprof", "N").put("pushtks", new JSONArray());
                if (!auth) r.put("reason", "尚未申請" + exg + "即時報價");
                list.put(r);
            }
            reply = list.toString();
        } else {
            status = 404;
            reply = "{\"reason\":\"no such API " + path + "\"}";
        }
        GetServerHttps.reply(ex, status, type, reply);
    }
}
