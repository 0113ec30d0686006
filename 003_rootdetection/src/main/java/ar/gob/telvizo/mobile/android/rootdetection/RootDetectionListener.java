package ar.gob.telvizo.mobile.android.rootdetection;

public interface RootDetectionListener {
  /**
   * Invoked when a rooted device is detected.
   *
   * @param detector the class that detected a rooted device.
   * @param method the detection method used to discover a rooted device.
   * @param isEmulatorBuild true if the device is an emulator build.
   */
  void deviceRooted(Class detector, RootMethod method, boolean isEmulatorBuild);

  /**
   * Invoked when the app does not find any rooted device.
   *
   * @param isEmulatorBuild true if the device is an emulator or running in a test build.
   */
  void rootNotDetected(boolean isEmulatorBuild);

  /**
   * Invoked as non-recoverable error occurs while trying to detect if device is rooted.
   *
   * @param isEmulatorBuild true if the device is an emulator or running in a test build.
   */
  void cannotVerifyIfRooted(boolean isEmulatorBuild);
}
