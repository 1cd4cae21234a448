/*
 * Checks that the bill audit record form binds its approval record control to the billId
 * parameter, and leaves it unbound for id 0.
 */
package kd.fi.qitc.formplugin.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.component.ApprovalRecord;
import kd.fi.qitc.formplugin.Forms;

class BillAuditRecordFormPluginTest {

    @Test
    void bindsTheApprovalRecordsToTheBill() {
        ApprovalRecord record = Forms.open("bfqc_billauditrecord", "billId", 100L).getControl("approvalrecordap");
        // The key is the id as a string, and isPC=true is the only parameter.
        assertEquals("100", record.getBusinessKey());
        assertEquals(Collections.singletonMap("isPC", "true"), record.getParameters());
    }

    @Test
    void billZeroLeavesThemUnbound() {
        ApprovalRecord record = Forms.open("bfqc_billauditrecord", "billId", 0L).getControl("approvalrecordap");
        assertNull(record.getBusinessKey());
        assertNull(record.getParameters());
    }
}
