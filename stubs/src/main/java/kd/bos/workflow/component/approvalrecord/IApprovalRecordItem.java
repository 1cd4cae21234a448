/*
 * Stand-in for the kd.bos host platform interface
 * kd.bos.workflow.component.approvalrecord.IApprovalRecordItem: one workflow approval record.
 */
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    Long getUserId();

    String getActivityId();

    String getTime();
}
