/*
 * Shared settings for running commands: enum tags, two negative exit codes, timeouts, two thread
 * identifiers and text encoding values, all static so every class in the package reads the same
 * copy.
 */
package ar.gob.telvizo.mobile.android.rootdetection.utils.roottools;

class Constants {
    enum Type {
        ROOT
    }

    enum Context {
        NORMAL("normal");

        private String value;

        Context(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    static final int WORKER_EXCEPTION_CODE = -42;
    static final int DEFAULT_EXIT_CODE = -911;

    static final int COMMAND_WAIT_TO_FINISH_TIMEOUT = 2000;
    static final String THREAD_1_ID = "si";
    static final String THREAD_2_ID = "so";

    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String SPACE_SEPARATOR = " ";

    /**
     * Unlike the other values this one is not final, so code can change it at run time.
     */
    static int commandTimeout = 20000;

}
