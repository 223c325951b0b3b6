package dravetro.base;

/**
 * Writes each message as one line to standard error.
 */
public class LDILogger {
    public void log(String message) {
        System.err.println(message);
    }
}
