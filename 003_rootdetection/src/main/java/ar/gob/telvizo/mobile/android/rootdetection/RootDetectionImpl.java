/*
 * Runs a fixed chain of root checks and reports the outcome through one listener callback per
 * call. A test or emulator build ends the chain at once with rootNotDetected(true); otherwise
 * RootChecker, RootTools and three XposedDetector checks run in that order, and the first positive
 * returns deviceRooted with the detecting class and RootMethod. The shared instance comes from the
 * synchronized getInstance.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

import android.content.Context;
import android.os.Build;

import ar.gob.telvizo.mobile.android.rootdetection.utils.rootchecker.RootChecker;
import ar.gob.telvizo.mobile.android.rootdetection.utils.roottools.RootTools;
import ar.gob.telvizo.mobile.android.rootdetection.utils.xposed.XposedDetector;

public class RootDetectionImpl implements RootDetection {
  private static RootDetectionImpl ourInstance;

  private RootDetectionImpl() {
  }

  /**
   * Synchronized so that concurrent first calls cannot create two instances; later calls return
   * the cached one.
   */
  public static synchronized RootDetectionImpl getInstance() {
    if (ourInstance == null) {
      ourInstance = new RootDetectionImpl();
    }
    return ourInstance;
  }

  /**
   * Checks if the application is running on an emulator or it was generated using test keys.*
   *
   * @return true if is running on emulator or test keys.
   */
  public boolean isRunningOnATestBuild() {
    return isEmulatorBuild() || hasTestKeys();
  }

  private boolean hasTestKeys() {
    return RootChecker.isTestBuild();
  }

  /**
   * Detect rooted devices.
   */
  public void detectRootedDevice(Context appContext, RootDetectionListener listener) {

    // Without a listener there is nowhere to report, so no check runs at all.
    if (listener == null) {
      return;
    }

    if (isRunningOnATestBuild()) {
      // Passes true without calling isEmulatorBuild, so a real device signed with test keys is
      // also reported with the emulator flag set.
      listener.rootNotDetected(true);
      return;
    }

    RootMethod rootMethod = RootChecker.isRooted(appContext);
    if (rootMethod != RootMethod.NONE) {
      listener.deviceRooted(RootChecker.class, rootMethod, isEmulatorBuild());
      return;
    }

    if (RootTools.isAccessGiven()) {
      listener.deviceRooted(RootTools.class, RootMethod.ROOT_TOOLS, isEmulatorBuild());
      return;
    }

    if (XposedDetector.xposedPackageDetected(appContext)) {
      listener
          .deviceRooted(XposedDetector.class, RootMethod.XPOSED_PACKAGE_INSTALLED,
              isEmulatorBuild());
      return;
    }

    if (XposedDetector.hasAnAlteredStackTrace()) {
      listener
          .deviceRooted(XposedDetector.class, RootMethod.EXCEPTION_STACKTRACE, isEmulatorBuild());
      return;
    }

    if (XposedDetector.detectsSuspiciousObjectsInMemory()) {
      listener
          .deviceRooted(XposedDetector.class, RootMethod.SUSPICIOUS_OBJECTS_IN_MEMORY,
              isEmulatorBuild());
      return;
    }

    listener.rootNotDetected(isEmulatorBuild());
  }

  /*
   * Checks if the device is a real device build or an emulator build.
   * @return true if the build is an emulator build.
   */
  private boolean isEmulatorBuild() {
    // Any single match marks an emulator, except brand and device, which must both start with the
    // decoded generic value. PRODUCT is compared with the decoded string as receiver, so a null
    // PRODUCT gives false instead of throwing.
    return Build.FINGERPRINT.startsWith(decode(generic))
        || Build.FINGERPRINT.startsWith(decode(unknown))
        || Build.MODEL.contains(decode(google_sdk))
        || Build.MODEL.contains(decode(Emulator))
        || Build.MODEL.contains(decode(android_sdk_built_for_x86))
        || Build.MANUFACTURER.contains(decode(genymotion))
        || (Build.BRAND.startsWith(decode(generic)) && Build.DEVICE.startsWith(
        decode(generic)))
        || decode(google_sdk).equals(Build.PRODUCT);
  }
}
