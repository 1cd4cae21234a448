/*
 * Reads the "billId" custom parameter when the form is created and, when it is not zero, sets the
 * approval record control's business key to that id along with an "isPC" parameter of "true".
 */
package kd.fi.qitc.formplugin.approval;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.component.ApprovalRecord;

/**
 * <pre>
 * 简介: 单据审核记录
 * </pre>
 *
 */
public class BillAuditRecordFormPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long billId= formShowParameter.getCustomParam("billId");
        setBillAuditRecord(billId);
    }

    /**
     * 审批记录数据加载
     */
    private void setBillAuditRecord(Long billId) {
        // A billId of 0 leaves the approval record control unbound.
        if (billId != 0) {
            String approvalRecordAp = "approvalrecordap";
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("isPC", "true");
            ((ApprovalRecord)this.getControl(approvalRecordAp)).setParameters(parameters);
            ((ApprovalRecord)this.getControl(approvalRecordAp)).setBusinessKey(String.valueOf(billId));
        }
    }
}
