/*
 * Drives the form where a reviewer handles a quality-inspection task's checkpoints. When new data
 * is created it reads the task and sample library ids from the show parameters, fills the reform
 * person, and splits the library scheme's checkpoints into a passed and a failed card entry by
 * each checkpoint's latest inspection result. It also loads the task's inspection and
 * rectification attachments. After binding, it picks a default tab, and tab switches or row clicks
 * reload the message-record panel for the current row. The pass and send-back checkboxes are kept
 * opposite, save and submit operations receive the show parameters as option variables, and the
 * reform person is chosen in a separate form whose result comes back through a close callback.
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
import kd.bos.form.CloseCallBack;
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
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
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
import kd.fi.qitc.formplugin.rectifer.TaskRectiferHelper;

/**
 * 任务审批插件: 复检标签 样本库参数
 * 审核要点列表
 * 审核要点附件
 * 基础单据信息
 */
public class TaskApprovalReviewHandlingPlugin extends AbstractFormPlugin implements TabSelectListener, RowClickEventListener, BeforeF7SelectListener {

    /**
     * Key shared by the basedata edit control and the model property; its F7 lookup is intercepted
     * in beforeF7Select and its value is passed to operations, or "0" when empty.
     */
    public static final String REFORM_PERSON = "reformperson";
    // 切换标签按钮
    private static final String TABAP_CHECKPOINT = "tabap_checkpoint";
    // 审核通过列表
    private static final String ENTRYENTITY_SUCCESS = "entryentity_success";
    // 审核不通过列表
    private static final String ENTRYENTITY_FAILURE = "entryentity_failure";

    /**
     * Paired flags on failure-entry rows: propertyChanged keeps them opposite, and initTabFailure
     * presets them from the reviewer's latest saved message.
     */
    private static final String CHECK_PASS = "checkpass";
    private static final String CHECK_REBACK = "checkreback";
    private static final String CHECK_NOPASS = "checknopass";
    // 审核沟通记录
    public static final String REVIEWINFO_SUCCESS = "reviewinfo1";
    /**
     * Reviewer message fields: initTabSuccess writes the first on passed rows and initTabFailure
     * writes the second on failed rows.
     */
    public static final String REVIEWINFO_FAILURE = "reviewinfo2";

    @Override
    public void registerListener(EventObject e) {
        // Listeners must be registered here, before any events are raised, or the F7, tab and
        // row-click callbacks below never reach this plugin.
        super.registerListener(e);

        BasedataEdit reformperson = this.getControl(REFORM_PERSON);
        // Lets beforeF7Select cancel the standard lookup and open the rectifier selection form
        // instead.
        reformperson.addBeforeF7SelectListener(this);

        // 切换标签按钮
        Tab tabAp = this.getView().getControl(TABAP_CHECKPOINT);
        tabAp.addTabSelectListener(this);
        // 成功列表选中行
        AbstractGrid successGrid = this.getControl(ENTRYENTITY_SUCCESS);
        // Both grids share this plugin as their row-click listener; entryRowClick tells them apart
        // by the source control's key.
        successGrid.addRowClickListener(this);
        // 不通过列表选中行
        AbstractGrid failureGrid = this.getControl(ENTRYENTITY_FAILURE);
        failureGrid.addRowClickListener(this);
    }

