/*
 * Stand-in for the kd.bos host platform interface kd.bos.logging.Log.
 */
package kd.bos.logging;

public interface Log {

    void error(String message, Throwable error);
}
