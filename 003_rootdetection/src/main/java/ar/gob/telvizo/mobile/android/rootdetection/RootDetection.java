/*
 * Contract for spotting test or emulator builds and reporting root-detection results to a
 * listener.
 */
package ar.gob.telvizo.mobile.android.rootdetection;

import android.content.Context;

public interface RootDetection {

  boolean isRunningOnATestBuild();

  void detectRootedDevice(Context appContext, RootDetectionListener listener);
}
