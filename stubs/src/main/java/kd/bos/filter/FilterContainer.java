/*
 * Stand-in for the kd.bos host platform class kd.bos.filter.FilterContainer: a filter panel with fast filter columns.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {

    private String entityId;
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SearchClickListener> searchClickListeners = new ArrayList<>();

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /** The host sets the panel up when the form opens. */
    public void init() {
        FilterContainerInitEvent evt = new FilterContainerInitEvent(this, fastFilterColumns);
        initListeners.forEach(listener -> listener.filterContainerInit(evt));
    }

    /** The user types a text into a fast filter column and clicks search. */
    public void search(String fieldName, String text) {
        List<QFilter> filters = new ArrayList<>();
        for (FilterColumn column : fastFilterColumns) {
            if (column.getFieldName().equals(fieldName)) {
                filters.add(new QFilter(fieldName, "like", "%" + text + "%"));
            }
        }
        SearchClickEvent evt = new SearchClickEvent(this, Collections.unmodifiableList(filters));
        searchClickListeners.forEach(listener -> listener.click(evt));
    }

    @Override
    public String describe() {
        return "filters " + entityId + " by " + fastFilterColumns;
    }
}
