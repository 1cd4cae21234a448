package kd.fi.qitc.formplugin.approval;

import java.util.Collections;
import java.util.Map;

import kd.sdk.fi.qitc.extpoint.inspect.ITaskRectiferService;

/**
 * An extension registered among the tests alone: it names user 4 the rectifier of task 4.
 */
public class TestRectiferService implements ITaskRectiferService {

    @Override
    public Map<String, Object> setReformPerson(Long taskId, Long billId, Map<String, String> extMap) {
        return taskId == 4L ? Collections.singletonMap("rectifer", 4L) : Collections.emptyMap();
    }
}
