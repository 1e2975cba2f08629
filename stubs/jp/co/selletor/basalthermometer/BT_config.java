// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served):
// the start-up settings, i.e. the callback that receives the library's events.
package jp.co.selletor.basalthermometer;

public class BT_config {
    private final BT_eventCbk mCallback;

    public BT_config(BT_eventCbk callback) {
        mCallback = callback;
    }

    public BT_eventCbk getEventCbk() {
        return mCallback;
    }
}
