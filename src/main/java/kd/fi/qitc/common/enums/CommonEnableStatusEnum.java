/*
 * Enable status of base data: the enable field of an inspection group and the checkbox of its
 * members (a checkbox compares as "1").
 */
package kd.fi.qitc.common.enums;

public enum CommonEnableStatusEnum {
    ENABLE("1");

    private final String value;

    CommonEnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
