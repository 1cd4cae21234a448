/*
 * Loads the enabled members of enabled inspection groups for the organization given in the
 * "bizOrg" custom parameter into the "entryentity" grid, showing how many processing tasks each
 * member already holds in that group. When the "btn_ok" operation runs, the selected rows are
 * grouped by inspection group and passed to the operation as string variables, together with the
 * task ids and operation passed in by the caller. The operation's result message is then handed
 * back to the parent view. The grid must be filled by afterCreateNewData before beforeDoOperation
 * reads the selected rows from it.
 */
package kd.fi.qitc.formplugin.admin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.qitc.common.enums.CommonEnableStatusEnum;
import kd.fi.qitc.common.enums.QualityTaskStatusEnum;

/**
 * <pre>
 * 简介: 任务分配界面插件
 * </pre>
 *
 */
public class TaskUserAssignFormPlugin extends AbstractFormPlugin {

    /**
     * Joins the group id and person id into one map key, for example group 12 and person 34 give
     * "12_34"; the builder in getTaskProcessNumMap and the lookup in initUserInfo must use the
     * same order and separator.
     */
    private static final String UNDERLINE = "_";

    /**
     * 创建单据后，设置界面值
     */
    @Override
    public void afterCreateNewData(EventObject e) {

        //获取参数
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        //业务组织
        Long bizOrg = Long.valueOf((String)showParameter.getCustomParam("bizOrg"));
        //初始化用户信息
        initUserInfo(bizOrg);

    }

    @Override
    public void initialize() {
        super.initialize();
        // The same key is matched as the operation key in beforeDoOperation and afterDoOperation.
        this.addClickListeners("btn_ok");
    }

    /**
     * 操作之前，设置参数，传递到操作中
     *
     * @param beforeDoOperationEventArgs the BeforeDoOperationEventArgs, includes
     *                                   parameter of this operation, which can
     *                                   be modify
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // The source is cast so the operate key can be read and option variables can be attached
        // to this operation run.
        AbstractOperate abstractOperate = (AbstractOperate) beforeDoOperationEventArgs.getSource();
        String operateKey = abstractOperate.getOperateKey();
        if ("btn_ok".equals(operateKey)) {

            FormShowParameter showParameter = this.getView().getFormShowParameter();

            //需要更新的任务id集
            List<Long> taskIds = showParameter.getCustomParam("taskIds");
            // The caller's operation value is passed through to the operation unchanged.
            String operation = showParameter.getCustomParam("operation");

            EntryGrid entryGrid = this.getControl("entryentity");
            int[] selectRows = entryGrid.getSelectRows();
            // With no selected rows the operation is cancelled after the tip, so it never runs
            // with an empty group map.
            if (selectRows.length == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9\u4efb\u52a1\u5206\u914d\u4eba\u5458\u3002",
                    "TaskUserAssignFormPlugin_0", "fi-qitc-formplugin"));
                beforeDoOperationEventArgs.setCancel(true);
                return;
            }

            //按质检组分别存放质检员
            Map<Long, List<String>> inspectorGroupMap = new HashMap<>(8);

            //根据勾选的行，获取质检组及质检员
            for (int row : selectRows) {
                // Both grid fields hold base data objects; only their ids are kept, the group id
                // as Long and the user id as String.
                Long userGroupId = ((DynamicObject)this.getModel().getValue("usergroup", row)).getLong("id");
                String userId = ((DynamicObject)this.getModel().getValue("usernum", row)).getString("id");
                // Groups users by inspection group, for example rows (group 5, user a), (group 7,
                // user c), (group 5, user b) give {5:[a,b], 7:[c]}; a user chosen under two groups
                // appears in both lists.
                List<String> userIdList = inspectorGroupMap.computeIfAbsent(userGroupId, e -> new ArrayList<>());
                userIdList.add(userId);

            }

            // Option variables are strings, so the list and map are sent as JSON; in the map JSON
            // the Long group ids become string keys.
            abstractOperate.getOption().setVariableValue("taskIds", JSON.toJSONString(taskIds));
            abstractOperate.getOption().setVariableValue("inspectorGroupMap", JSON.toJSONString(inspectorGroupMap));
            // Counts selected rows, not distinct users, so one user selected under two groups
            // counts twice.
            abstractOperate.getOption().setVariableValue("inspectorLength", String.valueOf(selectRows.length));

            abstractOperate.getOption().setVariableValue("operation", operation);

        }
    }

    /**
     * 操作之后，将操作结果返回父窗口
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if ("btn_ok".equals(operateKey)) {
            // The operation's message text is passed to the parent as-is; nothing here parses or
            // checks it.
            String jsonString = operationResult.getMessage();
            this.getView().returnDataToParent(jsonString);
        }
    }

    /**
     * 根据业务组织、通过质检组获取用户
     */
    private void initUserInfo(Long bizOrg) {

        // The cast is needed because batchCreateNewEntryRow is called on the concrete model type.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();


        QFilter enableFilter = new QFilter("enable", "=", CommonEnableStatusEnum.ENABLE.getValue());
        QFilter memberStatusFilter = new QFilter("entryentity.memberstatus", "=", CommonEnableStatusEnum.ENABLE.getValue());
        QFilter orgFilter = new QFilter("org.id", "=", bizOrg);
        // Filters keep enabled groups of the organization that have an enabled member entry;
        // memberstatus is still rechecked per entry below before a member is used.
        DynamicObject[] inspectionGroupDos =
            BusinessDataServiceHelper.load("bfqc_inspectiongroup", "id,name,entryentity.member,entryentity.memberstatus",
                new QFilter[] {enableFilter, memberStatusFilter, orgFilter});

        //用户列表
        Set<Long> userIdSet = new HashSet<>();

        //质检员启用用户集
        if (inspectionGroupDos != null && inspectionGroupDos.length > 0) {
            // First pass only gathers distinct member ids so the task counts can be fetched in one
            // query.
            for (int i = 0; i < inspectionGroupDos.length; i++) {
                DynamicObject inspectionGroupDo = inspectionGroupDos[i];
                DynamicObjectCollection inspectionGroupCols = inspectionGroupDo.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(inspectionGroupCols)) {
                    for (DynamicObject userDo : inspectionGroupCols) {
                        if (userDo.getBoolean("memberstatus")) {
                            Long memberId = userDo.getLong("member.id");
                            userIdSet.add(memberId);
                        }
                    }
                }
            }
        }

