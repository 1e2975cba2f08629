/*
 * Downloads icon-set catalogs and category lists over HTTP, unpacks each set's zip into
 * files/icon/<serial>, and links paid sets to in-app purchases through a BillingClient. connect()
 * first refreshes purchase state. It then runs ConnectionTask, which fetches the set list and the
 * categories, downloads only sets that are new or have a higher version than the stored list, and
 * saves the new list JSON in default shared preferences. updatePurchaseState opens the billing
 * connection once; querySkuDetailsAsync then loads SKU details and owned purchases into static
 * lists, which IconSet.getPrice and isPaid read, and recomputes the ad-clearing flag.
 * startPurchase launches the billing flow, and onPurchasesUpdated refreshes purchases before
 * reporting to the purchase listener.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金&アイコンに関する処理を処理するクラス
 * データの保存先はgetFilesDir()直下にiconディレクトリ。さらに以下の様に各商品データの配下に
 * 画面表示用のサムネイルpng、各画像アイコンgif、および設定書き込みされたjsonが配置される
 * files/icon/(serial)/thumbnail.png
 * files/icon/(serial)/icon001.gif
 * files/icon/(serial)/data.json
 *
 */
public class PayIcon implements PurchasesUpdatedListener {
    /**
     * URL of the icon-set list JSON; ConnectionTask also uses it as the base that relative set
     * data URLs are resolved against in makeAbsoluteUrl.
     */
    private static final String URL_BASE = BaseActivity.getIconStoreUrl();
    private static final String URL_CATEGORY = BaseActivity.getIconStoreCategoryUrl();
    /**
     * Parallel arrays: the JSON language key at index i is stored under the map key at the same
     * index, so "zh-Hans" in JSON becomes "zh" in the maps; index 0 ("ja") is the fallback
     * whenever a language is missing.
     */
    private static String[] mJsonLocalizeKeyList = {"ja","ko","zh-Hans","en"};
    private static String[] mMapLocalizeKeyList = {"ja","ko","zh","en"};

    private static final String DIRNAME_ICONROOT = "icon"; // ファイル保存時のアイコン保存領域（ディレクトリ名）
    private static final String PREF_ICONSET_JSON = "iconset.json"; // iconset.jsonの書き込み先（Preferenceキー）
    private static final String FILENAME_DATA_JSON = "data.json"; // アイコンセットのデータjson（zip展開後に配置）
    private static final String FILENAME_THUMBNAIL = "thumbnail.png"; // アイコンセットのメイン画像（thumbnail.png）
    /**
     * Format for sticker files: pos 0 gives icon001.gif and pos 11 gives icon012.gif; the width
     * only pads, so pos 999 gives icon1000.gif.
     */
    private static final String FILENAME_ICON = "icon%03d.gif"; // 各スタンプのファイル名

    /**
     * Static, so shared by every PayIcon instance; null until the first OK SKU query in
     * querySkuDetailsAsync, and read by getPrice and launchBillingFlow.
     */
    private static List<SkuDetails> mSkuDetailsList;
    /**
     * Static, filled by the purchase query callback and read by IconSet.isPaid; null until the
     * first query finishes, so isPaid is false for every paid set before then.
     */
    private static List<Purchase> mPurchaseList;
    private Context mContext;
    private IconSet mPurchaseIconSet;
    /**
     * True when the last purchase query found any set that counts as paid and has the clearad
     * flag; read through isNeedClearAd.
     */
    private static boolean mNeedClearAd;

    private BillingClient mBillingClient; // 課金サービスのClient
    private OnPurchaseResultListener mOnPurchaseResultListener; // 購入処理結果のリスナー

    /**
     * Single static listener notified on every purchase-state refresh, in addition to the per-call
     * listener; the lock only guards assignment.
     */
    private static OnUpdatePurchaseListener mUpdatePurchaseListener = null;
    private static Object mUpdatePurchaseSync = new Object();
    private OnConnectionResultListener mListener;
    /**
     * Set by connectCancel and checked by ConnectionTask only after a set has been extracted, so a
     * cancel takes effect between sets, not in the middle of a download.
     */
    private boolean mConnectCancel;
    /**
     * True once billing setup returned OK; while true, updatePurchaseState skips startConnection
     * and goes straight to the SKU query; dispose resets it.
     */
    private boolean mIsStartConnection;


