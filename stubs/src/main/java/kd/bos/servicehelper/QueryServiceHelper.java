/*
 * Stand-in for the kd.bos host platform class kd.bos.servicehelper.QueryServiceHelper: answers flat
 * objects that hold just the selected fields, under their dotted names.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] found = Store.query(entityName, filters);
        if (found.length == 0) {
            return null;
        }
        DynamicObject row = new DynamicObject(entityName);
        for (String field : selectFields.split(",")) {
            Object value = found[0].get(field.trim());
            row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
        }
        return row;
    }
}
