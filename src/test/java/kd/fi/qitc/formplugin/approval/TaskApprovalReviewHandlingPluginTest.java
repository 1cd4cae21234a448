/*
 * Checks the review form of task 3: how the latest review, rectify and inspection texts fill the
 * success and failure rows, and which row panels show for each kind of failure. It also covers the
 * attachments, the opposite checkpass and checkreback flags, the operation variables and choosing
 * a reform person.
 */
package kd.fi.qitc.formplugin.approval;

import static kd.fi.qitc.formplugin.approval.TaskApprovalRectifyHandlingPluginTest.records;
import static kd.fi.qitc.formplugin.approval.TaskApprovalRectifyHandlingPluginTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.fi.qitc.formplugin.Forms;

class TaskApprovalReviewHandlingPluginTest {

    @Test
    void opensWithTheReviewRules() {
        HostView form = Forms.task(3);
        assertEquals("1. P1|i3-1|true|r3-1", rows(form, "entryentity_success", "pointname1", "checkinfo1", "checknopass", "reviewinfo1"));
        // P2's latest message is rectify2, shown with a type label in checkinfo2. P4's is an
        // inspection, shown in checkinfo3 instead, and its flags start the other way round.
        assertEquals("1. P2|c3-2|rectify2|【申诉】|null|null|r3-2|false|true, 2. P4|null|null|null|i3-4|inspect|null|true|false",
            rows(form, "entryentity_failure", "pointname2", "checkinfo2", "msgtype", "msgtypename", "checkinfo3", "msgtype3",
                "reviewinfo2", "checkpass", "checkreback"));
        // Row 0, answered by rectification, shows checkinfo2 and the review panels; row 1 shows
        // only checkinfo3.
        assertEquals("{0 row_checkinfo2=true, 0 row_checkinfo3=false, 0 row_reviewmsg2=true, 0 row_reviewoperate2=true, "
            + "1 row_checkinfo2=false, 1 row_checkinfo3=true, 1 row_reviewmsg2=false, 1 row_reviewoperate2=false}",
            ((CardEntry) form.getControl("entryentity_failure")).getChildVisible().toString());
        assertEquals("[] [2 b.pdf]", form.getModel().getValue("annex_inspect") + " " + form.getModel().getValue("annex_rectify"));
        assertEquals("1. P2质检记录详情： [i3-2, c3-2]", records(form));
    }

    @Test
    void reviewFlagsStayOppositeAndOperationsGetTheFormsContext() {
        HostView form = Forms.task(3);
        form.edit("checkpass", true, 0);
        form.edit("checkreback", true, 1);
        assertEquals("true|false, false|true", rows(form, "entryentity_failure", "checkpass", "checkreback"));
        for (String operation : new String[] {"review_save", "review_submit"}) {
            form.invokeOperation(operation);
            // personId is 3 here while the inspector stays 2.
            assertEquals("{taskId=3, personId=3, inspector=2, sampleLibId=1, pageId=" + form.getPageId() + ", reformPerson=3}",
                form.variables.toString());
        }
    }

    @Test
    void f7OnTheReformPersonChoosesTheRectifierInstead() {
        HostView form = Forms.task(3);
        ((BasedataEdit) form.getControl("reformperson")).clickF7();
        assertEquals("bfqc_select_rectifer", form.child.getFormShowParameter().getFormId());
        ((BillList) form.child.getControl("billlistap")).focus(2L);
        form.child.getControl("btnok").click();
        assertEquals(2L, form.getModel().getValue("reformperson.id"));
    }
}
