/*
 * Builds, without showing it, a modal parameter for the bfqc_select_rectifer form that carries
 * billId, taskId and the immediately flag RectiferFormPlugin reads; the given callback receives
 * the chosen user id.
 */
package kd.fi.qitc.formplugin.rectifer;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

public class TaskRectiferHelper {

    public static FormShowParameter selectReformPerson(Long billId, Long taskId, String immediately, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bfqc_select_rectifer");
        showParameter.setCustomParam("billId", billId);
        showParameter.setCustomParam("taskId", taskId);
        showParameter.setCustomParam("immediately", immediately);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        return showParameter;
    }
}
