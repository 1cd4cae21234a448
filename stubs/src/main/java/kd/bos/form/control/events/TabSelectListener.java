/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.TabSelectListener.
 */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
