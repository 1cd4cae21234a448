/*
 * Reads the check-point message records of quality tasks (bfqc_qualitymsgrecord: task, checkpoint,
 * messagetype, submittype, ischeckok, message, creator, createtime). A record is later than another
 * by createtime, then by id.
 */
package kd.fi.qitc.business.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.qitc.common.enums.ApprovalMsgSubmitEnum;

public class QualityMsgRecordQueryUtil {

    private static final String QUALITY_MSG_RECORD = "bfqc_qualitymsgrecord";

    /**
     * Every query here loads these fields: getLatestMap needs checkpoint, the sort needs
     * createtime and id, and formatToWfApprovalRecord reads creator, messagetype and message.
     */
    private static final String SELECT_FIELDS = "id,task,checkpoint,messagetype,submittype,ischeckok,message,creator,createtime";

    /**
     * 每个质检点在该任务下、这些消息类型中的最新一条记录
     */
    public static Map<Long, DynamicObject> getCheckPointRecordColLatestMap(Set<Long> pointIds, Long taskId, List<String> msgTypes) {
        // A point with no matching record is left out of the map rather than mapped to null.
        return getLatestMap(new QFilter("checkpoint", "in", pointIds), new QFilter("task", "=", taskId),
            new QFilter("messagetype", "in", msgTypes));
    }

    /**
     * 同上，仅取提交或保存状态的记录
     */
    public static Map<Long, DynamicObject> getCheckPointRecordColLatestMap(Set<Long> pointIds, Long taskId, List<String> msgTypes,
        ApprovalMsgSubmitEnum submitEnum) {
        // submittype is compared with the enum's string value, so SAVE keeps draft records and
        // SUBMIT keeps submitted records only.
        return getLatestMap(new QFilter("checkpoint", "in", pointIds), new QFilter("task", "=", taskId),
            new QFilter("messagetype", "in", msgTypes), new QFilter("submittype", "=", submitEnum.getValue()));
    }

    /**
     * The point's submitted records for the task, oldest first, as approval record items: userId,
     * assignee, time, activityName (the message type) and message.
     */
    public static List<Map<String, Object>> formatToWfApprovalRecord(Long pointId, Long taskId) {
        // loadInOrder sorts these oldest first, so the items read as a timeline; records saved as
        // drafts are left out.
        DynamicObject[] records = loadInOrder(new QFilter("checkpoint", "=", pointId), new QFilter("task", "=", taskId),
            new QFilter("submittype", "=", ApprovalMsgSubmitEnum.SUBMIT.getValue()));
        // Made per call because SimpleDateFormat keeps mutable state and is not thread-safe, so
        // one shared static instance could garble times under concurrent calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> approvalRecordItems = new ArrayList<>(records.length);
        for (DynamicObject record : records) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("userId", record.getLong("creator.id"));
            item.put("assignee", record.getString("creator.name"));
            item.put("time", dateFormat.format((Date) record.get("createtime")));
            item.put("activityName", record.getString("messagetype"));
            item.put("message", record.getString("message"));
            approvalRecordItems.add(item);
        }
        return approvalRecordItems;
    }

    /**
     * Puts the sorted records one by one into a map keyed by check point. Example: two records of
     * point 1 with the same createtime and ids 5 and 7 sort 5 then 7, so 7 is kept.
     */
    private static Map<Long, DynamicObject> getLatestMap(QFilter... filters) {
        Map<Long, DynamicObject> latestMap = new HashMap<>(8);
        // Later records replace earlier ones, so the latest of each point remains.
        for (DynamicObject record : loadInOrder(filters)) {
            latestMap.put(record.getLong("checkpoint.id"), record);
        }
        return latestMap;
    }

    private static DynamicObject[] loadInOrder(QFilter... filters) {
        DynamicObject[] records = BusinessDataServiceHelper.load(QUALITY_MSG_RECORD, SELECT_FIELDS, filters);
        // Time comes first, then id breaks ties, so which record counts as latest doesn't depend
        // on load order. A record with a null createtime makes the sort throw
        // NullPointerException.
        Arrays.sort(records, Comparator.comparing((DynamicObject record) -> (Date) record.get("createtime"))
            .thenComparing(record -> record.getLong("id")));
        return records;
    }
}
