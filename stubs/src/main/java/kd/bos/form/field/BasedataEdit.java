/*
 * Stand-in for the kd.bos host platform class kd.bos.form.field.BasedataEdit: a base-data field's editor, whose F7 opens a selection list.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user clicks the F7 button: unless a listener cancels, the standard list opens. */
    public void clickF7() {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, "click");
        listeners.forEach(listener -> listener.beforeF7Select(evt));
        if (!evt.isCancel()) {
            ListShowParameter list = new ListShowParameter();
            list.setFormId("bos_listf7");
            list.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(list);
        }
    }
}
