/*
 * Stand-in for the kd.bos host platform class kd.bos.orm.ORM: queries the in-memory store into a
 * DataSet whose rows hold the selected fields, reference values as ids.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject object : Store.query(entityName, filters)) {
            Map<String, Object> row = new HashMap<>();
            for (String field : selectFields.split(",")) {
                Object value = object.get(field.trim());
                row.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }
}
