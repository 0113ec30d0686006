/*
 * Watches a WebView's resource requests and looks for those whose host, and optional path prefix,
 * match a configured application address. For each match it fetches the same URL again through an
 * OkHttp client and stores the response headers in a concurrent map, which getApplicationHeaders
 * exposes. Both shouldInterceptRequest overrides return null for matches, so the WebView still
 * loads the resource itself; the extra fetch only collects headers. A later response replaces an
 * earlier value that has the same header name.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import ar.gob.telvizo.mobile.android.library.liblogin.okhttpclient.SafeOkHttpClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AFIPWebAuthWebViewClient extends WebViewClient {

    private final String mApplicationHost;
    private OkHttpClient mHttpClient;
    private Map<String, String> mApplicationHeaders;
    private Context mContext;


    /**
     * The OkHttp client comes from SafeOkHttpClient, so its settings, not the WebView's, control
     * the extra fetch.
     */
    public AFIPWebAuthWebViewClient(String applicationHost, Context context) {
        super();
        mApplicationHost = applicationHost;
        mContext = context;
        mHttpClient = SafeOkHttpClient.getSafeOkHttpClient(context);
        mApplicationHeaders = new ConcurrentHashMap<String, String>();
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.d("AFIPWebAuthWVClient", "request: " + request.getUrl().toString());
        Log.d("AFIPWebAuthWVClient", "aplicationHost: " + mApplicationHost);

        // handleRequest blocks until the extra fetch finishes; returning null then lets the
        // WebView perform its normal load.
        if (request.getUrl() != null && isRequestFromApplicationHost(request.getUrl().toString())) {
            handleRequest(request.getUrl().toString());
            return null;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Log.d("url:", url);
        if (isRequestFromApplicationHost(url)) {
            handleRequest(url);
            return null;
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * This will check if the request is from the url of the application
     * @param url want to check
     * @return true or false
     */
    private boolean isRequestFromApplicationHost(String url) {
        // Example: a configured value with a scheme, host h and path /app matches a request to
        // host H, in any case, with path /app/login. It does not match path /other.
        if (url == null || mApplicationHost == null) {
            return false;
        }
        Uri requestUri = Uri.parse(url);
        String requestHost = requestUri.getHost();
        if (requestHost == null) {
            return false;
        }
        Uri applicationUri = Uri.parse(mApplicationHost);
        String applicationHost = applicationUri.getHost();
        String applicationPath = null;
        // Without a scheme Uri.parse finds no host, so the value is split by hand: text before the
        // first '/' is the host, minus any port, and the rest is the path. For example,
        // "h:8080/app" gives host "h" and path "/app".
        if (applicationHost == null) {
            applicationHost = mApplicationHost;
            int end = applicationHost.indexOf('/');
            if (end >= 0) {
                applicationPath = applicationHost.substring(end);
                applicationHost = applicationHost.substring(0, end);
            }
            int port = applicationHost.indexOf(':');
            if (port >= 0) {
                applicationHost = applicationHost.substring(0, port);
            }
        } else {
            applicationPath = applicationUri.getPath();
        }
        if (!requestHost.equalsIgnoreCase(applicationHost)) {
            return false;
        }
        // An empty or root path matches every path on the host. The startsWith check below is a
        // plain string prefix, so "/app" also matches "/application".
        if (applicationPath == null || applicationPath.isEmpty() || applicationPath.equals("/")) {
            return true;
        }
        String requestPath = requestUri.getPath();
        return requestPath != null && requestPath.startsWith(applicationPath);
    }

    /**
     * Requests the url and stores the headers sent back by the page
     * @param url where the user is trying to log to
     */
    private void handleRequest(String url) {
        try {
            // Only the URL is reused, so this sends a GET without the page's method, body or
            // request headers.
            Call call = mHttpClient.newCall(new Request.Builder().url(url).build());
            Response response = call.execute();

            for (String name : response.headers().names()) {
                // For a repeated header name OkHttp returns the last value, so only one value per
                // name is stored.
                String value = response.header(name, "");
                Log.d("AFIPWebAuthWVClient","header name: " + name);

                // Exceptions during the fetch are swallowed below, so a failed request leaves the
                // map as it was and does not stop the WebView's load.
                mApplicationHeaders.put(name, value);
            }
            // Closing gives the connection back to the client's pool.
            response.close();
        }
        catch (Exception e) {

        }
    }

    /**
     * returns the app headers
     * @return headers
     */
    public Map<String, String> getApplicationHeaders() {
        // Returns the live concurrent map, so callers also see headers added after this call.
        return mApplicationHeaders;
    }
}
