/*
 * Writes a quality task's trace (bfqc_tasktrace): one record a state change or operation, with the
 * fields that the caller gives (taskid, topic, operation, operationtime, newtaskstatus,
 * oldtaskstatus, description, currenthandler).
 */
package kd.fi.qitc.business.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskTraceEntityUtil {

    public static void saveStateChange(Map<String, Object> traceParams) {
        DynamicObject traceDo = BusinessDataServiceHelper.newDynamicObject("bfqc_tasktrace");
        traceParams.forEach(traceDo::set);
        SaveServiceHelper.save(new DynamicObject[] {traceDo});
    }
}
