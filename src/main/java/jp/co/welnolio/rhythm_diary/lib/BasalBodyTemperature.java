/*
 * Wraps the basal thermometer library in one-shot runs. performRegistDevice or performRetrieveData
 * records the mode, resets the result to None and calls _start. _start brings the library up,
 * applies any stored device ID, starts reception, and arms a one-second poll plus a thirty-second
 * main-thread timeout. The library calls cbkFunc, which stores the reported device ID in shared
 * preferences, turns the readings into TemperatureSet objects in reverse order and marks the
 * result Success. The poll then calls cancel(false), which shuts the library down through _stop
 * and posts the matching EventHandler call on the main thread; the timeout calls cancel(true) when
 * nothing has arrived.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.selletor.basalthermometer.BT_commLib;
import jp.co.selletor.basalthermometer.BT_commLibException;
import jp.co.selletor.basalthermometer.BT_config;
import jp.co.selletor.basalthermometer.BT_event;
import jp.co.selletor.basalthermometer.BT_eventCbk;
import jp.co.selletor.basalthermometer.BT_temperature;

/**
 * 基礎体温計の管理を司るクラスです
 *
 */
public class BasalBodyTemperature implements BT_eventCbk
{
    //region 定数
    public static final String PREF_IS_COOPERATION = "is_basal_body_temperature_cooperation";
    /**
     * Preference key for the int read by recordMethod; when the key is unset, the method counts as
     * RECORD_METHOD_PRIORITY_BODY_TEMPERATURE.
     */
    public static final String PREF_RECORD_METHOD = "basal_body_temperature_record_method";
    /**
     * Preference key for the long device ID; existsDeviceId treats only values above 0 as
     * registered, and 0 is also the default when the key is unset.
     */
    public static final String PREF_DEVICE_ID = "basal_body_temperature_id";

    /** 体温データ優先 */
    public static final int RECORD_METHOD_PRIORITY_BODY_TEMPERATURE = 1;

    /** 入力データ優先 */
    public static final int RECORD_METHOD_PRIORITY_INPUT_DATA = 2;
    //endregion

    //region インナークラス
    /**
     * 体温を保持するクラスです
     */
    public static class TemperatureSet implements Serializable
    {
        //region 列挙体
        /**
         * 登録するデータの状態を定義します
         */
        public enum Status
        {
            /** 未選択 */
            NO_SELECT,

            /** 取得したデータ選択 */
            SELECT_DATA,

            /** 保存するデータ選択*/
            SELECT_SAVED_DATA
        }
        //endregion

        //region プロパティ
        /** 体温測定の固有ID */
        protected long _id;
        /** 計測日時 */
        protected Date _recordDate;
        /** 計測した体温 */
        protected float _temperature;
        /** すでに記録されている体温 */
        protected float _existsTemperature;
        /** データの状態 */
        protected Status _status;

        public long getId() {
            return _id;
        }
        public Date getRecordDate() {
            return _recordDate;
        }
        public float getTemperature() {
            return _temperature;
        }
        public float getExistsTemperature() {
            return _existsTemperature;
        }
        public Status getStatus() {
            return _status;
        }
        public void setStatus(Status value) {
            _status = value;
        }
        //endregion

        //region コンストラクタ
        /**
         * 未選択状態の空データを生成します
         */
        public TemperatureSet() {
            // A value of 0 doubles as "no temperature stored for that day", the same value
            // _getTemperatureInDate returns when nothing is found.
            _existsTemperature = 0;
            _status = Status.NO_SELECT;
        }

        /**
         * 指定したデバイスの体温測定データを取得します
         * @param data 体温データ
         */
        public TemperatureSet(BT_temperature data) {
            // The Date constructor used here takes years since 1900 and a zero-based month, so the
            // device's year is reduced by 1900 and its month 1..12 is shifted to 0..11; for
            // example, device month 4 becomes 3.
            Date date = new Date(
                    data.getYear() - 1900,
                    data.getMonth() - 1,
                    data.getDay(),
                    data.getHour(),
                    data.getMinute(),
                    data.getSecond());
            _id = data.getNumber();
            _recordDate = date;
            _temperature = data.getTemperature();

            // Looks up the calendar database for the same day, so every reading built from the
            // device costs one database open and query.
            _existsTemperature = _getTemperatureInDate(date);

            // The saved value is preselected (SELECT_SAVED_DATA) only when input data has priority
            // and a temperature already exists for that day. For any other method value, including
            // an unset preference, the new reading is selected.
            if (recordMethod() != RECORD_METHOD_PRIORITY_INPUT_DATA)
            {
                _status = Status.SELECT_DATA;
            }
            else
            {
                // 0.0 is the "nothing stored" marker from _getTemperatureInDate, so a stored text
                // of "0" also counts as empty and the new reading is selected.
                if (_existsTemperature == 0.0)
                {
                    _status = Status.SELECT_DATA;
                }
                else
                {
                    _status = Status.SELECT_SAVED_DATA;
                }
            }
        }

