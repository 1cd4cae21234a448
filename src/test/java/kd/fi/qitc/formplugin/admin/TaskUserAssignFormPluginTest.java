/*
 * Checks the task user assignment form opened for org 1, tasks 1 and 2 and the assign operation:
 * which members it lists and what OK hands on.
 */
package kd.fi.qitc.formplugin.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.HostView;
import kd.fi.qitc.formplugin.Forms;

class TaskUserAssignFormPluginTest {

    private HostView form;

    @BeforeEach
    void open() {
        // Forms.open reloads the test data, so each test starts from the same store.
        form = Forms.open("bfqc_taskuserassign", "bizOrg", "1", "taskIds", Arrays.asList(1L, 2L), "operation", "assign");
    }

    @Test
    void listsEnabledMembersOfTheOrgsEnabledGroupsWithTheirProcessingTasks() {
        // Each row reads group/user/processnum; user 3 appears once in each group, with its own
        // count per row.
        assertEquals("[1/2/2, 1/3/null, 2/3/1]", form.getModel().getEntryEntity("entryentity").stream()
            .map(row -> row.getLong("usergroup.id") + "/" + row.getLong("usernum.id") + "/" + row.get("processnum"))
            .collect(Collectors.toList()).toString());
    }

    @Test
    void confirmHandsTheTickedInspectorsByGroupToTheOperation() {
        ((EntryGrid) form.getControl("entryentity")).selectRows(0, 2, 1);
        OperationResult result = form.invokeOperation("btn_ok");
        assertEquals("{taskIds=[1,2], inspectorGroupMap={1:[\"2\",\"3\"],2:[\"3\"]}, inspectorLength=3, operation=assign}",
            form.variables.toString());
        // The form returns the operation's message to whoever opened it.
        assertEquals(result.getMessage(), form.returnData);
    }

    @Test
    void confirmWithNoTickedRowIsCancelledWithATip() {
        assertNull(form.invokeOperation("btn_ok"));
        assertEquals(Arrays.asList("\u8bf7\u9009\u62e9\u4efb\u52a1\u5206\u914d\u4eba\u5458\u3002"), form.notifications);
        assertNull(form.returnData);
    }
}
