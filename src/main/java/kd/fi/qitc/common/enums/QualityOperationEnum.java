/*
 * Operations written to a quality task's trace.
 */
package kd.fi.qitc.common.enums;

public enum QualityOperationEnum {
    REDISTRIBUTE("redistribute");

    private final String value;

    QualityOperationEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