        //获取用户进行中的任务信息
        HashMap<String, Integer> taskProcessNumMap = getTaskProcessNumMap(userIdSet);

        // Collects every row's values by row index so all rows are created in one batch call.
        TableValueSetter vs = new TableValueSetter();

        // Second pass adds one row per group and enabled member, so a user in two groups gets two
        // rows, each with its own count.
        if (inspectionGroupDos != null && inspectionGroupDos.length > 0) {
            int row = 0;
            for (int i = 0; i < inspectionGroupDos.length; i++) {
                DynamicObject inspectionGroupDo = inspectionGroupDos[i];
                Long userGroupId = inspectionGroupDo.getLong("id");
                DynamicObjectCollection inspectionGroupCols = inspectionGroupDo.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isNotEmpty(inspectionGroupCols)) {
                    for (int j = 0; j < inspectionGroupCols.size(); j++) {
                        DynamicObject userDo = inspectionGroupCols.get(j);
                        if (userDo.getBoolean("memberstatus")) {
                            Long memberId = userDo.getLong("member.id");
                            vs.set("usergroup", userGroupId, row);
                            vs.set("usernum", memberId, row);
                            // A member with no processing task in this group has no map entry, so
                            // processnum is set to null.
                            Integer processNum = taskProcessNumMap.get(userGroupId + UNDERLINE + memberId);
                            vs.set("processnum", processNum, row);
                            row++;
                        }
                    }
                }
            }
        }
        // When no group was loaded the setter holds no rows and no entry row is created.
        model.batchCreateNewEntryRow("entryentity", vs);

        // Refreshes the grid so the newly created rows are displayed.
        this.getView().updateView("entryentity");
    }

    /**
     * 获取用户进行中的任务信息
     */
    private HashMap<String, Integer> getTaskProcessNumMap(Set<Long> userIdSet) {

        HashMap<String, Integer> taskProcessNumMap = new HashMap<>(16);

        // An empty id set skips the query and returns an empty map.
        if (CollectionUtils.isNotEmpty(userIdSet)) {
            QFilter personFilter = new QFilter("personid", "in", userIdSet);
            QFilter processStepFilter = new QFilter("processstep", "=", QualityTaskStatusEnum.PROCESSING.getValue());
            ORM orm = ORM.create();
            // Only tasks in the PROCESSING step for the collected users are read, with just the
            // two columns needed for grouping.
            DataSet taskDS = orm.queryDataSet(this.getClass().getName() + ".query task", "bfqc_task", "personid,inspectiongroup",
                new QFilter[] {personFilter, processStepFilter});

            // Counts task rows per person and group into "processnum"; the descending sort does
            // not affect the map, since every key is unique.
            DataSet taskAfterGroupDS = taskDS.groupBy(new String[] {"personid", "inspectiongroup"}).count("processnum").finish()
                .orderBy(new String[] {"processnum desc"});

            for (Row taskAfterOrderRow : taskAfterGroupDS) {
                Long inspectionGroup = taskAfterOrderRow.getLong("inspectiongroup");
                Long personId = taskAfterOrderRow.getLong("personid");
                Integer processNum = taskAfterOrderRow.getInteger("processnum");
                // Key is group id, separator, then person id, matching the lookup order in
                // initUserInfo.
                taskProcessNumMap.put(inspectionGroup + UNDERLINE + personId, processNum);
            }
            taskAfterGroupDS.close();
            taskDS.close();

        }
        return taskProcessNumMap;
    }

}
