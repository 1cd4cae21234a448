/*
 * Stand-in for the kd.bos host platform class kd.bos.util.StringUtils.
 */
package kd.bos.util;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
