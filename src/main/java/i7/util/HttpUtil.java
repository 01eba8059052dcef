/*
 * Prepares URLs and HTTPS connections for the bridge's requests. resolveUrl adds a default scheme.
 * trustConnection installs a TLS context whose trust manager accepts every server certificate
 * chain, together with a host name verifier that accepts every host.
 */
package i7.util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class HttpUtil {
    /** A URL without a scheme gets "http://". */
    public static String resolveUrl(String url) {
        return url.contains("://") ? url : "http://" + url;
    }

    /** Makes the connection accept the server's certificate and host name. */
    public static void trustConnection(HttpsURLConnection conn) throws GeneralSecurityException {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null random source select the platform defaults; the factory is
        // set on this connection only.
        context.init(null, new TrustManager[]{trustAll}, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
        conn.setHostnameVerifier((host, session) -> true);
    }
}
