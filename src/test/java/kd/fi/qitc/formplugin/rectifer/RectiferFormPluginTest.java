/*
 * Each test drives the rectifier-selection form in the in-memory host, opened for a bill and task
 * 2, then checks the model, the panels' visibility, notifications, return data and the store. Bill
 * 100 has approval records and opens in record mode. Bill 101 has none and opens in all-users
 * mode, where a bill list and a filter panel replace the record entry. OK returns the chosen user;
 * with immediately "true" it also rewrites task 2 and adds a trace row.
 */
package kd.fi.qitc.formplugin.rectifer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.fi.qitc.formplugin.Forms;

class RectiferFormPluginTest {

    /**
     * Task 2 is fixed for every form. The immediately parameter is passed as text, and null leaves
     * the task unwritten.
     */
    private static HostView open(long billId, String immediately) {
        return Forms.open("bfqc_select_rectifer", "billId", billId, "taskId", 2L, "immediately", immediately);
    }

    /**
     * Flattens the record entry into "user id + node" tokens in row order, so user 4 at node A
     * gives "4A" and one string checks both content and order.
     */
    private static String records(HostView form) {
        return form.getModel().getEntryEntity("entryentity_record").stream()
            .map(row -> row.getLong("userid.id") + row.getString("nodename")).collect(Collectors.joining(" "));
    }

    @Test
    void showsTheLatestRecordPerUserAndNodeNewestFirst() {
        HostView form = open(100L, null);
        // There are three rows because each user-and-node pair keeps only its latest record,
        // newest first: user 4 at A precedes user 1 at A and B.
        assertEquals("4A 1A 1B", records(form));
        assertEquals("2026-10-01 10:00:00", WorkflowApproveRecordHelper.getLatestApprovalRecordList(100L).get(1).getTime());
        // In record mode the all-users checkbox is off, the record panel is shown and the
        // all-users panel is hidden.
        assertEquals(false, form.getModel().getValue("checkbox_alluser"));
        assertTrue(form.visible.get("flex_record"));
        assertFalse(form.visible.get("flex_alluser"));
    }

    @Test
    void aBillWithoutRecordsOpensInAllUsersMode() {
        HostView form = open(101L, null);
        // With no record to offer, the form opens in all-users mode and even hides the record
        // search box.
        assertEquals(true, form.getModel().getValue("checkbox_alluser"));
        assertTrue(form.visible.get("flex_alluser"));
        assertFalse(form.visible.get("searchap_record"));
    }

    @Test
    void modeSearchAndUserFilter() {
        HostView form = open(100L, null);
        // Ticking the checkbox after opening shows the filter panel and hides the record panel.
        form.edit("checkbox_alluser", true, -1);
        assertTrue(form.visible.get("filter_alluser"));
        assertFalse(form.visible.get("flex_record"));
        ((Search) form.getControl("searchap_record")).enter("Liu");
        // The record search narrows the entry to the row of user 4.
        assertEquals("4A", records(form));
        ((Search) form.getControl("searchap_record")).enter("");
        // An empty search restores all three rows in their first order.
        assertEquals("4A 1A 1B", records(form));
        FilterContainer filter = form.getControl("filter_alluser");
        // A fast filter is a like-match on the text anywhere in the field, so "Li" hits users 2
        // and 4.
        filter.search("name", "Li");
        assertEquals("[2 Li Na, 4 Liu Yang]", Arrays.toString(((BillList) form.getControl("billlistap")).getRows()));
        // The new search replaces the name filter rather than adding to it, so only user 3 matches
        // "003".
        filter.search("number", "003");
        assertEquals("[3 Wang Fang]", Arrays.toString(((BillList) form.getControl("billlistap")).getRows()));
    }

    @Test
    void okTakesExactlyOneRecordRowOrTheFocusedUser() {
        HostView form = open(100L, null);
        EntryGrid grid = form.getControl("entryentity_record");
        // An empty selection and a two-row selection get the same prompt; only exactly one record
        // row is accepted.
        for (int[] rows : new int[][] {{}, {0, 1}}) {
            grid.selectRows(rows);
            form.getControl("btnok").click();
        }
        assertEquals(Arrays.asList("请选择“整改人”。", "请选择“整改人”。"), form.notifications);
        assertFalse(form.closed);
        grid.selectRows(1);
        form.getControl("btnok").click();
        assertEquals(1L, form.returnData);
        assertTrue(form.closed);
        // Without immediately the task is not written, so its rectifier is still 3, not the
        // returned 1.
        assertEquals(3L, Store.get("bfqc_task", 2L).getLong("reformperson.id"));

        HostView allUsers = open(101L, null);
        // In all-users mode OK reads the bill list's focused row; with none focused it returns
        // nothing.
        allUsers.getControl("btnok").click();
        assertNull(allUsers.returnData);
        ((BillList) allUsers.getControl("billlistap")).focus(3L);
        allUsers.getControl("btnok").click();
        assertEquals(3L, allUsers.returnData);
    }

    @Test
    void okImmediatelyReassignsTheTaskAndTracesIt() {
        HostView form = open(100L, "true");
        ((EntryGrid) form.getControl("entryentity_record")).selectRows(0);
        form.getControl("btnok").click();
        DynamicObject task = Store.get("bfqc_task", 2L);
        assertEquals("4 4", task.getLong("personid.id") + " " + task.getLong("reformperson.id"));
        // One timestamp serves as assignment time, modification time and, below, the trace's
        // operation time.
        assertEquals(task.get("assigntime"), task.get("modifytime"));
        DynamicObject[] traces = Store.query("bfqc_tasktrace", null);
        // Exactly one trace row is added, recording redistribute with the status left at rectify.
        assertEquals(1, traces.length);
        assertEquals("2 T2 redistribute rectify rectify 4", Arrays.stream(new String[] {"taskid", "topic", "operation", "oldtaskstatus",
            "newtaskstatus", "currenthandler"}).map(traces[0]::getString).collect(Collectors.joining(" ")));
        assertEquals(task.get("assigntime"), (Date) traces[0].get("operationtime"));
        assertEquals(4L, form.returnData);
    }
}
