/*
 * Whether a check-point message record is submitted or only saved as a draft.
 */
package kd.fi.qitc.common.enums;

public enum ApprovalMsgSubmitEnum {
    SUBMIT("submit"),
    SAVE("save");

    private final String value;

    ApprovalMsgSubmitEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
