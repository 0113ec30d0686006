/*
 * Names the outcome of a root check, with NONE meaning nothing was found, and gives each outcome a
 * readable label. toString maps every constant to its own EncryptedConstants entry and decodes it
 * on each call, so the label is rebuilt every time.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

public enum RootMethod {
  NONE,
  SUPERUSER_APK,
  CHAIN_SUPERUSER,
  SU,
  ROOT_TOOLS,
  XPOSED_PACKAGE_INSTALLED,
  EXCEPTION_STACKTRACE,
  SUSPICIOUS_OBJECTS_IN_MEMORY,
  CTS_PrOFILE_MATCH;

  @Override public String toString() {
    switch (this) {
      case NONE:
        return decode(none);
      case SUPERUSER_APK:
        return decode(superuser_apk);
      case CHAIN_SUPERUSER:
        return decode(chain_superuser);
      case SU:
        return decode(su);
      case ROOT_TOOLS:
        return decode(root_tools);
      case XPOSED_PACKAGE_INSTALLED:
        return decode(xposed_package_installed);
      case EXCEPTION_STACKTRACE:
        return decode(exception_stacktrace_altered);
      case SUSPICIOUS_OBJECTS_IN_MEMORY:
        return decode(suspicious_objects_in_memory);
      case CTS_PrOFILE_MATCH:
        return decode(cts_profile_match);
      // Reached only if a constant lacks its own case, which none of the current ones do.
      default:
        return decode(na);
    }
  }
}
