/*
 * Stand-in for the kd.bos host platform class kd.bos.form.control.events.RowClickEvent: a row of a grid clicked.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {

    public RowClickEvent(Object source) {
        super(source);
    }
}
