/*
 * Acts as the process-wide application object: it sets up libraries at start-up, holds shared
 * singletons, and exposes menu and appeal text taken from remote config. onCreate runs first and
 * fills the static context and cookie jar. getHttpClient relies on both, so it must not run before
 * onCreate. A remote-config callback later parses a JSON setting into string fields and refreshes
 * the current activity's menu, either at once or deferred until setCurActivity runs. Activities
 * report open and close through setActivityLife, and closing the last one triggers a throttled
 * automatic backup; checkPaid refreshes billing state and may show a dialog that leads to the
 * login screen.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jp.torlalor.sp.diary_free.LoginActivity;
import jp.torlalor.sp.diary_free.R;

import okhttp3.OkHttpClient;
import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be registered as the app's application class, since the static getters read state that only
 * onCreate sets; before that they return null.
 */
public class Application extends android.app.Application {

    /**
     * Stores the epoch-millisecond time of the last successful automatic backup; autoBackup reads
     * and writes it.
     */
    public static final String PREF_LAST_AUTO_BACKUP = "last_auto_backup";
    /**
     * Stores the last day a carrier billing check ran, as a yyyy-MM-dd string, so that string
     * comparison matches date order.
     */
    public static final String PREF_LAST_CARRIER_CHECK_DATE = "last_carrier_check_date";

    /**
     * Boolean preference set by checkPaid after a carrier check, true while carrier billing is
     * still valid.
     */
    private static final String PREF_PAYED_MONTHLY_BELLING_CARRIER = "monthly_02";
    private static final boolean IS_DEV_FLAVOR = false;

    /**
     * Built lazily once by getHttpClient and then shared by every caller; it stays null if the
     * build threw.
     */
    protected static OkHttpClient mHttpClient = null;
    /**
     * Persists cookies in SharedPreferences, so HTTP sessions outlive the process; created in
     * onCreate and handed to the shared HTTP client.
     */
    private static ClearableCookieJar clearableCookieJar;

    /**
     * Set when remote config finished while no activity was current, so that setCurActivity
     * reloads the menu later instead.
     */
    private boolean mUpdateActivitySet = false;
    private static Context mContext;
    private static FooterAdFrame mFooterAdFrame;
    private static String mFooterBannerType;
    /**
     * Class names of the open non-login activities, one entry per open report; an empty list means
     * the app has left the foreground.
     */
    private List<String> activityList = new ArrayList<>();

    /**
     * The activity most recently passed to setCurActivity; showDialog uses it as the dialog's
     * context and to start the login screen.
     */
    private BaseActivity mBaseActivity;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept from the last checkPaid call so the carrier-check callback can reread the billing state
     * after the update.
     */
    private MonthlyBelling mMonthlyBelling;

    /**
     * Holds the billing-disabled dialog while it is shown and is cleared when OK is pressed.
     */
    private Dialog mDialog;

    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Created on first request by getApiConnection and reused afterwards.
     */
    private ApiConnection mApiconnection;

    /**
     * Remote-config values. They stay null until the fetch callback has run and parsed them; most
     * getters then return an empty string instead.
     */
    private String mCalenderAdType;
    private String mAppealPhysioPregnancy;
    private String mAppealPhysioNormal;
    private String mAppealPhysioMaternity;
    private String mAppealPhysioNoCycle;
    private String mAppealTempPregnancy;
    private String mAppealTempNoCycle;
    private String mAppealTempNormal;
    private String mAppealTempMaternity;
    private String mCampaignPremium;
    private String mLimitSaveRestore;
    private String mMenuPremium;
    private String mMenuOnlineMedicalCare;
    private String mMenuPointReward;
    private String mMenuColumn;
    /**
     * Menu keys in display order from remote config; null means GetMenuOrderList falls back to its
     * built-in order.
     */
    private ArrayList<String> mMenuOrderList;
    private ScreenReceiver mScreenReceiver;

    /**
     * Result code from the Play services check in onCreate, compared with ConnectionResult.SUCCESS
     * later.
     */
    private int mIsGooglePlayServicesAvailable = 0;

