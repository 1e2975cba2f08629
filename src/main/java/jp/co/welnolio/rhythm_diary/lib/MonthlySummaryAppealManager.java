/*
 * Keeps, for one app process, the per-mode maps (normal and maternity) from screen name to image
 * file name, and fetches the ZIP of those images into files/monthly_summary_appeal. loadPopupJSON
 * stores both maps in SharedPreferences and sets the ZIP URL and version in memory. downloadZip
 * chains listeners until that URL is known, then starts ZipDownloadTask only when the JSON version
 * exceeds the last extracted one. isShow and getFileURI pick a map through MaternityManager on
 * every call, reload it lazily from preferences, and resolve file names only inside the extraction
 * folder. Until a definition with monthly_summary is loaded, the use-default flag reads as true.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月間集計のアピール部分を管理するクラス。
 * ・JSONに対して指定した画面に対応した画像があれば画像を表示する
 * ・画像の表示はNormal/Maternityを判定
 * ・対象のzipファイルがダウンロードされていない場合は、JSONの内容を元にダウンロード行う
 */
public class MonthlySummaryAppealManager {

    private static final String PREF_JSON_NORMAL = "monthly_summary_appeal_normal";
    private static final String PREF_JSON_MATERNITY = "monthly_summary_appeal_maternity";
    /**
     * Read with default true, so before any JSON has been loaded isShow returns true and
     * getFileURI returns null.
     */
    private static final String PREF_USE_DEFAULT = "monthly_summary_appeal_use_default";
    /**
     * Version of the last ZIP extracted without error; written only in onPostExecute on success
     * and compared with mZipFileVersion in downloadZip.
     */
    private static final String PREF_ZIP_FILE_VERSION = "monthly_summary_appeal_version";

    private Context mContext;
    /** プリファレンス */
    private SharedPreferences mPref;

    /** 通常モード時の表示定義JSONオブジェクト */
    private JSONObject mNormalJSON;
    /** 妊娠/授乳モード時の表示定義JSONオブジェクト */
    private JSONObject mMaternityJSON;
    /** 画像が追加されたZipファイルバージョン */
    private int mZipFileVersion;
    /** 画像が追加されたZipファイルDownload先 */
    private String mZipFileUrl;
    /** zipを展開するフォルダ */
    private File mFleDir;
    /** zipダウンロード処理を行うタスク */
    private ZipDownloadTask mTask;

    /** zipダウンロードが完了したかどうか */
    private boolean mIsDownloaded = false;

    /** ZIPのURLが未設定の間はリスナーを保持し、JSONロード時にダウンロードを開始 */
    private OnDownloadListener mWaitListener;

