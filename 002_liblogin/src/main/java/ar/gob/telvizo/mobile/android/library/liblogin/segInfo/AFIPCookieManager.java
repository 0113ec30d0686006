/*
 * Makes the WebView cookie store the only cookie source for java.net HTTP connections. The lazily
 * created singleton installs a java.net.CookieManager subclass as the process-wide default
 * CookieHandler. Its put copies every Set-Cookie and Set-Cookie2 response header into the WebKit
 * CookieManager. Its get returns the WebKit cookie string as a Cookie request header. Because put
 * does not call the superclass, the java.net cookie store gets nothing from responses, and the
 * cookies live in WebKit. clear empties both stores, and getCookieValue reads cookies through the
 * same get override.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.segInfo;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class synchronize the values of the CookieManager of Webkit (mWebkitCookieManager) with the
 * CookieManager of HttpUrlConnection (mCookieManager).
 */
public class AFIPCookieManager {

    /**
     * Header name used as the key in the map that get returns and that getCookieValue looks up.
     */
    public static final String COOKIE = "Cookie";
    private CookieManager mWebkitCookieManager;
    private java.net.CookieManager mCookieManager = null;

    /**
     * Singleton instance
     */
    private static AFIPCookieManager ourInstance;

    /**
     * Synchronized, so concurrent first calls create one instance and register the default handler
     * only once.
     */
    public static synchronized AFIPCookieManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AFIPCookieManager();
        }
        return ourInstance;
    }

    /**
     * Building the instance replaces the JVM-wide default CookieHandler, so any handler set before
     * is no longer used.
     */
    private AFIPCookieManager() {
        mWebkitCookieManager = CookieManager.getInstance();
        mCookieManager = new java.net.CookieManager() {
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
                // Null arguments are silently ignored here, while get throws
                // IllegalArgumentException for them.
                if (uri == null || responseHeaders == null) {
                    return;
                }
                String url = uri.toString();

                for (String headerKey : responseHeaders.keySet()) {
                    if (headerKey != null &&
                            (headerKey.equalsIgnoreCase("Set-Cookie2")
                                    || headerKey.equalsIgnoreCase("Set-Cookie"))) {
                        // Each header value goes to WebKit as its own cookie, under the full
                        // request URI as its URL.
                        for (String headerValue : responseHeaders.get(headerKey)) {
                            mWebkitCookieManager.setCookie(url, headerValue);
                        }
                    }
                }
            }

            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
                    throws IOException {
                if (uri == null || requestHeaders == null) {
                    throw new IllegalArgumentException("Argument is null");
                }
                String url = uri.toString();

                Map< String, List< String > > res = new HashMap<>();
                // WebKit returns every matching cookie joined in one "a=1; b=2" string, so the
                // list holds at most one element.
                String cookie = mWebkitCookieManager.getCookie(url);

                if(cookie != null) {
                    res.put(COOKIE,  Arrays.asList(cookie));
                }
                return res;
            }
        };
        mCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(mCookieManager);
    }

    private List<HttpCookie> getCookies() {
        if (mCookieManager == null) {
            return null;
        }
        return mCookieManager.getCookieStore().getCookies();
    }

    /**
     * Removes all cookies from both cookies managers.
     */
    public void clear() {
        if (mCookieManager != null) {
            mCookieManager.getCookieStore().removeAll();
        }
        if (mWebkitCookieManager != null) {
            // From API 21 the removal is asynchronous and its result is ignored, so WebKit cookies
            // may still exist right after clear returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebkitCookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {
                        
                    }
                });
            } else {
                //noinspection deprecation
                mWebkitCookieManager.removeAllCookie();
            }
        }
    }

    private boolean isCookieManagerEmpty() {
        return mCookieManager == null ||
                mCookieManager.getCookieStore().getCookies().isEmpty();
    }

    /**
     * Uses the overridden get to read WebKit's cookies for the URL and adds "; " after each value,
     * e.g. a WebKit string "a=1; b=2" becomes "a=1; b=2; ". A malformed URI or no cookies gives
     * "".
     */
    public String getCookieValue(String domain) {
        StringBuilder cookieValue = new StringBuilder();

        if (mCookieManager != null) {
            try {
                Map< String, List< String >> headers = mCookieManager
                        .get(new URI(domain), new HashMap<String, List<String>>());

                if (headers.containsKey(COOKIE)) {
                    List< String > cookies = headers.get(COOKIE);
                    if (cookies != null) {
                        for (String value : cookies) {
                            cookieValue.append(String.format("%s; ", value));
                        }
                    }
                }
            } catch (IOException | URISyntaxException ignored) {
            }
        }
        return cookieValue.toString();
    }
}
