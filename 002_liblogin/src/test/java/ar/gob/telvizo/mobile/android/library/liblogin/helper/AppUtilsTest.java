/*
 * Tests the app-info helpers against the test build's own values. It also checks that the web user
 * agent gains an AFIP, platform, package and version suffix that getMozillaUserAgent strips off
 * again.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void versionOutsideProductionCarriesCodeAndTesting() {
        // Outside production the version name gets the version code in parentheses and a "Testing"
        // tag, so name "1.0" and code 1 give "1.0 (1) Testing".
        assertEquals("1.0 (1) Testing", AppUtils.getAppVersion(context));
        assertEquals(1, AppUtils.getAppVersionCode(context));
        assertEquals("LibLogin", AppUtils.getAppName(context));
    }

    @Test
    public void userAgentGainsAndLosesTheAppSuffix() {
        WebView webView = new WebView(context);
        String browserAgent = webView.getSettings().getUserAgentString();
        String appAgent = AppUtils.getWebUserAgent(webView, context);
        // The suffix follows a space: "/AFIP/Android/", then the package name, then "/" and the
        // version name "1.0".
        assertEquals(browserAgent + " /AFIP/Android/" + AppUtils.getAppPackageName(context) + "/1.0", appAgent);

        webView.getSettings().setUserAgentString(appAgent);
        // Given a web view that already carries the suffix, getMozillaUserAgent returns the plain
        // browser agent.
        assertEquals(browserAgent, AppUtils.getMozillaUserAgent(webView, context));
    }
}
