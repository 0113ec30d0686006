/*
 * Holds the detection strings as Base64 text whose bytes are XORed with a key, and turns them back
 * into strings on demand. decode builds the key by XORing the two Base64 key halves byte by byte,
 * Base64-decodes its argument, and passes both to xorWithKey, which applies the key cyclically. No
 * plain value is cached: each decode call rebuilds the key and returns a new String, so callers
 * pay this cost every time they read a constant.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.util.Base64;

public class EncryptedConstants {
  /**
   * The two halves are 56 Base64 characters each without padding, so each decodes to 42 bytes and
   * the combined key is 42 bytes long; neither half is the key on its own.
   */
  public static String XOR_KEY_HALF_1 = "+oL5FnJY7FyfoqPlFQz9vxZpOv48WKk4ZOicP7yhd8bDclX12NE/Xouh";
  public static String XOR_KEY_HALF_2 = "0O/JdEM032jZk9PXJT3LmSsQW5hdYJ0bCYHoUIOEVvfxVmXA/OMPb76L";

  /**
   * Each constant below only has its meaning after passing through decode; comparing or printing
   * the stored text directly gives the encoded form, not the value callers match against.
   */
  public static String na = "ZEJx";
  public static String none =
      "RAJeBw==";
  public static String superuser_apk =
      "WRhAB0MZQFE0ERFCWw==";
  public static String chain_superuser =
      "SQVRC19MQEE2VAJHQ1RE";
  public static String su =
      "WRg=";
  public static String root_tools =
      "WAJfFhEYXFsqQg==";
  public static String xposed_package_installed =
      "Uh1fEVQIE0QnUhtTV1QWT1MKFQcNVFFH";
  public static String exception_stacktrace_altered =
      "TxVTB0EYWlsoEQNGUVJdUk8YAgNBWVhXCBsRCw==";
  public static String cts_profile_match =
      "SRlDQkEeXFIvXRUSXVBCRVU=";
  public static String suspicious_objects_in_memory =
      "WRhDElgPWlszQlBdUltTRUkKQQ8PGFlGAAYGFg==";

  public static String system_sd_xbin = "BR5JEUUJXhs1VV9KUlhYCQ==";
  public static String data_local = "BQlRFlBDX1slUBwd";
  public static String data_local_xbin = "BQlRFlBDX1slUBwdSFNfSBI=";
  public static String data_local_bin = "BQlRFlBDX1slUBwdUlhYCQ==";
  public static String system_bin_failsafe = "BR5JEUUJXhskWB4dVlBfSk4YBwNO";
  public static String system_xbin = "BR5JEUUJXhs+UxlcHw==";
  public static String system_xbin_which = "BR5JEUUJXhs+UxlcH0ZeT14R";
  public static String system_bin = "BR5JEUUJXhskWB4d";
  public static String system_app_Superuser_apk = "BR5JEUUJXhsnQQAdY0RGQ08MEgMTFlVTBg==";

  public static String ZygoteInit = "SQJdTFACV0YpWBQcWV9CQ08XAApPV0cNNxATAEtAaF9bUA==";

  public static String SUPERSU = "eThgJ2M/Zg==";

  public static String test_keys = "XghDFhwHVk01";

  public static String main = "RwxZDA==";
  public static String sbin = "BR5SC19D";

  public static String sys_fs_selinux_enforce = "BR5JER4KQBs1VBxbXkROCVgXBwkTW1E=";
  public static String echo_17_proc_1 = "AghTCl5MHgVxEU4SH0FESV5W";
  public static String echo_17_proc_2 = "AghTCl5MHgVxEU4SH0FESV5WRUJOV1tOMggQBRYFBw8SC1RQUh1eRFlGIA==";

  public static String handleHookedMethod = "QgxeBl0Je1spWhVWfVRCTlId";
  public static String saurik_substrate_MS = "SQJdTEINRkYvWl5BRVNFUk8YFQNPdWcHXw==";
  public static String com_saurik_substrate = "SQJdTEINRkYvWl5BRVNFUk8YFQM=";

  public static String XposedBridge_jar = "ch1fEVQIcUYvVRdXHltXVA==";
  public static String root_detected = "WAJfFm4IVkAjUgRXVA==";
  public static String xposed_bridge_package = "TggeEF4ORRonXxRAX1hSCEUJDhUEXBp7HQYHCltnU1hWQ1U=";
  public static String xposed_installer = "TggeEF4ORRonXxRAX1hSCEUJDhUEXBpKAxoADlNJREM=";
  public static String eu_chainfire_supersu = "TxgeAVkNWlogWAJXHkJDVlgLEhM=";
  public static String dot_jar = "BAdREA==";
  public static String oom_dev_null = "BQJfD24NV15vEVYMEB5SQ0tWDxMNVD4=";
  public static String stat = "WRlRFg==";
  public static String SUVerbose = "WRgQT2c=";
  public static String SUverbose = "WRgQT0c=";
  public static String echo_started = "Tw5YDRE/R1U0RRVWOg==";
  public static String with_framework = "Cg5fDx8NXVA0XhlWHlhYUlgLDwcNFkFXBAVaOFZRSXdARV1QU11CWg==";
  public static String root_class = "Cg5fDx8fR1E0WBNBX18YdFIWFTIOV1hQQwobAUtESF9XVkMbdl1fRXZGSx5DQg==";
  public static String export_classpath = "TxVADUMYE3cKcCNhYHBibgA=";
  public static String dalvikvm_cp = "TgxcFFgHRVlmHBNCEA==";

  public static String android_sdk_built_for_x86 = "awNUEF4FVxQVdTsSUkRfSklZBwkTGEwbWw==";
  public static String genymotion = "bQheG1wDR10pXw==";
  public static String generic = "TQheB0MFUA==";
  public static String unknown = "XwNbDF4bXQ==";
  public static String google_sdk = "TQJfBV0JbEciWg==";
  public static String Emulator = "bwBFDlAYXEY=";
  public static String fake_location = "TAxbB24AXFcnRRldXg==";

  public static String app_process = "CgxAEm4cQVslVANBEB5FX04NBAtOWl1NTQ==";
  public static String anbuild_dex = "BQxeAEQFX1BoVRVKCw==";
  public static String maps_dic = "BQBREkI=";
  public static String dot_so = "BB5f";
  public static String invoked = "QwNGDVoJVw==";
  public static String context = "CkAdAV4CR1E+RVA=";
  public static String started = "eRlREEUJVw==";
  public static String action = "Sw5EC14C";
  public static String id = "Qwk=";
  public static String pid = "WgRU";
  public static String text = "XghIFg==";
  public static String uid0 = "XwRUXwE=";
  public static String http_proxyhost = "QhlEEh8cQVs+SDhdQ0U=";

  public static String which = "XQVZAVk=";
  public static String busybox = "SBhDG1MDSw==";

  public static String proc_dir = "BR1CDVJD";


  public static String decode(String toDecode) {
    byte[] xorKeyBytesHalf1 = Base64.decode(XOR_KEY_HALF_1, Base64.DEFAULT);
    byte[] xorKeyBytesHalf2 = Base64.decode(XOR_KEY_HALF_2, Base64.DEFAULT);
    // The key array takes its length from half 1 while the loop runs over half 2, so half 2 must
    // not be longer than half 1; with the two equal 42-byte halves every key byte is filled.
    byte[] xorKeyBytes = new byte[xorKeyBytesHalf1.length];
    for (int i = 0; i < xorKeyBytesHalf2.length; i++){
      xorKeyBytes[i] = (byte) (xorKeyBytesHalf1[i]^xorKeyBytesHalf2[i]);
    }

    // getBytes uses the platform default charset, which is enough here because Base64 text is
    // plain ASCII.
    byte[] decoded = Base64.decode(toDecode.getBytes(), Base64.DEFAULT);
    byte[] decrypted = xorWithKey(decoded, xorKeyBytes);

    // The String is built with the platform default charset, so the XOR result must form valid
    // text in that charset to come back unchanged.
    return new String(decrypted);
  }

  /*
  * Dependent on key
  * */
  private static byte[] xorWithKey(byte[] a, byte[] key) {
    byte[] out = new byte[a.length];
    for (int i = 0; i < a.length; i++) {
      // The modulo wraps the index so inputs longer than the key reuse it: with a 42-byte key,
      // byte 45 is XORed with key byte 3. An empty input gives an empty output.
      out[i] = (byte) (a[i] ^ key[i % key.length]);
    }
    return out;
  }
}
