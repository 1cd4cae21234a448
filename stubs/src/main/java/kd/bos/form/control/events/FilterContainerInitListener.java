/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.FilterContainerInitListener.
 */
package kd.bos.form.control.events;

public interface FilterContainerInitListener {

    void filterContainerInit(FilterContainerInitEvent evt);
}
