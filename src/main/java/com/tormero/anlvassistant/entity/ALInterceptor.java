/*
 * OkHttp interceptor that rebuilds every outgoing request with extra headers. A session cookie and
 * a versionTime header are added from mutable fields, so a value set through a setter applies to
 * every later request.
 */
package com.tormero.anlvassistant.entity;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置cookie，header
 */
public class ALInterceptor implements Interceptor {
    private String sessionId;
    private String versionTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request newRequest = chain.request();
        Request.Builder builder = newRequest.newBuilder();
        // A null or empty session id means the Cookie header is left off entirely.
        if (!TextUtils.isEmpty(this.sessionId)) {
            builder.addHeader("Cookie", "JSESSIONID=" + this.sessionId);
        }
        if (!TextUtils.isEmpty(this.versionTime)) {
            builder.addHeader("versionTime", this.versionTime);
        }
        // Unlike the two headers above, this one is added unconditionally.
        builder.addHeader("Content-Type", "application/json;charset=UTF-8");

        newRequest = builder.build();
        // Only the rebuilt request is passed down the chain; the original request is dropped.
        return chain.proceed(newRequest);
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public void setVersionTime(String versionTime) {
        this.versionTime = versionTime;
    }
}