        /**
         * デバッグ用のデータを取得します
         */
        public ArrayList<TemperatureSet> generateDebugData() {
            // Builds seven fixed readings with NO_SELECT, then overwrites every status in the loop
            // below.
            ArrayList<TemperatureSet> dest = new ArrayList<TemperatureSet>();
            TemperatureSet tmp = null;

            tmp = new TemperatureSet();
            tmp._id = 29175221;
            tmp._recordDate = new Date(122, 3, 27, 11, 15, 2);
            tmp._temperature = 35.012695F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 29174985L;
            tmp._recordDate = new Date(122, 3, 27, 11, 11, 6);
            tmp._temperature = 34.714844F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 29162140L;
            tmp._recordDate = new Date(122, 3, 27, 7, 37, 1);
            tmp._temperature = 36.352540F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 29072651L;
            tmp._recordDate = new Date(122, 3, 26, 6, 45, 32);
            tmp._temperature = 36.204590F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 28900835L;
            tmp._recordDate = new Date(122, 3, 24, 7, 1, 32);
            tmp._temperature = 36.286133F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 28814621L;
            tmp._recordDate = new Date(122, 3, 23, 7, 5, 2);
            tmp._temperature = 36.359375F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            tmp = new TemperatureSet();
            tmp._id = 28727133L;
            tmp._recordDate = new Date(122, 3, 22, 6, 46, 54);
            tmp._temperature = 36.244385F;
            tmp._existsTemperature = 0;
            tmp._status = TemperatureSet.Status.NO_SELECT;
            dest.add(tmp);

            // The status of each entry is decided by the record method and by the
            // _existsTemperature of the object this method is called on, not by the entry's own
            // field, so all seven entries end up with the same status.
            for (TemperatureSet set : dest) {
                if (recordMethod() != RECORD_METHOD_PRIORITY_INPUT_DATA) {
                    set.setStatus(TemperatureSet.Status.SELECT_DATA);
                } else {
                    if (_existsTemperature == 0) {
                        set.setStatus(TemperatureSet.Status.SELECT_DATA);
                    } else {
                        set.setStatus(TemperatureSet.Status.SELECT_SAVED_DATA);
                    }
                }

            }

            return dest;
        }

        /**
         * 指定した日時にすでに登録されている体温を取得します
         * @param date 日時
         * @return 体温
         */
        protected float _getTemperatureInDate(Date date)
        {
            // A new helper and manager are created on every call, and the manager is closed before
            // the result is parsed. The day is keyed as a yyyy-MM-dd string, so readings taken at
            // 07:05 and 11:15 on the same date find the same row.
            DbHelper dbHelper = new DbHelper(Application.getContext());
            DbCalenderManager manager = new DbCalenderManager(dbHelper.getReadableDatabase());
            DataCalender data = manager.getData(DateFormat.format("yyyy-MM-dd", date).toString());

            manager.close();

            // A missing row and an empty str_taion both yield 0. A non-numeric string would make
            // Float.parseFloat throw NumberFormatException out of the constructor.
            if (data == null || data.str_taion.length() == 0)
            {
                return 0;
            }
            else
            {
                return Float.parseFloat(data.str_taion);
            }
        }
        //endregion
    }
    //endregion

    //region イベント
    /**
     * 基礎体温計のイベントをハンドルします
     */
    public interface EventHandler extends EventListener
    {
        /** 基礎体温計の登録処理の結果を受け取ります */
        void onRegistDevice(boolean isSuccess);
        /** 体温データの取得処理を通知します */
        void onRetrieveData(ArrayList<TemperatureSet> data);
        /** 処理の中断を通知します */
        void onCancel(boolean isTimeout);
    }
    //endregion

    //region 列挙体
    /**
     * 処理のモードを定義します
     */
    protected enum ProcessMode
    {
        None,
        RequestPermission,
        RegistDevice,
        RetrieveData,
    }

    /**
     * 処理結果のコードを定義します
     */
    protected enum ResultCode
    {
        None,
        Success,
        Failure,
        /**
         * Done is the terminal state, set by cancel once the outcome is handled. After it, cancel
         * and the timeout both do nothing until a perform method resets the result to None.
         */
        Done,
    }
    //endregion

