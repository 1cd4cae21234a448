/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.RowClickEventListener.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent evt);
}
