/*
 * Runs one command in an su process and reads back everything it prints. isAccessGiven sends the
 * decoded id command and looks for the decoded uid0 text in the output. Any failure to start,
 * write, wait or read becomes AccessDeniedException, which isAccessGiven turns into false. The
 * finally block destroys the process whether it ended, timed out or failed.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

import static ar.gob.telvizo.mobile.android.rootdetection.EncryptedConstants.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Asks for a root shell and checks who it runs as.
 */
public class RootTools {

  /**
   * @return true if an su shell starts and runs the id command as uid 0 within the command timeout.
   */
  public static boolean isAccessGiven() {
    try {
      return runInRootShell(decode(id)).contains(decode(uid0));
    } catch (AccessDeniedException e) {
      return false;
    }
  }

  private static String runInRootShell(String command) throws AccessDeniedException {
    Process shell = null;
    try {
      shell = Runtime.getRuntime().exec(decode(su));
      OutputStream input = shell.getOutputStream();
      // Sending the command, then exit, and closing the input lets the shell end by itself, so
      // waitFor can return before the timeout.
      input.write((command + "\nexit\n").getBytes(Constants.DEFAULT_ENCODING));
      input.close();
      // waitFor returns false if the shell is still running after commandTimeout milliseconds, and
      // that counts as denied.
      if (!shell.waitFor(Constants.commandTimeout, TimeUnit.MILLISECONDS)) {
        throw new AccessDeniedException();
      }
      InputStream output = shell.getInputStream();
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // Copies the output in 1024-byte chunks until read returns -1 at end of stream.
      for (int read; (read = output.read(buffer)) != -1; ) {
        result.write(buffer, 0, read);
      }
      return result.toString(Constants.DEFAULT_ENCODING);
    } catch (IOException | InterruptedException e) {
      throw new AccessDeniedException();
    } finally {
      if (shell != null) {
        shell.destroy();
      }
    }
  }
}
