/*
 * Stand-in for the kd.bos host platform enum kd.bos.form.ShowType.
 */
package kd.bos.form;

public enum ShowType {
    Modal,
    MainNewTabPage
}
