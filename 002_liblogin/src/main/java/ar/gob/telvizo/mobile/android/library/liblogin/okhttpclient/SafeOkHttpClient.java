/*
 * Builds a new OkHttpClient whose cookie jar reads and writes through the JVM-wide default
 * CookieHandler, after first making sure AFIPCookieManager has been created.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.okhttpclient;

import android.content.Context;

import ar.gob.telvizo.mobile.android.library.liblogin.segInfo.AFIPCookieManager;

import java.net.CookieHandler;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

/**
 * OkHttp client with OkHttp's own certificate checks, sharing the login's cookies with the WebView.
 */
public class SafeOkHttpClient {

    public static OkHttpClient getSafeOkHttpClient(Context context) {
        // AFIPCookieManager installs the default CookieHandler that the WebView's cookies live in.
        AFIPCookieManager.getInstance();
        // CookieHandler.getDefault() is read after getInstance, so the jar wraps whatever handler
        // is installed once that call returns.
        return new OkHttpClient.Builder()
                .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                .build();
    }
}
