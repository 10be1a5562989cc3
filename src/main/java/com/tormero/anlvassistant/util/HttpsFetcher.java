/*
 * Same fetch as HttpFetcher but over HTTPS, with TLS settings taken from ApiClient. It returns an
 * open stream, or null on failure.
 */
package com.tormero.anlvassistant.util;

import com.tormero.anlvassistant.service.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import base.log.Logger;

/**
 * https资源获取器
 */
public class HttpsFetcher {
    private String url;

    public HttpsFetcher(String url) {
        this.url = url;
    }

    private HttpsURLConnection openSecureConnection() throws IOException {
        URL url = new URL(this.url);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // Uses ApiClient's socket factory and hostname verifier, so certificate and host checks
        // follow ApiClient's setup instead of the platform defaults.
        conn.setSSLSocketFactory(ApiClient.getSslSocketFactory());
        conn.setHostnameVerifier(ApiClient.createHostnameVerifier());
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(5000);
        return conn;
    }

    /**
     * 打开输入流
     *
     * @return
     */
    public InputStream openStream() {
        InputStream is = null;
        try {
            HttpsURLConnection conn = openSecureConnection();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Anything but 200, a timeout or a TLS error yields null, so callers must check before
            // reading.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("the connection is timeout or maybe the server was closed.");
        }
        return is;
    }
}
