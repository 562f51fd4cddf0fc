package uk.co.fenrera.skimeister;

/**
 * <p>Empty logging class stub</p>
 */
public class Log2
{
    /**
     * Does nothing. Callers still pay for building the message string.
     */
    public static void log(String message)
    {
    }
}
