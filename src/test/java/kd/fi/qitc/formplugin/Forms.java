package kd.fi.qitc.formplugin;

import java.io.InputStream;
import java.util.Scanner;

import kd.bos.form.FormShowParameter;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.fi.qitc.formplugin.approval.TaskApprovalHelper;

/**
 * Test helper: the stand-in host's store holding the test data, and forms opened as the host opens
 * them.
 */
public final class Forms {

    /** A fresh store with test-data.json, and the desktop to open forms from. */
    public static HostView desktop() {
        Store.clear();
        try (InputStream in = Forms.class.getResourceAsStream("/test-data.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
            Store.load(scanner.useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new HostView();
    }

    /** Opens a form from the desktop with custom parameters given as name, value, name, value... */
    public static HostView open(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        HostView desktop = desktop();
        desktop.showForm(parameter);
        return desktop.child;
    }

    /** Opens a task from the desktop as "my quality tasks" does. */
    public static HostView task(long taskId) {
        HostView desktop = desktop();
        TaskApprovalHelper.showFormToTaskApproval(desktop, taskId, null, "myqualitytask");
        return desktop.child;
    }
}
