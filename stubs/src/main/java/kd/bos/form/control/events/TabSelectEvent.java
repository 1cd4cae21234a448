/*
 * Stand-in for the kd.bos host platform class kd.bos.form.control.events.TabSelectEvent: a tab page selected.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TabSelectEvent extends EventObject {

    public TabSelectEvent(Object source) {
        super(source);
    }
}
