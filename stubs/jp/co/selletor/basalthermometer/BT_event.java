// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served): an
// event of the library. Type 1 is a received packet; a failed one (result false) has no device id and
// no readings, and asking for them throws BT_commLibException with status 2 (invalid request), as
// does asking for the readings of a packet that carried none.
package jp.co.selletor.basalthermometer;

public class BT_event {
    public static final byte BT_EVENT_RECEIVE = 0x01;

    private final byte mType;
    private final boolean mResult;
    private final long mDeviceID;
    private final byte mBatteryLv;
    private final BT_temperature[] mTempData;

    public BT_event(byte type, boolean result) {
        this(type, result, -1, (byte) 0, null);
    }

    public BT_event(byte type, boolean result, long deviceID, byte batteryLv, BT_temperature[] tempData) {
        mType = type;
        mResult = result;
        mDeviceID = deviceID;
        mBatteryLv = batteryLv;
        mTempData = tempData;
    }

    public int getType() {
        return mType;
    }

    public boolean getResult() {
        return mResult;
    }

    public long getDeviceID() throws BT_commLibException {
        if (!mResult) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "the packet was not received");
        }
        return mDeviceID;
    }

    public byte getBatteryLv() throws BT_commLibException {
        if (!mResult) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "the packet was not received");
        }
        return mBatteryLv;
    }

    public BT_temperature[] getTempData() throws BT_commLibException {
        if (!mResult || mTempData == null) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "the packet has no readings");
        }
        return mTempData.clone();
    }
}
