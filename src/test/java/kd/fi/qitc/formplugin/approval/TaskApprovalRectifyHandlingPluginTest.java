/*
 * Checks the rectify form. On opening, the scheme points split into a success and a failure entry
 * by their latest inspection, failure rows carry their latest messages and two opposite flags, and
 * attachments and the current point's records show. It also checks tab and row switches and what
 * save and submit get. The review test uses rows and records too.
 */
package kd.fi.qitc.formplugin.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.workflow.component.ApprovalRecord;
import kd.fi.qitc.formplugin.Forms;

class TaskApprovalRectifyHandlingPluginTest {

    /**
     * Each row becomes its fields as strings joined by '|', and rows are joined by ', '.
     */
    static String rows(HostView form, String entryKey, String... fields) {
        return form.getModel().getEntryEntity(entryKey).stream()
            .map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|")))
            .collect(Collectors.joining(", "));
    }

    /** The current point's heading and the messages of its records, or "hidden". */
    static String records(HostView form) {
        ApprovalRecord record = form.getControl("qualitymsgrecordap");
        // The record list counts only while flex_msgrecord is visible; otherwise the text is
        // hidden.
        return form.getModel().getValue("cur_pointname") + " " + (form.visible.get("flex_msgrecord") ? record.getData().stream()
            .map(item -> item.get("message") + "").collect(Collectors.toList()) : "hidden");
    }

    @Test
    void opensWithThePointsSplitByTheirLatestInspection() {
        HostView form = Forms.task(2);
        // Success points are numbered afresh within their entry, so P4 is 2.
        assertEquals("1|1. P1|r2-1, 4|2. P4|null", rows(form, "entryentity_success", "pointid1", "pointname1", "checkinfo1"));
        assertEquals("1. P2|i2-2|inspect|c2-2|true|false, 2. P3|r2-3|review1|null|false|true", rows(form, "entryentity_failure",
            "pointname2", "checkinfo2", "msgtype2", "recifyinfo", "checkexplain", "checkdone"));
        // Only row 1's message and operate panels are hidden.
        assertEquals("{1 row_recifymsg=false, 1 row_recifyoperate=false}",
            ((CardEntry) form.getControl("entryentity_failure")).getChildVisible().toString());
        // Inspect and rectify attachments are read into separate fields.
        assertEquals("[1 a.pdf] [2 b.pdf] 3", form.getModel().getValue("annex_inspect") + " "
            + form.getModel().getValue("annex_rectify") + " " + form.getModel().getValue("reformperson.id"));
        // The form opens on the failure tab with the success panel hidden, showing the first
        // failed point's records.
        assertEquals("tab_failure", ((Tab) form.getControl("tabap_checkpoint")).getCurrentTab());
        assertFalse(form.visible.get("flex_success"));
        assertEquals("1. P2质检记录详情： [i2-2]", records(form));
    }

    @Test
    void aPointWithNoInspectionRecordYetIsAFailure() {
        HostView desktop = Forms.desktop();
        Store.get("bfqc_task", 3L).set("taskstate", "rectify");
        TaskApprovalHelper.showFormToTaskApproval(desktop, 3L, null, "myqualitytask");
        // Only P1 is a success; P2 to P4 are failures, numbered 1 to 3.
        assertEquals("1|1. P1", rows(desktop.child, "entryentity_success", "pointid1", "pointname1"));
        assertEquals("2|1. P2, 3|2. P3, 4|3. P4", rows(desktop.child, "entryentity_failure", "pointid2", "pointname2"));
    }

    @Test
    void tabsAndRowClicksShowTheCurrentPointsRecords() {
        HostView form = Forms.task(2);
        ((Tab) form.getControl("tabap_checkpoint")).select("tab_success");
        // Records show oldest first. Clicking P4 hides the panel, and back on the failure tab row
        // 1 shows P3's records.
        assertEquals("1. P1质检记录详情： [i2-1, r2-1]", records(form));
        ((AbstractGrid) form.getControl("entryentity_success")).clickRow(1);
        assertEquals("2. P4质检记录详情： hidden", records(form));
        ((Tab) form.getControl("tabap_checkpoint")).select("tab_failure");
        ((AbstractGrid) form.getControl("entryentity_failure")).clickRow(1);
        assertEquals("2. P3质检记录详情： [i2-3, r2-3]", records(form));
    }

    @Test
    void rectifyFlagsStayOppositeAndOperationsGetTheFormsContext() {
        HostView form = Forms.task(2);
        form.edit("checkexplain", true, 1);
        form.edit("checkdone", true, 0);
        // Each flag edit clears the other flag of its row, so the two flags of a row stay
        // opposite.
        assertEquals("false|true, true|false", rows(form, "entryentity_failure", "checkexplain", "checkdone"));
        for (String operation : new String[] {"rectify_save", "rectify_submit"}) {
            form.invokeOperation(operation);
            // Rectify operations get the inspector but no reform person.
            assertEquals("{taskId=2, personId=2, inspector=2, sampleLibId=1, pageId=" + form.getPageId() + "}", form.variables.toString());
        }
    }
}
