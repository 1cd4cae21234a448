/*
 * Stand-in for the kd.bos host platform class kd.bos.entity.filter.ControlFilters: the filter values of a list's controls, by field.
 */
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {

    private final Map<String, List<Object>> filters = new HashMap<>();

    public List<Object> getFilter(String fieldName) {
        return filters.get(fieldName);
    }

    public void setFilter(String fieldName, List<Object> value) {
        filters.put(fieldName, value);
    }
}