    /**
     * Inner class so it can use the enclosing PayIcon's mContext and mBillingClient; built from
     * one entry of the set list JSON, with localized titles and icons loaded later from data.json.
     */
    public class IconSet implements Serializable {
        private String mIdAndroid;
        private String mIdiOS;
        private HashMap<String,String> mTitle;
        private String mSerial;
        private int mVersion;
        private String mDataUrl; // アイコンデータのURL（相対指定可）
        private int mNew;
        private boolean mClearAd;

        private Icon[] mIcons;
        private File mIconSetDir; // mThumbnailPathの親ディレクトリ
        private File mThumbnailPath; // アイコンセットのメイン画像

        /**
         * Any missing required key makes getString or getInt throw, and
         * getIconSetListFromJsonString then returns null for the whole list, not just this entry.
         */
        public IconSet(JSONObject jso) throws JSONException {
            JSONObject jsoId = jso.getJSONObject("id");
            mIdAndroid = jsoId.getString("android");
            mIdiOS = jsoId.getString("ios");
            mSerial = jso.getString("serial");
            mVersion = jso.getInt("version");
            mDataUrl = jso.getString("data");
            // A missing clearad counts as "0" (false); any other value, such as "1", counts as
            // true.
            mClearAd = !jso.optString("clearad", "0").equals("0");
            mNew = jso.getInt("new");

            File dirIconRoot = new File(mContext.getFilesDir(), DIRNAME_ICONROOT);
            mIconSetDir = new File(dirIconRoot, mSerial);
            // Canonical-path check: a serial that resolves outside files/icon, or resolves to
            // files/icon itself (such as an empty serial), is rejected so no directory is created
            // or written for it.
            if (!isInsideDirectory(dirIconRoot, mIconSetDir)) {
                throw new JSONException("serial");
            }
            // The set directory is created as soon as the entry is parsed, including when the list
            // is only read back from preferences.
            if (!mIconSetDir.exists()) {
                mIconSetDir.mkdirs();
            }
            mThumbnailPath = new File(mIconSetDir, FILENAME_THUMBNAIL);

            // NOTE:loadDataJsonはアイコンファイル展開後でないとならない
        }

        /**
         * Returns false, leaving mTitle and mIcons null, when data.json is missing or cannot be
         * read or parsed; it throws JSONException when the file parses but lacks "title", "name"
         * or the first-language entries.
         */
        private boolean loadDataJson() throws JSONException {
            File fileDataJson = new File(mIconSetDir, FILENAME_DATA_JSON);
            if (!fileDataJson.exists()) {
                return false;
            }

            JSONObject jso = null;
            FileInputStream input = null;
            try {
                input = new FileInputStream(fileDataJson);
                // If reading fails, getDataFromInputStream returns null, new String(null) throws,
                // the catch below swallows it, and jso stays null.
                byte[] data = getDataFromInputStream(input);

                jso = new JSONObject(new String(data));
            } catch (Exception e) {
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {}
                }
            }

            if (jso == null) {
                return false;
            }

            JSONObject jsonTitle = jso.getJSONObject("title");
            mTitle = new HashMap<String,String>();
            // Example: a title of {"ja":"A","en":"B"} stores ja=A, ko=A, zh=A, en=B, because
            // missing languages copy the first-language title.
            for (int i = 0; i < mJsonLocalizeKeyList.length; i++) {
                String title = jsonTitle.optString(mJsonLocalizeKeyList[i],null);
                if (title == null) {
                    title = jsonTitle.getString(mJsonLocalizeKeyList[0]); // 第一言語を強制
                }
                mTitle.put(mMapLocalizeKeyList[i], title);
            }

            JSONObject jsonName = jso.getJSONObject("name");
            // The sticker count comes from the first-language name array; every other language
            // array present must be at least as long, or the Icon constructor throws on
            // getString(pos).
            JSONArray jsaClear = jsonName.getJSONArray(mJsonLocalizeKeyList[0]); // 第一言語でスタンプ数を取る
            mIcons = new Icon[jsaClear.length()];
            for (int i = 0; i < mIcons.length; i++) {
                mIcons[i] = new Icon(i,jsonName,mIconSetDir);
            }

            return true;
        }

