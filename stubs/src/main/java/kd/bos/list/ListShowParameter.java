/*
 * Stand-in for the kd.bos host platform class kd.bos.list.ListShowParameter: shows the list of an
 * entity.
 */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    @Override
    public String toString() {
        return super.toString() + " of " + billFormId;
    }
}
