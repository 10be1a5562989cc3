/*
 * Builds one Retrofit client and hands out service proxies from it. The base URL comes from a
 * server index saved in shared preferences, falling back to a resource default. The OkHttp client
 * trusts only the certificates in the server.cer asset and accepts hostnames by a fixed suffix. An
 * ALInterceptor added to every request receives the session id and version time passed to the
 * static setters. The client is built lazily on the first getService call, and reinitialize
 * rebuilds it, with a new interceptor, after the server choice changes.
 */
package com.tormero.anlvassistant.service;

import android.content.Context;

import com.tormero.anlvassistant.AlApplication;
import com.tormero.anlvassistant.R;
import com.tormero.anlvassistant.entity.ALInterceptor;
import com.tormero.anlvassistant.tool.OkHttpInterceptor;
import com.tormero.anlvassistant.util.AppState;
import com.tormero.anlvassistant.util.SharedPrefs;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求API
 */

public class ApiClient {

    private static ALInterceptor interceptor;
    public  static String sessionId ="";
    /**
     * This runs when the class loads and calls into AlApplication. ApiClient must therefore not be
     * touched before the application instance exists.
     */
    private static String baseUrl = getBaseUrl();
    /**
     * NO_PROXY makes connections go direct, ignoring any system proxy setting.
     */
    private static Proxy proxy = Proxy.NO_PROXY;
    private static Retrofit retrofit;

    /**
     * Dates in JSON are parsed with this pattern. setLenient lets Gson accept JSON that strict
     * parsing would reject.
     */
    private static Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create();


    /**
     * The holder idiom defers building the client until getService first touches ApiClientHolder,
     * and JVM class initialization builds it only once. reinitialize later assigns the field
     * directly.
     */
    private static class ApiClientHolder {
        private static ApiClient instance = new ApiClient();
    }

    /**
     * Each call makes a new proxy from the current retrofit. Proxies obtained before a
     * reinitialize keep using the old client.
     */
    public static <T> T getService(Class<T> cls) {
        return ApiClientHolder.instance.createService(cls);
    }


    /**
     * Puts every certificate from the asset into an empty keystore and returns a TLS socket
     * factory that trusts only those. Every certificate is stored under the same fixed aliases, so
     * with two certificates in the file the second replaces the first and only the last one is
     * trusted. Keystore, certificate, algorithm and IO errors are printed and return null. An init
     * failure becomes a RuntimeException.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context, String cerFileName) {
        SSLSocketFactory ssfFactory = null;
        InputStream inputStream = null;
        try {
            //添加证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty keystore. setCertificateEntry throws on a
            // keystore that was never loaded.
            keyStore.load(null, null);
            inputStream = context.getAssets().open(cerFileName);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Each pass parses one certificate and moves the stream past it. The loop ends once
            // every byte has been consumed.
            while (bis.available() > 0) {
                Certificate cert = certificateFactory.generateCertificate(bis);
                keyStore.setCertificateEntry("down.hotelcheck.example", cert);
                keyStore.setCertificateEntry("sim.hotelcheck.example", cert);
                keyStore.setCertificateEntry("sto.hotelcheck.example", cert);
                keyStore.setCertificateEntry("demo.hotelcheck.example", cert);
                keyStore.setCertificateEntry("sync.hotelcheck.example", cert);
                keyStore.setCertificateEntry("push.hotelcheck.example", cert);
                keyStore.setCertificateEntry("face.hotelcheck.example", cert);
                keyStore.setCertificateEntry("prod.hotelcheck.example", cert);
                keyStore.setCertificateEntry("reg.hotelcheck.example", cert);
                keyStore.setCertificateEntry("test.hotelcheck.example", cert);
                keyStore.setCertificateEntry("dev.hotelcheck.example", cert);
                keyStore.setCertificateEntry("ntp.hotelcheck.example", cert);
                keyStore.setCertificateEntry("update.hotelcheck.example", cert);
                keyStore.setCertificateEntry("www.hotelcheck.example", cert);
            }
            //使用自己的证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust managers built from this keystore accept only chains rooted at these
            // certificates, not the system CAs.
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            //获取一份SSLContext,安全套接层
            SSLContext sslContext = SSLContext.getInstance("TLS");
            try {
                sslContext.init(null, trustManagers, null);
                ssfFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ssfFactory;
    }

    /**
     * Each construction replaces the shared static interceptor, which is why the setters below
     * always reach the one the live client uses.
     */
    private ApiClient() {
        interceptor =new ALInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpInterceptor logging = new OkHttpInterceptor();
        builder.addNetworkInterceptor(logging.setLevel(OkHttpInterceptor.Level.BASIC));
        //设置证书
        builder.sslSocketFactory(getSslSocketFactory());
        // 设置域名校验规则
        builder.hostnameVerifier(createHostnameVerifier());
        // addInterceptor runs ALInterceptor once per call at the application level, before the
        // network-level logging interceptor. All three timeouts are 30 seconds.
        OkHttpClient okHttpClient=  builder.addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .proxy(proxy)
                .build();

        // The Gson converter maps bodies with the gson above. The RxJava2 adapter lets service
        // methods return Rx types. Retrofit.Builder.baseUrl throws on an empty string, so an index
        // outside 1 to 5 makes construction fail.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private <T> T createService(Class<T> cls) {
        return retrofit.create(cls);
    }

