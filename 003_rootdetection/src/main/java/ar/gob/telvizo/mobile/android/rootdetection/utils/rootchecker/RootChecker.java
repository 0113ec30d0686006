/*
 * Static checks for root traces, with every path and name kept in EncryptedConstants and run
 * through decode just before use. isRooted tries its checks in a fixed order and returns at the
 * first hit, so the RootMethod it returns tells which check fired. The order is a single file
 * path, then an installed package, then an su file in each listed directory.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.rootchecker;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import ar.gob.telvizo.mobile.android.rootdetection.RootMethod;

import java.io.File;

/**
 * Looks for the traces a root leaves: the build's signing keys, a superuser app, an su binary.
 */
public class RootChecker {

  /**
   * The directories where an su binary is usually installed.
   */
  private static final String[] SU_DIRECTORIES = {
      sbin, system_bin, system_xbin, data_local_xbin, data_local_bin, system_sd_xbin,
      system_bin_failsafe, data_local
  };

  /**
   * @return true if the build was signed with test keys.
   */
  public static boolean isTestBuild() {
    // Build.TAGS can be null, so it is checked first. contains finds the decoded tag anywhere in
    // the tag string.
    return Build.TAGS != null && Build.TAGS.contains(decode(test_keys));
  }

  /**
   * @return the first trace of root found, or NONE.
   */
  public static RootMethod isRooted(Context context) {
    if (new File(decode(system_app_Superuser_apk)).exists()) {
      return RootMethod.SUPERUSER_APK;
    }
    if (isPackageInstalled(context, decode(eu_chainfire_supersu))) {
      return RootMethod.CHAIN_SUPERUSER;
    }
    for (String directory : SU_DIRECTORIES) {
      // Each entry is decoded and joined with the decoded su name as a child path. The first
      // existing file ends the loop.
      if (new File(decode(directory), decode(su)).exists()) {
        return RootMethod.SU;
      }
    }
    return RootMethod.NONE;
  }

  private static boolean isPackageInstalled(Context context, String packageName) {
    try {
      // Flags 0 requests no extra details. Only whether the lookup throws matters.
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
