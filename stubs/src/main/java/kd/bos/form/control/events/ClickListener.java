/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.control.events.ClickListener.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject evt);
}