    /**
     * Reads the saved server index again and builds a new client. Call it after changing the saved
     * selection, then fetch services again.
     */
    public static void reinitialize() {
        baseUrl = getBaseUrl();
        ApiClientHolder.instance = new ApiClient();
    }

    /**
     * The static copy is kept even before the client exists. The interceptor is only updated once
     * getService has built it.
     */
    public static void setSessionId(String sessionId) {
        ApiClient.sessionId = sessionId;
        if (interceptor!=null) {
            interceptor.setSessionId(sessionId);
        }
    }

    /**
     * Before the first getService call, the value is dropped because nothing stores it.
     */
    public static void setVersionTime(String versionTime) {
        if (interceptor!=null) {
            interceptor.setVersionTime(versionTime);
        }
    };


    /**
     * The resource default is used when nothing is saved under "sever_select". The result is also
     * stored in AppState.serverIndex.
     */
    public static int loadServerSelection(){
        // Example: if curServer is "3" and "sever_select" was never saved, this returns 3 and
        // AppState.serverIndex becomes 3.
        int severSelect = getServerIndex();
        AppState.serverIndex = new SharedPrefs(AlApplication.getInstance().getPackageName()).readInt("sever_select",severSelect);
        return AppState.serverIndex;
    }

    public static int getServerIndex(){
        // Integer.valueOf throws NumberFormatException if the curServer resource is not an
        // integer.
        int severSelect = Integer.valueOf(AlApplication.getInstance().getString(R.string.curServer));
        // The switch is on a constant, so the "reg" branch always runs and the result is always
        // the curServer resource value.
        switch ("reg"){
            case "reg":
                severSelect = Integer.valueOf(AlApplication.getInstance().getString(R.string.curServer));
                break;

            case "dev":
                severSelect = 2;
                break;
        }
        return severSelect;
    }

    public static String getBaseUrl() {
        // Indices 1 to 5 select their matching URL resource. Any other saved value falls through
        // to "".
        switch (loadServerSelection()){
            case 1:
                return AlApplication.getInstance().getString(R.string.serverUrl1s);
            case 2:
                return AlApplication.getInstance().getString(R.string.serverUrl2s);
            case 3:
                return AlApplication.getInstance().getString(R.string.serverUrl3s);
            case 4:
                return AlApplication.getInstance().getString(R.string.serverUrl4s);
            case 5:
                return AlApplication.getInstance().getString(R.string.serverUrl5s);
        }
        return "";
    }

    public static SSLSocketFactory getSslSocketFactory() {
        return createSslSocketFactory(AlApplication.getInstance(), "server.cer");
    }

    /**
     * The verifier returns true for any hostname ending in the fixed domain suffix and false for
     * every other host, regardless of the session.
     */
    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (hostname.endsWith("hotelcheck.example")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

    }

}