    /**
     * One-shot push payload: setPushData stores it and getPushData hands it out once.
     */
    protected static Bundle pushData;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed before any of their classes load, so this happens
        // in attachBaseContext, ahead of onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is set up first, because the analytics and remote-config instances fetched
        // below depend on it.
        FirebaseApp.initializeApp(this);

        AndroidThreeTen.init(this);
        mScreenReceiver = new ScreenReceiver();
        // Registered for the app's lifetime; it is never unregistered, and onTerminate does not
        // run on real devices.
        registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        // Checked once at start-up; isGooglePlayServicesAvailable reports this cached result.
        mIsGooglePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // OneSignal Initialization
        OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID");

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Save a Context for use later
        mContext = getApplicationContext();

        // Needs mContext, so it follows the line above; getHttpClient reads this jar when it
        // builds the client.
        clearableCookieJar=  new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(mContext));

        // Allows a fresh fetch at most once every 3600 seconds (one hour); between fetches, cached
        // values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        // Bundled defaults, so getString has values before the first fetch succeeds or when it
        // fails.
        mRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // OnCompleteListener runs whether the fetch succeeded or failed, so on failure the fields
        // are filled from cached or default values.
        mRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                mFooterBannerType = mRemoteConfig.getString("android_footer_banner_type");
                // The footer ad frame is created only once per process, even if this callback runs
                // again; later banner-type changes do not rebuild it.
                if (mFooterAdFrame == null) {
                    mFooterAdFrame = new FooterAdFrame(getApplicationContext(), mFooterBannerType);
                }
                mCalenderAdType = mRemoteConfig.getString("android_calender_ad_type");

                // A missing key or invalid JSON throws JSONException. That skips the rest of the
                // block, leaving later fields null and the menu un-reloaded. For example, the
                // empty object from a failed parse fails at once on menu_title.
                try {
                    //アプリ内表記の取得
                    JSONObject appStringSettingObj = getAppStringSetting();

                    //表記の設定
                    JSONObject menuTitleObj = appStringSettingObj.getJSONObject("menu_title");
                    mMenuOnlineMedicalCare = menuTitleObj.getString("online_medical_care");
                    mMenuPointReward = menuTitleObj.getString("point_reward");
                    mMenuPremium = menuTitleObj.getString("premium");
                    mMenuColumn = menuTitleObj.getString("column");
                    // The array keeps the remote order; for example, ["premium","news"] produces a
                    // list with premium first.
                    JSONArray menuSortArr = appStringSettingObj.getJSONArray("menu_sort");

                    mMenuOrderList = new ArrayList<String>();
                    for (int i=0; i < menuSortArr.length(); i++) {
                        mMenuOrderList.add(menuSortArr.getString(i));
                    }

                    //訴求文言の設定
                    JSONObject appealObj = appStringSettingObj.getJSONObject("appeal");
                    mAppealPhysioNormal = appealObj.getJSONObject("physio").getString("normal");
                    mAppealPhysioMaternity = appealObj.getJSONObject("physio").getString("maternity");
                    mAppealPhysioNoCycle = appealObj.getJSONObject("physio").getString("no_cycle");
                    mAppealPhysioPregnancy = appealObj.getJSONObject("physio").getString("pregnancy");
                    mAppealTempNormal = appealObj.getJSONObject("temp").getString("normal");
                    mAppealTempMaternity = appealObj.getJSONObject("temp").getString("maternity");
                    mAppealTempNoCycle = appealObj.getJSONObject("temp").getString("no_cycle");
                    mAppealTempPregnancy = appealObj.getJSONObject("temp").getString("pregnancy");

                    //キャンペーン情報の設定
                    if (appStringSettingObj.has("campaign")) {
                        JSONObject campaignObj = appStringSettingObj.getJSONObject("campaign");
                        mCampaignPremium = campaignObj.getString("premium");
                    }

                    //期間限定の情報の設定
                    if (appStringSettingObj.has("limit_save_restore")) {
                        // Read with get and toString, so a non-string JSON value is also accepted
                        // and shown as text.
                        mLimitSaveRestore = appStringSettingObj.get("limit_save_restore").toString();
                    }

                    // With no current activity there is no menu to refresh, so the reload waits
                    // until setCurActivity receives one.
                    if (getCurActivity() == null) {
                        mUpdateActivitySet = true;
                    } else {
                        ((BaseActivity)Application.this.getCurActivity()).reloadGlobalMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Implements a seven-day cycle for the ID-registration prompt. If it was last shown at
        // 15:30 on day D, the limit becomes 00:00 on day D+7. Once now reaches that time, the
        // shown flag is cleared and now is stored as the new start.
        Date previousShownAtForIdRegistPromotoPupup = Config.getInstance().getPreviousShownAtForIdRegistPromotoPupup();

        if (previousShownAtForIdRegistPromotoPupup != null) {
            // setDate wraps past month end, so adding 7 to the 28th rolls into the next month.
            previousShownAtForIdRegistPromotoPupup.setDate(previousShownAtForIdRegistPromotoPupup.getDate() + 7);
            previousShownAtForIdRegistPromotoPupup.setHours(0);
            previousShownAtForIdRegistPromotoPupup.setMinutes(0);
            previousShownAtForIdRegistPromotoPupup.setSeconds(0);
        }
        Date now = new Date();

        // A missing date (first launch) also resets the flag and starts the cycle.
        if (previousShownAtForIdRegistPromotoPupup == null || previousShownAtForIdRegistPromotoPupup.getTime() <= now.getTime()) {
            Config.getInstance().setShownIdRegistPromotoPupup(false);
            Config.getInstance().setPreviousShownAtForIdRegistPromotoPupup(new Date());
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A logged-in user with a stored last update time is treated as having already chosen
        // their data, which autoBackup requires.
        if (BaseActivity.isLogin(this) && pref.getString("last_update_time", "").length() > 0) {
            Config.getInstance().setIsDataSelectedAfterLogin(true);
        }

        // Builds a TLS context that trusts the four bundled certificates; any read or parse
        // failure is printed and start-up carries on.
        try {
            KeyStore keyStore = KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory key store that the certificate entries
            // below fill.
            keyStore.load(null, null);

            StringBuffer sb = new StringBuffer();
            String s;

            // Each line is read and re-joined with "\n", because readLine strips line breaks and
            // the PEM decoder needs the lines intact.
            BufferedReader in_isrg_root_x1 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.isrg_root_x1)));
            while((s=in_isrg_root_x1.readLine()) != null){
                sb.append(s + "\n");
            }
            in_isrg_root_x1.close();
            X509Certificate X509Certificate_isrg_root_x1 = Certificates.decodeCertificatePem(sb.toString());

            sb = new StringBuffer();
            BufferedReader in_isrg_root_x2 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.isrg_root_x2)));
            while((s=in_isrg_root_x2.readLine()) != null){
                sb.append(s + "\n");
            }
            in_isrg_root_x2.close();

            X509Certificate X509Certificate_isrg_root_x2 = Certificates.decodeCertificatePem(sb.toString());

            sb = new StringBuffer();
            BufferedReader in_lets_encrypt_r3 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.lets_encrypt_r3)));
            while((s=in_lets_encrypt_r3.readLine()) != null){
                sb.append(s + "\n");
            }
            in_lets_encrypt_r3.close();
            X509Certificate X509Certificate_lets_encrypt_r3 = Certificates.decodeCertificatePem(sb.toString());

            sb = new StringBuffer();
            BufferedReader in_lets_encrypt_r11 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.lets_encrypt_r11)));
            while((s=in_lets_encrypt_r11.readLine()) != null){
                sb.append(s + "\n");
            }
            in_lets_encrypt_r11.close();
            X509Certificate X509Certificate_lets_encrypt_r11 = Certificates.decodeCertificatePem(sb.toString());

            // Each alias is distinct, so all four certificates coexist in the store.
            keyStore.setCertificateEntry("isrg_root_x1", X509Certificate_isrg_root_x1);
            keyStore.setCertificateEntry("isrg_root_x2", X509Certificate_isrg_root_x2);
            keyStore.setCertificateEntry("lets_encrypt_r3", X509Certificate_lets_encrypt_r3);
            keyStore.setCertificateEntry("lets_encrypt_r11", X509Certificate_lets_encrypt_r11);

            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);

            // The null key-manager and random arguments select no client keys and the default
            // randomness source.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Application context saved in onCreate; null if called earlier.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * HttpClientを取得
     *
     * @return HttpClient
     */
    public static OkHttpClient getHttpClient(int timeout) {
        // The client is built once; later calls return the cached one regardless of timeout. If
        // building throws, the exception is printed, null is returned, and the next call tries
        // again.
        if( mHttpClient == null ){
            try {
                StringBuffer sb = new StringBuffer();
                String s;

                BufferedReader in_isrg_root_x1 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.isrg_root_x1)));
                while((s=in_isrg_root_x1.readLine()) != null){
                    sb.append(s + "\n");
                }
                in_isrg_root_x1.close();
                X509Certificate X509Certificate_isrg_root_x1 = Certificates.decodeCertificatePem(sb.toString());

                sb = new StringBuffer();
                BufferedReader in_isrg_root_x2 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.isrg_root_x2)));
                while((s=in_isrg_root_x2.readLine()) != null){
                    sb.append(s + "\n");
                }
                in_isrg_root_x2.close();
                X509Certificate X509Certificate_isrg_root_x2 = Certificates.decodeCertificatePem(sb.toString());


                sb = new StringBuffer();
                BufferedReader in_lets_encrypt_r3 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.lets_encrypt_r3)));
                while((s=in_lets_encrypt_r3.readLine()) != null){
                    sb.append(s + "\n");
                }
                in_lets_encrypt_r3.close();
                X509Certificate X509Certificate_lets_encrypt_r3 = Certificates.decodeCertificatePem(sb.toString());

                sb = new StringBuffer();
                BufferedReader in_lets_encrypt_r11 =  new BufferedReader(new InputStreamReader(mContext.getResources().openRawResource(R.raw.lets_encrypt_r11)));
                while((s=in_lets_encrypt_r11.readLine()) != null){
                    sb.append(s + "\n");
                }
                in_lets_encrypt_r11.close();
                X509Certificate X509Certificate_lets_encrypt_r11 = Certificates.decodeCertificatePem(sb.toString());

                // Trusts only these four certificates for server validation; the platform's
                // default trust store is not added.
                HandshakeCertificates handshakeCertificates = new HandshakeCertificates.Builder()
                        .addTrustedCertificate(X509Certificate_isrg_root_x1)
                        .addTrustedCertificate(X509Certificate_isrg_root_x2)
                        .addTrustedCertificate(X509Certificate_lets_encrypt_r3)
                        .addTrustedCertificate(X509Certificate_lets_encrypt_r11)
                        .build();

                // Sharing the persistent cookie jar keeps server sessions across every request
                // made with this client.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .sslSocketFactory(handshakeCertificates.sslSocketFactory(), handshakeCertificates.trustManager())
                        .cookieJar(clearableCookieJar);

                // A timeout of zero or less keeps the library defaults; a positive value such as
                // 5000 sets connect, overall-call and read limits of 5000 ms each.
                if (timeout > 0) {
                    builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
                    builder.callTimeout(timeout, TimeUnit.MILLISECONDS);
                    builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
                }

                mHttpClient = builder.build();
            } catch (Exception e) {
                e.printStackTrace();;
            }
        }
        return mHttpClient;
    }

    /**
     * Parses the remote JSON string on every call; an invalid string gives an empty object instead
     * of an exception.
     */
    public JSONObject getAppStringSetting() {
        try {
            return new JSONObject(mRemoteConfig.getString("app_string_setting"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * カレンダーのAD設定の取得
     *
     * @return　カレンダーのAD設定
     */
    public String GetCalenderAdType() {
        // Null until remote config has completed.
        return mCalenderAdType;
    }

    /**
     * オンライン診療の文言取得
     *
     * @return オンライン診療の文言
     */
    public String GetMenuOnlineMedicalCare() {
        return (mMenuOnlineMedicalCare != null) ? mMenuOnlineMedicalCare : "";
    }

    /**
     * ポイント交換の文言取得
     *
     * @return　ポイント交換の文言
     */
    public String GetMenuPointReward() {
        return (mMenuPointReward != null) ? mMenuPointReward : "";
    }

    /**
     * プレミアムの文言取得
     *
     * @return プレミアムの文言
     */
    public String GetMenuPremium() {
        // Returns an empty string until the remote text exists; after that, users flagged by
        // isBenefitStationUser get a fixed resource string instead of the remote wording.
        return (mMenuPremium != null) ? ((Config.getInstance().isBenefitStationUser()) ? getString(R.string.monthly_plan_name_s) : mMenuPremium) : "";
    }

    /**
     * コラムの文言取得
     *
     * @return コラムの文言
     */
    public String GetMenuColumn() {
        return (mMenuColumn != null) ? mMenuColumn : "";
    }

    /**
     * メニューの順番を取得
     *
     * @return メニューの順番
     */
    public ArrayList<String> GetMenuOrderList() {
        // The built-in order is a fresh list each call and contains "border" twice; a
        // remote-config list is the stored field itself.
        ArrayList<String> menuOrderList = (mMenuOrderList == null) ? new ArrayList<String>(Arrays.asList("premium", "news", "qa", "column", "physio", "maternity", "calendar", "physical_condition", "temp", "weight", "fat", "partner", "border", "online", "point", "icon_store", "skin_store", "device_cooperation", "border", "consul", "save_restore", "setting", "maternity_setting", "supervisor", "faq", "inquiry", "app_info")) : mMenuOrderList;

        //HeaRBiT移行ユーザーの場合、プレミアム→HeaRBiTに変更
        if (Config.getInstance().isDirServiceUser() && menuOrderList.contains("premium")) {
            // Only the first "premium" is replaced. On the stored list this change is permanent,
            // so later calls no longer find "premium".
            menuOrderList.set(menuOrderList.indexOf("premium"), "hearbit");
        }

        return menuOrderList;
    }

    /**
     * 訴求文言の取得
     *
     * @return　生理訴求文言
     */
    public String GetAppealPhysio() {

        // A new MaternityManager is created per call, so the mode is read fresh each time;
        // no-cycle and pregnancy texts are never chosen here.
        MaternityManager man = new MaternityManager(this);

        if (man.isMaternityMode()) {
            //マタニティ
            return mAppealPhysioMaternity;
        } else {
            //通常
            return mAppealPhysioNormal;
        }
    }
    /**
     * 訴求文言の取得
     *
     * @return　体温訴求文言
     */
    public String GetAppealTemp() {

        MaternityManager man = new MaternityManager(this);

        if (man.isMaternityMode()) {
            //マタニティ
            return mAppealTempMaternity;
        } else {
            //通常
            return mAppealTempNormal;
        }
    }

    /**
     * An empty string means remote config had no campaign entry or has not been parsed yet.
     */
    public String GetCampaignPremium() {
        return (mCampaignPremium != null) ? mCampaignPremium : "";
    }

    /**
     * バックアップ、復元が利用できる期限の取得
     *
     * @return　バックアップ、復元の利用期限
     */
    public String GetLimitSaveRestore() {
        // Falls back to a fixed deadline text when remote config supplied none.
        return (mLimitSaveRestore != null) ? mLimitSaveRestore : "2022年3月31日15:00";
    }

    /**
     * Matches by fully qualified class name against the running services the system reports;
     * Integer.MAX_VALUE asks for the whole list.
     */
    public static boolean isServiceRunning(Context context, java.lang.Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static FooterAdFrame getFooterAdFrame() {
        return mFooterAdFrame;
    }

    public static String getmFooterBannerType () {
        return mFooterBannerType;
    }

    /**
     * Reading clears the stored payload, so a push bundle is handled once; a second call returns
     * null.
     */
    public static Bundle getPushData () {
        Bundle data = pushData;
        pushData = null;

        return data;
    }

    public static void setPushData (Bundle data) {
        pushData = data;
    }

    public boolean isGooglePlayServicesAvailable() {
        return (mIsGooglePlayServicesAvailable == ConnectionResult.SUCCESS);
    }

    /**
     * Called by activities on open and close. Only an add or remove that leaves the list empty
     * starts a backup, which happens when the last tracked activity closes.
     */
    public void setActivityLife(final BaseActivity baseActivity, boolean isOpen) {
        //現在表示しているActivityをアプリの外部に出した場合
        //裏で走るバックアップのイベントをここに集約する（ログイン画面を経由した時はバックアップ対象外とする。）
        if (!(baseActivity instanceof LoginActivity)) {
            if (isOpen) {
                activityList.add(baseActivity.getClass().getName());
            } else {
                // Removes one matching entry, so two open instances of one class need two close
                // calls.
                activityList.remove(baseActivity.getClass().getName());
            }

            if (activityList.size() == 0) {
                autoBackup(this);
            }
        }
    }

    /**
     * バックアップ
     *
     * @param context コンテキスト
     */
    private static void autoBackup(final Context context) {

        // データのバックアップ(定期)を行う間隔
        final long BACKUP_SPAN = 12 * 60 * 60 * 1000; // 12時間

        // The 12-hour span is 43,200,000 ms. With the last backup at time t, nothing runs before t
        // plus 43,200,000. A missing preference reads as 0, so the first call always passes.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        long last = pref.getLong(PREF_LAST_AUTO_BACKUP, 0);
        if (System.currentTimeMillis() < last + BACKUP_SPAN) {
            return;
        }

        // Both the post-login data flag and the manager's automatic setting must be true before a
        // backup starts.
        BackupManager bmgr = new BackupManager(context);
        if (Config.getInstance().getIsDataSelectedAfterLogin() && bmgr.isBackupAuto()) {
            bmgr.backupToServerAuto( false, new BackupManager.OnBackupListener() {
                @Override
                public void onStart() {
                    // 何もしない
                }

                @Override
                public void onSuccess(BackupManager.ResultData resultData) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    // The time is saved only on success, so after an error the next close of the
                    // last activity tries again.
                    pref.edit().putLong(PREF_LAST_AUTO_BACKUP, System.currentTimeMillis()).commit();
                }

                @Override
                public void onError(String errorMessage) {
                    // 何もしない
                }
            } );
        }
    }

    /**
     * Stores the billing object for the callback. It does nothing unless monthly billing is
     * enabled; Google billing takes priority and returns early.
     */
    public void checkPaid(MonthlyBelling monthlyBelling) {
        mMonthlyBelling = monthlyBelling;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fallback date makes the first check compare as earlier than today, so it always
        // runs.
        final String lastCheckDate = pref.getString(PREF_LAST_CARRIER_CHECK_DATE, "2016-10-15");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Same yyyy-MM-dd format as the stored date, so compareTo gives day order; for example,
        // 2020-01-09 sorts before 2020-01-10.
        final String today = sdf.format(new Date());
        // Handler() binds to the calling thread's Looper, so the dialog posted below runs on that
        // thread.
        final Handler handler = new Handler();
        if (BaseActivity.sIsMonthlyAmount) {
            //Google課金が成立している場合は課金情報を更新
            if (monthlyBelling.isPaidGoogle()) {
                mMonthlyBelling.updateInventory(null);
                return;
            }

            //1日に1回キャリア課金が成立しているかをチェック
            if (monthlyBelling.isPaidCarrier() && lastCheckDate.compareTo(today) < 0) {
                // The inventory update is asynchronous, so the listener reads isPaidCarrier only
                // after it has refreshed.
                mMonthlyBelling.updateInventoryCarrier(new MonthlyBelling.OnUpdateInventoryListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess() {
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // The stored flag mirrors the refreshed carrier state; only losing it
                        // shows the dialog.
                        if (mMonthlyBelling.isPaidCarrier()) {
                            //課金が成立している場合は、プレミアム利用権をONにする
                            pref.edit().putBoolean(PREF_PAYED_MONTHLY_BELLING_CARRIER, true).commit();
                        } else {
                            //既に無効になっている場合はMSGを表示する
                            pref.edit().putBoolean(PREF_PAYED_MONTHLY_BELLING_CARRIER, false).commit();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialog(getString(R.string.monthly_belling_disabled));
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
                // The date is saved as soon as the request starts, so the next check happens on a
                // later day whatever the outcome.
                pref.edit().putString(PREF_LAST_CARRIER_CHECK_DATE, today).commit();
            }
        }
    }
    public void setCurActivity( BaseActivity activity ){
        mBaseActivity = activity;
        // Performs a menu reload that the remote-config callback deferred, once per deferral, as
        // soon as a non-null activity arrives.
        if (mUpdateActivitySet && activity != null) {
            mUpdateActivitySet = false;
            mBaseActivity.reloadGlobalMenu();
        }
    }

    /**
     * Returns the stored BaseActivity typed as Activity; the remote-config callback casts it back.
     */
    public Activity getCurActivity() {
        return mBaseActivity;
    }

    /**
     * ダイアログを表示し、OKボタンを押したらログイン画面へ遷移する
     *
     */
    private void showDialog(String msg) {
        // Uses the activity from setCurActivity as the dialog context, so that activity must
        // already be set.
        final LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // LayoutInflaterから表示レイアウトをdialog_backup_write_auto.xmlから指定
        final View dialog_view = inflater.inflate( R.layout.dialog_backup_write_auto, (ViewGroup) null );
        final View headerView = dialog_view.findViewById(R.id.header);
        // The header and cancel button are hidden, leaving a message with a single OK button.
        headerView.setVisibility(View.GONE);
        final TextView mMesView = dialog_view.findViewById(R.id.message);
        final TextView mTitleText = dialog_view.findViewById(R.id.str_title_main);
        final Button okBtn = dialog_view.findViewById(R.id.button_ok);
        final Button cancelBtn = dialog_view.findViewById(R.id.button_back);
        cancelBtn.setVisibility(View.GONE);

        // Colors and the button background come from the saved theme, so the dialog matches the
        // rest of the app.
        final DesignParam designParam = DesignParam.getInstance(this);
        headerView.setBackgroundColor(designParam.loadActionbarColor());
        mTitleText.setTextColor(designParam.loadActionbarTextColor());

        final int mGoodColor = designParam.loadButtonTextBaseColor();
        okBtn.setTextColor(mGoodColor);

        final Drawable mGoodDrawable = designParam.loadPopupButton();
        BaseActivity.setBackgroundDrawable(okBtn, mGoodDrawable);

        mMesView.setText(msg);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // OKボタン押下の動作
                mDialog.dismiss();
                // Clearing the field after dismiss means a new dialog is built for the next
                // message.
                mDialog = null;
                // CLEAR_TOP with SINGLE_TOP reuses an existing login screen and removes the
                // activities above it.
                Intent intent = LoginActivity.createIntent(mBaseActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mBaseActivity.startActivity(intent);
            }
        });

        mDialog = new Dialog(mBaseActivity, R.style.Theme_ConfirmDialog);
        mDialog.setContentView( dialog_view );
        mDialog.show();
    }

    /**
     * Lazily created with the application context, so one instance is shared for the process
     * lifetime.
     */
    public ApiConnection getApiConnection(){
        if(mApiconnection == null){
            mApiconnection = new ApiConnection(getApplicationContext());
        }
        return mApiconnection;
    }
}
