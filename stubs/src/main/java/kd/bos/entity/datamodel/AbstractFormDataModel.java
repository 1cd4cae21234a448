/*
 * Stand-in for the kd.bos host platform class kd.bos.entity.datamodel.AbstractFormDataModel: the model of an open form, built from the form's metadata (a field is plain, a checkbox with its default, or base data of an entity). A base-data value set by id becomes that entity's object; a change fires propertyChanged, except between beginInit and endInit; an entry field read or written without a row uses the entry's current row.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.Store;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject data;
    private final Map<String, Object> fields;
    private final Map<String, Map<String, Object>> entries;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Consumer<PropertyChangedArgs> listener;
    private int init;

    protected AbstractFormDataModel(String formId, Map<String, Object> fields, Map<String, Map<String, Object>> entries,
        Consumer<PropertyChangedArgs> listener) {
        this.data = newObject(formId, fields);
        this.fields = fields;
        this.entries = entries;
        this.listener = listener;
        entries.keySet().forEach(data::getDynamicObjectCollection);
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public String getEntryKey(String name) {
        for (Map.Entry<String, Map<String, Object>> entry : entries.entrySet()) {
            if (entry.getValue().containsKey(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public Object getValue(String name) {
        String entryKey = getEntryKey(name);
        return entryKey == null ? data.get(name) : getValue(name, getEntryCurrentRowIndex(entryKey));
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObjectCollection rows = getEntryEntity(getEntryKey(name));
        return row >= 0 && row < rows.size() ? rows.get(row).get(name) : null;
    }

    @Override
    public void setValue(String name, Object value) {
        String entryKey = getEntryKey(name);
        if (entryKey == null) {
            change(data, name, value, 0);
        } else {
            setValue(name, value, getEntryCurrentRowIndex(entryKey));
        }
    }

    @Override
    public void setValue(String name, Object value, int row) {
        change(getEntryEntity(getEntryKey(name)).get(row), name, value, row);
    }

    private void change(DynamicObject target, String name, Object value, int row) {
        Object newValue = convert(spec(name), value);
        if (!Objects.equals(target.get(name), newValue)) {
            target.set(name, newValue);
            if (init == 0) {
                // The change handed to listeners carries just the row and the new value, whereas
                // the host's ChangeData also holds the old value and the changed row's data
                // entity.
                listener.accept(new PropertyChangedArgs(() -> name, new ChangeData[] {new ChangeData(row, newValue)}));
            }
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    /**
     * Returns nothing in this stub, while the host's batchCreateNewEntryRow answers the indexes of
     * the rows it created.
     */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        Map<String, Object> entryFields = entries.get(entryKey);
        for (Map<String, Object> values : valueSetter.getRows()) {
            DynamicObject row = newObject(entryKey, entryFields);
            values.forEach((name, value) -> row.set(name, convert(entryFields.get(name), value)));
            getEntryEntity(entryKey).add(row);
        }
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    private Object spec(String name) {
        String entryKey = getEntryKey(name);
        return entryKey == null ? fields.get(name) : entries.get(entryKey).get(name);
    }

    private static DynamicObject newObject(String entityName, Map<String, Object> fields) {
        DynamicObject object = new DynamicObject(entityName);
        fields.forEach((name, spec) -> {
            if (spec instanceof Boolean) {
                object.set(name, spec);
            }
        });
        return object;
    }

    private static Object convert(Object spec, Object value) {
        if (!(spec instanceof String) || ((String) spec).isEmpty() || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (value instanceof Object[] || value instanceof Collection) {
            DynamicObjectCollection objects = new DynamicObjectCollection();
            for (Object one : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                Object object = convert(spec, one);
                if (object != null) {
                    objects.add((DynamicObject) object);
                }
            }
            return objects;
        }
        return Store.get((String) spec, value);
    }
}
