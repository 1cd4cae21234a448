/*
 * Stand-in host internal: the console that starts the stand-in host. It loads a data file into the
 * store, then reads one user action a line from standard input and prints what happened and what
 * the form on top shows:
 *   open <formId> [json params]     task <taskId> <pageSource>     set <field> <value> [row]
 *   select <grid> <rows,...>        row <grid> <row>               tab <tab> <key>
 *   f7 <field>                      search <key> [text]            filter <key> <field> [text]
 *   focus <list> <pk>               click <key>                    op <operateKey>
 *   close                           show
 * "task" opens a task as a task list does, through TaskApprovalHelper.showFormToTaskApproval.
 */
package kd.bos.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.BillList;

public class Console {

    public static void main(String[] args) throws Exception {
        Store.load(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        HostView desktop = new HostView();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(desktop.top(), line.trim().split("\\s+", 3));
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
            HostView.LOG.forEach(logged -> System.out.println("  " + logged));
            HostView.LOG.clear();
            if (desktop.top() != desktop) {
                print(desktop.top());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void run(HostView top, String[] w) throws Exception {
        String rest = w.length > 2 ? w[2] : "";
        switch (w[0]) {
            case "open":
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId(w[1]);
                if (!rest.isEmpty()) {
                    parameter.setCustomParams((Map<String, Object>) Store.plain(JSON.parseObject(rest)));
                }
                top.showForm(parameter);
                break;
            case "task":
                Class.forName("kd.fi.qitc.formplugin.approval.TaskApprovalHelper")
                    .getMethod("showFormToTaskApproval", IFormView.class, Long.class, CloseCallBack.class, String.class)
                    .invoke(null, top, Long.valueOf(w[1]), null, rest);
                break;
            case "set":
                String[] valueRow = rest.split("\\s+");
                top.edit(w[1], value(valueRow[0]), valueRow.length > 1 ? Integer.parseInt(valueRow[1]) : -1);
                break;
            case "select":
                ((EntryGrid) top.getControl(w[1])).selectRows(Arrays.stream(rest.split(",")).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray());
                break;
            case "row":
                ((AbstractGrid) top.getControl(w[1])).clickRow(Integer.parseInt(rest));
                break;
            case "tab":
                ((Tab) top.getControl(w[1])).select(rest);
                break;
            case "f7":
                ((BasedataEdit) top.getControl(w[1])).clickF7();
                break;
            case "search":
                ((Search) top.getControl(w[1])).enter(rest);
                break;
            case "filter":
                String[] fieldText = (rest + " ").split("\\s+", 2);
                ((FilterContainer) top.getControl(w[1])).search(fieldText[0], fieldText[1].trim());
                break;
            case "focus":
                ((BillList) top.getControl(w[1])).focus(value(rest));
                break;
            case "click":
                ((Control) top.getControl(w[1])).click();
                break;
            case "op":
                top.invokeOperation(w[1]);
                break;
            case "close":
                top.close();
                break;
            case "show":
                break;
            default:
                System.out.println("unknown command " + w[0]);
        }
    }

    private static Object value(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : "null".equals(text) ? null : text;
    }

    private static void print(HostView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        System.out.println("  [" + parameter.getFormId() + " " + parameter.getStatus()
            + (parameter.getCaption() == null ? "" : " \"" + parameter.getCaption() + "\"") + "]");
        view.getModel().getDataEntity().getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()
                && ((DynamicObjectCollection) value).stream().allMatch(row -> name.equals(row.getEntityName()))) {
                System.out.println("  " + name + " (current row " + view.getModel().getEntryCurrentRowIndex(name) + "):");
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int i = 0; i < rows.size(); i++) {
                    StringBuilder line = new StringBuilder("    " + i + ":");
                    rows.get(i).getValues().forEach((field, fieldValue) -> line.append(" ").append(field).append("=").append(text(fieldValue)));
                    System.out.println(line);
                }
            } else {
                System.out.println("  " + name + " = " + text(value));
            }
        });
        view.getControls().forEach((key, control) -> {
            String shown = control.describe();
            if (shown != null) {
                System.out.println("  " + key + ": " + shown);
            }
        });
        if (!view.cache.isEmpty()) {
            System.out.println("  page cache " + view.cache);
        }
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
        }
        return value instanceof DynamicObject ? "[" + value + "]" : String.valueOf(value);
    }
}
