/*
 * Checks that RootChecker.isRooted moves from NONE to CHAIN_SUPERUSER once a package with the
 * decoded eu_chainfire_supersu name is installed in Robolectric's package manager.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.rootchecker;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.decode;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants;
import ar.gob.telvizo.mobile.android.rootdetection.RootMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootCheckerTest {

    @Test
    public void superuserPackageMarksTheDeviceRooted() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is installed yet and no superuser file or su binary is found here, so the
        // baseline is NONE.
        assertEquals(RootMethod.NONE, RootChecker.isRooted(context));

        PackageInfo superuser = new PackageInfo();
        superuser.packageName = decode(EncryptedConstants.eu_chainfire_supersu);
        // Only the package name is set, and that is enough for getPackageInfo to find the package.
        shadowOf(context.getPackageManager()).installPackage(superuser);

        assertEquals(RootMethod.CHAIN_SUPERUSER, RootChecker.isRooted(context));
    }
}
