/*
 * Stand-in for the kd.bos host platform class
 * kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper: the attachments uploaded on a page
 * wait in the store (bd_attachment, tempfile true, with that pageid) until they are saved.
 */
package kd.bos.servicehelper.attachment;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentFieldServiceHelper {

    public static void saveTempAttachments(String pageId) {
        QFilter[] filters = {new QFilter("pageid", "=", pageId), new QFilter("tempfile", "=", "1")};
        for (DynamicObject attachment : Store.query("bd_attachment", filters)) {
            attachment.set("tempfile", Boolean.FALSE);
        }
    }
}
