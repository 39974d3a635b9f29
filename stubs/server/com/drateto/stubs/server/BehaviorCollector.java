// Stand-in for the app's behaviour-log host (the BEHAVIOR URL of GetServer's reply, posted to by
// function.util.BehaviorUtility.excutePost as application/x-www-form-urlencoded "pid=..&uid=..&data=<JSON>")
// and for its crash-report host (the URL of the app's setting "<prodID>_EXCEPTION_URL", posted to by
// function.exception.CustomExceptionHandler.submitStackTraces as "id=..&pn=..&st=<URL-encoded trace>&..."):
// a loopback HTTP server that keeps every body posted to its path (received()) and answers "OK <count>"
// (other paths: 404).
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
    private final String name;
    private final String path;

    /** The behaviour-log collector. */
    public BehaviorCollector() {
        this("BEHAVIOR", "/i/log");
    }

    /** A collector named so in the log, taking posts to the path. */
    public BehaviorCollector(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(path, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The URL the app posts to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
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
        PeterServer.log(name, ex.getRequestMethod() + " " + body);
        GetServerHttps.reply(ex, 200, null, "OK " + count + "\n");
    }
}
