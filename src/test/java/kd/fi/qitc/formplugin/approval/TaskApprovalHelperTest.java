/*
 * Checks TaskApprovalHelper: how showFormToTaskApproval picks the approval form, its status and
 * caption from the task's state and page source, that tasks which cannot open only give a
 * notification, and that saveAttachments links each attachment once. Each test starts from a fresh
 * desktop with the test data reloaded.
 */
package kd.fi.qitc.formplugin.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.fi.qitc.formplugin.Forms;

class TaskApprovalHelperTest {

    private HostView desktop;

    @BeforeEach
    void setUp() {
        desktop = Forms.desktop();
    }

    /**
     * Opens the task and returns the last parameter the desktop recorded, which is the one the new
     * form got.
     */
    private FormShowParameter show(long taskId, String pageSource) {
        TaskApprovalHelper.showFormToTaskApproval(desktop, taskId, null, pageSource);
        return desktop.shownForms.get(desktop.shownForms.size() - 1);
    }

    @Test
    void opensTheTaskInANewMainTabWithItsParameters() {
        FormShowParameter shown = show(1, "myqualitytask");
        assertSame(shown, desktop.child.getFormShowParameter());
        // The inspect form, editable, in a new main tab.
        assertEquals("bfqc_taskapproval_inspect EDIT MainNewTabPage", shown.getFormId() + " " + shown.getStatus() + " "
            + shown.getOpenStyle().getShowType());
        assertEquals("{taskState=checking, bindBillNumber=cas_paybill, billId=100, sampleLibId=1, pageSource=myqualitytask, "
            + "personId=2, inspector=2, taskId=1, billTypeId=1}", shown.getCustomParams().toString());
        // billTypeId must be a Long, which the string comparison above cannot tell apart from an
        // Integer or a String.
        assertEquals(Long.class, shown.getCustomParams().get("billTypeId").getClass());
    }

    @Test
    void theTaskStateSelectsFormAndStatusAndOnlyMyTaskListEdits() {
        // Each entry is the state, form suffix, status and, for completed and deprecated only, a
        // caption. Paused states open read-only, rectify and review states get their own forms,
        // and completed opens the review form read-only.
        String[] expected = {"tobedis inspect EDIT", "disexception inspect EDIT", "recycle inspect EDIT", "checking inspect EDIT",
            "pausechecking inspect VIEW", "rectify rectify EDIT", "pauserectify rectify VIEW", "review review EDIT",
            "pausereview review VIEW",
            "completed review VIEW \u8d28\u68c0\u4efb\u52a1\u5904\u7406\u5df2\u5b8c\u6210",
            "deprecated inspect VIEW \u8d28\u68c0\u4efb\u52a1\u5904\u7406\u5df2\u5e9f\u5f03"};
        DynamicObject task = Store.get("bfqc_task", 5L);
        for (String one : expected) {
            task.set("taskstate", one.split(" ")[0]);
            FormShowParameter shown = show(5, "myqualitytask");
            // substring(18) drops the shared bfqc_taskapproval_ prefix, leaving inspect, rectify
            // or review.
            assertEquals(one, one.split(" ")[0] + " " + shown.getFormId().substring(18) + " " + shown.getStatus()
                + (shown.getCaption() == null ? "" : " " + shown.getCaption()));
        }
        task.set("taskstate", "checking");
        // The same checking task opened from the task list page instead is only viewable.
        assertEquals("VIEW", show(5, "tasklist").getStatus().name());
    }

    @Test
    void eachTaskThatCannotOpenHasItsOwnNotificationAndOpensNothing() {
        Store.get("bfqc_task", 5L).set("taskstate", "processing");
        // Task 5 in processing plus ids 99, 7, 8 and 9: five calls give five notifications.
        for (long taskId : new long[] {99, 7, 8, 9, 5}) {
            TaskApprovalHelper.showFormToTaskApproval(desktop, taskId, null, "myqualitytask");
        }
        assertEquals(5, desktop.notifications.size());
        // There are four distinct texts, so two of the five cases share a message.
        assertEquals(4, new HashSet<>(desktop.notifications).size());
        assertTrue(desktop.shownForms.isEmpty());
    }

    @Test
    void savedAttachmentsAreLinkedOnceAndShowInTheApprovalForm() {
        // A temporary attachment of page9; saving it must clear its tempfile flag.
        Store.load("{\"bd_attachment\": [{\"id\": 7, \"tempfile\": true, \"pageid\": \"page9\"}]}");
        DynamicObjectCollection attachments = new DynamicObjectCollection();
        attachments.add(Store.get("bd_attachment", 7L));
        TaskApprovalHelper.saveAttachments(attachments, "page9", 1L, "inspect");
        // Saved twice to check that no second link is made.
        TaskApprovalHelper.saveAttachments(attachments, "page9", 1L, "inspect");
        assertFalse(Store.get("bd_attachment", 7L).getBoolean("tempfile"));
        show(1, "myqualitytask");
        DynamicObjectCollection shown = (DynamicObjectCollection) desktop.child.getModel().getValue("qcattachment");
        // Attachment 1 was linked to task 1 before; 7 shows once.
        assertEquals(Arrays.asList(1L, 7L), shown.stream().map(one -> one.getLong("id")).collect(Collectors.toList()));
    }
}
