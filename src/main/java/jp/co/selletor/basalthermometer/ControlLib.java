/*
 * Bridges a native receive library and the app's event handling. start and stop switch native
 * reception on and off. Each getEvent call pulls any received payload from native code, parses it
 * in setPayload and returns the next queued BT_event, waiting up to WAIT_EVENT_TIMEOUT ms.
 * setPayload decodes a big-endian record holding a reference value, a device ID, a battery reading
 * and seven numbered raw temperatures. It keeps only entries for the device set by setDeviceID and
 * queues either a success or a failure event. All state is static, including the event queue that
 * setPayload fills and getEvent drains.
 */
package jp.co.selletor.basalthermometer;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ControlLib {
    
    static {
        // Loads the native library when the class initialises, before any of the native methods
        // below can be called.
        System.loadLibrary("basalthermometer");
    }
    
    /* 基礎体温データの項目数 */
    private static final byte BT_ITEM_NUM                   = 7;
    /* 最低測定温度 */
    private static final float BT_LOW_TEMPERATURE           = 33.0f;
    /* 最高測定温度 */
    private static final float BT_HIGH_TEMPERATURE          = 42.0f;
    /* Event待ちタイムアウト[msec]*/
    private static final long WAIT_EVENT_TIMEOUT            = 100;
    /* バッテリ残量しきい値 */
    private static final int BATTERY_THREASHOLD_LV0         = 2100;
    /**
     * Battery readings are bucketed against these three thresholds in setPayload; see the worked
     * value there.
     */
    private static final int BATTERY_THREASHOLD_LV1         = 2500;
    private static final int BATTERY_THREASHOLD_LV2         = 2700;

    /**
     * callback, commuEnable and commuState are only stored and returned by their accessors;
     * nothing in this class reads them itself.
     */
    private static BT_eventCbk callback                     = null;
    private static boolean debugEnable                      = false;
    /**
     * The device whose temperatures setPayload accepts; it stays at -1 until setDeviceID is
     * called.
     */
    private static long deviceID                            = -1;
    private static boolean commuEnable                      = false;
    private static byte commuState                          = 0x01;
    
    /* BT_eventキュー */
    static private BlockingQueue<BT_event> evtq = new LinkedBlockingQueue<BT_event>();

    private ControlLib() {}

    public static void initControl() {
        initJNI();
    }

    /**
     * Enabling builds a log path stamped with the current local time, adding 1 to MONTH because
     * Calendar months are 0-based. It creates the parent directory and passes the path to the
     * native logger with append off and both file and standard output on. Disabling only clears
     * the flag and makes no native call.
     */
    public static void setDebugEnable(boolean enable) {
        Calendar calendar = Calendar.getInstance();
        debugEnable = enable;
        if (debugEnable) {
            String filename = String.format(
                                "/mnt/sdcard/jp.co.selletor.basalthermometer"
                                    + "/log_%04d_%02d_%02d_%02d_%02d_%02d",
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH) + 1,
                                calendar.get(Calendar.DAY_OF_MONTH),
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                calendar.get(Calendar.SECOND));

            File logfile = new File(filename);
            logfile.getParentFile().mkdirs();
            setLogInfo(filename.getBytes(),
                       false,
                       true,
                       true);
        }
    }
    
    public static boolean isDebugEnable() {
        return debugEnable;
    }
    
    /**
     * Reads through DataInputStream, so every int is four bytes and every short two, both
     * big-endian. The layout is the reference value, the device ID, four ignored bytes, the
     * battery reading, then seven pairs of an int number and a short raw temperature, 56 bytes in
     * all. length is only checked for zero. If an EOF or other exception occurs, it is printed and
     * no event is queued at all.
     */
    public static void setPayload(byte [] payload, int length) {
        byte index;
        byte validTemp;
        int batteryValue;
        byte batteryLv;
        long number;
        float temperature;
        byte measNum;
        TimeEntry timeEntry;
        long deviceID;
        long comp;
        BT_temperature [] temp_BT_temperature = new BT_temperature[BT_ITEM_NUM];
        BT_temperature [] buff_BT_temperature = null;
        BT_event buff_BT_event;
        ByteArrayInputStream bais = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bais);
        
        // An empty payload yields a failure event (second argument false), so getEvent still has
        // something to return.
        if (length == 0) {
            buff_BT_event = new BT_event((byte) 0x01, false);
            evtq.add(buff_BT_event);
            return;
        }
        
        try {

            if (isDebugEnable()) {
                Log.i("commLib", String.format("length = %d", length));
            }
            //現在時間の取得
            comp = dis.readInt();
            // A zero reference value marks the payload as invalid and is also queued as a failure.
            if (comp == 0) {
                buff_BT_event = new BT_event((byte) 0x01, false);
                evtq.add(buff_BT_event);
                return;
            }
            
            // The reference value is stored before any entry is converted by TimeMng.getConvTime
            // below.
            TimeMng.setCompVal(comp);
            //デバイスIDの取得
            deviceID = dis.readInt();
            //バイト調整分
            dis.readInt();
            //電池残量の取得
            batteryValue = dis.readShort();
            //電池残量のチェック
            if (batteryValue <= BATTERY_THREASHOLD_LV0) {
                // Example: a reading of 2400 fails the 2100 test, passes the 2500 test and gives
                // level 0x02; any reading above 2700 gives 0x04.
                batteryLv = 0x01;
            } else if (batteryValue <= BATTERY_THREASHOLD_LV1) {
                batteryLv = 0x02;
            } else if (batteryValue <= BATTERY_THREASHOLD_LV2) {
                batteryLv = 0x03;
            } else {
                batteryLv = 0x04;
            }
            
            //測定温度の取得
            if (getDeviceID() == deviceID) {
                // The local deviceID shadows the static field, so the entry branch runs only when
                // the payload's ID equals the one from setDeviceID. Otherwise no entries are read
                // and the event carries a null temperature array.
                validTemp = 0;
                for (index = 0; index < BT_ITEM_NUM; index++) {
                    number = dis.readInt();
                    timeEntry = TimeMng.getConvTime(number);
                    // getTemperature returns 0 for out-of-range raw values, and only non-zero
                    // temperatures are counted as valid.
                    temperature = getTemperature(dis.readShort());
                    if (temperature != 0) {
                        validTemp++;
                    }
                    // One entry numbered above the reference value rejects the whole payload as a
                    // failure event, even if earlier entries were accepted.
                    if (comp < number) {
                        buff_BT_event = new BT_event((byte) 0x01, false);
                        evtq.add(buff_BT_event);
                        return;
                    }
                    temp_BT_temperature[index] = new BT_temperature(number, timeEntry, temperature);
                }
            } else {
                validTemp = 0;
            }
            
            // Copies the validTemp non-zero entries in their original order, skipping zero ones.
            // The inner while cannot run past the array because exactly validTemp non-zero entries
            // exist.
            if (validTemp > 0) {
                buff_BT_temperature = new BT_temperature[validTemp];
                measNum = 0;
                for (index = 0; index < validTemp; index++) {
                    while (temp_BT_temperature[measNum].getTemperature() == 0.0f) {
                        measNum++;
                    }
                    buff_BT_temperature[index] = new BT_temperature(temp_BT_temperature[measNum].getNumber(),
                            temp_BT_temperature[measNum].getTimeEntry(),
                            temp_BT_temperature[measNum].getTemperature());
                    measNum++;
                }
                
                // Orders the kept entries by number, ascending.
                Arrays.sort(buff_BT_temperature,
                            new Comparator<BT_temperature>() {
                                public int compare(BT_temperature temp1, BT_temperature temp2) {
                                    return (int)(temp1.getNumber() - temp2.getNumber());
                                }
                            });
            }
            
            // A matching device whose temperatures are all zero still gives a success event, with
            // a null array as in the mismatched-device case.
            buff_BT_event = new BT_event((byte) 0x01,
                            true, deviceID, batteryLv, buff_BT_temperature);
            evtq.add(buff_BT_event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks native code for one received payload in a 256-byte buffer, with its length returned
     * through the one-element array. The payload is parsed before polling, so one received in this
     * call can be returned by the same call. The method returns the oldest queued event, or null
     * when none arrives within WAIT_EVENT_TIMEOUT ms or an exception is caught.
     */
    public static BT_event getEvent() {
        byte [] Payload = new byte[256];
        int [] length = new int[1];
        try {
            if (pollReceivedData(Payload, length)) {
                setPayload(Payload, length[0]);
            }
            BT_event evt = evtq.poll(WAIT_EVENT_TIMEOUT, TimeUnit.MILLISECONDS);
            return evt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private static native void initJNI();
    private static native boolean pollReceivedData(byte [] Payload, int [] length);
    private static native void setLogInfo(byte [] path, boolean append, boolean fileout, boolean stdout);
    private static native void startRecv();
    private static native void stopRecv();
    
    /* コールバックi/f */
    public static void setEventCbk(BT_eventCbk cb) {
        callback = cb;
    }
    
    /* コールバック取得 */
    public static BT_eventCbk getEventCbk() {
        return callback;
    }
    
    /* デバイスIDのセット */
    public static void setDeviceID(long deviceId) {
        deviceID = deviceId;
    }
    
    /* デバイスIDの取得 */
    public static long getDeviceID() {
        return deviceID;
    }
    
    /* 接続状態のセット */
    public static void setCommuEnable(boolean connectEnable) {
        commuEnable = connectEnable;
    }
    
    /* 接続状態の取得 */
    public static boolean isCommuEnable() {
        return commuEnable;
    }
    
    /* 接続状態のセット */
    public static void setCommuState(byte state) {
        commuState = state;
    }
    
    /* 接続状態の取得 */
    public static byte getCommuState() {
        return commuState;
    }
    
    public static void start() {
        startRecv();
    }
    
    public static void stop() {
        stopRecv();
    }
    
    /**
     * Decodes a 16-bit raw value. Bits 12 to 15 add whole degrees to a base of 30, and bits 11
     * down to 0 add 1/2, 1/4 and so on. Example: 0x6800 gives 30 + 6 + 0.5 = 36.5. Results outside
     * 33 to 42 come back as 0, which setPayload treats as no reading.
     */
    public static float getTemperature(long temp) {
        float ret = 30.0f;
        float index = 0.5f;
        byte loop;
        
        ret += (temp >> 12) & 0x0f;
        
        for (loop = 0; loop < 12; loop++) {
            ret += index * ((temp >> (11 - loop)) & 0x01);
            index *= 0.5f;
        }
        
        if (ret == 30.0f) {
            ret = 0.0f;
        }
        
        if ((ret > BT_HIGH_TEMPERATURE) || (ret < BT_LOW_TEMPERATURE)) {
            ret = 0.0f;
        }
        
        return ret;
    }
}
