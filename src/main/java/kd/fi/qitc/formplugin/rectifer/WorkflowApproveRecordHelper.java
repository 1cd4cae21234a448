/*
 * Collects one approval record per user and node for a bill, keeping only the latest. It flattens
 * every workflow approval group's items into a map keyed by user and activity, then sorts what
 * remains from newest to oldest. Times are compared as strings throughout.
 */
package kd.fi.qitc.formplugin.rectifer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordItem;
import kd.bos.workflow.engine.impl.persistence.entity.task.component.ApprovalRecordItem;

public class WorkflowApproveRecordHelper {

    public static List<ApprovalRecordItem> getLatestApprovalRecordList(final Long billId) {
        // 初始化审批记录，多次审批同一节点只显示最近一次的记录，按降序排列（最近的记录排在前面）
        List<ApprovalRecordItem> approvalRecordList = new ArrayList<>(8);
        // The workflow service is queried with the bill id as a string.
        List<IApprovalRecordGroup> approvalRecordGroupList = WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId));
        if (CollectionUtils.isNotEmpty(approvalRecordGroupList)) {
            Map<String, ApprovalRecordItem> groupByMap = new HashMap<>(8);
            for (IApprovalRecordGroup approvalRecordGroup : approvalRecordGroupList) {
                List<IApprovalRecordItem> iApprovalRecordItemList = approvalRecordGroup.getChildren();
                // 分组取最新记录
                groupApprovalRecordItem(groupByMap, iApprovalRecordItemList);
            }
            // Groups with no items return an empty list, which the form treats as "no records".
            if (groupByMap.size() == 0) return approvalRecordList;
            // 转为List, 并按审批的时间由近到远排序
            approvalRecordList.addAll(groupByMap.values());
            // The operands are reversed so that the larger time string comes first. With the
            // fixed-width yyyy-MM-dd HH:mm:ss times the form parses, string order matches
            // chronological order.
            Collections.sort(approvalRecordList, (o1, o2) -> {
                String time1 = o1.getTime();
                String time2 = o2.getTime();
                return time2.compareTo(time1);
            });
        }
        return approvalRecordList;
    }


    /**
     * 根据userId和activityId进行分组，如果已经存在，则取时间最大值（最新的那个日期时间）
     */
    private static void groupApprovalRecordItem(Map<String, ApprovalRecordItem> groupByMap, List<IApprovalRecordItem> iApprovalRecordItemList) {
        if (CollectionUtils.isNotEmpty(iApprovalRecordItemList)) {
            for (IApprovalRecordItem iApprovalRecordItem : iApprovalRecordItemList) {
                Long userId = iApprovalRecordItem.getUserId();
                String activityId = iApprovalRecordItem.getActivityId();
                // The key is the user id followed by the activity id; for example user 5 at
                // activity act1 gives "5act1".
                String groupKey = userId + activityId;
                ApprovalRecordItem oldItem = groupByMap.get(groupKey);
                if (oldItem != null) {
                    String time1 = oldItem.getTime();
                    String time2 = iApprovalRecordItem.getTime();
                    // Replacement happens only for a strictly later time; on equal times the item
                    // seen first is kept. For example, 10:00 then 11:00 keeps 11:00.
                    if (time2.compareTo(time1) > 0) {
                        groupByMap.put(groupKey, (ApprovalRecordItem) iApprovalRecordItem);
                    }
                } else {
                    groupByMap.put(groupKey, (ApprovalRecordItem) iApprovalRecordItem);
                }
            }
        }
    }

}
