/*
 * Stand-in for the kd.bos host platform class kd.bos.list.BillList: the list of an entity's objects under a filter.
 */
package kd.bos.list;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {

    private String entityId;
    private FilterParameter filterParameter;
    private ListSelectedRow selectedRow;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setQueryFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRow;
    }

    public Object getFocusRowPkId() {
        return selectedRow == null ? null : selectedRow.getPrimaryKeyValue();
    }

    /** The user focuses the row of this primary key. */
    public void focus(Object pk) {
        selectedRow = new ListSelectedRow(pk);
    }

    public DynamicObject[] getRows() {
        return Store.query(entityId, filterParameter == null ? null : filterParameter.getQFilters().toArray(new QFilter[0]));
    }

    @Override
    public String describe() {
        return "rows " + Arrays.toString(getRows()) + (selectedRow == null ? "" : ", focused " + getFocusRowPkId());
    }
}
