/*
 * Stand-in for the kd.bos host platform class kd.bos.servicehelper.operation.SaveServiceHelper:
 * saves into the in-memory store, a new object under the next id, and logs what it saved.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostView;
import kd.bos.host.Store;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Store.save(object);
            HostView.LOG.add("saved " + object.getEntityName() + " " + object.getValues());
        }
        return objects;
    }
}
