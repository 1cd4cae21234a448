/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.SearchEnterListener.
 */
package kd.bos.form.control.events;

public interface SearchEnterListener {

    void search(SearchEnterEvent evt);
}
