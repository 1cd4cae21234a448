/*
 * Static helpers for quality tasks: saving attachments and opening a task in the matching approval
 * form. showFormToTaskApproval reads the task with TASK_APPROVAL_SELECT_FIELDS and validates it.
 * Only a task that passes validateTaskData is opened, with the form and edit or view status chosen
 * from its state. setCommonParams then copies task fields into custom parameters, and the form
 * opens in a new main tab with the caller's close callback. Each validation failure shows its own
 * notification and opens nothing.
 */
package kd.fi.qitc.formplugin.approval;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.fi.qitc.business.util.AttachmentEntityUtil;
import kd.fi.qitc.common.enums.PageSourceEnum;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * <pre>
 * 简介: 任务审批辅助类
 * </pre>
 *
 */
public class TaskApprovalHelper {

    /**
     * validateTaskData and setCommonParams read fields by these names, so any field they read must
     * be listed here.
     */
    public static final String TASK_APPROVAL_SELECT_FIELDS =
        "id,number,name,creator.id,enable,processstep,taskstate,billnumber,billid,taskbill.id,taskbill.bindbill.number,"
            + "personid.id, samplelib.id, inspector.id,qualitychecktime,qualityresult";

    /**
     * 保存附件
     *
     * @param attachmentCols  附件集合
     * @param pageId
     * @param taskId
     * @param attachmentType
     */
    public static void saveAttachments(DynamicObjectCollection attachmentCols, String pageId, Long taskId,
        String attachmentType) {
        // The page's temporary attachments are saved first, then AttachmentEntityUtil links the
        // collection to the task under the given type.
        AttachmentFieldServiceHelper.saveTempAttachments(pageId);
        AttachmentEntityUtil.saveAttachments(attachmentCols, taskId, attachmentType);
    }

