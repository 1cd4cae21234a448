/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.SearchClickListener: told when the filter panel's search is clicked.
 */
package kd.bos.form.control.events;

public interface SearchClickListener {

    void click(SearchClickEvent evt);
}
