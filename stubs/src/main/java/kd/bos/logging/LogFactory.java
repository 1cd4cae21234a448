/*
 * Stand-in for the kd.bos host platform class kd.bos.logging.LogFactory: logs to standard error.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return (message, error) -> System.err.println(type.getName() + ": " + message + ": " + error);
    }
}
