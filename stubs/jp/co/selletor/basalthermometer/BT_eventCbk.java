// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served):
// the application's event callback.
package jp.co.selletor.basalthermometer;

public interface BT_eventCbk {
    void cbkFunc(BT_event event);
}
