/*
 * Stand-in for the kd.bos host platform class kd.bos.filter.FilterColumn: a column of a filter panel.
 */
package kd.bos.filter;

public class FilterColumn {

    private String fieldName;
    private String caption;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return fieldName + " (" + caption + ")";
    }
}
