/*
 * Drives the rectification panel of a quality-inspection task approval form. On new data it reads
 * taskId and sampleLibId from the show parameters, fills the rectify person, and splits the
 * quality-scheme check points of the sample library into a check-success grid and a check-failure
 * card entry by their latest inspection record. It also loads the two attachment fields. After
 * binding, and on every tab switch or row click, it shows the flex panel for the chosen list and
 * reloads the approval-record control for that list's current row. In the failure list the
 * checkexplain and checkdone flags of a row are kept opposite, and the save and submit operations
 * receive the show parameters as option variables.
 */
package kd.fi.qitc.formplugin.approval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.fi.qitc.business.util.AttachmentEntityUtil;
import kd.fi.qitc.business.util.QualityMsgRecordQueryUtil;
import kd.fi.qitc.business.util.SampleLibEntityUtil;
import kd.fi.qitc.common.enums.ApprovalMsgSubmitEnum;
import kd.fi.qitc.common.enums.ApprovalMsgTypeEnum;
import kd.fi.qitc.common.enums.AttachmentTypeEnum;

/**
 * <p>整改处理面板插件</p>
 **/
public class TaskApprovalRectifyHandlingPlugin extends AbstractFormPlugin implements TabSelectListener,
        RowClickEventListener {

    /**
     * 整改负责人
     */
    public static final String REFORM_PERSON = "reformperson";

    /**
     * 质检点面板
     */
    private static final String TABAP_CHECKPOINT = "tabap_checkpoint";
    /**
     * 核对成功质检点列表
     */
    private static final String ENTRYENTITY_SUCCESS = "entryentity_success";
    /**
     * 核对失败质检点列表
     */
    private static final String ENTRYENTITY_FAILURE = "entryentity_failure";
    /**
     * 需要整改说明
     */
    private static final String CHECK_EXPLAIN = "checkexplain";
    /**
     * 整改完成
     */
    private static final String CHECK_DONE = "checkdone";

    @Override
    public void registerListener(EventObject e) {
        // Registering here lets tab switches on the checkpoint tab and row clicks in either list
        // reach tabSelected and entryRowClick below.
        super.registerListener(e);
        Tab tabAp = this.getView().getControl(TABAP_CHECKPOINT);
        tabAp.addTabSelectListener(this);
        AbstractGrid successGrid = this.getControl(ENTRYENTITY_SUCCESS);
        successGrid.addRowClickListener(this);
        AbstractGrid failureGrid = this.getControl(ENTRYENTITY_FAILURE);
        failureGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // taskId is read as a Long, so the caller must pass a Long. sampleLibId arrives as
        // a String, and Long.valueOf throws NumberFormatException if it is null or not numeric.
        Long taskId = formShowParameter.getCustomParam("taskId");
        Long billId = formShowParameter.getCustomParam("billId");
        Long sampleLibId = Long.valueOf((String) formShowParameter.getCustomParam("sampleLibId"));

        // 根据任务带出整改负责人
        this.setReformPerson(taskId);

        // The check-point rows are created here, before binding, so that activeDefaultTab in
        // afterBindData sees the filled lists when it picks a tab.
        this.initRectifyCheckPoints(taskId, sampleLibId);
        // 根据taskId查询出对应类型的附件，回显到对应的附件上
        this.initAttachments(taskId);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding because the tab choice depends on how many rows the two check-point
        // lists hold.
        this.activeDefaultTab();
    }

    private void activeDefaultTab() {
        // The result is TRUE only when the failure list has no rows. Examples: 2 success and 0
        // failure rows give the success tab; 0 and 0 also give the success tab; 0 success and 3
        // failure rows give the failure tab.
        Boolean isSuccess = Boolean.FALSE;
        DynamicObjectCollection successChecks = this.getModel().getEntryEntity(ENTRYENTITY_SUCCESS);
        if (CollectionUtils.isEmpty(successChecks)) {
            // 核对成功列表为空
            isSuccess = Boolean.FALSE;
        }
        DynamicObjectCollection failureChecks = this.getModel().getEntryEntity(ENTRYENTITY_FAILURE);
        if (CollectionUtils.isEmpty(failureChecks)) {
            // 核对失败列表为空
            isSuccess = Boolean.TRUE;
        }
        // Panel visibility and the record detail are set before the tab is activated, so all three
        // stay on the same list.
        this.activeCheckPointTab(isSuccess);
        this.initCurCheckRecord(isSuccess);
        // 设置默认活动标签页
        Tab tabMode = this.getView().getControl(TABAP_CHECKPOINT);
        if (isSuccess) {
            tabMode.activeTab("tab_success");
        } else {
            tabMode.activeTab("tab_failure");
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        Tab tabAp = this.getView().getControl(TABAP_CHECKPOINT);
        // The tab key is read from the control rather than from the event. Keys other than the two
        // known tabs leave the view unchanged.
        String currentTab = tabAp.getCurrentTab();
        if ("tab_success".equals(currentTab)) {
            Boolean isSuccess = Boolean.TRUE;
            this.activeCheckPointTab(isSuccess);
            this.initCurCheckRecord(isSuccess);
        } else if ("tab_failure".equals(currentTab)) {
            Boolean isSuccess = Boolean.FALSE;
            this.activeCheckPointTab(isSuccess);
            this.initCurCheckRecord(isSuccess);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Only the grid that was clicked matters here. initCurCheckRecord reads that grid's
        // current row index from the model itself.
        String key = ((Control) evt.getSource()).getKey();
        if (ENTRYENTITY_SUCCESS.equals(key)) {
            this.initCurCheckRecord(Boolean.TRUE);
        } else if (ENTRYENTITY_FAILURE.equals(key)) {
            this.initCurCheckRecord(Boolean.FALSE);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String propName = e.getProperty().getName();
        // 需要整改说明和整改已完成不能同时为true
        if (CHECK_EXPLAIN.equalsIgnoreCase(propName) || CHECK_DONE.equalsIgnoreCase(propName)) {
            IDataModel model = this.getModel();
            // Only the first entry of the change set is used. Its row index makes the opposite
            // flag change on the same row.
            ChangeData changeData = e.getChangeSet()[0];
            int index = changeData.getRowIndex();
            // A null new value counts as false. Ticking checkexplain on a row clears checkdone on
            // that row, and unticking it sets checkdone to true.
            boolean newValue = changeData.getNewValue() != null ? (boolean) changeData.getNewValue() : false;
            if (CHECK_EXPLAIN.equalsIgnoreCase(propName)) {
                model.setValue(CHECK_DONE, !newValue, index);
            } else if (CHECK_DONE.equalsIgnoreCase(propName)) {
                model.setValue(CHECK_EXPLAIN, !newValue, index);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only rectify_save and rectify_submit get the extra option variables. All other
        // operations run unchanged.
        switch (operateKey) {
            case "rectify_save":
            case "rectify_submit":
                this.initOpParameterOption(source);
                break;
        }
    }

    private void initOpParameterOption(AbstractOperate source) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long taskId = formShowParameter.getCustomParam("taskId");
        String personId = formShowParameter.getCustomParam("personId");
        String inspector = formShowParameter.getCustomParam("inspector");
        String sampleLibId = formShowParameter.getCustomParam("sampleLibId");
        String pageId = this.getView().getPageId();

        // Every value is passed as a String option variable on the operation. taskId must be
        // non-null here because toString is called on it.
        source.getOption().setVariableValue("taskId", taskId.toString());
        source.getOption().setVariableValue("personId", personId);
        source.getOption().setVariableValue("inspector", inspector);
        source.getOption().setVariableValue("sampleLibId", sampleLibId);
        source.getOption().setVariableValue("pageId", pageId);
    }

    private void setReformPerson(Long taskId) {
        // Loads the task from bfqc_task by id, selecting only id, name and reformperson. The
        // result is used without a null check, so a task with that id must exist.
        QFilter filterId = new QFilter("id", "=", taskId);
        DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("bfqc_task", "id,name,reformperson",
                new QFilter[]{filterId});
        // reformperson.id reads the id of the referenced person. That id is then written to the
        // form's reformperson field.
        Long reformPerson = taskDo.getLong("reformperson.id");
        this.getModel().setValue(REFORM_PERSON, reformPerson);
    }

    private void activeCheckPointTab(Boolean isSuccess) {
        // Exactly one of the two flex panels is visible at a time, following the list that is
        // shown.
        this.getView().setVisible(isSuccess, "flex_success");
        this.getView().setVisible(!isSuccess, "flex_failure");
    }

    private void initRectifyCheckPoints(Long taskId, Long sampleLibId) {
        // Nothing is loaded when the sample library yields no scheme check points, and both lists
        // then stay empty.
        if (StringUtils.isNotBlank(sampleLibId)) {
            DynamicObject qualitySchemeDo = SampleLibEntityUtil.getQualitySchemeByLibId(sampleLibId);
            DynamicObjectCollection checkPointCols = qualitySchemeDo.getDynamicObjectCollection("cpointentry");
            if (!CollectionUtils.isEmpty(checkPointCols)) {
                // The set removes duplicate point ids for the query. The loop below still walks
                // the full scheme entry, so scheme order and duplicates carry into the lists.
                Set<Long> pointIdSet = new HashSet<>();
                for (DynamicObject item : checkPointCols) {
                    pointIdSet.add((Long) item.get("checkpoint.id"));
                }
                List<DynamicObject> successPointList = new ArrayList<>();
                List<DynamicObject> failurePointsList = new ArrayList<>();
                List<String> msgTypeList = Collections.singletonList(ApprovalMsgTypeEnum.INSPECT.getValue());
                // Uses only INSPECT records. A point goes to the success list when its latest
                // inspection record for this task has ischeckok true, and to the failure list
                // otherwise, also when it has no inspection record yet.
                Map<Long, DynamicObject> checkPointRecordMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
                        pointIdSet, taskId, msgTypeList);
                for (DynamicObject item : checkPointCols) {
                    Long pointId = (Long) item.get("checkpoint.id");
                    DynamicObject checkPointRecord = checkPointRecordMap.get(pointId);
                    boolean isSuccessPoint = checkPointRecord != null && checkPointRecord.getBoolean("ischeckok");
                    if (isSuccessPoint) {
                        successPointList.add(item);
                    } else {
                        failurePointsList.add(item);
                    }
                }
                // Each list builds its own entry rows. An empty list creates no rows in that
                // entry.
                this.initTabSuccess(taskId, successPointList);
                this.initTabFailure(taskId, failurePointsList);
            }
        }
    }

    private void initTabSuccess(Long taskId, List<DynamicObject> successPointList) {
        if (!CollectionUtils.isEmpty(successPointList)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            Set<Long> pointSet = new HashSet<>(10);
            for (DynamicObject item : successPointList) {
                pointSet.add(item.getLong("checkpoint.id"));
            }
            // Point names come from this lookup. Every point in the list must have an entry here,
            // since getString is called on the result without a check.
            Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointSet);
            // 获取质检点审批记录基础数据
            List<String> msgTypeList = new ArrayList<>();
            msgTypeList.add(ApprovalMsgTypeEnum.INSPECT.getValue());
            msgTypeList.add(ApprovalMsgTypeEnum.REVIEW_2.getValue());
            // The check text is the latest submitted INSPECT or REVIEW_2 record per point. Points
            // without such a record keep checkinfo1 empty.
            Map<Long, DynamicObject> submitCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
                    pointSet, taskId, msgTypeList, ApprovalMsgSubmitEnum.SUBMIT);
            // 组装表格数组
            TableValueSetter vs = new TableValueSetter();
            for (int i = 0; i < successPointList.size(); i++) {
                // 质检点id
                Long checkPoint = (Long) successPointList.get(i).get("checkpoint.id");
                // 质检点名称
                DynamicObject pointDo = checkPointMap.get(checkPoint);
                String ckName = pointDo.getString("name");

                vs.set("pointid1", checkPoint, i);
                // Labels are numbered by position in the list, so the third point becomes "3. "
                // followed by its name.
                vs.set("pointname1", String.format("%d. %s", i + 1, ckName), i);
                // 核对成功内容
                DynamicObject submitCheckInfoDo = submitCheckInfoMap.get(checkPoint);
                if (submitCheckInfoDo != null) {
                    String message = submitCheckInfoDo.getString("message");
                    vs.set("checkinfo1", message, i);
                }
            }
            // All rows are created in one batch. Setter index i becomes entry row i, matching the
            // row order of successPointList.
            model.batchCreateNewEntryRow(ENTRYENTITY_SUCCESS, vs);
        }
    }

    private void initTabFailure(Long taskId, List<DynamicObject> failurePointsList) {
        if (!CollectionUtils.isEmpty(failurePointsList)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            Set<Long> pointSet = new HashSet<>(10);
            for (DynamicObject item : failurePointsList) {
                pointSet.add(item.getLong("checkpoint.id"));
            }
            Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointSet);
            // 获取质检点审批记录基础数据 - 检查结果描述
            List<String> msgTypeList1 = new ArrayList<>();
            msgTypeList1.add(ApprovalMsgTypeEnum.INSPECT.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.REVIEW_1.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.REVIEW_3.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.REVIEW_4.getValue());
            // The check result is the latest submitted record among INSPECT, REVIEW_1, REVIEW_3
            // and REVIEW_4. Its type is also stored in msgtype2 for each row.
            Map<Long, DynamicObject> submitCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
                    pointSet, taskId, msgTypeList1, ApprovalMsgSubmitEnum.SUBMIT);
            // 获取质检点审批记录基础数据 - 整改记录
            List<String> msgTypeList2 = new ArrayList<>();
            msgTypeList2.add(ApprovalMsgTypeEnum.RECTIFY_1.getValue());
            msgTypeList2.add(ApprovalMsgTypeEnum.RECTIFY_2.getValue());
            // Rectify drafts are read from saved RECTIFY_1 or RECTIFY_2 records. They supply the
            // rectify text and the initial checkexplain or checkdone flags.
            Map<Long, DynamicObject> saveCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
                    pointSet, taskId, msgTypeList2, ApprovalMsgSubmitEnum.SAVE);
            // 组装表格数据
            TableValueSetter vs = new TableValueSetter();
            for (int i = 0; i < failurePointsList.size(); i++) {
                // 质检点id
                Long checkPoint = (Long) failurePointsList.get(i).get("checkpoint.id");
                // 质检点名称
                DynamicObject pointDo = checkPointMap.get(checkPoint);
                String ckName = pointDo.getString("name");

                vs.set("pointid2", checkPoint, i);
                vs.set("pointname2", String.format("%d. %s", i + 1, ckName), i);
                // 带出提交的核对失败内容
                DynamicObject submitCheckInfoDo = submitCheckInfoMap.get(checkPoint);
                // A row with no submitted record gets only its id and name. It receives no check
                // text, message type, rectify text or flags.
                if (submitCheckInfoDo != null) {
                    String submitMsg = submitCheckInfoDo.getString("message");
                    String submitType = submitCheckInfoDo.getString("messagetype");

                    vs.set("checkinfo2", submitMsg, i);
                    vs.set("msgtype2", submitType, i);
                    // When the latest submitted record is REVIEW_1, the rectify operation and
                    // message rows of card row i are hidden. This happens before the rows are
                    // created by the batch below.
                    if (ApprovalMsgTypeEnum.REVIEW_1.getValue().equals(submitType)) {
                        // 隐藏整改记录信息
                        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY_FAILURE);
                        cardEntry.setChildVisible(Boolean.FALSE, i,
                                new String[]{"row_recifyoperate", "row_recifymsg"});
                    }
                    // 获取质检点整改内容
                    DynamicObject saveCheckInfoDo = saveCheckInfoMap.get(checkPoint);
                    if (saveCheckInfoDo != null) {
                        String saveMsg = saveCheckInfoDo.getString("message");
                        String saveType = saveCheckInfoDo.getString("messagetype");

                        vs.set("recifyinfo", saveMsg, i);
                        // RECTIFY_2 maps to checkexplain true, and RECTIFY_1 maps to checkdone
                        // true. The other flag is set false in each case, matching the rule kept
                        // in propertyChanged.
                        if (ApprovalMsgTypeEnum.RECTIFY_2.getValue().equals(saveType)) {
                            // 需要整改并说明
                            vs.set(CHECK_EXPLAIN, Boolean.TRUE, i);
                            vs.set(CHECK_DONE, Boolean.FALSE, i);
                        } else if (ApprovalMsgTypeEnum.RECTIFY_1.getValue().equals(saveType)) {
                            // 整改已完成
                            vs.set(CHECK_DONE, Boolean.TRUE, i);
                            vs.set(CHECK_EXPLAIN, Boolean.FALSE, i);
                        }
                    } else {
                        // With no saved rectify record the row defaults to checkdone true, and
                        // checkexplain is left unset.
                        vs.set(CHECK_DONE, Boolean.TRUE, i);
                    }
                }
            }
            model.batchCreateNewEntryRow(ENTRYENTITY_FAILURE, vs);
        }
    }

    /**
     * Used on load, on tab switches and on row clicks to show the record detail for the current
     * row of the chosen list. When that list is empty, pointId stays null and the header is filled
     * with an empty name.
     */
    public void initCurCheckRecord(Boolean isSuccess) {
        IDataModel model = this.getModel();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long taskId = formShowParameter.getCustomParam("taskId");
        Long pointId = null;
        String cpName = "";
        if (isSuccess) {
            int curIndex = model.getEntryCurrentRowIndex(ENTRYENTITY_SUCCESS);
            DynamicObjectCollection checks = model.getEntryEntity(ENTRYENTITY_SUCCESS);
            if (!CollectionUtils.isEmpty(checks)) {
                // The row is picked by the model's current row index for that entry. The list must
                // therefore hold a row at that index.
                DynamicObject check = checks.get(curIndex);
                pointId = check.getLong("pointid1");
                cpName = check.getString("pointname1");
            }
        } else {
            int curIndex = model.getEntryCurrentRowIndex(ENTRYENTITY_FAILURE);
            DynamicObjectCollection checks = model.getEntryEntity(ENTRYENTITY_FAILURE);
            if (!CollectionUtils.isEmpty(checks)) {
                DynamicObject check = checks.get(curIndex);
                pointId = check.getLong("pointid2");
                cpName = check.getString("pointname2");
            }
        }
        // The localized template takes the row's numbered label, so the header shows something
        // like "2. <name>" followed by the record-detail text.
        model.setValue("cur_pointname",
                String.format(ResManager.loadKDString("%s质检记录详情：", "TaskApprovalRectifyHandlingPlugin_0",
                        "fi-qitc-formplugin"), cpName));
        this.getView().updateView("cur_pointname");
        // The header is refreshed before the records are loaded. It is updated even when no
        // records are found for the point.
        this.initCheckRecord(pointId, taskId);
    }

    /**
     * Converts the point's message records for this task into approval-record items. The panel is
     * shown only when at least one item exists and is hidden otherwise.
     */
    public void initCheckRecord(Long pointId, Long taskId) {
        List<Map<String, Object>> approvalRecordItems = QualityMsgRecordQueryUtil.formatToWfApprovalRecord(
                pointId, taskId);
        if (!approvalRecordItems.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, "flex_msgrecord");
            ApprovalRecord approvalRecord = this.getControl("qualitymsgrecordap");
            Map<String, Object> parameters = new HashMap<>(8);
            // Parameters are set before the data on the approval-record control. They switch off
            // the extra chat option and mark the display as PC.
            parameters.put("hideMoreChat", true);
            parameters.put("isPC", "true");
            approvalRecord.setParameters(parameters);
            approvalRecord.setData(approvalRecordItems);
        } else {
            this.getView().setVisible(Boolean.FALSE, "flex_msgrecord");
        }
    }

    private void initAttachments(Long taskId) {
        IDataModel model = this.getModel();
        List<String> inspectTypeList = Collections.singletonList(AttachmentTypeEnum.INSPECT.getValue());
        // 核对附件列表
        Object[] inspectIds = AttachmentEntityUtil.getAttachmentIdList(taskId, inspectTypeList);
        model.setValue("annex_inspect", inspectIds);
        // 整改附件列表
        List<String> rectifyTypeList = Collections.singletonList(AttachmentTypeEnum.RECTIFY.getValue());
        Object[] rectifyIds = AttachmentEntityUtil.getAttachmentIdList(taskId, rectifyTypeList);
        model.setValue("annex_rectify", rectifyIds);
    }

}
