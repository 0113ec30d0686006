/*
 * Runs the whole root detection through its singleton and uses a small listener to record which
 * callback fires and with what arguments. One test expects the RootTools shell check to report on
 * the test machine. The other sets the build tags to the decoded test_keys value and expects a
 * not-rooted report.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.decode;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import ar.gob.telvizo.mobile.android.rootdetection.utils.roottools.RootTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RootDetectionImplTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the one report the detection makes. */
    private static class Report implements RootDetectionListener {
        String outcome;

        @Override
        public void deviceRooted(Class detector, RootMethod method, boolean isEmulatorBuild) {
            // The detector class name, the method and the emulator flag are joined into one
            // string, so each test compares a single value.
            outcome = detector.getSimpleName() + " " + method.name() + " " + isEmulatorBuild;
        }

        @Override
        public void rootNotDetected(boolean isEmulatorBuild) {
            outcome = "not rooted " + isEmulatorBuild;
        }

        @Override
        public void cannotVerifyIfRooted(boolean isEmulatorBuild) {
            outcome = "cannot verify " + isEmulatorBuild;
        }
    }

    private String detect() {
        Report report = new Report();
        RootDetectionImpl.getInstance().detectRootedDevice(context, report);
        // Reading outcome right after the call relies on detectRootedDevice reporting before it
        // returns. If no callback has fired, outcome is null.
        return report.outcome;
    }

    @Test
    public void rootShellOfThisMachineIsReportedThroughTheListener() {
        // These machines run as root with su on the path, and nothing else of a root is here.
        assertEquals(RootTools.class.getSimpleName() + " ROOT_TOOLS false", detect());
    }

    @Test
    public void testBuildSkipsEveryCheck() {
        // Setting the tags to the decoded test_keys value makes the test-build check true.
        ShadowBuild.setTags(decode(EncryptedConstants.test_keys));

        assertEquals(true, RootDetectionImpl.getInstance().isRunningOnATestBuild());
        // On a test build the listener gets rootNotDetected with true as its emulator flag,
        // instead of a root report.
        assertEquals("not rooted true", detect());
    }
}
