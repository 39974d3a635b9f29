// Stand-in base for the app's socket servers (quote S, push P, trade p): a loopback TCP server that
// reads Peter frames (see PeterFrame) and hands each to handle(); echo frames are answered here.
package com.drateto.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PeterServer {
    private ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final String name;

    protected PeterServer(String name) {
        this.name = name;
    }

    /** One client connection; send() is safe from any thread. */
    public class Connection {
        final Socket socket;
        final OutputStream out;
        public final java.util.Set<String> registered = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>());
        public Object state;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(PeterFrame frame) throws IOException {
            out.write(frame.toBytes());
            out.flush();
        }
    }

    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "standin-" + name + "-accept");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    protected List<Connection> connections() {
        return connections;
    }

    /** Accepts on serverSocket in a daemon thread; each connection is served by serve in a daemon thread of its own. */
    static void acceptEach(ServerSocket serverSocket, String name, java.util.function.Consumer<Socket> serve) {
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread c = new Thread(() -> serve.accept(s), "standin-" + name + "-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-" + name + "-accept");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Connection c = new Connection(s);
                connections.add(c);
                Thread t = new Thread(() -> serve(c), "standin-" + name + "-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Connection c) {
        try {
            InputStream in = c.socket.getInputStream();
            PeterFrame frame;
            while ((frame = PeterFrame.read(in)) != null) {
                log(name, frame.messageType + " #" + frame.packageNo + " " + (frame.messageType == PeterFrame.ECHO ? "echo" : frame.requestText()));
                if (frame.messageType == PeterFrame.ECHO) {
                    c.send(PeterFrame.echo(frame.packageNo));
                } else {
                    handle(c, frame);
                }
            }
        } catch (IOException e) {
            // client closed
        } finally {
            connections.remove(c);
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One line a request on standard output unless -Dstandin.log=false. */
    static void log(String server, String text) {
        if (!"false".equals(System.getProperty("standin.log"))) {
            System.out.println("[standin " + server + "] " + (text.length() > 160 ? text.substring(0, 160) + "..." : text));
        }
    }

    protected abstract void handle(Connection c, PeterFrame frame) throws IOException;
}
