// Stand-in for the basal thermometer vendor library (jp.co.selletor.basalthermometer, not served):
// the device counts time in seconds. setCompVal records the device's counter at the time of a packet
// (taken as now); getConvTime turns a reading's counter into the calendar time it was taken at, that
// many seconds earlier.
package jp.co.selletor.basalthermometer;

import java.util.Calendar;

public class TimeMng {
    private static long sCompVal;
    private static long sCompTimeMillis = System.currentTimeMillis();

    public static synchronized void setCompVal(long compVal) {
        sCompVal = compVal;
        sCompTimeMillis = System.currentTimeMillis();
    }

    public static synchronized TimeEntry getConvTime(long number) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(sCompTimeMillis - (sCompVal - number) * 1000L);
        return new TimeEntry(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
    }
}
