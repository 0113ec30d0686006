/*
 * Reads this app's package metadata to build version strings and codes, and builds WebView
 * user-agent strings. Each version method calls getPackageInfo on its own and returns a fallback
 * value when the package lookup fails. getWebUserAgent appends an app suffix (package name and
 * version) to the WebView's current user agent, and getMozillaUserAgent removes that same suffix
 * again. No state is kept between calls.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import ar.gob.telvizo.mobile.android.library.liblogin.R;

/**
 * Helper class for app version and build info.
 */
public class AppUtils {

    /**
     * Obtains the App version.
     * @param context application context
     * @return current version name
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String appVersion = pInfo.versionName;
            // Outside production the build number and a label are appended, e.g. version "1.2.0"
            // with code 15 becomes "1.2.0 (15) Testing".
            if (!context.getResources().getBoolean(R.bool.service_environment_production)) {
                appVersion += " ("  + pInfo.versionCode + ") "
                        + "Testing";
            }
            return appVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback text used when this package's info cannot be found.
            return "N/A";
        }
    }

    /**
     * Obtains the App version code.
     * @param context application context
     * @return current version code
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup returns -1, which is never a real version code, so callers that
            // compare codes must check for it.
            return -1;
        }
    }

    /**
     * Obtains the App version.
     * @param context application context
     * @return current version name
     */
    private static String getVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A null here is what getAppUserAgent checks for before using its "0.0.0" default.
            return null;
        }
    }

    /**
     * Obtains the application package name.
     * @param context application context
     * @return package name
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns application name.
     */
    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Builds the suffix with a leading space so it joins cleanly onto a base agent, e.g. package
     * "a.b" with version "2.1" ends in "/a.b/2.1". The defaults cover a null package name or
     * version name.
     */
    private static String getAppUserAgent(@NonNull Context context) {
        String pkgName = "default-package";
        String versionName = "0.0.0";
        if (context.getPackageName() != null) {
            pkgName = context.getPackageName();
        }
        // getVersionName runs twice, so PackageManager is queried twice when the name exists.
        if (getVersionName(context) != null) {
            versionName = getVersionName(context);
        }
        return String.format(" /AFIP/Android/%s/%s", pkgName, versionName);
    }

    public static String getWebUserAgent(WebView wView, Context context) {
        String baseUA = wView.getSettings().getUserAgentString();
        return baseUA + getAppUserAgent(context);
    }

    /**
     * String.replace is a literal match, so the suffix is removed only while the package name and
     * version still equal those it was built with; otherwise the agent comes back unchanged.
     */
    public static String getMozillaUserAgent(WebView wView, Context context) {
        String userAgent = wView.getSettings().getUserAgentString();
        userAgent = userAgent.replace(getAppUserAgent(context), "");
        return userAgent;
    }
}
