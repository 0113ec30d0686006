package ar.gob.telvizo.mobile.android.rootdetection.utils.xposed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XposedDetector {

	/**
	 * Package names for xposed and similar.
	 */
	private static String[] suspiciousPackages = new String[]{
			EncryptedConstants.decode(EncryptedConstants.xposed_installer),
			EncryptedConstants.decode(EncryptedConstants.com_saurik_substrate)
	};

	/**
	 * Iterate over all packages and look for detection by package name.
	 *
	 * @param context application context.
	 * @return true if some package has been found.
	 */
	public static boolean xposedPackageDetected(Context context) {
		// Any failure while querying packages returns false, so an error never counts as a
		// detection.
		try {
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			for (ApplicationInfo app : applications) {
				// Only an exact package-name match counts.
				for (String suspiciousPackage : suspiciousPackages) {
					if (app.packageName.equals(suspiciousPackage)) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Verify if the call stack has been altered
	 * Some frameworks, like Xposed, hijack
	 * the stack trace and put the call into
	 * a native method somewhere on Zygote.
	 *
	 * @return true if the stack trace has been hijacked.
	 */
	public static boolean hasAnAlteredStackTrace() {
		try {
			// Throwing and catching here captures the current call stack for inspection.
			throw new Exception();
		} catch (Exception e) {
			int zygoteInitCallCount = 0;
			for (StackTraceElement stackTraceElement : e.getStackTrace()) {
				// One occurrence of this class is treated as normal; only a second one returns
				// true.
				if (stackTraceElement.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.ZygoteInit))) {
					zygoteInitCallCount++;
					if (zygoteInitCallCount == 2) {
						return true;
					}
				}
				// Both the class and the method must match for these frames to count.
				if (stackTraceElement.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.saurik_substrate_MS)) &&
						stackTraceElement.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.invoked))) {
					return true;
				}
				if (stackTraceElement.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.xposed_bridge_package)) &&
						stackTraceElement.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.main))) {
					return true;
				}
				if (stackTraceElement.getClassName().equals(EncryptedConstants.decode(EncryptedConstants.xposed_bridge_package)) &&
						stackTraceElement.getMethodName().equals(EncryptedConstants.decode(EncryptedConstants.handleHookedMethod))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Each loaded library/jar is added to a set. We use this
	 * set to detect suspicious library names.
	 *
	 * @return true if known frameworks library has been found.
	 */
	public static boolean detectsSuspiciousObjectsInMemory() {
		try {
			// The set drops repeated mappings of the same file.
			Set<String> libraries = new HashSet<>();
			// The path uses this process's own id, so only its mappings are read.
			String mapsFilename = EncryptedConstants.decode(EncryptedConstants.proc_dir) + android.os.Process.myPid()
					+ EncryptedConstants.decode(EncryptedConstants.maps_dic);
			// The reader is closed once the map is read, also when reading throws.
			try (BufferedReader reader = new BufferedReader(new FileReader(mapsFilename))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.endsWith(EncryptedConstants.decode(EncryptedConstants.dot_so)) ||
							line.endsWith(EncryptedConstants.decode(EncryptedConstants.dot_jar))) {
						// The path is taken as the last space-separated field; with no space,
						// lastIndexOf gives -1 and the whole line is kept.
						int n = line.lastIndexOf(" ");
						libraries.add(line.substring(n + 1));
					}
				}
			}
			for (String library : libraries) {
				// A substring match, so any path containing either name counts.
				if (library.contains(EncryptedConstants.decode(EncryptedConstants.com_saurik_substrate)) ||
						library.contains(EncryptedConstants.decode(EncryptedConstants.XposedBridge_jar))) {
					return true;
				}
			}
		} catch (Exception e) {
			// An unreadable file or any other error is reported as not detected.
			return false;
		}
		return false;
	}

}
