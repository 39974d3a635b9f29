package com.drateto.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS client of the trading sockets (DratetoSslSocket, DratetoTlsSyncSocket): one TLS
 * connection at a time, with callbacks for sent data, received packages and status changes.
 * <p>
 * Status codes passed to OnSubStatusProgressListener: 1 initialized, 2 disconnected,
 * 3 connected by cliAsyncConnect, 4 asynchronous connect started.
 * <p>
 * Received data is handed over one server package at a time: "%9(@", three little-endian ints
 * (the second the content length) and the content.
 * <p>
 * The key given to cliInitialize holds the PEM certificates the server must chain to
 * (pcoms_pk.txt); without any, the system's trusted certificates are used.
 */
public class mtkTLSClient {

	public static final int STATUS_INITIALIZE = 1;
	public static final int STATUS_DISCONNECT = 2;
	public static final int STATUS_ASYNC_CONNECTED = 3;
	public static final int STATUS_ASYNC_READY = 4;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final byte[] PACKAGE_MARKER = {'%', '9', '(', '@'};

	public interface OnSubSendProgressListener {
		int onProgressSendCallback(byte[] data, int len);
	}

	public interface OnSubRecvProgressListener {
		int onProgressRecvCallback(byte[] data, int len);
	}

	public interface OnSubStatusProgressListener {
		int onProgressStatusCallback(int sno, int status, int value);
	}

	private static mtkTLSClient instance;

	private OnSubSendProgressListener sendListener;
	private OnSubRecvProgressListener recvListener;
	private OnSubStatusProgressListener statusListener;
	private SSLSocketFactory socketFactory;
	private volatile SSLSocket socket;
	private volatile boolean initialized;
	private int statusSerial;
	private final Object statusLock = new Object();

	public static synchronized mtkTLSClient getInstance() {
		if (instance == null)
			instance = new mtkTLSClient();
		return instance;
	}

	/**
	 * Sets up TLS with the trusted certificates of key and the callbacks, then reports status 1.
	 * Returns 0, or -1 when the certificates cannot be used.
	 */
	public int cliInitialize(String key, OnSubSendProgressListener send, OnSubRecvProgressListener recv,
			OnSubStatusProgressListener status) {
		sendListener = send;
		recvListener = recv;
		statusListener = status;
		try {
			socketFactory = createFactory(key);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		initialized = true;
		reportStatus(STATUS_INITIALIZE, 0);
		return 0;
	}

	private static SSLSocketFactory createFactory(String key) throws Exception {
		if (key == null || !key.contains("-----BEGIN CERTIFICATE-----"))
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Collection<? extends Certificate> certs = cf.generateCertificates(new ByteArrayInputStream(key.getBytes(StandardCharsets.US_ASCII)));
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		int i = 0;
		for (Certificate cert : certs)
			store.setCertificateEntry("pk" + (i++), cert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	public boolean cliIsInitialized() {
		return initialized;
	}

	public boolean cliIsConnected() {
		SSLSocket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	/**
	 * Connects and completes the TLS handshake before returning; then received packages come to
	 * the receive callback. Returns 0 when connected, -1 otherwise.
	 */
	public int cliConnect(String host, int port) {
		if (!initialized)
			return -1;
		Socket raw = null;
		try {
			raw = new Socket();
			raw.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			SSLSocket s = (SSLSocket) socketFactory.createSocket(raw, host, port, true);
			SSLParameters params = s.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(params);
			s.startHandshake();
			socket = s;
			startReader(s);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			if (raw != null) {
				try {
					raw.close();
				} catch (IOException ignored) {
				}
			}
			return -1;
		}
	}

	/**
	 * Connects on a thread of its own: reports status 4 now, then 3 when connected or 2 when the
	 * connection fails.
	 */
	public void cliAsyncConnect(final String host, final int port) {
		reportStatus(STATUS_ASYNC_READY, 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (cliConnect(host, port) == 0)
					reportStatus(STATUS_ASYNC_CONNECTED, 0);
				else
					reportStatus(STATUS_DISCONNECT, -1);
			}
		}, "mtkTLSClient-connect").start();
	}

	/**
	 * Sends len bytes of data; returns 0 when written, -1 otherwise.
	 */
	public int cliSend(byte[] data, int len) {
		SSLSocket s = socket;
		if (s == null)
			return -1;
		try {
			OutputStream os = s.getOutputStream();
			synchronized (this) {
				os.write(data, 0, len);
				os.flush();
			}
			if (sendListener != null)
				sendListener.onProgressSendCallback(data, len);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Closes the connection; the reader then reports status 2.
	 */
	public void cliDisconnect() {
		SSLSocket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the connection and drops the set-up; cliInitialize is needed again.
	 */
	public void cliFinish() {
		cliDisconnect();
		initialized = false;
		socketFactory = null;
	}

	private void reportStatus(int status, int value) {
		OnSubStatusProgressListener listener = statusListener;
		if (listener != null) {
			int sno;
			synchronized (statusLock) {
				sno = ++statusSerial;
			}
			listener.onProgressStatusCallback(sno, status, value);
		}
	}

	private void startReader(final SSLSocket s) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						byte[] data = readPackage(in);
						if (data == null)
							break;
						OnSubRecvProgressListener listener = recvListener;
						if (listener != null)
							listener.onProgressRecvCallback(data, data.length);
					}
				} catch (IOException e) {
					// the connection ended
				}
				if (socket == s || socket == null) {
					socket = null;
					reportStatus(STATUS_DISCONNECT, 0);
				}
			}
		}, "mtkTLSClient-read").start();
	}

	/**
	 * The next server package (marker, header and content); bytes before a marker are skipped,
	 * as the sockets parse packages only. null at the end of the stream.
	 */
	private static byte[] readPackage(DataInputStream in) throws IOException {
		int matched = 0;
		while (matched < PACKAGE_MARKER.length) {
			int b = in.read();
			if (b < 0)
				return null;
			if (b == PACKAGE_MARKER[matched])
				matched++;
			else
				matched = b == PACKAGE_MARKER[0] ? 1 : 0;
		}
		byte[] header = new byte[12];
		in.readFully(header);
		int length = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
		byte[] content = new byte[Math.max(0, length)];
		in.readFully(content);
		ByteArrayOutputStream pkg = new ByteArrayOutputStream(16 + content.length);
		pkg.write(PACKAGE_MARKER);
		pkg.write(header);
		pkg.write(content);
		return pkg.toByteArray();
	}
}