    /**
     * 跳转到任务审批界面
     *
     * @param formView
     * @param taskId     任务id
     * @param callBack
     * @param pageSource 跳转来源页面
     */
    public static void showFormToTaskApproval(IFormView formView, Long taskId, CloseCallBack callBack, String pageSource) {
        // 根据任务id获取任务信息
        QFilter idFilter = new QFilter("id", "=", taskId);
        // The task is looked up by id only; a missing task is caught by the null check in
        // validateTaskData.
        DynamicObject taskDo =
            QueryServiceHelper.queryOne("bfqc_task", TASK_APPROVAL_SELECT_FIELDS, new QFilter[] {idFilter});

        if (validateTaskData(formView, taskDo)) {
            FormShowParameter showParam = new FormShowParameter();

            // 从我的质检任务列表进入时用编辑状态打开
            if (PageSourceEnum.MY_QUALITY_TASK_LIST.getValue().equals(pageSource)) {
                // Only entry from the "my quality task" list opens in edit status; some states
                // below force view status regardless.
                showParam.setStatus(OperationStatus.EDIT);
            } else {
                showParam.setStatus(OperationStatus.VIEW);
            }

            String formId = null;

            // 根据任务单据状态，跳转到不同的界面
            String taskState = taskDo.getString("taskstate");
            QualityTaskStatusEnum taskStateEnum = QualityTaskStatusEnum.getTaskState(taskState);
            // The enum cannot be null here, because validateTaskData already rejected unknown
            // states.
            switch (taskStateEnum) {
                case TO_BE_DIS:
                case DIS_EXCEPTION:
                case RECYCLE:
                case CHECKING:
                    formId = "bfqc_taskapproval_inspect";
                    break;
                case PAUSE_CHECKING:
                    // Paused states reuse their active form but are always read-only.
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_inspect";
                    break;
                case RECTIFY:
                    formId = "bfqc_taskapproval_rectify";
                    break;
                case PAUSE_RECTIFY:
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_rectify";
                    break;
                case REVIEW:
                    formId = "bfqc_taskapproval_review";
                    break;
                case PAUSE_REVIEW:
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_review";
                    break;
                // A completed task opens the review form read-only, with a caption replacing the
                // default title.
                case QUA_CHECK_COMPLETED:
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_review";
                    showParam.setCaption(ResManager.loadKDString("\u8d28\u68c0\u4efb\u52a1\u5904\u7406\u5df2\u5b8c\u6210", "TaskApprovalHelper_4",
                        "fi-qitc-formplugin"));
                    break;
                // A deprecated task opens the inspect form read-only, with its own caption.
                case DEPRECATED:
                    showParam.setStatus(OperationStatus.VIEW);
                    formId = "bfqc_taskapproval_inspect";
                    showParam.setCaption(ResManager.loadKDString("\u8d28\u68c0\u4efb\u52a1\u5904\u7406\u5df2\u5e9f\u5f03", "TaskApprovalHelper_5",
                        "fi-qitc-formplugin"));
                    break;
                // Any state not listed shows an error notification and opens nothing.
                default:
                    formView.showErrorNotification(ResManager.loadKDString("\u8d28\u68c0\u4efb\u52a1\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                        "TaskApprovalHelper_3", "fi-qitc-formplugin"));
                    return;
            }

            showParam.setFormId(formId);
            // Opens as a new main tab and registers the caller's callback for when that form
            // closes.
            showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParam.setCloseCallBack(callBack);

            setCommonParams(showParam, taskDo);
            // pageSource is forwarded so the opened form receives the same source value used to
            // pick the status.
            showParam.setCustomParam("pageSource", pageSource);

            formView.showForm(showParam);
        }
    }

    /**
     * 校验任务单据数据
     *
     * @param formView
     * @param task
     * @return
     */
    private static boolean validateTaskData(IFormView formView, DynamicObject task) {
        if (task == null) {
            formView.showTipNotification(ResManager.loadKDString("\u4efb\u52a1\u6570\u636e\u4e0d\u5b58\u5728\uff0c\u53ef\u80fd\u5df2\u88ab\u5220\u9664\u3002",
                "TaskApprovalHelper_0", "fi-qitc-formplugin"));
            return false;
        }

        // 业务单据id
        if (task.getLong("taskbill.id") == 0L) {
            formView.showErrorNotification(
                ResManager.loadKDString("\u4e1a\u52a1\u5355\u636e\u4e0d\u5b58\u5728\u3002", "TaskApprovalHelper_1", "fi-qitc-formplugin"));
            return false;
        }

        // 业务单据标识
        String bindBillNumber = task.getString("taskbill.bindbill.number");
        // The bound bill number must be non-empty; it is later passed on as "bindBillNumber".
        if (StringUtils.isEmpty(bindBillNumber)) {
            formView.showErrorNotification(ResManager.loadKDString("\u83b7\u53d6\u4e1a\u52a1\u5355\u636e\u5c5e\u6027\uff1a\u6765\u6e90\u5355\u636e\u5f02\u5e38\u3002",
                "TaskApprovalHelper_2", "fi-qitc-formplugin"));
            return false;
        }

        // 任务单据状态
        String taskState = task.getString("taskstate");
        QualityTaskStatusEnum taskStateEnum = QualityTaskStatusEnum.getTaskState(taskState);
        // An unrecognised state string maps to null and is rejected here, which keeps the switch
        // above from receiving null.
        if (taskStateEnum == null) {
            formView.showErrorNotification(ResManager.loadKDString("\u8d28\u68c0\u4efb\u52a1\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                "TaskApprovalHelper_3", "fi-qitc-formplugin"));
            return false;
        }

        return true;
    }

    /**
     * 设置需要的业务参数
     *
     * @param showParam
     * @param task
     */
    private static void setCommonParams(FormShowParameter showParam, DynamicObject task) {
        // billId, taskId and billTypeId are passed as Long, while sampleLibId, personId and
        // inspector are passed as String via getString.
        showParam.setCustomParam("billId", task.getLong("billid"));
        showParam.setCustomParam("taskId", task.getLong("id"));
        showParam.setCustomParam("taskState", task.getString("taskstate"));
        showParam.setCustomParam("billTypeId", task.getLong("taskbill.id"));
        showParam.setCustomParam("bindBillNumber", task.getString("taskbill.bindbill.number"));
        showParam.setCustomParam("sampleLibId", task.getString("samplelib.id"));
        showParam.setCustomParam("personId", task.getString("personid.id"));
        showParam.setCustomParam("inspector", task.getString("inspector.id"));
    }
}
