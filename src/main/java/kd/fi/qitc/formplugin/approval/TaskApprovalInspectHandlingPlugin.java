/*
 * Drives the edit form of an inspection handling task. When the form opens it fills in the reform
 * person, builds one check-point row for each point in the sample library's quality scheme, and
 * loads the task's inspection attachments. Each row's pass flag starts from the point's default
 * and is then overridden by the latest inspection record. The number of failing points is kept as
 * a string in the page cache under noPassNum, so it must be written during initialisation before
 * any row can be toggled. Ticking a row or the header allpass box keeps the rows, that counter and
 * the pass/no-pass labels in step. Save and submit pass the form's context to the operation as
 * option variables.
 */
package kd.fi.qitc.formplugin.approval;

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
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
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
import kd.fi.qitc.business.util.AttachmentEntityUtil;
import kd.fi.qitc.business.util.QualityMsgRecordQueryUtil;
import kd.fi.qitc.business.util.SampleLibEntityUtil;
import kd.fi.qitc.common.enums.ApprovalMsgTypeEnum;
import kd.fi.qitc.common.enums.AttachmentTypeEnum;
import kd.fi.qitc.formplugin.rectifer.TaskRectiferHelper;
import kd.sdk.fi.qitc.extpoint.inspect.ITaskRectiferService;

/**
 * @Description: 处置任务，编辑页面
 */
public class TaskApprovalInspectHandlingPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * Key of the check-point grid; its rows hold the point, the checksuccess flag and the
     * checkinfo text.
     */
    public static final String ENTRYENTITYCHECK = "entryentitycheck";
    /**
     * Page-cache key for the count of failing check points, stored as a decimal string.
     * updateAllPassLabel writes it and setCheckbox moves it by one per changed row.
     */
    public static final String NO_PASS_NUM = "noPassNum";
    /**
     * Field key of the reform person control, whose standard F7 list is replaced by a custom
     * selector in beforeF7Select.
     */
    public static final String REFORM_PERSON = "reformperson";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Registering this plugin as the listener is what routes clicks on the reform person field
        // to beforeF7Select.
        BasedataEdit reformperson = this.getControl(REFORM_PERSON);
        reformperson.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        // 任务id
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // taskId and billId are read as Long custom parameters, while sampleLibId below arrives as
        // a string and is parsed before use.
        Long taskId = formShowParameter.getCustomParam("taskId");
        Long billId = formShowParameter.getCustomParam("billId");
        this.setReformPerson(taskId, billId);

        // 样本库id
        Long sampleLibId = Long.valueOf((String) formShowParameter.getCustomParam("sampleLibId"));

        // 初始化检验点
        this.initCheckPoints(taskId, sampleLibId);

        // 初始化检验附件
        this.initAttachments(taskId);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propName = e.getProperty().getName();
        // 数据模型
        IDataModel model = getModel();
        // 行索引
        int index = model.getEntryCurrentRowIndex(ENTRYENTITYCHECK);
        // 表格行实体，数量
        int num = getModel().getEntryEntity(ENTRYENTITYCHECK).size();
        // 页面互传，缓存对象
        IPageCache pageCache = this.getPageCache();

        // For a checksuccess change, index is the grid's current row, which is the row just
        // edited. num is only used by the allpass branch.
        switch (propName) {
            case "checksuccess": // 是否校验通过
                checkSuccessChanged(model, index, pageCache);
                break;
            case "allpass": // 是否全部合格
                allPassChanged(model, num);
                break;
            default:
                break;
        }
    }

    private void allPassChanged(IDataModel model, int num) {
        // The row writes happen between beginInit and endInit, and the panel is refreshed
        // afterwards with updateView.
        model.beginInit();
        boolean allPass = (boolean) model.getValue("allpass");
        if (num > 0) {
            for (int i = 0; i < num; i++) {
                // Only rows that disagree with the new header value are changed, each through
                // setCheckbox, which moves the counter by one. Example: 3 rows with 2 passing and
                // the cache at "1". Ticking allpass changes the single failing row and the count
                // becomes 0. Unticking it instead changes the two passing rows and the count
                // becomes 3.
                boolean checkSuccess = (boolean) model.getValue("checksuccess", i);
                if (checkSuccess != allPass) {
                    this.setCheckbox(model, i, "allpass");
                }
            }
        } else {
            // With no rows there is no counter to adjust, so only the labels follow the header
            // value.
            if (allPass) {
                this.getView().setVisible(Boolean.FALSE, "nopasslabel");
                this.getView().setVisible(Boolean.TRUE, "allpasslabel");
            } else {
                this.getView().setVisible(Boolean.FALSE, "allpasslabel");
                this.getView().setVisible(Boolean.TRUE, "nopasslabel");
            }
        }
        model.endInit();
        this.getView().updateView("flexpanelapcheck");
    }

    private void checkSuccessChanged(IDataModel model, int index, IPageCache pageCache) {
        model.beginInit();
        this.setCheckbox(model, index, "checksuccess");
        // setCheckbox has already stored the updated count, so reading it back gives the total
        // after this row's change. The header box is then ticked only when that total is zero.
        int noPassNum = Integer.parseInt(pageCache.get(NO_PASS_NUM));
        if (noPassNum == 0) {
            model.setValue("allpass", Boolean.TRUE);
        } else {
            model.setValue("allpass", Boolean.FALSE);
        }
        model.endInit();
        this.getView().updateView("flexpanelapcheck");
    }


    /**
     * 初始化检验点
     */
    public void initCheckPoints(Long taskId, Long sampleLibId) {
        if (StringUtils.isNotBlank(sampleLibId)) {
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();

            // 样品库质检方案
            DynamicObject qualitySchemeDo = SampleLibEntityUtil.getQualitySchemeByLibId(sampleLibId);
            // The scheme's cpointentry rows decide which check points this task is inspected
            // against.
            DynamicObjectCollection checkPointCols = qualitySchemeDo
                    .getDynamicObjectCollection("cpointentry");
            // 判断是否有检验点 如果没有 直接默认合格
            if (!CollectionUtils.isEmpty(checkPointCols)) {
                doInitCheckPoints(taskId, model, checkPointCols);
            } else {
                // An empty scheme leaves nothing to inspect, so the form starts as all passed.
                this.getView().setVisible(Boolean.FALSE, "nopasslabel");
                this.getView().setVisible(Boolean.TRUE, "allpasslabel");
                model.setValue("allpass", Boolean.TRUE);
            }
        }
    }

    private void doInitCheckPoints(Long taskId, AbstractFormDataModel model, DynamicObjectCollection checkPointCols) {
        // The ids are gathered into a set so that the inspection records and the point details are
        // each fetched in one lookup.
        Set<Long> pointIds = new HashSet<>();
        for (DynamicObject item : checkPointCols) {
            pointIds.add(item.getLong("checkpoint.id"));
        }

        List<String> msgTypeList = Collections.singletonList(ApprovalMsgTypeEnum.INSPECT.getValue());
        // Gives the latest record per check point for this task, limited to the INSPECT message
        // type.
        Map<Long, DynamicObject> checkPointRecordMap = QualityMsgRecordQueryUtil.getCheckPointRecordColLatestMap(
                pointIds, taskId, msgTypeList);
        Map<Long, DynamicObject> checkPointMap = SampleLibEntityUtil.getCheckPointMap(pointIds);

        Set<Long> noPassPoint = new HashSet<>(8);
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < checkPointCols.size(); i++) {
            // Row i of the grid mirrors row i of the scheme.
            long checkPointId = (Long) checkPointCols.get(i).get("checkpoint.id");
            vs.set("point", checkPointId, i);

            // The point's defcorrect flag gives the starting state. A default-correct point is
            // pre-ticked with the passed text; any other point starts as failing.
            boolean defCorrect = checkPointMap.get(checkPointId).getBoolean("defcorrect");
            if (defCorrect) {
                vs.set("checksuccess", Boolean.TRUE, i);
                vs.set("checkinfo", ResManager.loadKDString("质检合格", "TaskApprovalInspectHandlingPlugin_0",
                    "fi-qitc-formplugin"), i);
                noPassPoint.remove(checkPointId);
            } else {
                noPassPoint.add(checkPointId);
            }

            // 如果存在检验点记录
            DynamicObject checkRecordInfo = checkPointRecordMap.get(checkPointId);
            // A recorded result overrides the default. Example: a point with defcorrect true whose
            // latest record has ischeckok false ends up unticked, counted as failing, and shows
            // the record's message.
            if (checkRecordInfo != null) {
                if (checkRecordInfo.getBoolean("ischeckok")) {
                    vs.set("checksuccess", Boolean.TRUE, i);
                    noPassPoint.remove(checkPointId);
                } else {
                    vs.set("checksuccess", Boolean.FALSE, i);
                    noPassPoint.add(checkPointId);
                }
                vs.set("checkinfo", checkRecordInfo.getString("message"), i);
            }
        }
        // All rows are created in one batch from the collected values.
        model.batchCreateNewEntryRow(ENTRYENTITYCHECK, vs);

        // noPassPoint is a set, so a point listed twice in the scheme is counted once.
        this.updateAllPassLabel(model, noPassPoint);
    }

    private void updateAllPassLabel(AbstractFormDataModel model, Set<Long> noPassPoint) {
        if (CollectionUtils.isEmpty(noPassPoint)) {
            this.getView().setVisible(Boolean.FALSE, "nopasslabel");
            this.getView().setVisible(Boolean.TRUE, "allpasslabel");
            model.setValue("allpass", Boolean.TRUE);
        } else {
            this.getView().setVisible(Boolean.TRUE, "nopasslabel");
            this.getView().setVisible(Boolean.FALSE, "allpasslabel");
            model.setValue("allpass", Boolean.FALSE);
        }
        // Both toggle handlers parse this value back with Integer.parseInt.
        this.getPageCache().put(NO_PASS_NUM, String.valueOf(noPassPoint.size()));
    }

    // 数据设置
    private void setCheckbox(IDataModel model, int index, String key) {
        // key names the field whose value decides the new state. For checksuccess it is read
        // without a row index. When called from allPassChanged it is the header allpass value
        // applied to row index.
        boolean isPass = (boolean) model.getValue(key);
        int noPassNum = Integer.parseInt(this.getPageCache().get(NO_PASS_NUM));
        if (isPass) {
            model.setValue("checksuccess", Boolean.TRUE, index);
            model.setValue("checkinfo", ResManager.loadKDString("质检合格", "TaskApprovalInspectHandlingPlugin_0", "fi-qitc-formplugin"),
                    index);
            // The counter moves by exactly one, so each call must correspond to one real change of
            // the row's state.
            noPassNum--;
        } else {
            model.setValue("checksuccess", Boolean.FALSE, index);
            // A failing row has its check info cleared.
            model.setValue("checkinfo", null, index);
            noPassNum++;
        }
        // The labels follow the updated count, not the header box.
        if (noPassNum > 0) {
            this.getView().setVisible(Boolean.FALSE, "allpasslabel");
            this.getView().setVisible(Boolean.TRUE, "nopasslabel");
        } else {
            this.getView().setVisible(Boolean.FALSE, "nopasslabel");
            this.getView().setVisible(Boolean.TRUE, "allpasslabel");
        }
        this.getPageCache().put(NO_PASS_NUM, String.valueOf(noPassNum));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // Save and submit both receive the same context variables.
        switch (operateKey) {
            case "inspect_save":
                // 处置保存
                this.initOpParameterOption(source);
                break;
            case "inspect_submit":
                // 处置提交
                this.initOpParameterOption(source);
                break;
            default:
                break;
        }
    }

    private void initOpParameterOption(AbstractOperate source) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long taskId = formShowParameter.getCustomParam("taskId");
        String personId = formShowParameter.getCustomParam("personId");
        String sampleLibId = formShowParameter.getCustomParam("sampleLibId");
        String pageId = getView().getPageId();

        DynamicObject reformPersonDo = (DynamicObject) getModel().getValue(REFORM_PERSON);
        // When no reform person is selected, the variable is set to "0".
        String reformPerson = reformPersonDo == null ? "0" : reformPersonDo.getString("id");

        // These option variables carry the task, person, sample library, page and reform person
        // into the operation.
        source.getOption().setVariableValue("taskId", taskId.toString());
        source.getOption().setVariableValue("personId", personId);
        source.getOption().setVariableValue("sampleLibId", sampleLibId);
        source.getOption().setVariableValue("pageId", pageId);
        source.getOption().setVariableValue("reformPerson", reformPerson);
    }

    private void initAttachments(Long taskId) {
        IDataModel model = getModel();
        List<String> attachmentTypeList = Collections.singletonList(AttachmentTypeEnum.INSPECT.getValue());
        // Attachments of the INSPECT type linked to the task are loaded into the qcattachment
        // field.
        Object[] attachmentIds = AttachmentEntityUtil.getAttachmentIdList(taskId, attachmentTypeList);
        model.setValue("qcattachment", attachmentIds);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String sourceMethod = e.getSourceMethod();
        // Only selection started by a click is intercepted; other sources keep the standard
        // behaviour.
        if (sourceMethod.equals("click")) {
            BasedataEdit edit = (BasedataEdit) e.getSource();
            String key = edit.getKey();
            if (REFORM_PERSON.equalsIgnoreCase(key)) {
                // The standard list is cancelled and the selector built by TaskRectiferHelper is
                // opened instead. The chosen user returns through closedCallBack under the action
                // id reformPersonCallBack.
                e.setCancel(true);

                FormShowParameter showParameter = this.getView().getFormShowParameter();
                Long billId = showParameter.getCustomParam("billId");
                Long taskId = showParameter.getCustomParam("taskId");

                CloseCallBack closeCallBack = new CloseCallBack(this, "reformPersonCallBack");
                FormShowParameter rectiferParameter = TaskRectiferHelper.selectReformPerson(billId, taskId, null,
                        closeCallBack);
                this.getView().showForm(rectiferParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if ("reformPersonCallBack".equalsIgnoreCase(actionId)) {
            IDataModel model = this.getModel();
            Object userId = e.getReturnData();
            // A null return, such as closing the selector without choosing, leaves the current
            // reform person unchanged.
            if (userId != null) {
                model.setValue(REFORM_PERSON, userId);
            }
        }
    }

    private void setReformPerson(Long taskId, Long billId) {
        // The task is loaded by id with only the id, name and reformperson fields.
        QFilter filterId = new QFilter("id", "=", taskId);
        DynamicObject taskDo = BusinessDataServiceHelper
                .loadSingle("bfqc_task", "id,name,reformperson", new QFilter[] {filterId});
        Long reformPerson = taskDo.getLong("reformperson.id");
        // An id of 0 means the task has no reform person, and ITaskRectiferService extensions are
        // then asked to supply one.
        if (reformPerson == 0) {
            // 责任人（扩展）
            Map<String, String> extMap = new HashMap<>();
            PluginProxy<ITaskRectiferService> pluginProxy = PluginProxy.create(null, ITaskRectiferService.class,
                    "kd.fi.qitc.formplugin.approval.TaskApprovalInspectHandlingPlugin.setReformPersonExt");
            List<Map<String, Object>> extResultMapList =
                    pluginProxy.callReplace(service -> service.setReformPerson(taskId, billId, extMap));
            if (!CollectionUtils.isEmpty(extResultMapList)) {
                for (Map<String, Object> map : extResultMapList) {
                    if (!CollectionUtils.isEmpty(map)) {
                        reformPerson = (Long) map.get("rectifer");
                        break;
                    }
                }
            }
        }
        // The resolved person, whether it came from the task or from an extension, is written to
        // the model.
        getModel().setValue(REFORM_PERSON, reformPerson);
    }
}
