/*
 * Fetches a resource over plain HTTP from a URL fixed at construction, either probing its length
 * or handing back a stream. Each call opens its own connection.
 */
package com.tormero.anlvassistant.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import base.log.Logger;

/**
 * http资源获取器
 */
public class HttpFetcher {
    private String url;

    public HttpFetcher(String url) {
        this.url = url;
    }

    private HttpURLConnection openConnection() throws IOException {
        URL url = new URL(this.url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Allows eight seconds to connect and five seconds between reads.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(5000);
        return conn;
    }

    /**
     * 获取资源长度
     *
     * @return
     */
    public int getContentLength() {
        int length = 0;
        try {
            HttpURLConnection conn = openConnection();
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // The method reports 0 for any non-200 reply or failure, and -1 when the server
                // sends no length header.
                length = conn.getContentLength();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("the connection is timeout or maybe the server was closed.");
        }
        return length;
    }

    /**
     * 打开输入流
     *
     * @return
     */
    public InputStream openStream() {
        InputStream is = null;
        try {
            HttpURLConnection conn = openConnection();
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Returns null on any non-200 reply or failure. On success the connection stays open
            // so the caller can read, and the caller closes the stream.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            Logger.e("the connection is timeout or maybe the server was closed.");
        }
        return is;
    }
}
