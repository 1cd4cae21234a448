/*
 * Message types of the check-point message records: the inspector's result, the reviewer's four
 * answers and the rectifier's two.
 */
package kd.fi.qitc.common.enums;

public enum ApprovalMsgTypeEnum {
    INSPECT("inspect"),
    REVIEW_1("review1"),
    REVIEW_2("review2"),
    REVIEW_3("review3"),
    REVIEW_4("review4"),
    RECTIFY_1("rectify1"),
    RECTIFY_2("rectify2");

    private final String value;

    ApprovalMsgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
