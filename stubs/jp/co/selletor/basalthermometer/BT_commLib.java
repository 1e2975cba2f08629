// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served; the
// real one reads the device through a native library). The device is not here: a caller (a test, or
// the start command's example) feeds the packets the device would send with receive(...). The library
// keeps the config and device id it is given; while started (startupSys then start) it delivers each
// fed event to the config's BT_eventCbk (the latest one given to startupSys), on a thread of its own
// as the real library does; events fed before start wait for it. When a device id is set, a packet of
// another device arrives as a received event without readings. Calls in the wrong state (setDeviceID
// or start before startupSys, stop when not receiving, stopSys when not started) throw
// BT_commLibException with status 2 (invalid request); bad arguments, status 1.
package jp.co.selletor.basalthermometer;

import java.util.ArrayList;
import java.util.List;

public final class BT_commLib {
    private static BT_config sConfig;
    private static long sDeviceID = -1;
    private static boolean sReceiving;
    private static final List<BT_event> sPending = new ArrayList<>();

    private BT_commLib() {
    }

    public static synchronized void startupSys(BT_config config) throws BT_commLibException {
        if (config == null || config.getEventCbk() == null) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_ILLEGAL_ARGUMENT, "no callback");
        }
        // Starting up again while started hands the events to the new callback.
        sConfig = config;
    }

    public static synchronized void setDeviceID(long deviceID) throws BT_commLibException {
        if (sConfig == null) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "not started up");
        }
        if (deviceID <= 0) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_ILLEGAL_ARGUMENT, "bad device id " + deviceID);
        }
        sDeviceID = deviceID;
    }

    public static synchronized long getDeviceID() {
        return sDeviceID;
    }

    public static synchronized void start() throws BT_commLibException {
        if (sConfig == null) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "not started up");
        }
        sReceiving = true;
        List<BT_event> pending = new ArrayList<>(sPending);
        sPending.clear();
        for (BT_event event : pending) {
            deliver(event);
        }
    }

    public static synchronized void stop() throws BT_commLibException {
        if (!sReceiving) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "not receiving");
        }
        sReceiving = false;
    }

    public static synchronized void stopSys() throws BT_commLibException {
        if (sConfig == null) {
            throw new BT_commLibException(BT_commLibException.BT_STATUS_INVALID_REQUEST, "not started up");
        }
        sReceiving = false;
        sConfig = null;
        sDeviceID = -1;
    }

    public static synchronized boolean isStarted() {
        return sConfig != null;
    }

    public static synchronized boolean isReceiving() {
        return sReceiving;
    }

    /** Feeds an event as the device would send it. */
    public static synchronized void receive(BT_event event) {
        if (sReceiving) {
            deliver(event);
        } else {
            sPending.add(event);
        }
    }

    /**
     * Feeds a packet of the device deviceID with the given readings, taken secondsAgo[i] seconds
     * before now at temperatures[i].
     */
    public static void receive(long deviceID, long[] secondsAgo, float[] temperatures) {
        long now = System.currentTimeMillis() / 1000L;
        TimeMng.setCompVal(now);
        BT_temperature[] readings = new BT_temperature[temperatures.length];
        for (int i = 0; i < temperatures.length; i++) {
            long number = now - secondsAgo[i];
            readings[i] = new BT_temperature(number, TimeMng.getConvTime(number), temperatures[i]);
        }
        receive(new BT_event(BT_event.BT_EVENT_RECEIVE, true, deviceID, (byte) 0x04, readings));
    }

    /** Drops the events fed but not delivered yet. */
    public static synchronized void clearPending() {
        sPending.clear();
    }

    private static void deliver(BT_event event) {
        BT_event delivered = event;
        try {
            if (event.getResult() && sDeviceID > 0 && event.getDeviceID() != sDeviceID) {
                delivered = new BT_event((byte) event.getType(), true, event.getDeviceID(), event.getBatteryLv(), null);
            }
        } catch (BT_commLibException e) {
            delivered = event;
        }
        final BT_eventCbk callback = sConfig.getEventCbk();
        final BT_event toDeliver = delivered;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.cbkFunc(toDeliver);
            }
        }, "BT_commLib");
        thread.start();
    }
}