        /**
         * The Android product id, matched against SKU and purchase product ids; null or empty
         * makes the set free.
         */
        public String getId() {
            return mIdAndroid;
        }
        /**
         * Returns null until loadDataJson has succeeded, or when the app language is not one of
         * the map keys.
         */
        public String getTitle() {
            return getLocalizedString(mContext, mTitle);
        }
        public String getSerial() {
            return mSerial;
        }
        public int getVersion() {
            return mVersion;
        }
        public String getDataUrl() {
            return mDataUrl;
        }
        public File getDataDirectoryFile() {
            return mIconSetDir;
        }
        public boolean isDataExists() {
            return (new File(mIconSetDir, FILENAME_DATA_JSON)).exists();
        }
        public boolean isNew() {
            return (mNew == 1);
        }
        /**
         * 価格の取得
         * 無料の場合は空文字を返す
         * 有料の場合は取得済みのSKU情報から価格を返し、取得できない場合はnullを返す
         * @return 価格
         */
        public String getPrice() {
            if (isFree()) {
                return "";
            }
            // The SKU list is requested only for paid sets in the stored preferences list, so a
            // set missing from that list also gets null.
            if(mSkuDetailsList == null) {return null;}
            for(SkuDetails skuDetails : mSkuDetailsList) {
                if(getId().equals(skuDetails.getSku())) {
                    return skuDetails.getPrice();
                }
            }
            return null;
        }
        /**
         * Free sets count as paid; a paid set matches when it equals the first product id of any
         * cached purchase.
         */
        public boolean isPaid() {
            if (isFree()) {
                return true;
            }
            if(mPurchaseList == null) {return false;}
            for(Purchase purchase: mPurchaseList){
                if(getId().equals(purchase.getProducts().get(0))) {
                    // While checking, an unacknowledged purchase is acknowledged and the response
                    // ignored; the cached Purchase is not updated, so later calls repeat the
                    // request until the next purchase query replaces the list. After dispose the
                    // client is null and no request is sent, but true is still returned.
                    if (mBillingClient != null && !purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(
                                acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    }
                                }
                        );
                    }
                    return true;
                }
            }
            return false;
        }
        public String getFilePathThumnbnail() {
            return mThumbnailPath.getAbsolutePath();
        }
        public Icon[] getIcons() {
            return mIcons;
        }
        public boolean isClearAd() {
            return mClearAd;
        }

        /**
         * Null or empty Android id means the set is free.
         */
        public boolean isFree() {
            String id = getId();
            return (id == null || id.length() < 1);
        }

    } // end of IconSet

    /**
     * 　課金のリスナー
     * 課金フロー終了時に実行される
     * billingResult;課金の結果
     * purchases;更新対象の購入リスト
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On OK, purchases are queried again so that mPurchaseList includes the new purchase
        // before the caller is told; either outcome of that refresh reports onSuccess with the set
        // stored by startPurchase. Any other response code, including a user cancel, reports
        // onError.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            updatePurchaseState(new PayIcon.OnUpdatePurchaseListener() {
                @Override
                public void onSuccess() {
                    if (mOnPurchaseResultListener != null) {
                        mOnPurchaseResultListener.onSuccess(mPurchaseIconSet);
                    }
                }
                @Override
                public void onError() {
                    if (mOnPurchaseResultListener != null) {
                        mOnPurchaseResultListener.onSuccess(mPurchaseIconSet);
                    }
                }
            });
        }else {
            if (mOnPurchaseResultListener != null) {
                mOnPurchaseResultListener.onError();
            }
        }
    }


    public interface OnUpdatePurchaseListener { // 購入状態更新のリスナー
        void onError();
        void onSuccess();
    }


    public interface OnPurchaseResultListener { // 購入処理結果のリスナー
        void onError();
        void onSuccess(IconSet set);
    }


    /**
     * onSuccess can arrive several times: from the background thread with null sets and then with
     * growing partial lists, and finally from onPostExecute with the stored list.
     */
    public interface OnConnectionResultListener { // アイコン通信処理結果のリスナー
        void onStart();
        void onFinish();
        void onSuccess(ArrayList<IconSet> sets,IconCategory[] categories);
        void onError();
    }

    /**
     * Stores the application context, so the instance keeps no reference to an Activity that is
     * passed in.
     */
    public PayIcon(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     *  アイコンデータのダウンロード、更新処理
     */
    private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {

        /**
         * params[0] is the set-list URL and params[1] the listener; the result holds the stored
         * sets, the categories and the listener, and a null ret[0] makes onPostExecute report
         * onError.
         */
        @Override
        protected Object[] doInBackground(Object... params) {
            String url = (String) params[0];
            final OnConnectionResultListener listener = (OnConnectionResultListener) params[1];
            final Object[] ret = new Object[3];
            ret[2] = listener;
            Log.d("PayIcon", url);
            byte[]body = getHttpData(url);//アイコンデータの取得
            // A failed download of either JSON ends the run before anything is extracted or saved.
            if(body == null){return ret;}//通信中断
            byte[]bodyCategory = getHttpData(URL_CATEGORY);//カテゴリーデータの取得
            if(bodyCategory == null){return ret;}//通信中断
            String jsonCategory = new String(bodyCategory);
            // Null when the category JSON cannot be parsed; the run continues and passes null
            // categories on.
            IconCategory[] categoies = getIconCategoryListFromJsonString(jsonCategory);

            ArrayList<IconSet> mUnobtainedIcons = new ArrayList<IconSet>();
            if (listener != null) {
                // Runs on the background thread, so the listener must not touch views directly;
                // the null set list lets categories be shown before any set is downloaded.
                listener.onSuccess(null,categoies);
            }
            // This is the list stored by the last complete run; the new one is stored only after
            // every set is fetched, so a failed or cancelled run downloads its newer sets again.
            IconSet[] originalSets = getIconSetList(); // keyがserial
            HashMap<String,IconSet> originalMap = new HashMap<String,IconSet>();
            if (originalSets != null) {
                for (int i = 0; i < originalSets.length; i++) {
                    originalMap.put(originalSets[i].getSerial(), originalSets[i]);
                }
            }
            // Parsing creates each set's directory; an unparseable list ends the run with a null
            // result.
            IconSet[]accessSets = getIconSetListFromJsonString(new String(body));
            if (accessSets == null) {
                return ret;
            }
            for (int i = 0; i < accessSets.length; i++) {
                Log.d("PayIcon", "start : " + accessSets[i].mDataUrl);
                IconSet originalSet = originalMap.get(accessSets[i].getSerial());
                // Skipped only when the stored list has the same serial, data.json exists and the
                // version is not higher: stored 3 and new 3 skips, new 4 downloads again, and a
                // serial absent from the stored list always downloads.
                if (originalSet != null && accessSets[i].isDataExists() && accessSets[i].getVersion() <= originalSet.getVersion()) {
                    mUnobtainedIcons.add(accessSets[i]);
                    // すでに取得済みで適用中のものなのでコンティニュー
                    continue;
                }
                // Relative data URLs are resolved against the set-list URL's directory.
                byte[] zipData = getHttpData(makeAbsoluteUrl(url, accessSets[i].getDataUrl()));
                if (zipData == null) {
                    return ret; // 中断
                }

                File outFile = accessSets[i].getDataDirectoryFile();
                File zipFile = null;
                try {
                    // The zip is written into the set's own directory under the serial as its file
                    // name, then deleted after extraction.
                    zipFile = new File(outFile, accessSets[i].getSerial());
                    saveData(zipFile, zipData);
                } catch (IOException e) {
                    e.printStackTrace();
                    return ret;
                }
                ZipFile archive = null;
                try {
                    archive = new ZipFile(zipFile);
                    // Every entry is checked before anything is extracted; one entry whose path
                    // resolves outside the set directory ends the whole run with nothing from this
                    // zip extracted.
                    for (Object header : archive.getFileHeaders()) {
                        String entryName = ((FileHeader) header).getFileName();
                        if (entryName == null || !isInsideDirectory(outFile, new File(outFile, entryName))) {
                            return ret;
                        }
                    }
                    archive.extractAll(outFile.getAbsolutePath()); // 解凍先ディレクトリ配下にファイルを展開
                } catch (ZipException e) {
                    return ret;
                }
                // 処理後zipファイルを削除
                zipFile.delete();

                // Checked after extraction but before data.json is loaded, so the set's files are
                // on disk but not reported; cancel(true) makes isCancelled true, so the list is
                // not saved and AsyncTask calls onCancelled instead of onPostExecute.
                if(mConnectCancel) {
                    this.cancel(true);
                    break;
                }

                try {
                    // A malformed data.json is only logged; the set is still reported, with a null
                    // title and icons.
                    accessSets[i].loadDataJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 取得完了
                mUnobtainedIcons.add( accessSets[i]);
                if (listener != null) {
                    // Each report carries the cumulative list: the skipped sets collected so far
                    // plus every set downloaded up to now.
                    listener.onSuccess(mUnobtainedIcons,categoies);
                }
                Log.d("PayIcon", "end : " + accessSets[i].mDataUrl);
            } // end of for

            // Saved only once every set is fetched. An early return or a cancel leaves the
            // previous list in preferences.
            if (!isCancelled()) {
                saveJsonStringIconSet(new String(body)); // 保存
            }
            // Refreshes SKU and purchase lists against the list just saved; the result arrives
            // asynchronously and is not waited for before returning.
            updatePurchaseState(null);
            ret[0] = getIconSetList();
            ret[1] = categoies;
            return ret;
        }


        @Override
        protected void onPostExecute(Object[] result) {
            // Runs on the main thread and uses the field mListener, not the task's listener, so
            // connectCancel, which nulls the field, suppresses these final callbacks.
            IconSet[] iconSetList = (IconSet[])result[0];
            IconCategory[] categories = (IconCategory[])result[1];
            if (mListener != null) {
                mListener.onFinish();
                // Null when the stored list is missing or unparseable, or when the run ended
                // early.
                if (iconSetList != null) {
                    ArrayList<IconSet> list = new ArrayList<IconSet>();
                    for (IconSet set: iconSetList) {
                        list.add(set);
                    }
                    mListener.onSuccess(list,categories);
                } else {
                    mListener.onError();
                }
            }
        }

        /**
         * HTTPサーバ通信を行い、レスポンスボディを返す。失敗時はnullを返す。
         * @param urlstring
         * @return
         */
        private byte[] getHttpData(String urlstring) {
            // Any exception yields null; the HTTP status is not checked, so any response body is
            // returned as data.
            byte[] body;
            try {

                Request request = new Request.Builder()
                        .url(urlstring)
                        .get()
                        .build();
                Response response = Application.getHttpClient(0).newCall(request).execute();

                body = response.body().bytes();
            } catch (Exception e) {
                body = null;
            }
            return body;
        }
    }

    /**
     * One sticker of a set: index pos picks its name from each language array and its file
     * icon(pos+1).gif in the set directory.
     */
    public class Icon {
        private HashMap<String,String> mName;
        private File mIconFile;

        /**
         * A language whose array is missing uses the first-language array instead, giving the same
         * fallback as the titles.
         */
        public Icon(int pos,JSONObject jso,File iconSetDir) throws JSONException {
            String iconFileName = String.format(FILENAME_ICON, (pos+1)); // 作成するアイコン名生成(pos=0なら icon001.gif)
            mIconFile = new File(iconSetDir, iconFileName);

            mName = new HashMap<String,String>();
            for (int i = 0; i < mJsonLocalizeKeyList.length; i++) {
                JSONArray jsaLang = jso.optJSONArray(mJsonLocalizeKeyList[i]);
                if (jsaLang == null) {
                     jsaLang = jso.getJSONArray(mJsonLocalizeKeyList[0]); // 第一言語を強制
                }
                mName.put(mMapLocalizeKeyList[i],jsaLang.getString(pos));
            }
        }

        public String getName() {
            return getLocalizedString(mContext, mName);
        }
        public String getAbsoluteFilePath() {
            // 絶対ファイルパスを返す
            mIconFile.getParentFile();
            // The path is returned whether or not the file exists yet.
            return mIconFile.getAbsolutePath();
        }
        public String getRelativeFilePath() {
            // 相対ファイルパスを返す
            File parent = mIconFile.getParentFile();
            // Keeps the last three path components, so .../files/icon/ABC/icon001.gif becomes
            // icon/ABC/icon001.gif, relative to the app files directory.
            String relativePath = String.format("%s/%s/%s",parent.getParentFile().getName(),parent.getName(),mIconFile.getName());
            return relativePath;
        }
    } // end of Icon

    /**
     * アイコンカテゴリー
     */
    public class IconCategory {
        private HashMap<String,String> mName;
        private String[] mSerials;
        /**
         * The same first-language fallback applies to names; serial_list holds set serials that
         * getCategorizedIconSetList can match.
         */
        public IconCategory(JSONObject jso) throws JSONException {
            JSONObject jsaName = jso.getJSONObject("name");
            mName = new HashMap<String,String>();
            for (int i = 0,imax = mJsonLocalizeKeyList.length; i < imax; i++) {
                String name = jsaName.optString(mJsonLocalizeKeyList[i],null);
                if (name == null) {
                    name = jsaName.getString(mJsonLocalizeKeyList[0]); // 第一言語を強制
                }
                mName.put(mMapLocalizeKeyList[i], name);
            }
            JSONArray serials = jso.getJSONArray("serial_list");
            mSerials = new String[serials.length()];
            for (int i = 0,imax = serials.length();i < imax;i++) {
                mSerials[i] = serials.getString(i);
            }
        }
        public String getName() {
            return getLocalizedString(mContext, mName);
        }
        public String[] getSerials() {
            return mSerials;
        }
    }


    public void startPurchase(Activity activity,IconSet iconSet,OnPurchaseResultListener listener) {
        // Free sets return without calling the listener, since there is nothing to buy.
        if (iconSet.isFree()) {
            return;
        }
        // Stored for onPurchasesUpdated, which reports the outcome to this listener for this set.
        mPurchaseIconSet = iconSet;
        mOnPurchaseResultListener = listener;
        // SKU details are static and may have been loaded by another instance, so a missing client
        // still goes through a refresh that builds and connects one.
        if (mBillingClient != null&& mSkuDetailsList != null) {
            launchBillingFlow(activity,iconSet,listener);
        } else {
            updatePurchaseState(new PayIcon.OnUpdatePurchaseListener() {
                @Override
                public void onSuccess() {
                    launchBillingFlow(activity,iconSet,listener);
                }
                @Override
                public void onError() {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * 課金フローを起動
     * @param activity
     * @param iconSet
     * @param listener
     */
    private void launchBillingFlow(Activity activity, IconSet iconSet, OnPurchaseResultListener listener){
        // Linear search by product id; if no SKU matches, the listener gets onError and no flow
        // starts.
        SkuDetails skuDetailsTemp = null;
        for(SkuDetails skuDetails:mSkuDetailsList) {
            if(iconSet.getId().equals(skuDetails.getSku())) {
                skuDetailsTemp = skuDetails;
            }
        }
        if(skuDetailsTemp != null) {

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsTemp)
                            .build();
            // The result only says whether the flow launched; the purchase outcome arrives later
            // in onPurchasesUpdated.
            BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
            if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                if (listener != null) {
                    listener.onError();
                }
            }
        }else {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void dispose() {
        // Cancels any download first so its final callbacks are dropped; the connection is ended
        // only if setup had succeeded.
        connectCancel();

        if (mBillingClient != null ) {
            if (mIsStartConnection) {
                mBillingClient.endConnection();
            }
        }
        mIsStartConnection = false;
        // A pending SKU query that answers after this sees a null client and reports onError; a
        // later refresh builds a new client.
        mBillingClient = null;
    }


    /**
     * アイコン通信の開始
     * @param listener
     */
    public void connect(OnConnectionResultListener listener) {
        if (listener != null) {
            // onStart is called synchronously, before any network work.
            listener.onStart();
        }
        mListener = listener;
        mConnectCancel = false;
        final ConnectionTask task = new ConnectionTask();
        // The download starts after the billing refresh whichever way it ends, so icon data does
        // not depend on billing being available.
        updatePurchaseState(new OnUpdatePurchaseListener() {
            @Override
            public void onError() {
                task.execute(URL_BASE, listener);
            }
            @Override
            public void onSuccess() {
                task.execute(URL_BASE, listener);
            }
        });
    }


    /**
     * 課金処理で利用するIconSet一覧を取得する
     * @return IconSetの配列
     */
    public IconSet[] getIconSetList() {
        // Parses preferences on every call, building new IconSet objects and rereading each
        // data.json; null when nothing is stored or parsing fails.
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String strIconSet = appPrefs.getString(PREF_ICONSET_JSON, null);
        if(strIconSet == null) {
            return null;
        }else {
            return getIconSetListFromJsonString(strIconSet);
        }
    }

    /**
     * カテゴライズ
     * @param serials
     * @return 配列
     */
    public IconSet[] getCategorizedIconSetList(ArrayList<String> serials) {
        // Result order follows the serials argument; a serial repeated in the argument repeats the
        // set, and unknown serials are skipped; with no stored list the array is empty.
        ArrayList<IconSet> list = new ArrayList<IconSet>();
        IconSet[] ret = new IconSet[0];
        IconSet[]allSets = getIconSetList();
        if (allSets != null) {
            for (String serial : serials) {
                for (IconSet set: allSets) {
                    if (serial.equals(set.getSerial())) {
                        list.add(set);
                    }
                }
            }
        }
        return !list.equals(null) ? list.toArray(new IconSet[list.size()]) : ret;
    }

    public static void setOnUpdatePurchaseListener(OnUpdatePurchaseListener listener) {
        synchronized (mUpdatePurchaseSync) {
            mUpdatePurchaseListener = listener;
        }
        // If SKU details were already loaded, the new listener is called at once on the caller's
        // thread.
        if (listener != null) {
            // 新たに登録された時に既に立ってるなら呼んでやる
            if(mSkuDetailsList != null) {
                listener.onSuccess();
            }
        }
    }

    public void updatePurchaseState(OnUpdatePurchaseListener listener) {
        // Built lazily with this object as the purchase-update listener, so onPurchasesUpdated
        // receives results of flows started by launchBillingFlow.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        }

        // Once connected, each refresh goes straight to the query; otherwise setup must finish OK
        // first.
        if (mIsStartConnection) {
            querySkuDetailsAsync(listener);
        } else {

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        mIsStartConnection = true;
                        querySkuDetailsAsync(listener);
                    } else {
                        // Errors go to both the static listener and the per-call one.
                        if (mUpdatePurchaseListener != null) {
                            mUpdatePurchaseListener.onError();
                        }
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    if (mUpdatePurchaseListener != null) {
                        mUpdatePurchaseListener.onError();
                    }
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
    }

    /**
     * sku一覧を取得し、既に購入済みのアイテムを配列に補完する
     * @param listener
     */
    private void querySkuDetailsAsync(OnUpdatePurchaseListener listener) {

        // With no stored set list there is nothing to query, so the listener gets onSuccess and
        // the previous static lists stay as they are.
        IconSet[] iconSets = getIconSetList();

        if (iconSets == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            // Only paid sets are requested, since free sets have no product id.
            List<String> skuList = new ArrayList<>();
            for(int i = 0,isize = iconSets.length;i < isize; i++){
                if(!iconSets[i].isFree()) {
                    skuList.add(iconSets[i].getId());
                }
            }
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            if (mBillingClient != null) {
                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(
                                    BillingResult billingResult,
                                    List<SkuDetails> skuDetailsList) {
                                // A null client here means dispose ran while the query was
                                // pending.
                                if (mBillingClient == null) {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                } else
                                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                    mSkuDetailsList = skuDetailsList;
                                    Log.d("PayIcon", "querySkuDetailsAsync");
                                    for(SkuDetails skuDetails:mSkuDetailsList) {
                                        Log.d("PayIcon", skuDetails.getSku()+" : "+skuDetails.getPrice());
                                    }
                                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                                            new PurchasesResponseListener()
                                            {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                                    // The purchase list is stored without checking the
                                                    // result code, and the stored sets are read again
                                                    // for the flag.
                                                    mPurchaseList = purchasesList;
                                                    IconSet[] iconSets = getIconSetList();
                                                    mNeedClearAd = false;
                                                    for (int i = 0; i < iconSets.length; i++) {
                                                        // isPaid is true for free sets, so a free set with
                                                        // clearad also sets the flag; isPaid may send
                                                        // acknowledgements during this loop.
                                                        if (iconSets[i].isPaid() && iconSets[i].isClearAd()) {
                                                            mNeedClearAd = true;
                                                            break;
                                                        }
                                                    }
                                                    // The static listener is notified before the
                                                    // per-call listener.
                                                    if (mUpdatePurchaseListener != null) {
                                                        mUpdatePurchaseListener.onSuccess();
                                                    }
                                                    if (listener != null) {
                                                        listener.onSuccess();
                                                    }
                                                }
                                            }
                                    );
                                } else  {
                                    if (mUpdatePurchaseListener != null) {
                                        mUpdatePurchaseListener.onError();
                                    }
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            }
                        });
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * Reflects the last completed purchase query; false before any.
     */
    public static boolean isNeedClearAd() {
        boolean bRet = mNeedClearAd;
        return bRet;
    }

    /**
     * Any parse error, including a bad category entry, returns null instead of a partial array.
     */
    private IconCategory[] getIconCategoryListFromJsonString(String json) {
        IconCategory[] categories;
        try {
            JSONObject jsonRoot = new JSONObject(json); // 最上位構造はオブジェクト

            JSONArray categoryList = jsonRoot.getJSONArray("category_list");
            categories = new IconCategory[categoryList.length()];
            for(int i = 0,imax = categories.length;i < imax;i++) {
                JSONObject category = categoryList.getJSONObject(i);
                IconCategory cat = new IconCategory(category);
                categories[i] = cat;
            }
        } catch (Exception e) {
            categories = null;
        }
        return categories;
    }



    /**
     * One bad entry returns null for the whole list; the loadDataJson result is ignored, so sets
     * not yet downloaded keep null titles and icons.
     */
    private IconSet[] getIconSetListFromJsonString(String json) {
        IconSet[] sets;

        try {
            JSONArray jsa = new JSONArray(json); // 最上位構造は配列
            sets = new IconSet[jsa.length()];
            for (int i = 0,imax = jsa.length(); i < imax; i++) {
                JSONObject jso = jsa.getJSONObject(i);
                IconSet set = new IconSet(jso);
                set.loadDataJson(); // 該当のjsonが存在していれば読み込む
                sets[i] = set;
            }
        } catch (Exception e) {
            sets = null;
        }
        return sets;
    }

    private void saveJsonStringIconSet(String json) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString(PREF_ICONSET_JSON, json);
        // commit writes synchronously; here it is called from the download task's background
        // thread.
        editor.commit();
    }

    /**
     * Returns null when the map is null or holds no entry for the current app language.
     */
    private static String getLocalizedString(Context context, HashMap<String, String> dict) {
        if (dict == null) {
            return null;
        }
        String lang = LocalizeSettingManager.getAppLanguage(context);
        return dict.get(lang);
    }

    private static byte[] getDataFromInputStream(InputStream input) {
        byte[]data=null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[10240];

            int len;
            // Reads until read returns -1 (or 0); an exception leaves data null, not partial.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            data = output.toByteArray();
            output.close();
        } catch (Exception e) {}
        return data;
    }

    /**
     * Canonical paths resolve ".." and symlinks; the trailing separator stops a prefix match such
     * as icon2/x against icon, and makes the directory itself fail.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Overwrites any existing file; write or close errors propagate to the caller.
     */
    private static void saveData(File saveFile, byte[] data) throws IOException {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(saveFile);
            fos.write(data);
        } finally {
            if(fos != null) {
                fos.close();
            }
        }
    }
    /**
     * スラッシュ(/)始まりの相対URL/ファイル名を、絶対URLに変換する。
     * @param base fileがhttpから始まっている場合baseは無視される。相対URL/ファイル名の基準となるURL
     * @param file 相対URL/ファイル名。先頭のスラッシュ(/)は除いてbaseのディレクトリに連結される
     * @return 絶対URL
     */
    private static String makeAbsoluteUrl(String base, String file) {
        // The "http" prefix test also passes https URLs through unchanged.
        if (file.startsWith("http")) {
            return file;
        }

        // Example: base dir/list.json with file /sets/x.zip gives dir/sets/x.zip; with no slash in
        // the base, the file is returned without the leading slash.
        return base.substring(0, base.lastIndexOf('/') + 1) + (file.startsWith("/") ? file.substring(1) : file);
    }

    /**
     * インターネットへのアクセスを中止する。処理中の場合は現在のアイコンセットの展開後に中止
     * ActivityのdestroyＩコール時などに呼ぶこと。
     */
    public void connectCancel() {
        // The task's own listener reference is unaffected, so a set whose extraction finished
        // before the flag is checked can still be reported through it.
        mConnectCancel = true;
        mListener = null;
    }
}
