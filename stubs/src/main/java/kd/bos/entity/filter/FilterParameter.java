/*
 * Stand-in for the kd.bos host platform class kd.bos.entity.filter.FilterParameter: the filters of a list's query (the
 * stand-in list keeps the store's order).
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterParameter {

    private final List<QFilter> qFilters;
    public FilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
