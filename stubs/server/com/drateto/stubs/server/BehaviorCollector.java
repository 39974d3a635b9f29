// Stand-in for the app's behaviour-log host (the BEHAVIOR URL of GetServer's reply, posted to by
// function.util.BehaviorUtility.excutePost as application/x-www-form-urlencoded "pid=..&uid=..&data=<JSON>"):
// a loopback HTTP server that keeps every body it gets (received()) and answers "OK <count>".
package com.drateto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BehaviorCollector {
    private HttpServer server;
    private final List<String> received = new ArrayList<String>();

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The URL the app posts its log to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/i/log";
    }

    /** The bodies received so far, URL-decoded. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int count;
        synchronized (this) {
            received.add(URLDecoder.decode(body, StandardCharsets.UTF_8));
            count = received.size();
        }
        PeterServer.log("BEHAVIOR", ex.getRequestMethod() + " " + body);
        GetServerHttps.reply(ex, 200, null, "OK " + count + "\n");
    }
}
