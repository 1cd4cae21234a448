/*
 * Stand-in for the kd.bos host platform interface
 * kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup: one group of a bill's workflow
 * approval records.
 */
package kd.bos.workflow.component.approvalrecord;

import java.util.List;

public interface IApprovalRecordGroup {

    List<IApprovalRecordItem> getChildren();
}
