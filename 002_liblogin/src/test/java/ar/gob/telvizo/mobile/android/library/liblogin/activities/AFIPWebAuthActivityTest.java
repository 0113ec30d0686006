package ar.gob.telvizo.mobile.android.library.liblogin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ar.gob.telvizo.mobile.android.library.liblogin.R;
import ar.gob.telvizo.mobile.android.library.liblogin.model.LoginResponse;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AFIPWebAuthActivityTest {

    /**
     * Responses are served in the order they were enqueued, one per request made to this server.
     */
    private final MockWebServer systemHost = new MockWebServer();
    private String authUrl;

    @Before
    public void startSystemHost() throws Exception {
        // Port 0 takes any free port, and authUrl and the system page URLs then embed that port.
        systemHost.start(InetAddress.getByName("127.0.0.1"), 0);
        // The login pages live on another host name than the system host, both on this machine.
        authUrl = "http://localhost:" + systemHost.getPort() + "/login";
    }

    @After
    public void stopSystemHost() throws Exception {
        systemHost.shutdown();
    }

    /**
     * All three extras are present here. A test removes one of them to reach the error path.
     */
    private Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), AFIPWebAuthActivity.class)
                .putExtra(AFIPWebAuthActivity.SYSTEM_ID, "sys-7")
                .putExtra(AFIPWebAuthActivity.SYSTEM_HOST, "127.0.0.1")
                .putExtra(AFIPWebAuthActivity.AUTH_URL, authUrl);
    }

    /**
     * Runs everything queued on the main looper, so UI changes posted after page and connectivity
     * events are in place before they are checked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginReturnsTheSystemHostsCookiesAndHeaders() throws Exception {
        // The first response answers the fetch of /app/home. Its header and cookie are what the
        // LoginResponse must carry.
        systemHost.enqueue(new MockResponse().setBody("ok")
                .addHeader("X-System-Token", "token-1")
                .addHeader("Set-Cookie", "session=s1; Path=/"));
        // The second response serves the stylesheet request.
        systemHost.enqueue(new MockResponse().setBody("body {}"));
        AFIPWebAuthActivity activity = Robolectric.buildActivity(AFIPWebAuthActivity.class, loginIntent()).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The login URL gains action=SYSTEM and the system id as query parameters.
        String loginPage = authUrl + "?action=SYSTEM&system=sys-7";
        assertEquals(loginPage, shadowOf(webView).getLastLoadedUrl());

        // The browser shows the login page, then the login sends it to the system host.
        WebViewClient browser = shadowOf(webView).getWebViewClient();
        // Page events are called directly because Robolectric's WebView loads nothing by itself.
        browser.onPageStarted(webView, loginPage, null);
        browser.onPageFinished(webView, loginPage);
        idle();
        // While the browser is on the login host, the web view stays visible and the activity
        // keeps running.
        assertTrue(webView.isShown());
        assertFalse(activity.isFinishing());
        String systemPage = "http://127.0.0.1:" + systemHost.getPort() + "/app/home";
        // This address matches the SYSTEM_HOST extra, so the activity fetches the request itself
        // and it reaches the mock server.
        browser.shouldInterceptRequest(webView, systemPage);
        // A second resource on the same host takes the second queued response.
        browser.shouldInterceptRequest(webView, "http://127.0.0.1:" + systemHost.getPort() + "/app/style.css");
        browser.onPageStarted(webView, systemPage, null);
        browser.onPageFinished(webView, systemPage);

        // takeRequest returns requests in arrival order, so the first one recorded is the page,
        // not the stylesheet.
        assertEquals("/app/home", systemHost.takeRequest().getPath());
        // The first re-fetch gave its connection back, so the second one goes over it.
        assertEquals(1, systemHost.takeRequest().getSequenceNumber());
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        LoginResponse sent = shadow.getResultIntent().getParcelableExtra(AFIPWebAuthActivity.LOGIN_RESPONSE);
        // Writing the response to a Parcel and reading it back checks that the Parcelable code
        // carries both cookies and headers.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LoginResponse received = LoginResponse.CREATOR.createFromParcel(parcel);
        // Each cookie is written as name=value followed by "; ", so one cookie gives "session=s1;
        // ".
        assertEquals("session=s1; ", received.getCookies());
        assertEquals("token-1", received.getHeaders().get("X-System-Token"));
    }

    @Test
    public void recreatedActivityKeepsOneLoginFragment() {
        // After setup(), recreate() destroys and rebuilds the activity, saving and restoring its
        // state.
        ActivityController<AFIPWebAuthActivity> controller =
                Robolectric.buildActivity(AFIPWebAuthActivity.class, loginIntent()).setup();
        controller.recreate();

        // Only one fragment exists after recreation, so the restored one is kept and no second
        // login fragment is added.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        WebView webView = controller.get().findViewById(R.id.webview);
        // The rebuilt web view loads the same login URL again.
        assertEquals(authUrl + "?action=SYSTEM&system=sys-7", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void missingExtrasEndWithAnError() {
        Intent noHost = loginIntent();
        noHost.removeExtra(AFIPWebAuthActivity.SYSTEM_HOST);
        // Only create() is run, because the activity is already finishing after onCreate when the
        // host extra is missing.
        AFIPWebAuthActivity activity = Robolectric.buildActivity(AFIPWebAuthActivity.class, noHost).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(AFIPWebAuthActivity.RESULT_ERROR, shadowOf(activity).getResultCode());
        assertEquals("Invalid parameters", shadowOf(activity).getResultIntent().getStringExtra(AFIPWebAuthActivity.ERROR));
    }

    @Test
    public void noConnectionShowsTheErrorAndRetryStartsTheLoginAgain() {
        // The connected network info is kept so it can be restored before retrying.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A null active network is what hasInternetConnection reads as no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AFIPWebAuthActivity activity = Robolectric.buildActivity(AFIPWebAuthActivity.class, loginIntent()).setup().get();
        idle();
        View errorView = activity.findViewById(R.id.error_view);
        WebView webView = activity.findViewById(R.id.webview);
        assertTrue(errorView.isShown());
        assertEquals(activity.getString(R.string.no_internet_connection),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        // With no connection nothing is loaded, so the web view has no last URL.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // With the connection back, retry hides the error and loads the login URL again.
        activity.findViewById(R.id.retry_load_button).performClick();
        assertFalse(errorView.isShown());
        assertEquals(authUrl + "?action=SYSTEM&system=sys-7", shadowOf(webView).getLastLoadedUrl());

        // Losing the connection while the activity is in front shows the error again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The activity is still resumed, so its registered receiver gets this broadcast. It
        // reports no connection, and the error view comes back.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(errorView.isShown());
    }
}
