package com.tormero.anlvassistant.tool;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Logs the HTTP exchanges of the API client through Timber. At NONE (the starting level) nothing is
 * logged; at BASIC each request gives one line when it goes out and one when its answer comes:
 *     --> POST http://host/user/login (123-byte body)
 *     <-- 200 OK http://host/user/login (45ms, 67-byte body)
 * and a failed call gives one line with the error.
 */
public class OkHttpInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC
    }

    private Level level = Level.NONE;

    public OkHttpInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        RequestBody requestBody = request.body();
        String requestLine = "--> " + request.method() + " " + request.url();
        if (requestBody != null) {
            long length = requestBody.contentLength();
            requestLine += " (" + (length >= 0 ? length + "-byte" : "unknown-length") + " body)";
        }
        Timber.d("%s", requestLine);

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Timber.d("<-- HTTP FAILED: %s %s: %s", request.method(), request.url(), e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long length = responseBody != null ? responseBody.contentLength() : -1;
        String message = response.message();
        Timber.d("<-- %d%s %s (%dms, %s body)", response.code(), message.isEmpty() ? "" : " " + message,
                response.request().url(), tookMs, length >= 0 ? length + "-byte" : "unknown-length");
        return response;
    }
}
