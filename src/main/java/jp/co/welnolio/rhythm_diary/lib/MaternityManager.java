/*
 * Keeps the maternity-mode state and is the entry point to the maternity database tables. The
 * child and pregnancy on screen are held in static fields shared by every instance. The mode child
 * id, the last pregnancy id and the linked user id live in the private "maternity" preferences
 * file, and the mode itself is stored under "mode" in the default preferences. Starting and
 * finishing the mode write these values, insert or delete child rows across the tables, send the
 * tag and, for monthly users with a partner login, register partner sharing again. Date helpers
 * derive a standard date from the current child and count days from it, and getAdvice picks text
 * and images by week.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.torlalor.sp.diary_free.R;

public class MaternityManager {
    public static boolean mMaternityEtsuran = false;
    /**
     * A count of 30-day months and a count of days. They serve as the limits for the date checks
     * and as the offset between the standard date and the delivery date.
     */
    public static final int MONTH_COUNT_MAX = 10;
    public static final int DATE_COUNT_MAX = 280;

    private static final String PREF_NAME = "maternity";
    private static final String PREF_KEY_MATERNITY_MODE_CHILD_ID = "child_id";
    public static final String PREF_KEY_MATERNITY_MODE_PREGNANCY_ID = "preganancy_id";
    private static final String PREF_KEY_CONNECTION_USER_ID = "connection_user_id";

    /**
     * Shared across all instances; -1 means nothing is selected. getCurrentMaternityChildData and
     * getCurrentMaternityChildListV5 return null while these stay negative.
     */
    private static long mCurrentChildId = -1;
    private static long mCurrentPregnancyId = -1;

    private Context mContext = null;
    private DbHelper mDbHelper = null;
    private DbMaternityChildManager mDbChild = null;
    private DbMaternityChildV5Manager mDbChildV5 = null;
    private DbMaternityMedicalManager mDbMedical = null;
    private DbMaternityMedicalScheduleManager mDbMedicalSchedule = null;
    private DbMaternityAlbumManager mDbAlbum = null;
    private DbMaternityConditionManager mDbCondition = null;
    private SharedPreferences mPref = null;

    /**
     * The constructor is private, so only getAdvice fills one. As an inner class, each Advice
     * holds a reference to its MaternityManager.
     */
    public class Advice {
        public int weekCount;
        public String adviceMom;
        public String adviceBaby;
        public String adviceLife;
        public int[] adviceImageIds;
        public int[] topImageIds;

        private Advice() {
        }
    }

    public MaternityManager(Context context)
    {
        mContext = context;
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created on first use and passed to every table manager this instance creates, so they all
     * share one helper.
     */
    private DbHelper getDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DbHelper(mContext);
        }
        return mDbHelper;
    }

    public DbMaternityChildManager getDbMaternityChildManager() {
        if (mDbChild == null) {
            mDbChild = new DbMaternityChildManager(getDbHelper());
        }
        return mDbChild;
    }

    public DbMaternityChildV5Manager getDbMaternityChildV5Manager() {
        if (mDbChildV5 == null) {
            mDbChildV5 = new DbMaternityChildV5Manager(getDbHelper());
        }
        return mDbChildV5;
    }

    public DbMaternityMedicalManager getDbMaternityMedicalManager() {
        if (mDbMedical == null) {
            mDbMedical = new DbMaternityMedicalManager(getDbHelper());
        }
        return mDbMedical;
    }

    public DbMaternityMedicalScheduleManager getDbMaternityMedicalScheduleManager() {
        if (mDbMedicalSchedule == null) {
            mDbMedicalSchedule = new DbMaternityMedicalScheduleManager(getDbHelper());
        }
        return mDbMedicalSchedule;
    }

    public DbMaternityAlbumManager getDbMaternityAlbumManager() {
        if (mDbAlbum == null) {
            mDbAlbum = new DbMaternityAlbumManager(getDbHelper());
        }
        return mDbAlbum;
    }

    public DbMaternityConditionManager getDbMaternityConditionManager() {
        if (mDbCondition == null) {
            mDbCondition = new DbMaternityConditionManager(getDbHelper(), mContext);
        }
        return mDbCondition;
    }

    /**
     * True if the stored mode child id is 0 or more, or if the global mode reads mode_maternity.
     * Either one alone is enough.
     */
    public boolean isMaternityMode()
    {
        boolean mode = false;

        String nowMode = PreferenceManager.getDefaultSharedPreferences(mContext).getString("mode", null);
        if (nowMode != null && nowMode.equals("mode_maternity")) {
            mode = true;
        }

        return (getMaternityModeChildId() >= 0 || mode == true);
    }

    public void startMaternityMode(DbMaternityChildManager.Data child)
    {
        // The older single-child setup has no V5 record: the pregnancy's first V5 child is made from it.
        DbMaternityChildV5Manager.Data childV5 = new DbMaternityChildV5Manager.Data();
        childV5.lastSeiriDate = child.lastSeiriDate;
        childV5.deliveryDate = child.deliveryDate;
        childV5.gender = child.gender;
        childV5.birthDate = child.birthDate;
        childV5.name = child.name;
        startMaternityMode(child, childV5);
    }

    /**
     * Stores the child, switches the global mode, sends the tag, and registers partner sharing
     * again for monthly users who have a partner login.
     */
    public void startMaternityMode(DbMaternityChildManager.Data child, DbMaternityChildV5Manager.Data childV5)
    {
        addChild(child, childV5, false);

        SharedPreferences prefGlobal = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefGlobal.edit().putString("mode", "mode_maternity").commit();

        BaseActivity.sendTag(mContext);

        if (BaseActivity.sIsMonthlyAmount) {
            BackupManager bm = new BackupManager(mContext);
            if (!bm.getPartnerShareLoginId().isEmpty()) {
                ApiConnection api = new ApiConnection(mContext);
                api.registPartnerShare();
            }
        }
    }

    public void addChild(DbMaternityChildManager.Data child, DbMaternityChildV5Manager.Data childV5, boolean addMulti)
    {
        DbMaternityChildV5Manager dbMaternityChildV5Manager = getDbMaternityChildV5Manager();

        // 子供データ追加
        if (addMulti) {
            // An extra child of the current pregnancy reuses the last stored pregnancy id.
            childV5.pregnancyId = mPref.getLong(PREF_KEY_MATERNITY_MODE_PREGNANCY_ID, 0);
        } else {
            // A new pregnancy gets a row in the older table. Its id becomes both the child on
            // screen and the mode child.
            child.id = getDbMaternityChildManager().insert(child);
            setCurrentChildId(child.id);
            setMaternityModeChildId(child.id);

            // Takes the next id after the stored one, which defaults to 0, so the first pregnancy
            // is 1 and a stored 2 gives 3.
            childV5.pregnancyId = mPref.getLong(PREF_KEY_MATERNITY_MODE_PREGNANCY_ID, 0) + 1;
        }
        // Must come before getCurrentMaternityChildListV5, which queries by this static id and
        // returns null while it is negative.
        setCurrentPregnancyId(childV5.pregnancyId);

        ArrayList<DbMaternityChildV5Manager.Data> multipleBirthList = getCurrentMaternityChildListV5();
        // The first child of a pregnancy takes its own older-table id. Later siblings copy the
        // first sibling's firstChildId.
        if (multipleBirthList.size() == 0) {
            childV5.firstChildId = child.id;
        } else {
            childV5.firstChildId = multipleBirthList.get(0).firstChildId;
        }
        childV5.id = dbMaternityChildV5Manager.insert(childV5);

        setMaternityModePregnancyId(childV5.pregnancyId);
        mPref.edit().putLong(PREF_KEY_MATERNITY_MODE_PREGNANCY_ID, childV5.pregnancyId).commit();
    }

    public void finishMaternityMode(boolean delete) {
        // Outside maternity mode there is no maternity child whose data could be deleted.
        if (delete == true && isMaternityMode()) {
            long childId = getMaternityModeChildId();
            deleteData(childId);
        }
        // With the key removed, getMaternityModeChildId returns -1 again.
        mPref.edit().remove(PREF_KEY_MATERNITY_MODE_CHILD_ID).commit();

        SharedPreferences prefGlobal = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefGlobal.edit().putString("mode", "mode_normal").commit();

        // The checkup reminder is armed again from the schedules that are left.
        NotificationMaternityMedical.registAlarmNotification(mContext);
        BaseActivity.sendTag(mContext);

        if (BaseActivity.sIsMonthlyAmount) {
            BackupManager bm = new BackupManager(mContext);
            if (!bm.getPartnerShareLoginId().isEmpty()) {
                ApiConnection api = new ApiConnection(mContext);
                api.registPartnerShare();
            }
        }
    }

    /**
     * Deletes a child's rows from every maternity table. If it was the mode child, the mode moves
     * to the first child left in the current pregnancy.
     */
    public void deleteData(final long childId) {
        // 子供の年齢毎写真データ削除
        if (getCurrentMaternityChildListV5().size() == 1) {
            // With only one child in the pregnancy, the server is first asked to delete the
            // child's images. The V5 row is deleted in the callback whether that succeeds or
            // fails, and the failure case also shows a dialog.
            ApiConnection api = new ApiConnection(mContext);
            api.startConnectionDeleteImageChild(new ApiConnection.OnDeleteImageResultListener() {
                @Override
                public void onSuccess() {
                    getDbMaternityChildV5Manager().delete(childId);
                }

                @Override
                public void onError() {
                    getDbMaternityChildV5Manager().delete(childId);
                    new AlertDialog.Builder(mContext).
                            setMessage(R.string.com_communication_error).
                            setNegativeButton(R.string.com_ok, null).
                            show();
                }

                @Override
                public void onEnd() {
                }
            });
        } else {
            // With siblings present, the V5 row is deleted at once and no server call is made.
            getDbMaternityChildV5Manager().delete(childId);
        }

        // 子供リスト削除
        getDbMaternityChildManager().delete(childId);
        // 病院データ削除
        getDbMaternityMedicalManager().deleteChildIdDatas(childId);
        // 病院日程データ削除
        getDbMaternityMedicalScheduleManager().deleteChildIdDatas(childId);
        // 体調データ削除
        getDbMaternityConditionManager().deleteChildIdDatas(childId);
        // アルバムデータ削除
        getDbMaternityAlbumManager().deleteChildIdDatas(childId);

        // 削除した子供が出産モードの子供だった場合は先頭のIDを設定
        long modeId = getMaternityModeChildId();
        // Reassigns only when the deleted child was the mode child and a sibling remains.
        // Otherwise the stored id is left unchanged.
        if (modeId == childId && getCurrentMaternityChildListV5().size() != 0) {
            setMaternityModeChildId(getCurrentMaternityChildListV5().get(0).id);
        }
    }

    /**
     * Returns -1 when no child is stored, and isMaternityMode then falls back to the global mode
     * string.
     */
    public long getMaternityModeChildId()
    {
        return mPref.getLong(PREF_KEY_MATERNITY_MODE_CHILD_ID, -1);
    }

    public void setMaternityModeChildId(long id)
    {
        mPref.edit().putLong(PREF_KEY_MATERNITY_MODE_CHILD_ID, id).commit();
    }

    public static long getCurrentChildId() {
        return mCurrentChildId;
    }

    public static void setCurrentChildId(long currentChildId) {
        MaternityManager.mCurrentChildId = currentChildId;
    }

    /**
     * addChild reads the same key with a default of 0, but this getter returns -1 when nothing is
     * stored.
     */
    public long getMaternityModePregnancyId() {
        return mPref.getLong(PREF_KEY_MATERNITY_MODE_PREGNANCY_ID, -1);
    }

    public void setMaternityModePregnancyId(long pregnancyId) {
        mPref.edit().putLong(PREF_KEY_MATERNITY_MODE_PREGNANCY_ID, pregnancyId).commit();
    }

    public static long getCurrentPregnancyId() {
        return mCurrentPregnancyId;
    }

    public static void setCurrentPregnancyId(long pregnancyId) {
        mCurrentPregnancyId = pregnancyId;
    }

    /**
     * Returns SeiriManager's last date only if canRegistLastSeiriDate accepts it, otherwise null.
     */
    public Calendar getLastSeiriDate()
    {
        SeiriManager sm = new SeiriManager(mContext);
        Calendar lastDate = sm.getLastSeiriDate();
        if (!canRegistLastSeiriDate(lastDate)) {
            lastDate = null;
        }
        return lastDate;
    }

    public String getLastSeiriDateText()
    {
        String lastDateText = null;
        Calendar lastDate = getLastSeiriDate();
        if (lastDate != null) {
            lastDateText = DbCalenderManager.calendarToShowText(lastDate);
        }
        return lastDateText;
    }

    /**
     * Accepts a date whose count from getDiffDays(today, date) is 0 to 299. For example, 299 / 30
     * = 9 is under MONTH_COUNT_MAX, while 300 / 30 = 10 is not. A null date or a negative count is
     * rejected.
     */
    public boolean canRegistLastSeiriDate(Calendar date) {
        boolean canRegist = false;

        if (date != null) {
            Calendar today = Calendar.getInstance();
            int diff = BaseActivity.getDiffDays(today, date);
            int diffMonth = diff / 30;

            if (0 <= diff && diffMonth < MONTH_COUNT_MAX) {
                canRegist = true;
            }
        }

        return canRegist;
    }

    /**
     * Both dates must be set. The delivery date's count against today must be 0 or more, and its
     * count against baseDate divided by 30 must be under 10. A negative count against baseDate
     * also passes, since its quotient is below 10.
     */
    public boolean canRegistDeriveryDate(Calendar baseDate, Calendar deriveryDate) {
        boolean canRegist = false;

        if ((baseDate != null) && (deriveryDate != null)) {
            // 出産予定日を計算
            Calendar today = Calendar.getInstance();
            int diffToday = BaseActivity.getDiffDays(deriveryDate, today);
            int diffBase = BaseActivity.getDiffDays(deriveryDate, baseDate);
            int diffMonth = diffBase / 30;

            if (0 <= (diffToday) && diffMonth < MONTH_COUNT_MAX) {
                canRegist = true;
            }
        }

        return canRegist;
    }

    public int getMaternityDateCount() {
        return getMaternityDateCount(Calendar.getInstance());
    }

    /**
     * Returns the day count between baseDate and the standard date, or -1 when there is no current
     * child or it has no dates.
     */
    public int getMaternityDateCount(Calendar baseDate) {
        int diff = -1;
        Calendar cal = getMaternityStandardDate();
        if (cal != null) {
            diff = BaseActivity.getDiffDays(baseDate, cal);
        }

        return diff;
    }

    public int getDeriveryDateCount() {
        return getDeriveryDateCount(Calendar.getInstance());
    }

    /**
     * Adds 280 days back to the standard date, which gives the stored delivery date or, without
     * one, the last date plus 280. The result is -1 when there is no standard date.
     */
    public int getDeriveryDateCount(Calendar baseDate) {
        int diff = -1;
        Calendar cal = getMaternityStandardDate();
        if (cal != null) {
            // 出産予定日を計算
            cal.add(Calendar.DATE, DATE_COUNT_MAX);
            diff = BaseActivity.getDiffDays(cal, baseDate);
        }

        return diff;
    }

    /**
     * True when the day count between cal and January 6, 1970 is a multiple of 12. Java's
     * remainder keeps the sign, so -24 also gives 0. Only year, month and day are set, so the
     * other fields of the reference come from the current time.
     */
    public boolean checkSafeBirth(Calendar cal) {
        Calendar standardCal = Calendar.getInstance();
        standardCal.set(Calendar.YEAR, 1970);
        standardCal.set(Calendar.MONTH, 0); // 1月
        standardCal.set(Calendar.DATE, 6); // 6日
        int diff = BaseActivity.getDiffDays(cal, standardCal);

        return (diff % 12 == 0);
    }

    /**
     * Works back 280 days from the delivery date, so a delivery date of day 280 gives day 0.
     * Without a delivery date, the last date itself is used. Cloning keeps the child's stored
     * Calendars from being changed by later add calls such as the one in getDeriveryDateCount.
     */
    public Calendar getMaternityStandardDate()
    {
        DbMaternityChildManager.Data data = getCurrentMaternityChildData();
        if (data == null) {
            return null;
        }
        Calendar cal = null;
        if (data.deliveryDate != null) {
            cal = (Calendar) data.deliveryDate.clone();
            cal.add(Calendar.DATE, -DATE_COUNT_MAX);
        } else if (data.lastSeiriDate != null) {
            cal = (Calendar) data.lastSeiriDate.clone();
        }
        return cal;
    }

    /**
     * マタニティモードで現在表示されている子供のDbMaternityChildManager.Dataを取得
     */
    public DbMaternityChildManager.Data getCurrentMaternityChildData()
    {
        long childId = MaternityManager.getCurrentChildId();
        if (childId < 0) {
            return null;
        }

        DbMaternityChildManager dbManager = getDbMaternityChildManager();
        return dbManager.getData(childId);
    }

    /**
     * マタニティモードで現在表示されている子供のDbMaternityChildV5Manager.Dataを取得
     */
    public DbMaternityChildV5Manager.Data getCurrentMaternityChildDataV5() {
        long childId = MaternityManager.getCurrentChildId();
        if (childId < 0) {
            return null;
        }

        DbMaternityChildV5Manager dbManager = getDbMaternityChildV5Manager();
        return dbManager.getData(childId);
    }

    /**
     * マタニティモードで現在選択されているpregnancyIdに紐づいている子供のDbMaternityChildV5Manager.Dataリストを取得
     */
    public ArrayList<DbMaternityChildV5Manager.Data> getCurrentMaternityChildListV5() {
        long pregnancyId = MaternityManager.getCurrentPregnancyId();
        if (pregnancyId < 0) {
            return null;
        }

        DbMaternityChildV5Manager dbManager = getDbMaternityChildV5Manager();
        return dbManager.getDataMultipleBirth(pregnancyId);
    }

    /**
     * Searches a one-month window that starts after the notification lead time. Example: with a
     * 3-day lead at 14:00, the 10 o'clock cut-off has passed, so the window starts at 00:00 four
     * days out and ends one month later. Returns the date of the first schedule the range query
     * gives for the mode child, or null if there is none.
     */
    public Calendar getNextMedicalDate()
    {
        Calendar nextDate = null;

        int nextNotificationDays = NotificationMaternityMedical.getNotificationDays(mContext);
        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.DATE, nextNotificationDays);
        if (startCal.get(Calendar.HOUR_OF_DAY) >= 10) {
            startCal.add(Calendar.DATE, 1);
        }
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        Calendar endCal = (Calendar)startCal.clone();
        endCal.add(Calendar.MONTH, 1);

        DbMaternityMedicalScheduleManager medicalManager = getDbMaternityMedicalScheduleManager();
        ArrayList<DbMaternityMedicalScheduleManager.Data> list = medicalManager.getDataRange(getMaternityModeChildId(), startCal, endCal);
        if (list.size() >= 1) {
            nextDate = list.get(0).date;
        }

        return nextDate;
    }

    /**
     * 最後の連携ユーザーをpreferenceから取得
     */
    public String getConnectionUserId() {
        return mPref.getString(PREF_KEY_CONNECTION_USER_ID, null);
    }

    /**
     * 最後の連携ユーザーをpreferenceへ保存
     */
    public void setConnectionUserId(String userId) {
        mPref.edit().putString(PREF_KEY_CONNECTION_USER_ID, userId).commit();
    }

    /**
     * Four weeks share one advice entry, so week 13 gives index 3. Java's division truncates, so
     * week -3 gives 0 and week -5 gives -1, which the clamp then raises to 0. An index past the
     * text array is lowered to its last entry.
     */
    public Advice getAdvice(int weekCount) {
        Advice advice = new Advice();
        advice.weekCount = weekCount;

        TypedArray array = null;
        int weekIndex = weekCount / 4;

        // テキスト取得
        {
            array = mContext.getResources().obtainTypedArray(R.array.maternity_advice_text);
            if (weekIndex >= array.length()) {
                weekIndex = array.length() - 1;
            } else if (weekIndex < 0) {
                weekIndex = 0;
            }
            // Each text entry is itself an array of three raw resources, in the order mother,
            // baby, life. Entry 0's files serve as fallbacks.
            TypedArray array0 = mContext.getResources().obtainTypedArray(array.getResourceId(weekIndex, R.array.maternity_advice_text_0));
            advice.adviceMom = new String(Utility.getDataRawResource(mContext, array0.getResourceId(0, R.raw.maternity_advice_0_mama)));
            advice.adviceBaby = new String(Utility.getDataRawResource(mContext, array0.getResourceId(1, R.raw.maternity_advice_0_baby)));
            advice.adviceLife = new String(Utility.getDataRawResource(mContext, array0.getResourceId(2, R.raw.maternity_advice_0_life)));
            array.recycle();
            array0.recycle();
        }

        // 画像取得
        {
            // Monthly users with more than one child in the current pregnancy get the
            // multiple-birth image set.
            if (BaseActivity.sIsMonthlyAmount && getCurrentMaternityChildListV5() != null && (getCurrentMaternityChildListV5().size()) > 1) {
                array = mContext.getResources().obtainTypedArray(R.array.maternity_advice_image_multi);
            } else {
                array = mContext.getResources().obtainTypedArray(R.array.maternity_advice_image);
            }
            // Only an index greater than the image array's length is reset to 0. An index equal to
            // the length is kept.
            if (weekIndex > array.length()) {
                weekIndex = 0;
            }
            TypedArray array0 = mContext.getResources().obtainTypedArray(array.getResourceId(weekIndex, R.array.maternity_advice_image_0));
            advice.adviceImageIds = new int[array0.length()];
            for (int i = 0; i < advice.adviceImageIds.length; i++) {
                advice.adviceImageIds[i] = array0.getResourceId(i, 0);
            }
            // Both fields refer to the same array, so changing an element through one changes it
            // in the other.
            advice.topImageIds = advice.adviceImageIds;
            array.recycle();
            array0.recycle();
        }

        return advice;
    }

}
