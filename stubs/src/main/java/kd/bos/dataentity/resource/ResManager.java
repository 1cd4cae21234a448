/*
 * Stand-in for the kd.bos host platform class kd.bos.dataentity.resource.ResManager: answers the
 * default text of a resource, as the host does when no translation is loaded.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }

    public static String getLocaleString(String text, String resourceId, String systemType) {
        return text;
    }
}
