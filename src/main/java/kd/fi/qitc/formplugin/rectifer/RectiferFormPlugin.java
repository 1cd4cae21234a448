/*
 * Lets a reviewer pick a rectifier in a modal form, either from people who handled the bill's
 * approval steps or from the full user list. On creation the latest approval records are fetched
 * through WorkflowApproveRecordHelper, cached as JSON in the page cache and loaded into the record
 * grid; with no records the form starts in all-users mode. The checkbox switches which panel is
 * visible, the search box re-filters the cached records, and the filter container narrows the user
 * list. On OK the chosen user id is read from whichever mode is active, the task may be
 * reassigned, and the id is returned to the parent form.
 */
package kd.fi.qitc.formplugin.rectifer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;
import kd.fi.qitc.business.util.TaskTraceEntityUtil;
import kd.fi.qitc.common.enums.QualityOperationEnum;

/**
 * @description: 选择整改人动态表单
 * 1 默认从单据【流程审批进度】获取执行过的审批节点【节点人员】
 * 1.1 如果找到人，则在列表上显示，并由【审核人】选择【整改人】；
 * 1.2 找不到人的情况，或者选择“所有人”时，则切换列表到用户库，由【审核人】选一个【整改人】。
 * 2 针对不同情况，需切换【所有人】选项框是否启用，作相应处理。
 */
public class RectiferFormPlugin extends AbstractFormPlugin implements FilterContainerInitListener, SearchClickListener, SearchEnterListener {
    /**
     * Used only to log approval times that fail to parse in initEntryEntityRecord.
     */
    private static final Log log = LogFactory.getLog(RectiferFormPlugin.class);
    /**
     * 【所有人】选项框
     */
    private final static String CHECKBOX_ALLUSER = "checkbox_alluser";
    /**
     * 【所有人】滤镜面板
     */
    private final static String FLEX_ALLUSER = "flex_alluser";
    /**
     * 【所有人】过滤器
     */
    private final static String FILTER_ALLUSER = "filter_alluser";
    /**
     * 【执行人】的flexpanel
     */
    private final static String FLEX_RECORD = "flex_record";
    /**
     * 搜索【审批记录】
     */
    public static final String SEARCHAP_RECORD = "searchap_record";