    /**
     * 创建新数据后初始化数据
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Ids come from the opener: taskId and billId are read as Long, while sampleLibId arrives
        // as a String and is parsed, so it must hold a number or Long.valueOf throws
        // NumberFormatException.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long taskId = formShowParameter.getCustomParam("taskId");
        Long billId = formShowParameter.getCustomParam("billId");
        Long sampleLibId = Long.valueOf((String)formShowParameter.getCustomParam("sampleLibId"));
        // 整改人
        this.setReformPerson(taskId);
        // 要点列表
        this.initReviewCheckPoints(taskId, sampleLibId);
        // 附件列表
        this.initAttachments(taskId);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 激活默认标签
        activeDefaultTab();
    }

    /**
     * 激活默认标签: 审核不通过有数据 否则 审核通过
     */
    private void activeDefaultTab() {
        // Starts at FALSE, and only an empty failure list turns it TRUE. Failed rows present means
        // the failure tab is shown, otherwise the success tab, including when both lists are
        // empty. Example: 2 passed and 1 failed gives FALSE; 2 passed and 0 failed gives TRUE.
        Boolean isSuccess = Boolean.FALSE;
        DynamicObjectCollection successChecks = this.getModel().getEntryEntity(ENTRYENTITY_SUCCESS);
        if (CollectionUtils.isEmpty(successChecks)) {
            isSuccess = Boolean.FALSE;
        }
        DynamicObjectCollection failureChecks = this.getModel().getEntryEntity(ENTRYENTITY_FAILURE);
        if (CollectionUtils.isEmpty(failureChecks)) {
            isSuccess = Boolean.TRUE;
        }
        // Panel visibility and the record panel are updated before the tab control is switched, so
        // the shown flex and the message history match the chosen tab.
        this.activeCheckPointTab(isSuccess);
        // 初始化当前要点质检记录
        this.initCurCheckRecord(isSuccess);

        Tab tabMode = this.getView().getControl(TABAP_CHECKPOINT);
        if (isSuccess) {
            tabMode.activeTab("tab_success");
        } else {
            tabMode.activeTab("tab_failure");
        }
    }

    /**
     * 审核要点标签卡切换
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        // The tab is read from the control rather than the event; keys other than the two known
        // tabs leave the view unchanged.
        Tab tabAp = this.getView().getControl(TABAP_CHECKPOINT);
        String currentTab = tabAp.getCurrentTab();
        if ("tab_success".equals(currentTab)) {
            Boolean isSuccess = Boolean.TRUE;
            this.activeCheckPointTab(isSuccess);
            // 初始化当前要点质检记录
            this.initCurCheckRecord(isSuccess);
        } else if ("tab_failure".equals(currentTab)) {
            Boolean isSuccess = Boolean.FALSE;
            this.activeCheckPointTab(isSuccess);
            // 初始化当前要点质检记录
            this.initCurCheckRecord(isSuccess);
        }
    }

    /**
     * 分录行点击: 刷新当前要点质检记录
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Either grid refreshes the record panel from that grid's current row, so clicking a
        // passed row shows that checkpoint's message history.
        String key = ((Control)evt.getSource()).getKey();
        if (ENTRYENTITY_SUCCESS.equals(key)) {
            this.initCurCheckRecord(Boolean.TRUE);
        } else if (ENTRYENTITY_FAILURE.equals(key)) {
            this.initCurCheckRecord(Boolean.FALSE);
        }
    }

    /**
     * 审核通过和审核不通过二选一。
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        // 审核通过 与 审核不通过 二选一
        if (CHECK_PASS.equalsIgnoreCase(propName) || CHECK_REBACK.equalsIgnoreCase(propName)) {
            IDataModel model = getModel();
            // Only the first change in the set is used, and a null new value counts as unchecked,
            // so clearing one box checks the other.
            ChangeData changeData = e.getChangeSet()[0];
            int index = changeData.getRowIndex();
            boolean newValue = changeData.getNewValue() == null ? false : (boolean)changeData.getNewValue();
            if (CHECK_PASS.equalsIgnoreCase(propName)) {
                // Writes the opposite value to the partner field on the same row. Example:
                // checking checkpass on row 2 sets checkreback on row 2 to false. If this write
                // raises the event again for the partner, it writes back the value the field
                // already holds, so the pair settles.
                model.setValue(CHECK_REBACK, !newValue, index);
            } else if (CHECK_REBACK.equalsIgnoreCase(propName)) {
                model.setValue(CHECK_PASS, !newValue, index);
            }
        }
    }

    /**
     * 操作按钮事件监听
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // Save and submit both get the same option variables; any other operation passes through
        // untouched.
        AbstractOperate source = (AbstractOperate)args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "review_save":
                this.initOpParameterOption(source);
                break;
            case "review_submit":
                this.initOpParameterOption(source);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化操作参数
     * @param source
     */
    private void initOpParameterOption(AbstractOperate source) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // taskId must be present, because it is turned into a string with toString; the other
        // parameters are passed on as they are, including null.
        Long taskId = formShowParameter.getCustomParam("taskId");
        String personId = formShowParameter.getCustomParam("personId");
        String inspector = formShowParameter.getCustomParam("inspector");
        String sampleLibId = formShowParameter.getCustomParam("sampleLibId");
        String pageId = this.getView().getPageId();
        DynamicObject reformPersonDo = (DynamicObject)this.getModel().getValue(REFORM_PERSON);
        // Sends the selected user's id as a string, or "0" when no reform person is set, so the
        // operation always receives a value.
        String reformPerson = reformPersonDo == null ? "0" : reformPersonDo.getString("id");

