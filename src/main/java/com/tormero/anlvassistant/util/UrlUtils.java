package com.tormero.anlvassistant.util;

public class UrlUtils {

    public static boolean isHttp(String url) {
        return url != null && url.length() > 6 && "http://".equalsIgnoreCase(url.substring(0, 7));
    }

    public static boolean isHttps(String url) {
        return url != null && url.length() > 7 && "https://".equalsIgnoreCase(url.substring(0, 8));
    }

}
