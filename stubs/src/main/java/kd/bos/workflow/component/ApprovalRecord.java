/*
 * Stand-in for the kd.bos host platform class kd.bos.workflow.component.ApprovalRecord: the approval record control, bound to a business key or given its items.
 */
package kd.bos.workflow.component;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control {

    private String businessKey;
    private Map<String, Object> parameters;
    private List<Map<String, Object>> data;

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
    }

    @Override
    public String describe() {
        return parameters == null ? null : "business key " + businessKey + ", parameters " + parameters + ", items " + data;
    }
}
