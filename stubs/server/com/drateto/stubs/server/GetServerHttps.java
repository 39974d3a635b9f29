// Stand-in for the app's GetServer host (loginflow.FlowManager asks https://<host>/M/s2.asp?p=<PID>&h=...
// and GetServerBackData reads "KEY=VALUE" lines): an HTTPS server on loopback whose reply lists the
// stand-in's own socket servers (ServerIP=S@127.0.0.1:<port>;P@...;p@...;E@...), the caller's address
// and the other lines it is given (BEHAVIOR=<collector URL>).
// Its certificate is made at start by the JDK's keytool (SAN IP 127.0.0.1); trustStandIn() makes this
// JVM trust it (the app checks certificates through the platform trust, which stays in force).
package com.drateto.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GetServerHttps {
    static final String PASSWORD = "standin";
    private HttpsServer server;
    private File keyStore;
    private final Map<String, Integer> sockets;
    /** Other "KEY=VALUE" lines of the reply (e.g. BEHAVIOR, MTF). */
    public final Map<String, String> lines = new LinkedHashMap<String, String>();

    /** sockets: server key (S, P, p, ...) to the loopback port it listens on. */
    public GetServerHttps(Map<String, Integer> sockets) {
        this.sockets = sockets;
    }

    public File getKeyStore() {
        return keyStore;
    }

    static File makeKeyStore() throws IOException {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File ks = new File(dir, "standin.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(dir, "keytool.log"));
        try {
            int rc = pb.start().waitFor();
            if (rc != 0 || !ks.isFile()) throw new IOException("keytool failed (" + rc + "), see " + dir + "/keytool.log");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        dir.deleteOnExit(); // deleted last: files go in the reverse order of registration
        new File(dir, "keytool.log").deleteOnExit();
        ks.deleteOnExit();
        return ks;
    }

    /** The TLS of a server with the certificate of keyStore. */
    static SSLContext sslContext(File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** A started loopback HTTPS server on port (0: any free) with the certificate of keyStore, handing each request to handler. */
    static HttpsServer httpsServer(File keyStore, int port, HttpHandler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public int start(int port) throws Exception {
        keyStore = makeKeyStore();
        server = httpsServer(keyStore, port, this::handle);
        return server.getAddress().getPort();
    }

    /** Makes this JVM's default trust (used by OkHttp and SSLContext.init(.., null, ..)) the stand-in's certificate. */
    public void trustStandIn() {
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Conscrypt (the TLS provider under Robolectric) keeps the default trust it made first; made anew
        try {
            Field cached = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException | RuntimeException notThere) {
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        PeterServer.log("GetServer", ex.getRequestURI().toString());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status;
        String body;
        if (!(path.endsWith("/s2.asp") || path.endsWith("/s1.asp") || path.endsWith("/s10.asp") || path.endsWith("/AndroidAuthcs3.asp"))) {
            status = 404;
            body = "not found\n";
        } else if (q.getOrDefault("p", "").length() == 0) {
            status = 400;
            body = "missing p (product id)\n";
        } else {
            status = 200;
            StringBuilder table = new StringBuilder();
            for (Map.Entry<String, Integer> e : sockets.entrySet()) {
                if (table.length() > 0) table.append(';');
                table.append(e.getKey()).append("@127.0.0.1:").append(e.getValue());
            }
            body = "ServerIP=" + table + "\r\nClientIP=" + ex.getRemoteAddress().getAddress().getHostAddress() + "\r\n";
            for (Map.Entry<String, String> e : lines.entrySet()) body += e.getKey() + "=" + e.getValue() + "\r\n";
        }
        reply(ex, status, "text/plain; charset=utf-8", body);
    }

    /** Answers the exchange with the text (UTF-8) under the status and content type (none when null). */
    static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
