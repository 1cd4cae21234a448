/*
 * Static helpers for form plugins. passFilter copies non-empty filter values from a list control's
 * filters into a map under new keys. navigateBill and navigateList open a bill form or a list form
 * once a row is selected in the "billlistap" control, forwarding custom parameters. getInitValue
 * reads a custom show parameter at most once per field/key pair, using the page cache as the
 * marker.
 */
package kd.fi.qitc.formplugin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

public class ParameterUtil {

    /**
     * 单据主键
     */
    public static final String SOURCE_PK = "SOURCE_PK";

    /**
     * 传递过滤条件
     *
     * @param controlFilters       控件过滤器
     * @param sourceConditionKeys  过滤控件标识
     * @param targetConditionKeys  表单的自定义参数标识
     * @return Map<String, Object>  参数
     */
    public static Map<String, Object> passFilter(ControlFilters controlFilters, List<String> sourceConditionKeys, List<String> targetConditionKeys) {
        Map<String, Object> params = new HashMap<>();
        // The two lists are paired by index, so targetConditionKeys must be at least as long as
        // sourceConditionKeys. Null or empty filter values add no entry; e.g. keys [a, b] to [x,
        // y] with only a set gives {x: value of a}.
        for (int n = 0; n < sourceConditionKeys.size(); n++) {
            List<Object> value = controlFilters.getFilter(sourceConditionKeys.get(n));
            if (value != null && !value.isEmpty()) {
                params.put(targetConditionKeys.get(n), value);
            }
        }
        return params;
    }

    public static void navigateBill(IFormView formView, String dynamicObjectName, ShowType showType, Map<String, Object> customParam) {
        // The cast assumes "billlistap" is a BillList. With no selected row, a tip is shown and
        // nothing opens.
        ListSelectedRow listSelectedRow = ((BillList) formView.getControl("billlistap")).getCurrentSelectedRowInfo();
        if (listSelectedRow == null) {
            formView.showTipNotification(ResManager.loadKDString("请选择一条您要打开的数据。", "QualitySchemeListPlugin_1", "fi-qitc-formplugin"));
            return;
        }
        Object pkValue = listSelectedRow.getPrimaryKeyValue();
        BillShowParameter showParameter = new BillShowParameter();
        if (customParam != null) {
            showParameter.setCustomParams(customParam);
            // A SOURCE_PK entry overrides the selected row's key, e.g. {SOURCE_PK: 100} opens
            // record 100 whichever row is selected. The whole map, SOURCE_PK included, is still
            // passed as custom params.
            pkValue = customParam.getOrDefault(ParameterUtil.SOURCE_PK, pkValue);
        }
        showParameter.setFormId(dynamicObjectName);
        showParameter.setPkId(pkValue);
        showParameter.getOpenStyle().setShowType(showType);
        formView.showForm(showParameter);
    }

    public static void navigateList(IFormView formView, String dynamicObjectName, ShowType showType, Map<String, Object> customParam) {
        ListSelectedRow listSelectedRow = ((BillList) formView.getControl("billlistap")).getCurrentSelectedRowInfo();
        // A selected row is required here although its key is not used below.
        if (listSelectedRow == null) {
            formView.showTipNotification(ResManager.loadKDString("请选择一条您要打开的数据。", "QualitySchemeListPlugin_1", "fi-qitc-formplugin"));
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        if (customParam != null) {
            showParameter.setCustomParams(customParam);
        }
        showParameter.setBillFormId(dynamicObjectName);
        // The target entity goes in the bill form id, while the form shown is the generic
        // "bos_list" list.
        showParameter.setFormId("bos_list");
        showParameter.getOpenStyle().setShowType(showType);
        formView.showForm(showParameter);

    }

    /**
     * 获取自定义参数
     * 每个字段与参数的组合只取一次，之后通过页面缓存标记返回 null
     *
     * @param fieldName     field name
     * @param fieldKey      key
     * @param formView      view
     * @return the custom parameter value as a list, or null if absent or already taken
     */
    public static List<Object> getInitValue(String fieldName, String fieldKey, IFormView formView) {
        String fieldNameFlag = fieldName + "#" + fieldKey;
        String isPass = formView.getPageCache().get(fieldNameFlag);
        // Once a pair is marked, later calls return null even though the parameter is still
        // present.
        if (isPass != null) {
            return null;
        }
        Map<String, Object> objectMap = formView.getFormShowParameter().getCustomParams();
        Object value = objectMap.get(fieldKey);
        if (value != null) {
            // The flag is set only when a value exists, so a missing parameter can still be read
            // on later calls.
            formView.getPageCache().put(fieldNameFlag, "1");
            if (value instanceof List) {
                return (List<Object>) value;
            }
            // A List value is returned as is, without element checks; any other value is wrapped
            // in a one-element list.
            return Collections.singletonList(value);
        }
        return null;
    }
}
