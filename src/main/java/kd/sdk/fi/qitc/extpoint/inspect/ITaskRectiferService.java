/*
 * Extension point of the inspect form: when a task has no reform person, the host's extensions are
 * asked for one (TaskApprovalInspectHandlingPlugin.setReformPerson, through PluginProxy). An
 * implementation answers the rectifier's user id (Long) under "rectifer", or an empty map.
 */
package kd.sdk.fi.qitc.extpoint.inspect;

import java.util.Map;

public interface ITaskRectiferService {

    Map<String, Object> setReformPerson(Long taskId, Long billId, Map<String, String> extMap);
}
