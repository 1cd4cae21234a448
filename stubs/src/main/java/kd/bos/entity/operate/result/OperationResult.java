/*
 * Stand-in for the kd.bos host platform class kd.bos.entity.operate.result.OperationResult: what an operation answered.
 */
package kd.bos.entity.operate.result;

public class OperationResult {

    private final String message;

    public OperationResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
