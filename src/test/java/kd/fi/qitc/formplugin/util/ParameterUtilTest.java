/*
 * Checks the ParameterUtil helpers against a rectifier-selection form opened on bill 101, whose
 * bill list's focused row drives navigation. passFilter maps filter values to parameter keys by
 * position, the navigate methods open a bill or a list page, and getInitValue reads a custom form
 * parameter.
 */
package kd.fi.qitc.formplugin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.ShowType;
import kd.bos.host.HostView;
import kd.bos.list.BillList;
import kd.fi.qitc.formplugin.Forms;

class ParameterUtilTest {

    /**
     * The form is reopened before each test, so focus or consumed parameters never carry over.
     */
    private HostView form;

    @BeforeEach
    void open() {
        form = Forms.open("bfqc_select_rectifer", "billId", 101L, "orgs", Arrays.asList(1L, 2L), "org", 5L);
    }

    @Test
    void passFilterCopiesTheNonEmptyValuesUnderThePairedKeys() {
        ControlFilters filters = new ControlFilters();
        filters.setFilter("org", Collections.singletonList(1L));
        filters.setFilter("state", Collections.emptyList());
        // Keys pair by position (state→taskState, org→bizOrg, group→groupId). state drops out for
        // its empty list and group for having no filter.
        assertEquals(Collections.singletonMap("bizOrg", Collections.singletonList(1L)),
            ParameterUtil.passFilter(filters, Arrays.asList("state", "org", "group"), Arrays.asList("taskState", "bizOrg", "groupId")));
    }

    @Test
    void navigateOpensTheSelectedBillTheSourceBillOrTheList() {
        // With no row focused, neither call opens anything; each posts one notification.
        ParameterUtil.navigateBill(form, "bfqc_task", ShowType.MainNewTabPage, null);
        ParameterUtil.navigateList(form, "bfqc_task", ShowType.MainNewTabPage, null);
        assertEquals(2, form.notifications.size());
        assertTrue(form.shownForms.isEmpty());
        ((BillList) form.getControl("billlistap")).focus(2L);
        // After bill 2 is focused, it opens by that primary key; a null parameter map shows as {}.
        ParameterUtil.navigateBill(form, "bfqc_task", ShowType.MainNewTabPage, null);
        // A SOURCE_PK parameter wins over the focused row, so pk 9 opens, and the entry stays
        // among the parameters.
        ParameterUtil.navigateBill(form, "bfqc_task", ShowType.Modal, Collections.singletonMap(ParameterUtil.SOURCE_PK, 9L));
        ParameterUtil.navigateList(form, "bfqc_task", ShowType.MainNewTabPage, Collections.singletonMap("a", 1));
        assertEquals("[bfqc_task null MainNewTabPage {} pk 2, bfqc_task null Modal {SOURCE_PK=9} pk 9, "
            + "bos_list null MainNewTabPage {a=1} of bfqc_task]", form.shownForms.toString());
    }

    @Test
    void aCustomParameterIsReadOnceAsAList() {
        // The second read gives null, so a custom parameter is taken once.
        assertEquals(Arrays.asList(1L, 2L), ParameterUtil.getInitValue("orgfield", "orgs", form));
        assertNull(ParameterUtil.getInitValue("orgfield", "orgs", form));
        // A single value comes back as a one-element list.
        assertEquals(Collections.singletonList(5L), ParameterUtil.getInitValue("orgfield", "org", form));
        assertNull(ParameterUtil.getInitValue("orgfield", "absent", form));
    }
}
