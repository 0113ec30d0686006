/*
 * Runs a WebView login against an auth URL and treats it as a success when the WebView reaches a
 * page whose host equals the service host. newInstance stores the auth URL, system id and service
 * host as arguments, onCreate reads them and enables cookies, and onCreateView wires the WebView,
 * error view, loading view and an anonymous web view client. performLogin clears the
 * AFIPCookieManager cookies, resets the login flags and loads the auth URL with the system id. The
 * client's callbacks share mLoggingIn and the three views' visibility with performLogin and
 * loggingIn. When a service-host page finishes loading, its cookies and the client's headers go to
 * the hosting activity's finishLogin.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ar.gob.telvizo.mobile.android.library.liblogin.R;
import ar.gob.telvizo.mobile.android.library.liblogin.activities.AFIPWebAuthActivity;
import ar.gob.telvizo.mobile.android.library.liblogin.helper.AppUtils;
import ar.gob.telvizo.mobile.android.library.liblogin.segInfo.AFIPCookieManager;
import ar.gob.telvizo.mobile.android.library.liblogin.webview.AFIPWebAuthWebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AuthAFIPFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AuthAFIPFragment extends Fragment {
    /**
     * Argument keys used only inside this fragment's own Bundle, so they need not match the
     * activity's extra keys.
     */
    private static final String SYSTEM_ID = "system_id";
    private static final String SERVICE_HOST = "service_page";
    private static final String AUTH_URL = "auth_url";
    private static final String COOKIE = "cookie";

    private String mServiceHost;
    private String mSystemID;
    private String mAuthUrl;
    private OnLoginFragmentListener mListener;
    private WebView mWebView;
    private TextView mErrorMessageTextView;
    private View mLoadingBaseView;
    private View mErrorView;
    /**
     * Set by loggingIn when a service-host URL is first seen and cleared by performLogin; it stops
     * repeated view switching from the URL callbacks.
     */
    private boolean mLoggingIn;
    private boolean mAvoidSSLErrors;
    private boolean mDoingLogin;
    /**
     * setupCookies sets this to true or false, and performLogin retries the setup while it is
     * false.
     */
    private Boolean mCookiesSetupDone;

    /**
     * Set in onAttach only when the host is AFIPWebAuthActivity; onPageFinished hands the login
     * result to it.
     */
    private AFIPWebAuthActivity mActivity;
    private AFIPWebAuthWebViewClient mWebViewClient;


    public static AuthAFIPFragment newInstance(final String authUrl, final String systemID, final String serviceHost) {
        AuthAFIPFragment fragment = new AuthAFIPFragment();
        Bundle args = new Bundle();
        args.putString(AUTH_URL, authUrl);
        args.putString(SYSTEM_ID, systemID);
        args.putString(SERVICE_HOST, serviceHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If cookie setup throws here, the flag stays false and performLogin tries again before
        // loading.
        setupCookies();

        if (getArguments() != null) {
            mSystemID = getArguments().getString(SYSTEM_ID);
            mServiceHost = getArguments().getString(SERVICE_HOST);
            mAuthUrl = getArguments().getString(AUTH_URL);
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_auth_afip, container, false);
        mLoadingBaseView = v.findViewById(R.id.loading_base_view);
        mWebView = v.findViewById(R.id.webview);

        // Restores the history written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }

        mErrorView = v.findViewById(R.id.error_view);
        mErrorMessageTextView = v.findViewById(R.id.error_message);
        mErrorView.setVisibility(View.INVISIBLE);
        // Retry runs the whole performLogin again, which hides the error view and reloads the auth
        // URL.
        v.findViewById(R.id.retry_load_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                performLogin();
            }
        });

        String ua = AppUtils.getWebUserAgent(mWebView, getActivity());
        mWebView.getSettings().setUserAgentString(ua);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setNeedInitialFocus(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mAvoidSSLErrors = true;
        mDoingLogin = false;
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The client gets the service host; the overrides below drive the view switching and
        // detect the finished login.
        mWebViewClient = new AFIPWebAuthWebViewClient(mServiceHost, getContext()) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return false, so the WebView always loads the URL itself; the host
                // check only switches to the loading view the first time.
                if (wasRedirectedToApplication(url)) {
                    if (!mLoggingIn) {
                        loggingIn();

                    }
                    return false;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Delegates to the string overload; below Lollipop the version check makes it
                // return false without reading the request.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WILL LOAD URL", url);
                // The visibility change is posted, and skipped when the view is already shown, so
                // repeated page starts queue no extra work.
                if (mLoadingBaseView.getVisibility() != View.VISIBLE) {
                    mLoadingBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingBaseView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                if (mListener != null) {
                    mListener.onWebPageDidStartLoading();
                }

                // Arrival at the service host is detected as soon as loading starts, before the
                // page finishes.
                if (wasRedirectedToApplication(url)) {
                    if (!mLoggingIn) {
                        loggingIn();
                    }
                }

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Ignored requests neither notify the listener nor show the error view; a failing
                // request whose URL ends in ".ico" is one example.
                if (avoidHttpErrorOnRequest(request)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onAuthenticationFailed(error.toString());
                }
                mErrorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with invalid certificates are never loaded
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (avoidHttpErrorOnRequest(request)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onAuthenticationFailed(errorResponse.toString());
                }
                mErrorView.post(new Runnable() {
                    @Override
                    public void run() {
                        mErrorView.setVisibility(View.VISIBLE);
                    }
                });
                super.onReceivedHttpError(view, request, errorResponse);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            private boolean avoidHttpErrorOnRequest(final WebResourceRequest request) {
                // Below Lollipop the URL stays "", which does not contain either listed host, so
                // the last clause makes the method return true and every error is ignored there.
                String url = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                }

                // Errors for icons, fonts and hosts outside AFIP are ignored
                return url.endsWith(".ico") || url.contains("font") ||
                        !url.contains("telvizo.gob.ar") && !url.contains("afip.gov.ar");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onWebPageDidFinishLoading();
                }
                Log.d("DID LOAD URL", url);

                // Success path: read the cookies for this page's host, take the client's headers,
                // stop loading and return through finishLogin. If the URL cannot be parsed as a
                // URI, nothing is returned and the loading view stays up.
                if (wasRedirectedToApplication(url)) {
                    loggingIn();
                    try {
                        final URI appURL = new URI(url);
                        final String cookies = AFIPCookieManager.getInstance().getCookieValue(appURL.getHost());
                        final Map<String, String> headers = mWebViewClient.getApplicationHeaders();
                        mWebView.stopLoading();
                        mActivity.finishLogin(cookies, headers);
                    } catch (URISyntaxException ignored) {

                    }
                } else {
                    // Any other page reveals the WebView and hides the loading view, undoing the
                    // state that performLogin and onPageStarted set.
                    if (mWebView.getVisibility() != View.VISIBLE) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    if (mLoadingBaseView.getVisibility() != View.INVISIBLE) {
                        mLoadingBaseView.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingBaseView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }

            }
        };
        mWebView.setWebViewClient(mWebViewClient);


        return v;
    }


    /**
     * Keeps the web view's history for onCreateView to restore after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; every call site checks
        // it for null.
        if (context instanceof OnLoginFragmentListener) {
            mListener = (OnLoginFragmentListener) context;
        }
        if (context instanceof AFIPWebAuthActivity) {
            mActivity = (AFIPWebAuthActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Start the login process
     */
    public void performLogin() {
        // Cookies are cleared so each attempt starts without an earlier session. The WebView stays
        // hidden behind the loading view until a page from another host finishes.
        AFIPCookieManager.getInstance().clear();
        mLoggingIn = false;
        mDoingLogin = false;
        mErrorView.setVisibility(View.INVISIBLE);
        mLoadingBaseView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);
        if (!mCookiesSetupDone) {
            setupCookies();
        }
        // With a system id of "abc", the request becomes the auth URL followed by
        // "?action=SYSTEM&system=abc", so the auth URL must carry no query of its own.
        mWebView.loadUrl(mAuthUrl + "?action=SYSTEM&system=" + mSystemID);
    }

    /**
     * The URL is lowercased before parsing and the host is compared ignoring case. A URL with no
     * host, or one that fails to parse, gives false.
     */
    private boolean wasRedirectedToApplication(final String url) {
        final String fixedURL = url.toLowerCase();

        try {
            final URI fullURL = new URI(fixedURL);
            return fullURL.getHost() != null && fullURL.getHost().equalsIgnoreCase(mServiceHost);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The WebView and error view are hidden at once, while the loading view is shown through a
     * post.
     */
    private void loggingIn() {
        mLoggingIn = true;
        if (mWebView.getVisibility() != View.INVISIBLE) {
            mWebView.setVisibility(View.INVISIBLE);
        }
        if (mErrorView.getVisibility() != View.INVISIBLE) {
            mErrorView.setVisibility(View.INVISIBLE);
        }
        if (mLoadingBaseView.getVisibility() != View.VISIBLE) {
            mLoadingBaseView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingBaseView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * To give access to the listener
     *
     * @return The listener
     */
    public OnLoginFragmentListener getListener() {
        return mListener;
    }

    /**
     * Show an error in the webview and allow to retry
     *
     * @param errorMessage The message to display in the webView
     */
    public void showError(final String errorMessage) {
        // The null check covers calls made before onCreateView has assigned the views, such as a
        // connectivity change or a resume with no connection.
        mDoingLogin = false;
        if (mErrorView == null) {
            return;
        }
        mErrorView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorView == null) {
                    return;
                }
                mErrorMessageTextView.setText(errorMessage);
                mErrorView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Show an error in the webview and allow to retry
     *
     * @param errorMessageResource The message to display in the webView
     */
    public void showError(final int errorMessageResource) {
        // getString resolves the resource through the attached context, so this needs the fragment
        // to be attached.
        showError(getString(errorMessageResource));
    }

    public void onConnectionStatusChanged(boolean isConnected) {
        if (!isConnected) {
            showError(R.string.no_internet_connection);
        }

    }


    /**
     * Enable cookies to be sent from and to the WebView
     */
    public void setupCookies() {
        // Any exception is logged and leaves the flag false instead of failing onCreate;
        // performLogin checks the flag and retries.
        try {
            CookieManager.getInstance().setAcceptCookie(true);
            AFIPCookieManager.getInstance();
            mCookiesSetupDone = true;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            mCookiesSetupDone = false;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnLoginFragmentListener {

        void onAuthenticationFailed(String errorMessage);

        void onWebPageDidStartLoading();

        void onWebPageDidFinishLoading();
    }
}
