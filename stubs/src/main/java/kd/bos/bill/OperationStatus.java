/*
 * Stand-in for the kd.bos host platform enum kd.bos.bill.OperationStatus.
 */
package kd.bos.bill;

public enum OperationStatus {
    EDIT,
    VIEW
}
