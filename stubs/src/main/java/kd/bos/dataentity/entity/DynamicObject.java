/*
 * Stand-in for the kd.bos host platform class kd.bos.dataentity.entity.DynamicObject: a data entity
 * of a named entity type, its values by field name. A reference field holds the referenced object
 * (or, after set(name, id), the bare id); get("a.b.c") walks references and entry collections.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        List<Object> found = values(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every value at a dotted path: through references and through each row of an entry. */
    public List<Object> values(String path) {
        List<Object> found = new ArrayList<>();
        int dot = path.indexOf('.');
        Object value = values.get(dot < 0 ? path : path.substring(0, dot));
        if (dot < 0) {
            found.add(value);
            return found;
        }
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObject) {
            found.addAll(((DynamicObject) value).values(rest));
        } else if (value instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                found.addAll(row.values(rest));
            }
        } else if (value != null && "id".equals(rest)) {
            found.add(value);
        }
        return found;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        Object name = values.containsKey("name") ? values.get("name") : values.get("number");
        return values.get("id") + (name == null ? "" : " " + name);
    }
}