    //region プロパティ・フィールド
    /** 連携モード */
    protected ProcessMode _processMode = ProcessMode.None;
    /** 処理結果 */
    protected volatile ResultCode _resultCode = ResultCode.None;
    /** タイマーオブジェクト */
    protected volatile Timer _timer = null;
    /** イベントオブジェクト */
    protected EventHandler _handler = null;
    /** 体温データの取得結果 */
    protected ArrayList<TemperatureSet> _resultData = null;
    //endregion

    //region 静的フィールド
    /**
     * 基礎体温計と連携しているかどうかを取得します
     * @return 連携していればtrue
     */
    public static boolean isCooperation() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getBoolean(
                PREF_IS_COOPERATION, false);
    }
    /**
     * 基礎体温計との連携状態を設定します
     * @param value 連携していればtrue
     */
    public static void setIsCooperation(boolean value)
    {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(Application.getContext());

        // commit writes synchronously, so a following isCooperation call already sees the new
        // value.
        preference.edit().putBoolean(PREF_IS_COOPERATION, value).commit();

        // Turning cooperation off also writes 0 as the device ID, so existsDeviceId becomes false
        // and the next _start runs without an ID.
        if (!value)
        {
            preference.edit().putLong(PREF_DEVICE_ID, 0).commit();
        }
    }

    /**
     * 体温データの優先度を取得します
     * @return 設定
     */
    public static int recordMethod()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getInt(
                PREF_RECORD_METHOD, RECORD_METHOD_PRIORITY_BODY_TEMPERATURE);
    }

    /**
     * 体温データの優先度を設定します
     * @param value 設定
     */
    public static void setRecordMethod(int value)
    {
        PreferenceManager.getDefaultSharedPreferences(
                Application.getContext()).edit().putInt(PREF_RECORD_METHOD, value).commit();
    }

    /**
     * 管理ファイルから基礎体温計のデバイスIDを取得します
     * @return 取得したデバイスID
     */
    public static long deviceId()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getLong(
                PREF_DEVICE_ID, 0);
    }

    /**
     * 取得した基礎体温計デバイスIDを固有ファイルに保存します
     * @param value デバイスID
     */
    public static void setDeviceId(long value)
    {
        // Runs before the ID write. For value 0 the flag is cleared, the ID is zeroed, and then 0
        // is written again. For value 5 the flag becomes true and 5 is stored. For -3 the flag is
        // cleared and -3 is stored, which existsDeviceId still reports as absent.
        setIsCooperation(value > 0);
        PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit().putLong(
                PREF_DEVICE_ID, value).commit();
    }

    /**
     * すでに基礎体温計のID情報が登録されているか調査します
     * @return 登録済みの場合はtrue
     */
    public static boolean existsDeviceId()
    {
        return (PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getLong(
                PREF_DEVICE_ID, 0) > 0);
    }
    //endregion

    //region イベントハンドラ
    /**
     * イベントハンドラを設定します
     * @param value ハンドラ
     */
    public void setEventHandler(EventHandler value) {
        // cancel posts the handler calls to the main looper, so the handler runs on the main
        // thread whichever thread ended the run.
        _handler = value;
    }
    //endregion

    //region パブリックメソッド
    /**
     * 基礎体温計を登録する処理を行います
     * @return 処理結果
     */
    public boolean performRegistDevice() {
        // 内部変数を初期化
        _processMode = ProcessMode.RegistDevice;
        // Resetting to None clears a Done or Success left by the previous run. Without it, cancel
        // would return at once, or the poll would act on a stale Success.
        _resultCode = ResultCode.None;

        // False means the library could not be started; no timer is armed then, and the handler is
        // never called for this attempt.
        return _start();
    }

    /**
     * 基礎体温計から体温データを取得する処理を行います
     */
    public boolean performRetrieveData() {
        // 内部変数を初期化
        _processMode = ProcessMode.RetrieveData;
        _resultCode = ResultCode.None;

        return _start();
    }

    /**
     * 現在の処理をキャンセルします
     * @param isTimeout タイムアウトの処理であればtrue
     */
    public synchronized void cancel(boolean isTimeout) {
        // A run already delivered was stopped at that time, so there is nothing left to do.
        if (_resultCode == ResultCode.Done) return;
        // The library is shut down before anything is posted, so handler code runs only after the
        // stop was requested. The synchronized lock is shared with the timeout block, so the poll
        // thread and the main thread cannot both get past the Done check.
        _stop();

        // 処理結果に応じて呼び出し元に通知する(通知済みの場合は何もしない)
        switch (_resultCode){
            // None means no data arrived before the run ended, either by timeout or by a caller's
            // cancel, and this is reported through onCancel with the flag given.
            case None:
                // 処理結果を更新
                _resultCode = ResultCode.Done;

                // 呼び出し元にイベントを通知
                if (_handler != null)
                {
                    new Handler(Looper.getMainLooper()).post(() -> { _handler.onCancel(isTimeout); });
                }
                break;

            case Success:
                switch (_processMode){
                    case RegistDevice:
                        // 処理結果を更新
                        _resultCode = ResultCode.Done;

                        // 呼び出し元にイベントを通知
                        if (_handler != null){
                            new Handler(Looper.getMainLooper()).post(() -> {_handler.onRegistDevice(true);});
                        }
                        break;

                    case RetrieveData:
                        // 処理結果を更新
                        _resultCode = ResultCode.Done;

                        // 呼び出し元にイベントを通知
                        if (_handler != null){
                            // The list is copied to a local before the field is cleared, so the
                            // posted lambda still delivers the readings after _resultData becomes
                            // null.
                            ArrayList<TemperatureSet> data = _resultData;
                            new Handler(Looper.getMainLooper()).post(() -> {_handler.onRetrieveData(data);});
                        }
                        _resultData = null;
                        break;

                    // For modes with no Success notification, nothing is posted and _resultCode
                    // stays Success.
                    default:
                        break;
                }
                break;

            // Failure is always reported as onCancel(true), whatever flag the caller passed.
            case Failure:
                // 処理結果を更新
                _resultCode = ResultCode.Done;

                // 呼び出し元にイベントを通知
                if (_handler != null)
                {
                    new Handler(Looper.getMainLooper()).post(() -> { _handler.onCancel(true); });
                }
                break;

            default:
                break;
        }
    }
    //endregion

    //region プライベートメソッド
    /**
     * 基礎体温計との連携を開始します
     * @return 処理開始に成功した場合はtrue
     */
    protected boolean _start() {
        // self lets the anonymous timer task and runnable call this instance's cancel and lock on
        // the same monitor as the synchronized cancel.
        final BasalBodyTemperature self = this;
        Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの初期化処理を開始しました");

        // 基礎体温ライブラリを初期化
        try {
            // Passing this in the config makes cbkFunc the library's callback. On failure, the
            // status is only logged and false is returned with nothing started.
            BT_commLib.startupSys(new BT_config(self));
        } catch (BT_commLibException e) {
            Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの初期化処理に失敗しました");
            switch (e.getStatus()) {
                case 3:
                    Log.d(BasalBodyTemperature.class.getSimpleName(), "BT_STATUS_RESOURCE_ERROR");
                    break;
                case 4:
                    Log.d(BasalBodyTemperature.class.getSimpleName(), "BT_STATUS_SYSTEM_ERROR");
                    break;
                case 1:
                    Log.d(BasalBodyTemperature.class.getSimpleName(), "BT_STATUS_ILLEGAL_ARGUMENT");
                    break;
                case 2:
                    Log.d(BasalBodyTemperature.class.getSimpleName(), "BT_STATUS_INVALID_REQUEST");
                    break;
            }
            return false;
        }
        Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの初期化処理に成功しました");

        // ID指定で使用する場合
        if (existsDeviceId())
        {
            try {
                // Runs only when a positive ID is stored; otherwise the library is started without
                // an ID.
                BT_commLib.setDeviceID(deviceId());
            } catch (BT_commLibException e) {
                Log.d(BasalBodyTemperature.class.getSimpleName(), "基礎体温計機器IDの設定に失敗しました");

                // A failure after startupSys calls stopSys so the library is not left initialized,
                // then returns false with no timers armed.
                try {
                    BT_commLib.stopSys();
                } catch (BT_commLibException e1) {
                    Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの終了要求に失敗しました");
                }

                return false;
            }
            Log.d(BasalBodyTemperature.class.getSimpleName(), "基礎体温計機器IDの設定に成功しました");
        }

        // データ受信開始
        try {
            BT_commLib.start();
        } catch (BT_commLibException e) {
            Log.d(BasalBodyTemperature.class.getSimpleName(), "データ受信の開始要求に失敗しました");

            try {
                BT_commLib.stopSys();
            } catch (BT_commLibException e1) {
                Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの終了要求に失敗しました");
            }

            return false;
        }
        Log.d(BasalBodyTemperature.class.getSimpleName(), "データ受信の開始要求に成功しました");

        // 1秒間隔でタイマーを設定(処理完了確認)
        _timer = new Timer();
        // Runs on the Timer's own thread, starting at once and repeating every 1000 ms. It acts
        // only on Success; a run still at None is left for the timeout.
        _timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (_resultCode == ResultCode.Success) {
                    // 処理結果が確定したらキャンセルする
                    self.cancel(false);
                    // _stop, called inside cancel, has already cancelled this timer; Timer.cancel
                    // may be called again without effect.
                    _timer.cancel();
                }
            }
        }, 0, 1000);

        // 処理開始から30秒後にタイムアウト
        // A run already ended (cancelled or delivered) leaves the library alone: a later run may
        // be using it by then.
        final Timer timer = _timer;
        // Posted to the main looper with a 30000 ms delay. The check runs under the same lock as
        // cancel, and comparing the captured timer with _timer skips the timeout when a later
        // _start has replaced it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (self) {
                    if (_timer == timer && _resultCode != ResultCode.Done) {
                        cancel(true);
                    }
                }
            }
        }, 30000);     // 30秒

        return true;
    }

    /**
     * 基礎体温計との連携を終了します
     */
    protected void _stop() {
        // The poll timer is cancelled before the library is asked to stop reception.
        _timer.cancel();
        Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの終了処理を開始しました");

        // データ受信を終了
        try
        {
            BT_commLib.stop();
        }
        catch(BT_commLibException e)
        {
            Log.d(BasalBodyTemperature.class.getSimpleName(), "データ受信終了要求に失敗しました");
            // If stopping reception fails, stopSys is not attempted and the method returns without
            // the final log line.
            return;
        }

        // 基礎体温ライブラリの終了を要求
        try {
            BT_commLib.stopSys();
        } catch (BT_commLibException e) {
            Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリの終了要求に失敗しました");
        }

        Log.d(BasalBodyTemperature.class.getSimpleName(), "ライブラリが終了しました");
    }
    //endregion

    //region 実装
    /*
        基礎体温ライブラリ定義のイベントハンドラ
     */
    /**
     * 基礎体温ライブラリ定義コールバック処理を実装します
     *
     * @param event コールバックが返すイベント情報
     */
    @Override
    public void cbkFunc(BT_event event) {
        // temps stays null unless getTempData succeeds.
        BT_temperature[] temps = null;

        Log.d(BasalBodyTemperature.class.getSimpleName(), "コールバック処理が開始しました");

        // イベント・タイプの判定
        if (event.getType() == 1) {
            // 基礎体温計デバイスIDの取得
            try {
                // A failure to read the device ID is only logged; the readings below are still
                // processed.
                long value = event.getDeviceID();

                // Stores the ID and, through setDeviceId, the cooperation flag, so later _start
                // calls apply this ID.
                setDeviceId(value);

                Log.d(BasalBodyTemperature.class.getSimpleName(), String.format("基礎体温計機器ID: %d", value));

                // 処理結果を保持 (a read succeeds only once its readings are converted below; the poll timer would otherwise deliver them half built)
                if (_processMode == ProcessMode.RegistDevice) _resultCode = ResultCode.Success;
            } catch (BT_commLibException e) {
                Log.d(BasalBodyTemperature.class.getSimpleName(), "基礎体温計機器IDの取得に失敗しました");
            }

            // 検温データリストの取得
            try {
                temps = event.getTempData();

                Log.d(BasalBodyTemperature.class.getSimpleName(), "体温データの取得に成功しました");

                // Logs each reading's number, raw device date fields and temperature before any
                // conversion.
                for (int i = 0, e = temps.length; i < e; i++) {
                    Log.d(BasalBodyTemperature.class.getSimpleName(), String.format("[%d] %04d/%02d/%02d %02d:%02d:%02d %f",
                            temps[i].getNumber(),
                            temps[i].getYear(),
                            temps[i].getMonth(),
                            temps[i].getDay(),
                            temps[i].getHour(),
                            temps[i].getMinute(),
                            temps[i].getSecond(),
                            temps[i].getTemperature()));
                }

                // A new list replaces any earlier one, and each TemperatureSet constructor queries
                // the calendar database for its day on this callback thread.
                _resultData = new ArrayList<TemperatureSet>();
                for (BT_temperature temp : temps) {
                    _resultData.add(new TemperatureSet(temp));
                }

                // 並べ替え
                Collections.reverse(_resultData);

                // 処理結果を保持
                _resultCode = ResultCode.Success;
            } catch (BT_commLibException e) {
                // On failure the result stays as it was, so a retrieval run still at None ends by
                // the 30-second timeout with onCancel(true).
                Log.d(BasalBodyTemperature.class.getSimpleName(), "体温データの取得に失敗しました");
            }
        }

        Log.d(BasalBodyTemperature.class.getSimpleName(), "コールバック処理が終了しました");
    }
    //endregion
}
