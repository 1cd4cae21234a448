/*
 * States of a quality task (taskstate), and the processing step (processstep) of a task being
 * worked on.
 */
package kd.fi.qitc.common.enums;

public enum QualityTaskStatusEnum {
    PROCESSING("processing"),
    TO_BE_DIS("tobedis"),
    DIS_EXCEPTION("disexception"),
    RECYCLE("recycle"),
    CHECKING("checking"),
    PAUSE_CHECKING("pausechecking"),
    RECTIFY("rectify"),
    PAUSE_RECTIFY("pauserectify"),
    REVIEW("review"),
    PAUSE_REVIEW("pausereview"),
    QUA_CHECK_COMPLETED("completed"),
    DEPRECATED("deprecated");

    private final String value;

    QualityTaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state of that value, or null for an unknown one.
     */
    public static QualityTaskStatusEnum getTaskState(String value) {
        for (QualityTaskStatusEnum state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }
}
