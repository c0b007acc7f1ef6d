// Stand-in for the maker's separate low-level library com.tellenix.lm, which cannot be had:
// only the members the SDK calls, written from its callers.
package com.tellenix.lm.net;

import com.tellenix.lm.FlxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts a binary message to a URL over HTTP(S), directly or through an HTTP proxy (with Basic
 * credentials when a user name is given), and returns the answer's bytes. Timeouts are in
 * seconds; 0 waits without limit.
 */
public class Comm {
    private final URL url;
    private final Proxy proxy;
    private final String proxyAuthorization;
    private int connectTimeout;
    private int readTimeout;
    private SSLSocketFactory sslSocketFactory;
    private boolean allowUserInteraction;

    private Comm(String url, Proxy proxy, String proxyAuthorization) throws FlxException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            throw new FlxException("flxConnectErr.badUrl", new Object[] {url});
        }
        this.proxy = proxy;
        this.proxyAuthorization = proxyAuthorization;
    }

    public static Comm getHttpInstance(String url) throws FlxException {
        return new Comm(url, Proxy.NO_PROXY, null);
    }

    public static Comm getHttpInstance(String url, String proxyServer, int proxyPort, String user, String password) throws FlxException {
        String authorization = null;
        if (user != null && !user.isEmpty()) {
            String credentials = user + ":" + (password == null ? "" : password);
            authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        }
        return new Comm(url, new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyServer, proxyPort)), authorization);
    }

    public void setConnectTimeout(int seconds) {
        this.connectTimeout = seconds;
    }

    public void setReadTimeout(int seconds) {
        this.readTimeout = seconds;
    }

    /** The factory is used for HTTPS connections; always accepted. */
    public boolean setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
        return true;
    }

    public void setAllowUserInteraction(boolean allowUserInteraction) {
        this.allowUserInteraction = allowUserInteraction;
    }

    /** Posts the bytes; an answer other than 200, or a failed connection, is an FlxException. */
    public byte[] sendBinaryMessage(byte[] message) throws FlxException {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            if (proxyAuthorization != null) {
                connection.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);
            connection.setAllowUserInteraction(allowUserInteraction);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(message);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new FlxException("flxConnectErr.commFailure", new Object[] {url, "HTTP " + status});
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new FlxException("flxConnectErr.commFailure", new Object[] {url, e.toString()});
        }
    }
}
