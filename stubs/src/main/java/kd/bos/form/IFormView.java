/*
 * Stand-in for the kd.bos host platform interface kd.bos.form.IFormView: the view of an open form,
 * as its plug-ins use it. The stand-in host's implementation is kd.bos.host.HostView.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    String getPageId();

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();
}
