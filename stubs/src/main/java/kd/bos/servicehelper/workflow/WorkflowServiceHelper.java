/*
 * Stand-in for the kd.bos host platform class kd.bos.servicehelper.workflow.WorkflowServiceHelper:
 * answers a bill's approval records from those that the data file holds for its business key.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.host.Store;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;

public class WorkflowServiceHelper {

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        List<IApprovalRecordGroup> groups = new ArrayList<>();
        for (List<? extends IApprovalRecordItem> items : Store.approvals(businessKey)) {
            groups.add(() -> new ArrayList<>(items));
        }
        return groups;
    }
}
