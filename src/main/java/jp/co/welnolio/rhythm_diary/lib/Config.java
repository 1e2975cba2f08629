/*
 * A process-wide singleton that reads and writes app settings in the default SharedPreferences of
 * the application context. It also answers billing and account questions by asking MonthlyBelling
 * and the stored dir-service session. Dates are stored as epoch milliseconds, with -1 meaning "not
 * set", and the getters return null for it. Writes use apply, so they reach disk asynchronously
 * but later reads in the process see them at once. Application.getContext() must be available
 * before any method is called.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSession;
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceSessionStorePreferences;

public class Config {

    /**
     * Created when the class loads. The constructor does nothing, so creating it needs no context.
     */
    protected static Config _instance = new Config();

    public static Config getInstance() {
        return _instance;
    }

    protected Config() {
        //  nop
    }


    public boolean isBillingMonthly() {
        // A new MonthlyBelling is built on each call, so the answer is never cached here.
        MonthlyBelling monthly = new MonthlyBelling(Application.getContext());
        return monthly.isPaid();
    }


    protected static final String KEY_MONTHLY_BELLING_REGISTERED_AT =
            "MONTHLY_BELLING_REGISTERED_AT";

    public Date getMonthlyBellingRegisteredAt() {
        SharedPreferences sp = _getSharedPreferences();
        // The -1 default stands for "never stored" and is mapped to null.
        long date = sp.getLong(KEY_MONTHLY_BELLING_REGISTERED_AT, -1);
        if (date == -1) {
            return null;
        }
        return new Date(date);
    }
    public void setMonthlyBellingRegisteredAt(Date t) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        // Passing null removes the key, so the getter falls back to -1 and returns null.
        if (t == null) {
            ed.remove(KEY_MONTHLY_BELLING_REGISTERED_AT);
        } else {
            ed.putLong(KEY_MONTHLY_BELLING_REGISTERED_AT, t.getTime());
        }
        ed.apply();
    }

    /**
     * The order matters: a stored "monthly_02" flag wins over any subscription that MonthlyBelling
     * reports. The method returns null when neither is present.
     */
    public String getMonthlyBillingId() {
        // Check if 02 exists.
        {
            boolean has02 = _getSharedPreferences().getBoolean("monthly_02", false);
            if(has02){ return "monthly_02"; }
        }
        // Check if an active billing subscription exists.
        {
            MonthlyBelling billing = new MonthlyBelling(Application.getContext());
            String sub_id = billing.getActiveSubscriptionId();
            if (sub_id != null) {
                return sub_id;
            }
        }

        return null;
    }

    protected static final String KEY_SHOWN_ID_REGIST_PROMOTO_POPUP =
            "SHOWN_ID_REGIST_PROMOTO_POPUP";

    public boolean shownIdRegistPromotoPupup() {
        SharedPreferences sp = _getSharedPreferences();
        return sp.getBoolean(KEY_SHOWN_ID_REGIST_PROMOTO_POPUP, false);
    }
    public void setShownIdRegistPromotoPupup(boolean shown) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        ed.putBoolean(KEY_SHOWN_ID_REGIST_PROMOTO_POPUP, shown);
        ed.apply();
    }

    protected static final String KEY_PREVIOUS_SHOWN_AT_FOR_ID_REGIST_PROMOTO_POPUP =
            "PREVIEUS_SHOWN_AT_FOR_ID_REGIST_PROMOTO_POPUP";

    public Date getPreviousShownAtForIdRegistPromotoPupup() {
        SharedPreferences sp = _getSharedPreferences();
        long date = sp.getLong(KEY_PREVIOUS_SHOWN_AT_FOR_ID_REGIST_PROMOTO_POPUP, -1);
        if (date == -1) {
            return null;
        }
        return new Date(date);
    }

    // 登録時に発行されたToken
    public String getLoginToken() {
        // Returns null when no token has been stored.
        SharedPreferences sp = _getSharedPreferences();
        return sp.getString("regist_token", null);
    }

    public void setPreviousShownAtForIdRegistPromotoPupup(Date t) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        // Unlike setMonthlyBellingRegisteredAt, null is stored as -1 instead of removing the key.
        // Both read back as null.
        ed.putLong(KEY_PREVIOUS_SHOWN_AT_FOR_ID_REGIST_PROMOTO_POPUP, t == null ? -1 : t.getTime());
        ed.apply();
    }


    protected static final String KEY_IS_BENEFIT_STATION_USER = "IS_BENEFIT_STATION_USER";

    public boolean isBenefitStationUser() {
        SharedPreferences sp = _getSharedPreferences();
        return sp.getBoolean(KEY_IS_BENEFIT_STATION_USER, false);
    }
    public void setIsBenefitStationUser(boolean isUser) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_BENEFIT_STATION_USER, isUser);
        ed.apply();
    }

    protected static final String KEY_BENEFIT_STATION_USER_EXPIRED_AT =
            "BENEFIT_STATION_USER_EXPIRED_AT";

    public Date getBenefitStationUserExpiredAt() {
        SharedPreferences sp = _getSharedPreferences();
        long date = sp.getLong(KEY_BENEFIT_STATION_USER_EXPIRED_AT, -1);
        if (date == -1) {
            return null;
        }
        return new Date(date);
    }
    public void setBenefitStationUserExpiredAt(Date t) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        if (t == null) {
            // Null is stored as -1, which the getter turns back into null.
            ed.putLong(KEY_BENEFIT_STATION_USER_EXPIRED_AT, -1);
        } else {
            ed.putLong(KEY_BENEFIT_STATION_USER_EXPIRED_AT, t.getTime());
        }
        ed.apply();
    }


    protected static final String KEY_BENEFIT_STATION_PARAM_SID = "BENEFIT_STATION_PARAM_SID";

    public String getBenefitStationParamSid() {
        SharedPreferences sp = _getSharedPreferences();
        return sp.getString(KEY_BENEFIT_STATION_PARAM_SID, null);
    }
    public void setBenefitStationParamSid(String sid) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        // In Android preferences, putString with null removes the key, and the getter then returns
        // null.
        ed.putString(KEY_BENEFIT_STATION_PARAM_SID, sid);
        ed.apply();
    }

    /**
     * The service counts as enabled only when a stored session exists and reports itself active.
     */
    public boolean isDirServiceEnabled() {
        DirServiceSessionStorePreferences sp = new DirServiceSessionStorePreferences(
                Application.getContext());
        DirServiceSession session = sp.load();
        if (session == null) {
            return false;
        }
        return session.isActive();
    }

    /**
     * サービスを利用するユーザの認証情報を持っているかを返す。
     * 実際に使えるかは isDirServiceEnabled() を見ること。
     */
    public boolean isDirServiceUser() {
        DirServiceSessionStorePreferences sp = new DirServiceSessionStorePreferences(Application.getContext());
        return sp.load() != null;
    }

    public String getDirServiceUserId(){
        DirServiceSessionStorePreferences sp = new DirServiceSessionStorePreferences(
                Application.getContext()
        );
        DirServiceSession s = sp.load();
        if( s == null) {
            return null;
        }

        // The user id is the sub value held in the session's token store.
        return s.getTokenStore().getSub();
    }


    // ログイン後のデータ選択フラグ
    protected static final String KEY_IS_DATA_SELECTED_AFTER_LOGIN = "IS_DATA_SELECTED_AFTER_LOGIN";
    public boolean getIsDataSelectedAfterLogin() {
        SharedPreferences sp = _getSharedPreferences();
        return sp.getBoolean(KEY_IS_DATA_SELECTED_AFTER_LOGIN, false);
    }
    public void  setIsDataSelectedAfterLogin(boolean loggedIn) {
        SharedPreferences.Editor ed = _getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_DATA_SELECTED_AFTER_LOGIN, loggedIn);
        ed.apply();
    }


    protected SharedPreferences _getSharedPreferences() {
        // The preferences are fetched on each call rather than held, so the singleton keeps no
        // context of its own.
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext());
    }
}
