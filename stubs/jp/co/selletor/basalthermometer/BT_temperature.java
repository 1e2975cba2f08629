// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served):
// one reading: its number (the device's time counter), when it was taken, and the temperature.
package jp.co.selletor.basalthermometer;

public class BT_temperature {
    private final long mNumber;
    private final TimeEntry mTimeEntry;
    private final float mTemperature;

    public BT_temperature(long number, TimeEntry timeEntry, float temperature) {
        mNumber = number;
        mTimeEntry = timeEntry;
        mTemperature = temperature;
    }

    public long getNumber() {
        return mNumber;
    }

    public TimeEntry getTimeEntry() {
        return mTimeEntry;
    }

    public int getYear() {
        return mTimeEntry.getYear();
    }

    public int getMonth() {
        return mTimeEntry.getMonth();
    }

    public int getDay() {
        return mTimeEntry.getDay();
    }

    public int getHour() {
        return mTimeEntry.getHour();
    }

    public int getMinute() {
        return mTimeEntry.getMinute();
    }

    public int getSecond() {
        return mTimeEntry.getSecond();
    }

    public float getTemperature() {
        return mTemperature;
    }
}
