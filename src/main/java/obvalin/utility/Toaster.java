package obvalin.utility;

/**
 * Toast helpers; all methods currently do nothing.
 */
public class Toaster {
    /**
     * The static synchronized methods all share the Toaster class lock.
     */
    public static synchronized void success(String message) {
    }

    public static synchronized void error(String message) {
    }

    public static synchronized void info(String message) {
    }

    public static synchronized void warning(String message) {
    }


}
