/*
 * Checks the inspect form of a task. Each scheme point starts passed or failed, and noPassNum,
 * allpass and the two labels stay in step as rows change. Save and submit get the form's context,
 * and F7 on the reform person opens the rectifier chooser.
 */
package kd.fi.qitc.formplugin.approval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.host.HostView;
import kd.fi.qitc.formplugin.Forms;

class TaskApprovalInspectHandlingPluginTest {

    /** The pass flags of the rows, the noPassNum count, allpass and the visible label. */
    private static String state(HostView form) {
        // Example: 'YYNN 2 false nopasslabel' means rows 0 and 1 passed, noPassNum is 2, allpass
        // is off and only the fail label is visible.
        return form.getModel().getEntryEntity("entryentitycheck").stream().map(row -> row.getBoolean("checksuccess") ? "Y" : "N")
            .collect(Collectors.joining()) + " " + form.cache.get("noPassNum") + " " + form.getModel().getValue("allpass") + " "
            + (form.visible.get("allpasslabel") ? "allpasslabel" : "") + (form.visible.get("nopasslabel") ? "nopasslabel" : "");
    }

    private static Object reformPersonId(HostView form) {
        DynamicObject person = (DynamicObject) form.getModel().getValue("reformperson");
        return person == null ? null : person.get("id");
    }

    @Test
    void opensWithEachSchemePointFromItsDefaultThenItsLatestInspection() {
        HostView form = Forms.task(1);
        // Task 1: points 1 and 2 pass and points 3 and 4 fail, so the counter starts at 2.
        assertEquals("YYNN 2 false nopasslabel", state(form));
        assertEquals("i1-3", form.getModel().getValue("checkinfo", 2));
        assertEquals(3L, reformPersonId(form));
        assertEquals("[1 a.pdf]", form.getModel().getValue("qcattachment").toString());
    }

    @Test
    void anEmptySchemeStartsAllPassedAndAnExtensionMayNameTheReformPerson() {
        HostView form = Forms.task(4);
        // Task 4 has no scheme points: no rows, no counter in the cache, allpass on and the pass
        // label shown.
        assertEquals(" null true allpasslabel", state(form));
        assertEquals(4L, reformPersonId(form));
        assertNull(reformPersonId(Forms.task(5)));
    }

    @Test
    void rowsCounterLabelsAndAllPassStayInStep() {
        HostView form = Forms.task(1);
        // Ticking row 2 takes the counter to 1; ticking row 3 takes it to 0 and turns allpass and
        // its label on.
        form.edit("checksuccess", true, 2);
        assertEquals("YYYN 1 false nopasslabel", state(form));
        form.edit("checksuccess", true, 3);
        assertEquals("YYYY 0 true allpasslabel", state(form));
        form.edit("checksuccess", false, 0);
        assertEquals("NYYY 1 false nopasslabel", state(form));
        assertNull(form.getModel().getValue("checkinfo", 0));
        // Row -1 edits the header field. Ticking allpass ticks every row, sets the counter to 0
        // and writes the pass text into row 0. Unticking it unticks all four rows, so the counter
        // becomes 4.
        form.edit("allpass", true, -1);
        assertEquals("YYYY 0 true allpasslabel", state(form));
        assertEquals("质检合格", form.getModel().getValue("checkinfo", 0));
        form.edit("allpass", false, -1);
        assertEquals("NNNN 4 false nopasslabel", state(form));
    }

    @Test
    void saveAndSubmitHandTheFormsContextToTheOperation() {
        HostView form = Forms.task(1);
        for (String operation : new String[] {"inspect_save", "inspect_submit"}) {
            form.invokeOperation(operation);
            assertEquals("{taskId=1, personId=2, sampleLibId=1, pageId=" + form.getPageId() + ", reformPerson=3}", form.variables.toString());
        }
        HostView noReformPerson = Forms.task(5);
        noReformPerson.invokeOperation("inspect_save");
        // With no reform person, the variable is the string 0.
        assertEquals("0", noReformPerson.variables.get("reformPerson"));
    }

    @Test
    void f7OnTheReformPersonChoosesTheRectifierInstead() {
        HostView form = Forms.task(1);
        BasedataEdit reformPerson = form.getControl("reformperson");
        reformPerson.clickF7();
        assertEquals("bfqc_select_rectifer null Modal {billId=100, immediately=null, taskId=1}", form.shownForms.toString()
            .replaceAll("[\\[\\]]", ""));
        // Closing the chooser without choosing keeps reform person 3; choosing row 0 and pressing
        // OK sets 4 and closes it.
        form.child.close();
        assertEquals(3L, reformPersonId(form));
        reformPerson.clickF7();
        ((EntryGrid) form.child.getControl("entryentity_record")).selectRows(0);
        form.child.getControl("btnok").click();
        assertTrue(form.child.closed);
        assertEquals(4L, reformPersonId(form));
    }
}
