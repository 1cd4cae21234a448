/*
 * Stand-in for the kd.bos host platform class kd.bos.form.OpenStyle: how a form is shown.
 */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
