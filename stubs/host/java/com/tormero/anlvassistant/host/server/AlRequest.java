/*
 * Part of the stand-in for the app's backend (see AlServer): one HTTP request as the app's
 * Retrofit/OkHttp client sends it, read into its parts: the path after the first segment (the
 * envN of the app's base URLs, which the server ignores), the query, the form fields of an
 * application/x-www-form-urlencoded body, the text parts and file parts of a multipart/form-data
 * body, the Host header and the JSESSIONID cookie set by entity/ALInterceptor.
 */
package com.tormero.anlvassistant.host.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AlRequest {

    /** A multipart part that carries a file name: an uploaded file. */
    static final class FilePart {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** The first path segment (envN), kept to build URLs under the same base. */
    final String base;
    /** The AlApi path after the first segment, e.g. "user/loginPassword". */
    final String endpoint;
    final String host;
    final String sessionId;
    final Map<String, String> query = new LinkedHashMap<>();
    /** Form fields, or the text parts of a multipart body. */
    final Map<String, String> fields = new LinkedHashMap<>();
    final List<FilePart> files = new ArrayList<>();

    private AlRequest(String base, String endpoint, String host, String sessionId) {
        this.base = base;
        this.endpoint = endpoint;
        this.host = host;
        this.sessionId = sessionId;
    }

    /** Null when the path has no segment after envN. */
    static AlRequest read(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getRawPath().split("/");
        // "/env1/user/loginPassword" splits into "", "env1", "user", "loginPassword"
        if (segments.length < 3 || segments[1].isEmpty()) {
            readAll(exchange.getRequestBody());
            return null;
        }
        StringBuilder endpoint = new StringBuilder();
        for (int i = 2; i < segments.length; i++) {
            if (segments[i].isEmpty()) continue;
            if (endpoint.length() > 0) endpoint.append('/');
            endpoint.append(decode(segments[i]));
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");

        AlRequest request = new AlRequest(decode(segments[1]), endpoint.toString(),
                exchange.getRequestHeaders().getFirst("Host"), sessionCookie(exchange.getRequestHeaders().get("Cookie")));
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.query);

        byte[] body = readAll(exchange.getRequestBody());
        if (multipart) {
            request.parseMultipart(body, boundaryOf(contentType));
        } else if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.fields);
        }
        return request;
    }

    /** A form field, else a query parameter; null when neither is there. */
    String param(String name) {
        String value = fields.get(name);
        return value != null ? value : query.get(name);
    }

    /** The first file part with that name, or the first file part of all when name is null. */
    FilePart file(String name) {
        for (FilePart part : files) {
            if (name == null || name.equals(part.name)) return part;
        }
        return null;
    }

    /** "http://host/envN/" : the base URL the request came in under. */
    String baseUrl() {
        return "http://" + host + "/" + base + "/";
    }

    private static String sessionCookie(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders) {
            for (String cookie : header.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("JSESSIONID=")) {
                    String value = c.substring("JSESSIONID=".length()).trim();
                    return value.isEmpty() ? null : value;
                }
            }
        }
        return null;
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String boundaryOf(String contentType) {
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    /**
     * Splits the body at "--boundary" lines; each part has its headers, an empty line, then its
     * bytes up to the CRLF before the next delimiter.
     */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) throw new IllegalArgumentException("multipart body without boundary");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        if (pos < 0) throw new IllegalArgumentException("multipart body without its boundary");
        while (true) {
            int afterDelimiter = pos + delimiter.length;
            // "--" right after the delimiter closes the body
            if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') return;
            int headersStart = afterDelimiter + 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) throw new IllegalArgumentException("multipart part without headers");
            int dataStart = headersEnd + 4;
            byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) throw new IllegalArgumentException("multipart part not closed");

            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null, fileName = null, contentType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String headerName = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                if (headerName.equals("content-disposition")) {
                    name = dispositionParam(value, "name");
                    fileName = dispositionParam(value, "filename");
                } else if (headerName.equals("content-type")) {
                    contentType = value;
                }
            }
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (name != null) {
                if (fileName != null) {
                    files.add(new FilePart(name, fileName, contentType, data));
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + 2; // at the "--boundary" of the next delimiter
        }
    }

    /** Reads name="value" from a Content-Disposition (OkHttp quotes every value). */
    private static String dispositionParam(String disposition, String param) {
        Matcher m = Pattern.compile(";\\s*" + param + "=\"([^\"]*)\"").matcher(disposition);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
