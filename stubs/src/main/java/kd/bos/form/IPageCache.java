/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.IPageCache: texts kept for one page.
 */
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
