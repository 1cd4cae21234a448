/*
 * The page a quality task is opened from.
 */
package kd.fi.qitc.common.enums;

public enum PageSourceEnum {
    MY_QUALITY_TASK_LIST("myqualitytask");

    private final String value;

    PageSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
