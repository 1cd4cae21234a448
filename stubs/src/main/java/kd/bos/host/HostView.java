/*
 * Stand-in host internal: the view of an open form. It opens a form from its metadata
 * (forms/<formId>.json on the class path: plug-in classes, controls with their types, header fields,
 * entries with their fields, lists with their entities), creates model, controls and plug-ins, and
 * calls initialize, registerListener, afterCreateNewData (the new data is created in init state, so
 * it fires no propertyChanged) and afterBindData. It keeps what the form showed (notifications,
 * visibility, shown forms, operation variables, returned data) and writes it to LOG for the console.
 * The desktop is a view with no form, that the first forms are opened from.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

public class HostView implements IFormView {

    public static final List<String> LOG = new ArrayList<>();
    private static int pages;

    private final FormShowParameter showParameter;
    private final HostView parent;
    private final String pageId = "page" + (++pages);
    private final AbstractFormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    public final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }
    };
    public final List<String> notifications = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    public Map<String, String> variables = Collections.emptyMap();
    public Object returnData;
    public HostView child;
    public boolean closed;

    public HostView() {
        this(new FormShowParameter(), null, new JSONObject());
        showParameter.setFormId("desktop");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private HostView(FormShowParameter showParameter, HostView parent, JSONObject meta) {
        this.showParameter = showParameter;
        this.parent = parent;
        Map fields = meta.getJSONObject("fields"), entries = meta.getJSONObject("entries");
        this.model = new AbstractFormDataModel(showParameter.getFormId(), fields == null ? new HashMap<>() : fields,
            entries == null ? new HashMap<>() : entries, e -> plugins.forEach(plugin -> plugin.propertyChanged(e))) {};
        try {
            JSONObject controlTypes = meta.getJSONObject("controls");
            for (String key : controlTypes == null ? Collections.<String>emptySet() : controlTypes.keySet()) {
                Control control = (Control) Class.forName(controlTypes.getString(key)).newInstance();
                control.setKey(key);
                control.setView(this);
                if (control instanceof BillList) {
                    ((BillList) control).setEntityId(meta.getJSONObject("lists").getString(key));
                }
                controls.put(key, control);
            }
            for (Object className : meta.getJSONArray("plugins") == null ? Collections.emptyList() : meta.getJSONArray("plugins")) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) className).newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("form " + showParameter.getFormId(), e);
        }
    }

    private static HostView open(FormShowParameter showParameter, HostView parent) {
        JSONObject meta;
        try (InputStream in = HostView.class.getResourceAsStream("/forms/" + showParameter.getFormId() + ".json")) {
            if (in == null) {
                return null;
            }
            meta = JSON.parseObject(in, JSONObject.class, Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HostView view = new HostView(showParameter, parent, meta);
        EventObject e = new EventObject(view);
        view.plugins.forEach(AbstractFormPlugin::initialize);
        view.plugins.forEach(plugin -> plugin.registerListener(e));
        view.controls.values().stream().filter(c -> c instanceof FilterContainer).forEach(c -> ((FilterContainer) c).init());
        view.model.beginInit();
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(e));
        view.model.endInit();
        view.plugins.forEach(plugin -> plugin.afterBindData(e));
        return view;
    }

    /** The form on top: the last child form opened and not closed. */
    public HostView top() {
        return child == null || child.closed ? this : child.top();
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    /** The user edits a field; an entry field's row becomes the entry's current row. */
    public void edit(String name, Object value, int row) {
        String entryKey = model.getEntryKey(name);
        if (entryKey != null && row >= 0) {
            model.setEntryCurrentRowIndex(entryKey, row);
        }
        model.setValue(name, value);
    }

    /** The user runs an operation. The stand-in has no server operation plug-in: it succeeds. */
    public OperationResult invokeOperation(String operateKey) {
        AbstractOperate operate = new AbstractOperate(operateKey) {};
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        variables = operate.getOption().getVariables();
        if (before.isCancel()) {
            log("operation " + operateKey + " cancelled");
            return null;
        }
        log("operation " + operateKey + " with " + variables);
        OperationResult result = new OperationResult("Operation " + operateKey + " succeeded.");
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
        return result;
    }

    private void log(String line) {
        LOG.add(showParameter.getFormId() + ": " + line);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(message);
        log("tip " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(message);
        log("error " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        log("shows " + parameter);
        HostView opened = open(parameter, this);
        if (opened != null) {
            child = opened;
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (!visible.equals(this.visible.put(key, visible))) {
                log(key + (visible ? " shown" : " hidden"));
            }
        }
    }

    /**
     * updateView has an empty body in this stub, so it redraws nothing, whereas the platform's
     * view sends the named control's current value or state to the client so that the page shows
     * it.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log("returns " + data);
    }

    @Override
    public void close() {
        closed = true;
        log("closed");
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
