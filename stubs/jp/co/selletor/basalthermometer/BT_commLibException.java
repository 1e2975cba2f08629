// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served):
// the error of a library call, with its status: 1 illegal argument, 2 invalid request (wrong state),
// 3 resource error, 4 system error.
package jp.co.selletor.basalthermometer;

public class BT_commLibException extends Exception {
    public static final int BT_STATUS_ILLEGAL_ARGUMENT = 1;
    public static final int BT_STATUS_INVALID_REQUEST = 2;
    public static final int BT_STATUS_RESOURCE_ERROR = 3;
    public static final int BT_STATUS_SYSTEM_ERROR = 4;

    private final int mStatus;

    public BT_commLibException(int status, String message) {
        super(message);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