    @Override
    public void initialize() {
        super.initialize();
        // Binding the filter container to bos_user makes its quick-filter fields (number, name)
        // resolve against the user entity; the listeners feed filterContainerInit and
        // click(SearchClickEvent).
        FilterContainer filterAllUser = this.getControl(FILTER_ALLUSER);
        filterAllUser.setEntityId("bos_user");
        filterAllUser.addFilterContainerInitListener(this);
        filterAllUser.addSearchClickListener(this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Pressing enter in the record search box goes to search(SearchEnterEvent); the btnok
        // click goes to click(EventObject).
        Search search = this.getControl(SEARCHAP_RECORD);
        search.addEnterListener(this);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // billId, taskId and immediately are custom params put in place by
        // TaskRectiferHelper.selectReformPerson.
        Long billId = getView().getFormShowParameter().getCustomParam("billId");
        // 初始化审批记录，多次审批同一节点只显示最近一次的记录，按降序排列（最近的记录排在前面）
        List<ApprovalRecordItem> approvalRecordList = WorkflowApproveRecordHelper.getLatestApprovalRecordList(billId);
        // put缓存，方便搜索使用
        getView().getPageCache().put("approvalRecordList", SerializationUtils.toJsonString(approvalRecordList));
        // 有审批记录情况
        if (CollectionUtils.isNotEmpty(approvalRecordList)) {
            // With records present the form opens in record mode; the cached JSON written above is
            // what later searches filter.
            setAllUserCheckBox(Boolean.FALSE);
            // 初始化执行人实体entryentity_record
            initEntryEntityRecord(approvalRecordList);
        } else {
            // 没有找到审签记录，只能选【所有人】
            setAllUserCheckBox(Boolean.TRUE);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the all-users checkbox is handled; the first entry of the change set carries its
        // new value.
        String propertyName = e.getProperty().getName();
        ChangeData[] data = e.getChangeSet();
        Object newValue = data[0].getNewValue();
        if (propertyName.equals(CHECKBOX_ALLUSER)) {
            Boolean isOpen = (Boolean) newValue;
            setAllUserCheckBox(isOpen);
        }
    }

    /**
     * Shows exactly one selection UI: true shows the user filter and its panel and hides the
     * record search and record panel, false does the reverse. The value is also written to the
     * model because click() reads the mode back from CHECKBOX_ALLUSER.
     */
    private void setAllUserCheckBox(final Boolean isOpen) {
        getModel().setValue(CHECKBOX_ALLUSER, isOpen);
        getView().setVisible(!isOpen, SEARCHAP_RECORD);
        getView().setVisible(isOpen, FILTER_ALLUSER);
        getView().setVisible(isOpen, FLEX_ALLUSER);
        getView().setVisible(!isOpen, FLEX_RECORD);
    }

    /**
     * 【所有人】选择器初始化时事件
     *
     * @param e 目标事件
     */
    @Override
    public void filterContainerInit(FilterContainerInitEvent e) {
        // Adds employee number and name as quick-filter columns, captioned from localized
        // resources.
        FilterColumn numberColumn = new FilterColumn();
        numberColumn.setFieldName("number");
        numberColumn.setCaption(ResManager.getLocaleString("工号", "RectiferFormPlugin_1", "fi-qitc-formplugin"));
        e.getFastFilterColumns().add(numberColumn);
        FilterColumn nameColumn = new FilterColumn();
        nameColumn.setFieldName("name");
        nameColumn.setCaption(ResManager.getLocaleString("姓名", "RectiferFormPlugin_2", "fi-qitc-formplugin"));
        e.getFastFilterColumns().add(nameColumn);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only the btnok button leads to any action; clicks from other sources pass through.
        Control source = (Control) evt.getSource();
        String sourceKey = source.getKey();
        Long userId = null;
        if ("btnok".equals(sourceKey)) {
            // 【所有人】是否被选中
            Boolean isOpen = (Boolean) getModel().getValue(CHECKBOX_ALLUSER);
            // In all-users mode the user is the focused row of the list, not a checked row.
            if (isOpen) {
                // 从用户列表上取值
                BillList billlistap = this.getControl("billlistap");
                userId = (Long) billlistap.getFocusRowPkId();
            } else {
                // 从执行人实体中取数
                EntryGrid entryGrid = this.getControl("entryentity_record");
                int[] selectRows = entryGrid.getSelectRows();
                // Exactly one selected record row is required; zero or several rows show the tip
                // and stop.
                if (selectRows.length != 1) {
                    getView().showTipNotification(ResManager.loadKDString("请选择“整改人”。", "RectiferFormPlugin_3", "fi-qitc-formplugin"));
                    return;
                } else {
                    // The user reference is read from the model at the selected row index; an
                    // empty reference leaves userId null, which the check below rejects.
                    DynamicObject userDo = (DynamicObject) getModel().getValue("userid", selectRows[0]);
                    if (userDo != null) {
                        userId = userDo.getLong("id");
                    }
                }
            }
            // Shared guard for both modes, for example when no row is focused in the user list or
            // the id is zero.
            if (userId == null || userId <= 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择“整改人”。", "RectiferFormPlugin_3", "fi-qitc-formplugin"));
                return;
            }
            // Only the exact string "true" reassigns the task here; otherwise the caller gets the
            // id and handles the assignment itself.
            String immediately = getView().getFormShowParameter().getCustomParam("immediately");
            if (StringUtils.isNotEmpty(immediately) && "true".equals(immediately)) {
                this.doAssignRectifer(userId);
            }
            // 返回选择的userId
            getView().returnDataToParent(userId);
            // Closing after returnDataToParent hands userId to the CloseCallBack the caller
            // registered.
            getView().close();

        }
    }

    /**
     * 重新分配整改人时需再调用，变更任务上的【人员】和【整改人】字段。
     *
     * @param userId 整改人
     */
    private void doAssignRectifer(Long userId) {
        // The task status is captured before any change so the trace entry below can record it.
        Long taskId = getView().getFormShowParameter().getCustomParam("taskId");
        DynamicObject taskDo = BusinessDataServiceHelper.loadSingle(taskId, "bfqc_task");
        String oldTaskStatus = taskDo.getString("taskstate");
        //修改：人员，整改人，分配时间，修改时间
        taskDo.set("personid", userId);
        taskDo.set("reformperson", userId);
        // One timestamp feeds assigntime, modifytime and the trace's operationtime so all three
        // agree.
        Date assignTime = new Date();
        taskDo.set("assigntime", assignTime);
        //【修改时间】字段不会在调用SaveServiceHelper.save方法储存数据时自动变更，故手动赋值
        taskDo.set("modifytime", assignTime);
        // The task is saved before the trace entry is written.
        SaveServiceHelper.save(new DynamicObject[]{taskDo});

        Map<String, Object> customParams = new HashMap<>();
        customParams.put("taskid", taskId);
        customParams.put("topic", taskDo.getString("name"));
        customParams.put("operation", QualityOperationEnum.REDISTRIBUTE.getValue());
        customParams.put("operationtime", assignTime);
        // Reassignment leaves the status as it was, so old and new status are the same value.
        customParams.put("newtaskstatus", oldTaskStatus);
        customParams.put("oldtaskstatus", oldTaskStatus);
        String description = ResManager.loadKDString("质检任务“整改人”重分配成功。", "RectiferFormPlugin_4", "fi-qitc-formplugin");
        customParams.put("description", description);
        customParams.put("currenthandler", userId);
        // Writes the REDISTRIBUTE trace entry with the new handler, using the parameters collected
        // above.
        TaskTraceEntityUtil.saveStateChange(customParams);
    }

    @Override
    public void click(SearchClickEvent searchClickEvent) {
        // 只有【所有人】有滤镜，这里只用了click事件（滤镜面板底部确定按钮点击后），加载的entityid设了bos_user，故不需要特别针对
        FilterContainer source = (FilterContainer) searchClickEvent.getSource();
        String sourceKey = source.getKey();
        if (FILTER_ALLUSER.equals(sourceKey)) {
            BillList billList = this.getControl("billlistap");
            // The fast filters built from the number and name columns replace the user list's
            // query, ordered by number, and updateView refreshes it.
            List<QFilter> qFilters = searchClickEvent.getFastQFilters();
            FilterParameter filterParameter = new FilterParameter(qFilters, "number asc");
            billList.setQueryFilterParameter(filterParameter);
            this.getView().updateView(billList.getKey());
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        // 【审批记录】搜索
        Search source = (Search) evt.getSource();
        String sourceKey = source.getKey();
        if (SEARCHAP_RECORD.equals(sourceKey)) {
            String searchText = evt.getText();
            // 获取缓存的审批记录
            String jsonStr = getView().getPageCache().get("approvalRecordList");
            // Each search starts from the full cached list written in afterCreateNewData, not from
            // the previous result, so narrowing and widening both work.
            List<ApprovalRecordItem> approvalRecordList = SerializationUtils.fromJsonStringToList(jsonStr, ApprovalRecordItem.class);
            // 搜索过滤
            if (StringUtils.isNotEmpty(searchText)) {
                // Keeps records whose assignee contains the text as a case-sensitive substring;
                // for example "Li" matches "Li Ming" but not "li ming". Records with an empty
                // assignee never match.
                List<ApprovalRecordItem> searchList = approvalRecordList
                        .stream()
                        .filter((ApprovalRecordItem p) -> {
                            String assignee = p.getAssignee();
                            if (StringUtils.isNotEmpty(assignee)) {
                                int indexOf = assignee.indexOf(searchText);
                                if (indexOf != -1) return true;
                            }
                            return false;
                        })
                        .collect(Collectors.toList());
                initEntryEntityRecord(searchList);
            } else {
                // Empty search text restores every cached record.
                initEntryEntityRecord(approvalRecordList);
            }
        }
    }

    /**
     * 初始化执行人实体entryentity_record
     */
    private void initEntryEntityRecord(List<ApprovalRecordItem> approvalRecordList) {
        // The cast gives access to deleteEntryData and batchCreateNewEntryRow.
        AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
        // Existing rows are cleared first so that each search replaces the grid rather than
        // appending to it.
        dataModel.deleteEntryData("entryentity_record");
        // 获取实体行数据操作对象
        TableValueSetter vs = new TableValueSetter();
        // 添加字段
        vs.addField("userid");
        vs.addField("nodename");
        // The field order here must match the argument order of addRow below.
        vs.addField("audittime");
        // 将到数据设置成需要的类型
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (ApprovalRecordItem recordItem : approvalRecordList) {
            try {
                // Times are parsed with the pattern yyyy-MM-dd HH:mm:ss; a record that fails to
                // parse is logged and skipped, so the grid can show fewer rows than the list.
                Date date = df.parse(recordItem.getTime());
                vs.addRow(recordItem.getUserId(), recordItem.getActivityName(), date);
            } catch (ParseException e) {
                log.error("格式化处理时间异常", e);
            }
        }
        // All rows are created in one batch after the loop.
        dataModel.batchCreateNewEntryRow("entryentity_record", vs);
    }
}
