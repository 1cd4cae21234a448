/*
 * Stand-in for the kd.bos host platform class kd.bos.form.control.AbstractGrid: a grid of entry rows.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class AbstractGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks a row: it becomes the entry's current row. */
    public void clickRow(int row) {
        view.getModel().setEntryCurrentRowIndex(getKey(), row);
        RowClickEvent evt = new RowClickEvent(this);
        rowClickListeners.forEach(listener -> listener.entryRowClick(evt));
    }
}
