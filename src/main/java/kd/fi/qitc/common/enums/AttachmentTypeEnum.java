/*
 * Under which step an attachment is linked to a quality task.
 */
package kd.fi.qitc.common.enums;

public enum AttachmentTypeEnum {
    INSPECT("inspect"),
    RECTIFY("rectify");

    private final String value;

    AttachmentTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
