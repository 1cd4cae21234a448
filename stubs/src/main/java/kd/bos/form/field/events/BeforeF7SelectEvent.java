/*
 * Stand-in for the kd.bos host platform class kd.bos.form.field.events.BeforeF7SelectEvent: before a base-data field's selection list opens; cancel keeps it closed.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeF7SelectEvent extends EventObject {

    private final String sourceMethod;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, String sourceMethod) {
        super(source);
        this.sourceMethod = sourceMethod;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
