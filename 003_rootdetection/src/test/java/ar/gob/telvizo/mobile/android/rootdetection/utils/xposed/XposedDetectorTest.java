/*
 * Checks that XposedDetector.xposedPackageDetected is false on a clean device and true once a
 * package named by the decoded xposed_installer constant is installed.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.xposed;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.decode;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XposedDetectorTest {

    @Test
    public void installedHookingFrameworkIsDetected() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(XposedDetector.xposedPackageDetected(context));

        PackageInfo installer = new PackageInfo();
        installer.packageName = decode(EncryptedConstants.xposed_installer);
        // The package also gets an ApplicationInfo with the same package name, so lookups that
        // read application info find it too.
        installer.applicationInfo = new ApplicationInfo();
        installer.applicationInfo.packageName = installer.packageName;
        shadowOf(context.getPackageManager()).installPackage(installer);

        assertTrue(XposedDetector.xposedPackageDetected(context));
    }
}
