/*
 * Links attachments (bd_attachment) to quality tasks under an attachment type, as
 * bfqc_taskattachment records (task, attachment, attachmenttype), and reads the linked ids back.
 */
package kd.fi.qitc.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Ids already linked to this task under this one type. Both these and attachmentDo.getLong("id")
 * box to Long, so contains matches by value.
 */
public class AttachmentEntityUtil {

    private static final String TASK_ATTACHMENT = "bfqc_taskattachment";

    /**
     * 保存任务附件关联，已关联的附件不重复保存
     */
    public static void saveAttachments(DynamicObjectCollection attachmentCols, Long taskId, String attachmentType) {
        List<Object> linkedIds = Arrays.asList(getAttachmentIdList(taskId, Collections.singletonList(attachmentType)));
        List<DynamicObject> linkDos = new ArrayList<>();
        for (DynamicObject attachmentDo : attachmentCols) {
            // Only links made before this call are checked. Calling twice with the same collection
            // adds nothing the second time, but an id listed twice in attachmentCols gets two new
            // links.
            if (!linkedIds.contains(attachmentDo.getLong("id"))) {
                DynamicObject linkDo = BusinessDataServiceHelper.newDynamicObject(TASK_ATTACHMENT);
                linkDo.set("task", taskId);
                linkDo.set("attachment", attachmentDo.getLong("id"));
                linkDo.set("attachmenttype", attachmentType);
                linkDos.add(linkDo);
            }
        }
        // All new links go in one save; if every attachment was already linked, the array is
        // empty.
        SaveServiceHelper.save(linkDos.toArray(new DynamicObject[0]));
    }

    /**
     * Returns the referenced attachment ids of every link of the task whose type is any of
     * attachmentTypes, in the order load returns them.
     */
    public static Object[] getAttachmentIdList(Long taskId, List<String> attachmentTypes) {
        DynamicObject[] linkDos = BusinessDataServiceHelper.load(TASK_ATTACHMENT, "attachment",
            new QFilter[] {new QFilter("task", "=", taskId), new QFilter("attachmenttype", "in", attachmentTypes)});
        return Arrays.stream(linkDos).map(linkDo -> linkDo.getLong("attachment.id")).toArray();
    }
}
