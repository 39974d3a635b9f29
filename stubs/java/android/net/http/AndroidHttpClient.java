// Stand-in for android.net.http.AndroidHttpClient, the platform's Apache HTTP client that later
// Android SDKs no longer ship. Written from its callers in com.drateto.appwidget (newInstance,
// execute, close) on top of Apache HttpClient 4.0.x: a client with the given User-Agent and
// 20-second timeouts.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    private static final int SOCKET_OPERATION_TIMEOUT = 20 * 1000;

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(HttpParams params) {
        this.delegate = new DefaultHttpClient(params);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_OPERATION_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpProtocolParams.setUserAgent(params, userAgent);
        return new AndroidHttpClient(params);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    /**
     * Releases the connections; the client can not be used afterwards.
     */
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