    /**
     *  Constructor
     *  @param context コンテキスト
     */
    private MonthlySummaryAppealManager(Context context) {
        // Keeping the application context stops the singleton from holding the calling Activity
        // for the life of the process.
        mContext = context.getApplicationContext();
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static MonthlySummaryAppealManager sInstance;
    /**
     * Creates the instance on first call; context arguments of later calls are ignored.
     */
    public static MonthlySummaryAppealManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MonthlySummaryAppealManager(context);
        }
        return sInstance;
    }

    /**
     * JSONをロードする
     * @param json 定義JSON
     * @throws JSONException JSON解析エラー
     */
    public void loadPopupJSON(JSONObject json) throws JSONException {
        // zipファイル定義が無い場合はzipファイルを利用しない
        if (!json.has("monthly_summary")) {
            // Without a monthly_summary block only the flag changes: maps, URL and any waiting
            // listener stay as they were, so queued listeners keep waiting.
            SharedPreferences.Editor editor = mPref.edit();
            editor.putBoolean(PREF_USE_DEFAULT, true);
            editor.commit();
            return;
        }

        // A missing key or wrong type throws JSONException here or on the next lines; fields
        // assigned before the throw keep their new values and no preference is written.
        JSONObject zipFileJSON = json.getJSONObject("monthly_summary");
        mNormalJSON = zipFileJSON.getJSONObject("normal");
        mMaternityJSON = zipFileJSON.getJSONObject("maternity");
        mZipFileVersion = zipFileJSON.getInt("version");
        mZipFileUrl = zipFileJSON.getString("zip");

        // Only the maps are persisted; URL and version live in memory, so after a restart
        // downloadZip queues listeners until this method runs again.
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(PREF_USE_DEFAULT, false);
        editor.putString(PREF_JSON_NORMAL, mNormalJSON.toString());
        editor.putString(PREF_JSON_MATERNITY, mMaternityJSON.toString());
        editor.commit();

        // ZIPダウンロード待ちの場合はダウンロードを開始する
        if (mWaitListener != null) {
            // The whole listener chain is handed over now that the URL is set, then cleared so it
            // is not notified again by a later load.
            downloadZip(mWaitListener);
            mWaitListener = null;
        }
    }

    /** 通常モード時の表示JSONオブジェクトを取得（必要に応じてプリファレンスから読み込み） */
    private JSONObject getNormalJSON() {
        // Lazy reload after a process restart; a missing preference parses as an empty object,
        // while a parse failure leaves the field null and isShow returns false.
        if (mNormalJSON == null) {
            try {
                mNormalJSON = new JSONObject(mPref.getString(PREF_JSON_NORMAL, "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mNormalJSON;
    }

    /** 妊娠/授乳モード時の表示JSONオブジェクトを取得（必要に応じてプリファレンスから読み込み） */
    private JSONObject getMaternityJSON() {
        if (mMaternityJSON == null) {
            try {
                mMaternityJSON = new JSONObject(mPref.getString(PREF_JSON_MATERNITY, "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mMaternityJSON;
    }

    /**
     * 指定した画面で表示画像が存在するかどうか
     * @param screenName 画面ネーム
     * @return 存在する場合はtrue
     */
    public boolean isShow(String screenName) {
        // JSONファイルが取れていない場合はデフォルト表示（ファイルが無くてもImageViewが出すだけ）
        boolean useDefault = mPref.getBoolean(PREF_USE_DEFAULT, true);
        if (useDefault) {
            return true;
        }

        MaternityManager mng = new MaternityManager(mContext);
        // The mode is checked on every call, so switching between normal and maternity mode takes
        // effect without reloading.
        JSONObject json = mng.isMaternityMode() ? getMaternityJSON() : getNormalJSON();

        if (json == null) {
            return false;
        }

        // JSONに指定している画面ネームが無い場合は非表示にする
        if (!json.has(screenName)) {
            // A screen absent from the map, or mapped to an empty string, is treated as having no
            // image.
            return false;
        }
        try {
            String result = json.getString(screenName);
            // 画像ファイルが未定義
            if (result == null || result.isEmpty()) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 画像のURLを取得
     * @param screenName 対象画面
     * @return 画像ファイルのURL
     */
    public Uri getFileURI(final String screenName) {
        // JSONファイルが取れていない場合はデフォルト表示（ファイルが無くてもImageViewが出すだけ）
        boolean useDefault = mPref.getBoolean(PREF_USE_DEFAULT, true);
        if (useDefault) {
            return null;
        }

        MaternityManager mng = new MaternityManager(mContext);
        JSONObject json = mng.isMaternityMode() ? getMaternityJSON() : getNormalJSON();

        // A missing key throws JSONException, which is caught; fileName stays empty and the method
        // returns null.
        String fileName = "";
        try {
            fileName = json.getString(screenName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (fileName != null && !fileName.isEmpty()) {
            File fileDir = getFileDir();
            File targetFile = new File(fileDir, fileName);
            try {
                // Canonical paths are compared, so a name such as ../other.png that resolves
                // outside the extraction folder yields null instead of a file URI.
                if (!isInsideDir(fileDir, targetFile)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            if (targetFile.exists()) {
                // Returns null until the image has been extracted, so callers keep their current
                // image until a later updateView.
                return Uri.parse("file://" + targetFile.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * zipファイルをダウンロードする
     * @param listener ダウンロード完了リスナー
     */
    public void downloadZip(OnDownloadListener listener) {
        if (mZipFileUrl == null || mZipFileUrl.isEmpty()) {
            // Waiting listeners are chained, so every one of them is notified when the download ends.
            final OnDownloadListener previous = mWaitListener;
            final OnDownloadListener added = listener;
            // Example: view A then view B call before any JSON; A's listener is stored directly,
            // B's call wraps it, and the finished download notifies A first and then B.
            mWaitListener = (previous == null) ? listener : new OnDownloadListener() {
                @Override
                public void onFinish(boolean result) {
                    previous.onFinish(result);
                    if (added != null) {
                        added.onFinish(result);
                    }
                }
            };
            return;
        }

        // The stored version defaults to 0, so any positive version triggers the first download.
        // With stored 3 and JSON 4 a task starts; with JSON 3 the ZIP is marked downloaded and the
        // listener is not called in this branch.
        int preVersion = mPref.getInt(PREF_ZIP_FILE_VERSION, 0);
        // 最新バージョンのファイルがダウンロードされていない場合ダウンロード
        if (mZipFileVersion > preVersion) {
            if (mTask != null && mTask.isCancelled()) {
                mTask.cancel(true);
            }
            mTask = new ZipDownloadTask();
            mTask.execute(mZipFileUrl, listener);
        } else {
            mIsDownloaded = true;
        }
    }

    /**
     * zipファイルがダウンロード済みかどうかを返す
     * @return ダウンロード済みの場合trueが返る
     */
    public boolean isDownloadedZip() {
        // Becomes true when the stored version is current or a task succeeds; a failed task sets
        // it back to false.
        return mIsDownloaded;
    }

    /** zipファイルの展開先フォルダを取得する（無い場合は作成） */
    private File getFileDir() {
        // The folder is recreated on every call if it is missing, including right after the task
        // deletes it.
        if (mFleDir == null) {
            mFleDir = new File(mContext.getFilesDir(), "monthly_summary_appeal");
        }

        if (!mFleDir.exists()) {
            mFleDir.mkdirs();
        }
        return mFleDir;
    }

    /**
     * ZipファイルのダウンロードAsyncTask
     */
    private class ZipDownloadTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected Object[] doInBackground(Object... params) {
            // Parameter order matches mTask.execute(url, listener) in downloadZip.
            String url = (String)params[0];
            OnDownloadListener listener = (OnDownloadListener)params[1];

            // zipファイルダウンロードが失敗したら失敗を返す
            Object[] result = {false, listener};

            byte[] data = getHttpData(url);
            if (data == null) {
                return result;
            }

            // zipファイル作成
            getFileDir().delete();
            // File.delete removes a directory only when it is empty; when old images exist the
            // folder remains, and files from an earlier ZIP with names absent from the new one
            // stay alongside.
            File fileDir = getFileDir();
            File zipFile;
            try {
                // The ZIP is written as "tmp" in the same folder and removed only after a
                // successful extraction.
                zipFile = new File(fileDir, "tmp");
                saveData(zipFile, data);
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }

            // zipファイル展開
            try {
                ZipFile outFile = new ZipFile(zipFile);
                // Every entry is checked before anything is extracted, so one entry resolving
                // outside the folder aborts the whole extraction and leaves "tmp" in place.
                for (Object header : outFile.getFileHeaders()) {
                    String entryName = ((FileHeader) header).getFileName();
                    if (!isInsideDir(fileDir, new File(fileDir, entryName))) {
                        return result;
                    }
                }
                outFile.extractAll(fileDir.getAbsolutePath());
            } catch (ZipException e) {
                e.printStackTrace();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }

            // zipファイル削除
            zipFile.delete();

            // Success is reported only after extraction finished and the temporary file was
            // deleted.
            result[0] = true;
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            // Version is stored only on success, so after a failure the next downloadZip call
            // still sees a newer version and tries again.
            mIsDownloaded = (Boolean)result[0];

            OnDownloadListener listener = (OnDownloadListener)result[1];

            if (mIsDownloaded) {
                mPref.edit().putInt(PREF_ZIP_FILE_VERSION, mZipFileVersion).commit();
            }

            if (listener != null) {
                listener.onFinish(mIsDownloaded);
            }
        }

        /**
         * パラメータURLからHttp『GET』してレスポンス結果をbyte[]で取得
         * @param url リクエスト先URL
         * @return 結果データ
         */
        private byte[] getHttpData(String url) {
            try {
                OkHttpClient httpClient = Application.getHttpClient(0);
                Request request   = new Request.Builder().url(url).get().build();
                Call call         = httpClient.newCall(request);
                Response response = call.execute();
                // The body is read whatever the HTTP status; any exception, network failures
                // included, returns null and the task reports failure.
                return response.body().bytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    public interface OnDownloadListener {
        void onFinish(boolean result);
    }

    /** ファイルが指定フォルダ配下にあるかどうか */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The separator suffix keeps a sibling such as monthly_summary_appeal2/x from matching
        // base monthly_summary_appeal by plain prefix.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * インスタンスからファイル保存処理
     * @param file 保存ファイル
     * @param data 保存データ
     * @throws IOException 処理失敗
     */
    private static void saveData(File file, byte[] data) throws IOException {
        // The stream is closed in finally even when write throws; the exception still reaches the
        // caller.
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    /**
     * 入力ストリームからbyte配列を取得する
     *
     * @return byte配列（失敗時は取得できた分まで、またはnull）
     */
    private static byte[] getDataFromInputStream(InputStream is) {
        // Reads 10240-byte chunks until read returns 0 or -1; since res is assigned only after the
        // loop, any exception makes the result null rather than partial data.
        byte[] res = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[10240];
            int getByte = 0;
            while ((getByte = is.read(data)) > 0) {
                bos.write(data, 0, getByte);
            }
            res = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
        }
        return res;
    }
}