        // 操作参数
        source.getOption().setVariableValue("taskId", taskId.toString());
        source.getOption().setVariableValue("personId", personId);
        source.getOption().setVariableValue("inspector", inspector);
        source.getOption().setVariableValue("sampleLibId", sampleLibId);
        source.getOption().setVariableValue("pageId", pageId);
        source.getOption().setVariableValue("reformPerson", reformPerson);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String sourceMethod = e.getSourceMethod();
        // Only lookups started by a click are redirected; other source methods keep the default F7
        // behaviour.
        if (sourceMethod.equals("click")) {
            BasedataEdit edit = (BasedataEdit)e.getSource();
            String key = edit.getKey();
            if (REFORM_PERSON.equalsIgnoreCase(key)) {
                // Cancels the built-in lookup and opens the form built by TaskRectiferHelper for
                // this bill and task. Its result returns under the action id
                // "reformPersonCallBack", which closedCallBack handles.
                e.setCancel(true);
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                Long billId = showParameter.getCustomParam("billId");
                Long taskId = showParameter.getCustomParam("taskId");

                CloseCallBack closeCallBack = new CloseCallBack(this, "reformPersonCallBack");
                FormShowParameter rectiferParameter = TaskRectiferHelper.selectReformPerson(billId, taskId, null, closeCallBack);
                this.getView().showForm(rectiferParameter);
            }
        }
    }

    /**
     * 选择整改人后回填
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        String actionId = e.getActionId();
        // The action id is matched without regard to case, and closing without a selection returns
        // null, which leaves the current reform person in place.
        if ("reformPersonCallBack".equalsIgnoreCase(actionId)) {
            IDataModel model = getModel();
            Object userId = e.getReturnData();
            if (userId != null) {
                // The returned data is written straight into the basedata field as the selected
                // user's id.
                model.setValue(REFORM_PERSON, userId);
            }
        }
    }

    /**
     * 设置默认值 整改人信息
     * @param taskId
     */
    private void setReformPerson(Long taskId) {
        QFilter filterId = new QFilter("id", "=", taskId);
        // Loads the task by id with just id, name and reformperson. The result is used without a
        // null check, so the task must exist.
        DynamicObject taskDo = BusinessDataServiceHelper.loadSingle("bfqc_task",
                "id,name,reformperson", new QFilter[] {filterId});

        // Reads the id of the referenced reform person so the field defaults to the person already
        // on the task.
        Long reformPerson = taskDo.getLong("reformperson.id");
        this.getModel().setValue(REFORM_PERSON, reformPerson);
    }

    /**
     * 当前激活的checkPoint页签
     * 根据参数批量隐藏显示界面节点
     * @param isSuccess
     */
    private void activeCheckPointTab(Boolean isSuccess) {
        // The two panels always get opposite visibility, so exactly one checkpoint list is
        // visible.
        this.getView().setVisible(isSuccess, "flex_success");
        this.getView().setVisible(!isSuccess, "flex_failure");
    }

    /**
     * 初始化要点列表
     * 1. 审核要点根据是否合格单独展示
     * 2. 获取最新一条消息的合格状态
     * @param taskId
     * @param sampleLibId
     */
    private void initReviewCheckPoints(Long taskId, Long sampleLibId) {
        if(StringUtils.isNotBlank(sampleLibId)){
            // 样本库方案
            DynamicObject qualitySchemeDo = SampleLibEntityUtil.getQualitySchemeByLibId(sampleLibId);
            DynamicObjectCollection checkPointCols = qualitySchemeDo.getDynamicObjectCollection("cpointentry");
            if (!CollectionUtils.isEmpty(checkPointCols)) {
                // 成功或失败的要点数据
                Set<Long> pointIdSet = new HashSet<>();
                for (DynamicObject item : checkPointCols) {
                    pointIdSet.add((Long)item.get("checkpoint.id"));
                }
                List<DynamicObject> successPointList = new ArrayList<>();
                List<DynamicObject> failurePointsList = new ArrayList<>();
                // 1.检验类型消息类型
                List<String> msgTypeList = Collections.singletonList(ApprovalMsgTypeEnum.INSPECT.getValue());
                // 2.根据消息类型获取要点沟通记录信息
                Map<Long, DynamicObject> checkPointRecordMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(pointIdSet, taskId, msgTypeList);
                for (DynamicObject item : checkPointCols) {
                    Long pointId = (Long)item.get("checkpoint.id");
                    DynamicObject checkPointRecord = checkPointRecordMap.get(pointId);
                    // Checkpoints without an inspection message are left out of both lists.
                    // Example: A ok, B not ok, C no message gives passed [A] and failed [B]. Both
                    // lists keep scheme order, which later sets the row numbers.
                    if (checkPointRecord != null) {
                        boolean isSuccessPoint = checkPointRecord.getBoolean("ischeckok");
                        if (isSuccessPoint) {
                            successPointList.add(item);
                        } else {
                            failurePointsList.add(item);
                        }
                    }
                }
                // 初始化要点列表
                this.initTabSuccess(taskId, successPointList);
                this.initTabFailure(taskId, failurePointsList);
            }
        }
    }

    /**
     * 初始化要点列表和质检沟通记录
     * 1. 批量生成分录
     * 2. 提交消息：一类 检验人消息
     * 3. 保存消息: 一类 审核人消息
     * @param taskId
     * @param successPointList
     */
    private void initTabSuccess(Long taskId, List<DynamicObject> successPointList) {
        if (!CollectionUtils.isEmpty(successPointList)) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            // 1.检查项列表 审核要点信息获取
            Set<Long> pointSet = new HashSet<>(10);
            for(DynamicObject item : successPointList) {
                pointSet.add(item.getLong("checkpoint.id"));
            }
            Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointSet);
            // 1.1 提交消息类型 检验处理人员  一类信息
            List<String> msgTypeList = new ArrayList<>();
            msgTypeList.add(ApprovalMsgTypeEnum.INSPECT.getValue());
            msgTypeList.add(ApprovalMsgTypeEnum.REVIEW_2.getValue());
            Map<Long, DynamicObject> submitCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(pointSet,
                    taskId, msgTypeList, ApprovalMsgSubmitEnum.SUBMIT);
            // 1.3 保存消息 审核人员二类信息
            List<String> msgTypeList2 = new ArrayList<>();
            // The latest saved REVIEW_4 message holds the reviewer's draft for this row.
            msgTypeList2.add(ApprovalMsgTypeEnum.REVIEW_4.getValue());
            Map<Long, DynamicObject> saveCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(pointSet,
                    taskId, msgTypeList2, ApprovalMsgSubmitEnum.SAVE);

            // 2.检查项列表初始化
            TableValueSetter vs = new TableValueSetter();
            for (int i = 0; i < successPointList.size(); i++) {
                // 2.1 设置要点信息
                Long checkPoint = (Long)successPointList.get(i).get("checkpoint.id");
                // Each checkpoint id must be in checkPointMap; a missing entry would fail on the
                // getString call.
                DynamicObject pointDo = checkPointMap.get(checkPoint);
                String ckName = pointDo.getString("name");
                vs.set("pointid1", checkPoint, i);
                // Numbers the name from 1. Example: i = 0 and the name "Invoice check" give "1.
                // Invoice check".
                vs.set("pointname1", String.format("%d. %s", (i + 1), ckName), i);
                // 2.2 设置提交信息 检验处理人员
                DynamicObject submitCheckInfoDo = submitCheckInfoMap.get(checkPoint);
                if (submitCheckInfoDo != null) {
                    String message = submitCheckInfoDo.getString("message");
                    vs.set("checkinfo1", message, i);
                }
                // 2.3 设置保持信息: 审核人员
                DynamicObject saveCheckInfoDo = saveCheckInfoMap.get(checkPoint);
                if (saveCheckInfoDo != null) {
                    String saveMsg = saveCheckInfoDo.getString("message");
                    String saveType = saveCheckInfoDo.getString("messagetype");
                    // A saved REVIEW_4 message marks the row not-passed and shows the reviewer's
                    // text. Rows without a saved message leave checknopass unset.
                    if (ApprovalMsgTypeEnum.REVIEW_4.getValue().equals(saveType)) {
                        vs.set(CHECK_NOPASS, true, i);
                        vs.set(REVIEWINFO_SUCCESS, saveMsg, i);
                    } else {
                        vs.set(CHECK_NOPASS, false, i);
                    }
                }

            }
            model.batchCreateNewEntryRow(ENTRYENTITY_SUCCESS, vs);
        }
    }

    /**
     * 审核不通过列表记录初始化
     * 1. 审核不通过层显示控制
     *      1.1 提交消息类型为整改完成或申诉: 显示检验信息2及审核操作行
     *      1.2 其他提交消息类型: 显示检验信息3
     * @param taskId
     * @param failurePointsList
     */
    private void initTabFailure(Long taskId, List<DynamicObject> failurePointsList) {
        if (!CollectionUtils.isEmpty(failurePointsList)) {
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            // 1.检查项列表 审核要点信息获取
            Set<Long> pointSet = new HashSet<>(10);
            for(DynamicObject item : failurePointsList) {
                pointSet.add(item.getLong("checkpoint.id"));
            }
            Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointSet);

            // 1.1 提交消息类型 一类信息
            List<String> msgTypeList1 = new ArrayList<>();
            msgTypeList1.add(ApprovalMsgTypeEnum.INSPECT.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.RECTIFY_1.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.RECTIFY_2.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.REVIEW_1.getValue());
            msgTypeList1.add(ApprovalMsgTypeEnum.REVIEW_2.getValue());
            Map<Long, DynamicObject> submitCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(pointSet,
                    taskId, msgTypeList1, ApprovalMsgSubmitEnum.SUBMIT);

            // 1.3 保存消息 审核人员二类信息
            List<String> msgTypeList2 = new ArrayList<>();
            // Saved review messages of all four review types are looked up, so a reviewer's draft
            // decision can be restored.
            msgTypeList2.add(ApprovalMsgTypeEnum.REVIEW_1.getValue());
            msgTypeList2.add(ApprovalMsgTypeEnum.REVIEW_2.getValue());
            msgTypeList2.add(ApprovalMsgTypeEnum.REVIEW_3.getValue());
            msgTypeList2.add(ApprovalMsgTypeEnum.REVIEW_4.getValue());
            Map<Long, DynamicObject> saveCheckInfoMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(pointSet,
                    taskId, msgTypeList2, ApprovalMsgSubmitEnum.SAVE);

            // 2.检查项列表初始化
            TableValueSetter vs = new TableValueSetter();
            for (int i = 0; i < failurePointsList.size(); i++) {
                // 2.1 设置要点信息
                Long checkPoint = (Long)failurePointsList.get(i).get("checkpoint.id");
                DynamicObject pointDo = checkPointMap.get(checkPoint);
                String ckName = pointDo.getString("name");
                vs.set("pointid2", checkPoint, i);
                vs.set("pointname2", String.format("%d. %s", (i + 1), ckName), i);
                // 2.2 设置提交信息 操作人员
                DynamicObject submitCheckInfoDo = submitCheckInfoMap.get(checkPoint);
                if (submitCheckInfoDo != null) {
                    String submitMsg = submitCheckInfoDo.getString("message");
                    String submitType = submitCheckInfoDo.getString("messagetype");
                    // 只通过 messagetype字段控制 两种样式的表格信息
                    CardEntry cardEntry = this.getView().getControl(ENTRYENTITY_FAILURE);
                    // Any type other than REVIEW_1, REVIEW_2 or INSPECT, such as a rectification
                    // or appeal, shows the second info row with the review operation and message
                    // rows. Those three types show only the third info row.
                    if (!ApprovalMsgTypeEnum.REVIEW_1.getValue().equals(submitType)
                            && !ApprovalMsgTypeEnum.REVIEW_2.getValue().equals(submitType)
                            && !ApprovalMsgTypeEnum.INSPECT.getValue().equals(submitType)) {
                        cardEntry.setChildVisible(Boolean.FALSE, i, new String[] {"row_checkinfo3"});
                        cardEntry.setChildVisible(Boolean.TRUE, i, new String[] {"row_checkinfo2", "row_reviewoperate2", "row_reviewmsg2"});
                        vs.set("checkinfo2", submitMsg, i);
                        String msgTypeName = "";
                        // The label is loaded from resources by key; it stays empty for any type
                        // other than RECTIFY_1 or RECTIFY_2.
                        if (ApprovalMsgTypeEnum.RECTIFY_1.getValue().equals(submitType)) {
                            msgTypeName = ResManager.loadKDString("【整改完成】",
                                    "TaskApprovalReviewHandlingPlugin_0", "fi-qitc-formplugin");
                        } else if (ApprovalMsgTypeEnum.RECTIFY_2.getValue().equals(submitType)) {
                            msgTypeName = ResManager.loadKDString("【申诉】",
                                    "TaskApprovalReviewHandlingPlugin_1", "fi-qitc-formplugin");
                        }
                        vs.set("msgtype", submitType, i);
                        vs.set("msgtypename", msgTypeName, i);
                    } else {
                        cardEntry.setChildVisible(Boolean.FALSE, i, new String[] {"row_checkinfo2", "row_reviewoperate2", "row_reviewmsg2"});
                        cardEntry.setChildVisible(Boolean.TRUE, i, new String[] {"row_checkinfo3"});
                        vs.set("checkinfo3", submitMsg, i);
                        // 需设置提交消息类型 标题文本
                        vs.set("msgtype3", submitType, i);
                    }
                    // 2.3 设置保持信息 审核人员
                    DynamicObject saveCheckInfoDo = saveCheckInfoMap.get(checkPoint);
                    // This whole block runs only when a submitted message exists, so rows without
                    // one get no text and no pass or send-back preset.
                    if (saveCheckInfoDo != null) {
                        String saveMsg = saveCheckInfoDo.getString("message");
                        String saveType = saveCheckInfoDo.getString("messagetype");
                        vs.set(REVIEWINFO_FAILURE, saveMsg, i);
                        // 审核通过与审核不通过框控制
                        if (ApprovalMsgTypeEnum.REVIEW_1.getValue().equals(saveType) || ApprovalMsgTypeEnum.REVIEW_2.getValue().equals(saveType)) {
                            vs.set(CHECK_PASS, Boolean.TRUE, i);
                            vs.set(CHECK_REBACK, Boolean.FALSE, i);
                        } else if (ApprovalMsgTypeEnum.REVIEW_3.getValue().equals(saveType)) {
                            vs.set(CHECK_REBACK, Boolean.TRUE, i);
                            vs.set(CHECK_PASS, Boolean.FALSE, i);
                        }
                    } else {
                        // 审核人保存默认审核通过
                        vs.set(CHECK_PASS, Boolean.TRUE, i);
                        vs.set(CHECK_REBACK, Boolean.FALSE, i);
                    }
                }
            }
            // Creates all failed rows at once from the collected values, in the same index order
            // used for the card visibility above.
            model.batchCreateNewEntryRow(ENTRYENTITY_FAILURE, vs);
        }
    }

    /**
     * 设置当前要点质检记录名称
     * @param isSuccess
     * 成功
     * 失败
     */
    public void initCurCheckRecord(Boolean isSuccess) {
        IDataModel model = this.getModel();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long taskId = formShowParameter.getCustomParam("taskId");

        Long pointId = null;
        String cpName = "";
        if (isSuccess) {
            // The current row index must be within the entry's rows, because it is used directly
            // with get.
            int curIndex = model.getEntryCurrentRowIndex(ENTRYENTITY_SUCCESS);
            DynamicObjectCollection checks = model.getEntryEntity(ENTRYENTITY_SUCCESS);
            // With no rows, pointId stays null and cpName stays empty, so the heading is left
            // unchanged but the record panel is still refreshed.
            if (!CollectionUtils.isEmpty(checks)) {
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

        if (StringUtils.isNotEmpty(cpName)) {
            // Puts the row name into the resource template. Example: "1. Invoice check" gives "1.
            // Invoice check质检记录详情：". updateView then pushes the new text to the client.
            model.setValue("cur_pointname", String.format(
                    ResManager.loadKDString("%s质检记录详情：","TaskApprovalReviewHandlingPlugin_2", "fi-qitc-formplugin"), cpName));
            this.getView().updateView("cur_pointname");
        }
        // 初始化质检记录数据
        this.initCheckRecord(pointId, taskId);
    }

    /**
     * 质检记录展示
     * 1. 根据要点ID和单据ID获取沟通消息集合
     * @param pointId
     * @param taskId
     */
    public void initCheckRecord(Long pointId, Long taskId) {
        // Builds approval-record items for this checkpoint and task; an empty result hides the
        // whole record panel instead of showing an empty list.
        List<Map<String, Object>> approvalRecordItems = QualityMsgRecordQueryUtil.formatToWfApprovalRecord(pointId, taskId);
        if (!approvalRecordItems.isEmpty()) {
            // 展示质检记录
            this.getView().setVisible(Boolean.TRUE, "flex_msgrecord");
            ApprovalRecord approvalRecord = this.getControl("qualitymsgrecordap");
            // hideMoreChat and isPC are passed to the ApprovalRecord control before its data is
            // set, so they apply when the items are rendered.
            Map<String, Object> parameters = new HashMap<>(8);
            parameters.put("hideMoreChat", true);
            parameters.put("isPC", "true");
            approvalRecord.setParameters(parameters);
            approvalRecord.setData(approvalRecordItems);
        } else {
            // 隐藏质检记录
            this.getView().setVisible(Boolean.FALSE, "flex_msgrecord");
        }
    }

    /**
     * 质检附件信息: 检验附件与整改附件
     * @param taskId
     */
    private void initAttachments(Long taskId) {
        IDataModel model = this.getModel();
        // 检验附件
        List<String> inspectTypeList = Collections.singletonList(AttachmentTypeEnum.INSPECT.getValue());
        // Each attachment field gets the ids of the task's attachments of one type: inspection
        // attachments to annex_inspect and rectification attachments to annex_rectify.
        Object[] inspectIds = AttachmentEntityUtil.getAttachmentIdList(taskId, inspectTypeList);
        model.setValue("annex_inspect", inspectIds);
        // 整改附件
        List<String> rectifyTypeList = Collections.singletonList(AttachmentTypeEnum.RECTIFY.getValue());
        Object[] rectifyIds = AttachmentEntityUtil.getAttachmentIdList(taskId, rectifyTypeList);
        model.setValue("annex_rectify", rectifyIds);
    }
}
