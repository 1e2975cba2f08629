/*
 * Runs the skin store. It downloads the skin list and the category list from the server, then
 * fetches and unpacks each new or newer skin archive into its own directory under the app's files.
 * It also keeps Google Play Billing price and purchase data for paid skins. connect refreshes
 * billing state first and then runs ConnectionTask in the background, which reports partial and
 * final results to an OnConnectionResultListener. The skin list JSON saved in default
 * SharedPreferences is the reference for later version checks and for getSkinSetList, while price,
 * purchase and ad-removal state live in static fields shared by every instance.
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
 * 課金&スキンに関する処理を処理するクラス（PayIconのスキン版）
 * データの保存先はgetFilesDir()直下にskinディレクトリ。各商品データの配下に
 * ストア表示用のicon.png、サムネイルpng、スキン画像png、および設定（タイトル・色）のdata.jsonが配置される
 * files/skin/(serial)/icon.png
 * files/skin/(serial)/thumbnail.png
 * files/skin/(serial)/data.json
 * DesignParamはfiles/skin/(設定"skin_name")/を読む
 */
public class PaySkin implements PurchasesUpdatedListener {
    /**
     * Skin list endpoint. It is also the base that relative archive URLs are resolved against in
     * makeAbsoluteUrl.
     */
    private static final String URL_BASE = BaseActivity.getBaseUrl() + "skinstore/";
    private static final String URL_CATEGORY = BaseActivity.getBaseUrl() + "skinstore/category/";
    /**
     * Parallel arrays: the key at index i in the JSON title and name objects is stored under the
     * key at the same index in the maps read by getLocalizedString. So a JSON "zh-Hans" entry is
     * looked up as "zh".
     */
    private static String[] mJsonLocalizeKeyList = {"ja","ko","zh-Hans","en"};
    private static String[] mMapLocalizeKeyList = {"ja","ko","zh","en"};

    private static final String DIRNAME_SKINROOT = "skin";
    /**
     * SharedPreferences key that holds the last saved skin list JSON.
     */
    private static final String PREF_SKINSET_JSON = "skinset.json";
    private static final String FILENAME_DATA_JSON = "data.json";
    private static final String FILENAME_THUMBNAIL = "thumbnail.png";
    private static final String FILENAME_STORE_ICON = "icon.png";

    /**
     * Static, so price and purchase data loaded by one instance is seen by all of them. It stays
     * null until the first successful query.
     */
    private static List<SkuDetails> mSkuDetailsList;
    private static List<Purchase> mPurchaseList;
    private Context mContext;
    private SkinSet mPurchaseSkinSet;
    /**
     * True when some owned paid skin has the clearad flag. It is recomputed on each purchase
     * query.
     */
    private static boolean mNeedClearAd;

    private BillingClient mBillingClient;
    private OnPurchaseResultListener mOnPurchaseResultListener;

    /**
     * Global listener told of every billing refresh outcome, in addition to the per-call listener.
     * It is set under mUpdatePurchaseSync.
     */
    private static OnUpdatePurchaseListener mUpdatePurchaseListener = null;
    private static Object mUpdatePurchaseSync = new Object();
    private OnConnectionResultListener mListener;
    /**
     * Set by connectCancel and checked by ConnectionTask after each extracted archive.
     */
    private boolean mConnectCancel;
    /**
     * Becomes true once billing setup reports OK and is cleared only by dispose.
     */
    private boolean mIsStartConnection;


    /**
     * One skin entry from the server list. It is an inner class because it reads the enclosing
     * mContext and mBillingClient as well as the static billing lists.
     */
    public class SkinSet implements Serializable {
        private String mIdAndroid;
        private String mIdiOS;
        private HashMap<String,String> mTitle;
        private String mSerial;
        private int mVersion;
        private String mDataUrl;
        private int mNew;
        private boolean mClearAd;

        private File mSkinSetDir;
        private File mThumbnailPath;
        private File mStoreIconPath;

        /**
         * Requires id.android, id.ios, serial, version, data and new; a missing one throws.
         * clearad is optional, and any value other than "0" turns ad removal on. The directory is
         * created here, so parsing a list alone makes a folder for each serial.
         */
        public SkinSet(JSONObject jso) throws JSONException {
            JSONObject jsoId = jso.getJSONObject("id");
            mIdAndroid = jsoId.getString("android");
            mIdiOS = jsoId.getString("ios");
            mSerial = jso.getString("serial");
            mVersion = jso.getInt("version");
            mDataUrl = jso.getString("data");
            mClearAd = !jso.optString("clearad", "0").equals("0");
            mNew = jso.getInt("new");

            File dirSkinRoot = new File(mContext.getFilesDir(), DIRNAME_SKINROOT);
            mSkinSetDir = new File(dirSkinRoot, mSerial);
            // Rejects serials that resolve outside the skin root, such as one containing "../", so
            // files are written only below that root.
            if (!isInsideDirectory(dirSkinRoot, mSkinSetDir)) {
                throw new JSONException("serial");
            }
            if (!mSkinSetDir.exists()) {
                mSkinSetDir.mkdirs();
            }
            mThumbnailPath = new File(mSkinSetDir, FILENAME_THUMBNAIL);
            mStoreIconPath = new File(mSkinSetDir, FILENAME_STORE_ICON);

        }

        /**
         * Reads the unpacked data.json for the localized titles. It returns false when the file is
         * absent or cannot be parsed; mTitle then stays null and getTitle returns null.
         */
        private boolean loadDataJson() throws JSONException {
            File fileDataJson = new File(mSkinSetDir, FILENAME_DATA_JSON);
            if (!fileDataJson.exists()) {
                return false;
            }

            JSONObject jso = null;
            FileInputStream input = null;
            try {
                input = new FileInputStream(fileDataJson);
                byte[] data = getDataFromInputStream(input);

                // If reading failed, data is null and this throws. The catch then leaves jso null.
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

            // A missing title object throws JSONException to the caller.
            JSONObject jsonTitle = jso.getJSONObject("title");
            mTitle = new HashMap<String,String>();
            for (int i = 0; i < mJsonLocalizeKeyList.length; i++) {
                String title = jsonTitle.optString(mJsonLocalizeKeyList[i],null);
                // A language missing from the JSON falls back to the "ja" entry. If that entry is
                // missing too, getString throws.
                if (title == null) {
                    title = jsonTitle.getString(mJsonLocalizeKeyList[0]);
                }
                mTitle.put(mMapLocalizeKeyList[i], title);
            }

            return true;
        }

        public String getId() {
            return mIdAndroid;
        }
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
            return mSkinSetDir;
        }
        public boolean isDataExists() {
            return (new File(mSkinSetDir, FILENAME_DATA_JSON)).exists();
        }
        public boolean isNew() {
            return (mNew == 1);
        }
        /**
         * Free skins show an empty price. Null means the price is not known yet, either because
         * details were never queried or because no SKU matched the Android id.
         */
        public String getPrice() {
            if (isFree()) {
                return "";
            }
            if(mSkuDetailsList == null) {return null;}
            for(SkuDetails skuDetails : mSkuDetailsList) {
                if(getId().equals(skuDetails.getSku())) {
                    return skuDetails.getPrice();
                }
            }
            return null;
        }
        /**
         * Free skins count as paid. Only the first product of each purchase is compared. For an
         * owned purchase that is not yet acknowledged, acknowledging starts here as a side effect,
         * with an empty result handler.
         */
        public boolean isPaid() {
            if (isFree()) {
                return true;
            }
            if(mPurchaseList == null) {return false;}
            for(Purchase purchase: mPurchaseList){
                if(getId().equals(purchase.getProducts().get(0))) {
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
        public String getFilePathStoreIcon() {
            return mStoreIconPath.getAbsolutePath();
        }
        public boolean isClearAd() {
            return mClearAd;
        }

        /**
         * An empty or absent Android product id marks the skin as free.
         */
        public boolean isFree() {
            String id = getId();
            return (id == null || id.length() < 1);
        }

    }

    /**
     * Called by the billing client after a purchase flow. On OK the purchase state is refreshed
     * before the listener hears of it, so isPaid already sees the new purchase. Either outcome of
     * the refresh is reported as success, with the set stored by startPurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            updatePurchaseState(new PaySkin.OnUpdatePurchaseListener() {
                @Override
                public void onSuccess() {
                    if (mOnPurchaseResultListener != null) {
                        mOnPurchaseResultListener.onSuccess(mPurchaseSkinSet);
                    }
                }
                @Override
                public void onError() {
                    if (mOnPurchaseResultListener != null) {
                        mOnPurchaseResultListener.onSuccess(mPurchaseSkinSet);
                    }
                }
            });
        }else {
            // Any non-OK code, including a user cancel, is reported as an error.
            if (mOnPurchaseResultListener != null) {
                mOnPurchaseResultListener.onError();
            }
        }
    }


    public interface OnUpdatePurchaseListener {
        void onError();
        void onSuccess();
    }


    public interface OnPurchaseResultListener {
        void onError();
        void onSuccess(SkinSet set);
    }


    public interface OnConnectionResultListener {
        void onStart();
        void onFinish();
        void onSuccess(ArrayList<SkinSet> sets,SkinCategory[] categories);
        void onError();
    }

    /**
     * Keeps the application context so the instance can outlive an activity.
     */
    public PaySkin(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * Takes params {url, listener} and returns {skin sets, categories, listener}. A null first
     * element means failure.
     */
    private class ConnectionTask extends AsyncTask<Object, Integer, Object[]> {

        @Override
        protected Object[] doInBackground(Object... params) {
            String url = (String) params[0];
            final OnConnectionResultListener listener = (OnConnectionResultListener) params[1];
            final Object[] ret = new Object[3];
            ret[2] = listener;
            Log.d("PaySkin", url);
            // Both the skin list and the category list must download, or the task ends with the
            // error result.
            byte[]body = getHttpData(url);
            if(body == null){return ret;}
            byte[]bodyCategory = getHttpData(URL_CATEGORY);
            if(bodyCategory == null){return ret;}
            String jsonCategory = new String(bodyCategory);
            SkinCategory[] categoies = getSkinCategoryListFromJsonString(jsonCategory);

            ArrayList<SkinSet> mUnobtainedSkins = new ArrayList<SkinSet>();
            // Categories are delivered first, with a null set list, before any skin is handled.
            // This call and the later progress calls run on the background thread.
            if (listener != null) {
                listener.onSuccess(null,categoies);
            }
            // The previously saved list, keyed by serial, is used to skip skins whose data is
            // already present and not outdated.
            SkinSet[] originalSets = getSkinSetList();
            HashMap<String,SkinSet> originalMap = new HashMap<String,SkinSet>();
            if (originalSets != null) {
                for (int i = 0; i < originalSets.length; i++) {
                    originalMap.put(originalSets[i].getSerial(), originalSets[i]);
                }
            }
            SkinSet[]accessSets = getSkinSetListFromJsonString(new String(body));
            if (accessSets == null) {
                return ret;
            }
            for (int i = 0; i < accessSets.length; i++) {
                Log.d("PaySkin", "start : " + accessSets[i].mDataUrl);
                SkinSet originalSet = originalMap.get(accessSets[i].getSerial());
                // Example: stored version 3, server version 3 and data.json present means no
                // download. Server version 4, or a missing data.json, means the archive is fetched
                // again.
                if (originalSet != null && accessSets[i].isDataExists() && accessSets[i].getVersion() <= originalSet.getVersion()) {
                    mUnobtainedSkins.add(accessSets[i]);
                    continue;
                }
                byte[] zipData = getHttpData(makeAbsoluteUrl(url, accessSets[i].getDataUrl()));
                if (zipData == null) {
                    // Any download, save or unzip failure ends the whole task without saving the
                    // new list, so the next run retries.
                    return ret;
                }

                File outFile = accessSets[i].getDataDirectoryFile();
                File zipFile = null;
                try {
                    // The archive is written inside the skin's own directory, named after its
                    // serial, and removed after extraction.
                    zipFile = new File(outFile, accessSets[i].getSerial());
                    saveData(zipFile, zipData);
                } catch (IOException e) {
                    e.printStackTrace();
                    return ret;
                }
                ZipFile archive = null;
                try {
                    archive = new ZipFile(zipFile);
                    // Every entry name is checked before anything is extracted. An archive with
                    // any entry that resolves outside the skin directory is rejected as a whole.
                    for (Object header : archive.getFileHeaders()) {
                        String entryName = ((FileHeader) header).getFileName();
                        if (entryName == null || !isInsideDirectory(outFile, new File(outFile, entryName))) {
                            return ret;
                        }
                    }
                    archive.extractAll(outFile.getAbsolutePath());
                } catch (ZipException e) {
                    return ret;
                }
                zipFile.delete();

                // Cancel is checked only between skins, after the current archive has been
                // unpacked.
                if(mConnectCancel) {
                    this.cancel(true);
                    break;
                }

                try {
                    // Loads titles from the freshly extracted data.json. A bad file leaves the
                    // title unset, but the skin is still listed.
                    accessSets[i].loadDataJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mUnobtainedSkins.add( accessSets[i]);
                if (listener != null) {
                    // Progress callback with the growing list of skins handled so far.
                    listener.onSuccess(mUnobtainedSkins,categoies);
                }
                Log.d("PaySkin", "end : " + accessSets[i].mDataUrl);
            }

            // The new list is saved only when the task was not cancelled, so a cancelled run
            // compares against the old list next time.
            if (!isCancelled()) {
                saveJsonStringSkinSet(new String(body));
            }
            // Refreshes prices and purchases for the new list, with no per-call listener.
            updatePurchaseState(null);
            // Reads back from preferences, so the result is the list just saved, or the old one if
            // the task was cancelled.
            ret[0] = getSkinSetList();
            ret[1] = categoies;
            return ret;
        }


        @Override
        protected void onPostExecute(Object[] result) {
            // The final report goes to mListener, not the listener passed in params, so
            // connectCancel silences it.
            SkinSet[] skinSetList = (SkinSet[])result[0];
            SkinCategory[] categories = (SkinCategory[])result[1];
            if (mListener != null) {
                mListener.onFinish();
                // Result index 0 is null on every early return, which becomes onError.
                if (skinSetList != null) {
                    ArrayList<SkinSet> list = new ArrayList<SkinSet>();
                    for (SkinSet set: skinSetList) {
                        list.add(set);
                    }
                    mListener.onSuccess(list,categories);
                } else {
                    mListener.onError();
                }
            }
        }

        /**
         * Blocking GET through the app's shared OkHttp client. Any exception gives null.
         */
        private byte[] getHttpData(String urlstring) {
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
     * A store category: localized names with the same language fallback as skin titles, plus the
     * serials it contains.
     */
    public class SkinCategory {
        private HashMap<String,String> mName;
        private String[] mSerials;
        public SkinCategory(JSONObject jso) throws JSONException {
            JSONObject jsaName = jso.getJSONObject("name");
            mName = new HashMap<String,String>();
            for (int i = 0,imax = mJsonLocalizeKeyList.length; i < imax; i++) {
                String name = jsaName.optString(mJsonLocalizeKeyList[i],null);
                if (name == null) {
                    name = jsaName.getString(mJsonLocalizeKeyList[0]);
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


    /**
     * Free skins return without any callback. The set and listener are kept for
     * onPurchasesUpdated. If the client or SKU details are not ready, a refresh runs first and the
     * flow starts only after it succeeds.
     */
    public void startPurchase(Activity activity,SkinSet skinSet,OnPurchaseResultListener listener) {
        if (skinSet.isFree()) {
            return;
        }
        mPurchaseSkinSet = skinSet;
        mOnPurchaseResultListener = listener;
        if (mBillingClient != null&& mSkuDetailsList != null) {
            launchBillingFlow(activity,skinSet,listener);
        } else {
            updatePurchaseState(new PaySkin.OnUpdatePurchaseListener() {
                @Override
                public void onSuccess() {
                    launchBillingFlow(activity,skinSet,listener);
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
     * Looks for the SkuDetails whose SKU equals the skin's Android id. If none matches, or the
     * launch is refused, the listener gets onError. A successful launch ends in
     * onPurchasesUpdated.
     */
    private void launchBillingFlow(Activity activity, SkinSet skinSet, OnPurchaseResultListener listener){
        SkuDetails skuDetailsTemp = null;
        for(SkuDetails skuDetails:mSkuDetailsList) {
            if(skinSet.getId().equals(skuDetails.getSku())) {
                skuDetailsTemp = skuDetails;
            }
        }
        if(skuDetailsTemp != null) {

            BillingFlowParams billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsTemp)
                            .build();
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

    /**
     * Cancels any running download, ends an established billing connection and drops the client,
     * so the next updatePurchaseState builds a new one.
     */
    public void dispose() {
        connectCancel();

        if (mBillingClient != null ) {
            if (mIsStartConnection) {
                mBillingClient.endConnection();
            }
        }
        mIsStartConnection = false;
        mBillingClient = null;
    }


    /**
     * Billing state is refreshed before the download starts. The task runs whichever way the
     * refresh ends, so the skin list still loads without billing.
     */
    public void connect(OnConnectionResultListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        mListener = listener;
        mConnectCancel = false;
        final ConnectionTask task = new ConnectionTask();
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
     * Parses the saved list JSON and returns null when nothing was saved or it no longer parses.
     * Each call builds new SkinSet objects and reloads their data.json.
     */
    public SkinSet[] getSkinSetList() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String strSkinSet = appPrefs.getString(PREF_SKINSET_JSON, null);
        if(strSkinSet == null) {
            return null;
        }else {
            return getSkinSetListFromJsonString(strSkinSet);
        }
    }

    /**
     * Returns the stored skins whose serials appear in the given list, in that list's order. A
     * serial given twice yields the skin twice, and the result is empty when nothing is stored.
     */
    public SkinSet[] getCategorizedSkinSetList(ArrayList<String> serials) {
        ArrayList<SkinSet> list = new ArrayList<SkinSet>();
        SkinSet[] ret = new SkinSet[0];
        SkinSet[]allSets = getSkinSetList();
        if (allSets != null) {
            for (String serial : serials) {
                for (SkinSet set: allSets) {
                    if (serial.equals(set.getSerial())) {
                        list.add(set);
                    }
                }
            }
        }
        return !list.equals(null) ? list.toArray(new SkinSet[list.size()]) : ret;
    }

    /**
     * If SKU details are already loaded, the new listener is told of success at once instead of
     * waiting for the next refresh.
     */
    public static void setOnUpdatePurchaseListener(OnUpdatePurchaseListener listener) {
        synchronized (mUpdatePurchaseSync) {
            mUpdatePurchaseListener = listener;
        }
        if (listener != null) {
            if(mSkuDetailsList != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Creates the billing client on first use, with this object as its purchase listener. With a
     * live connection it goes straight to the SKU query. Otherwise it connects first, and a failed
     * setup or a disconnect is reported to both the global and the given listener.
     */
    public void updatePurchaseState(OnUpdatePurchaseListener listener) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext).setListener(this).enablePendingPurchases().build();
        }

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
     * With no saved skin list there is nothing to price, so success is reported without any query.
     * Otherwise it asks for in-app details of every paid skin, then for owned purchases.
     */
    private void querySkuDetailsAsync(OnUpdatePurchaseListener listener) {

        SkinSet[] skinSets = getSkinSetList();

        if (skinSets == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            List<String> skuList = new ArrayList<>();
            for(int i = 0,isize = skinSets.length;i < isize; i++){
                if(!skinSets[i].isFree()) {
                    skuList.add(skinSets[i].getId());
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
                                    Log.d("PaySkin", "querySkuDetailsAsync");
                                    for(SkuDetails skuDetails:mSkuDetailsList) {
                                        Log.d("PaySkin", skuDetails.getSku()+" : "+skuDetails.getPrice());
                                    }
                                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),
                                            new PurchasesResponseListener()
                                            {
                                                @Override
                                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                                                    mPurchaseList = purchasesList;
                                                    SkinSet[] skinSets = getSkinSetList();
                                                    // Recomputed from scratch: owning one paid skin with
                                                    // clearad set makes isNeedClearAd true, while owning
                                                    // only skins without it leaves it false. isPaid may
                                                    // also start acknowledgements here.
                                                    mNeedClearAd = false;
                                                    for (int i = 0; i < skinSets.length; i++) {
                                                        if (skinSets[i].isPaid() && skinSets[i].isClearAd()) {
                                                            mNeedClearAd = true;
                                                            break;
                                                        }
                                                    }
                                                    // Both listeners are told only after the purchase
                                                    // list is stored.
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

    public static boolean isNeedClearAd() {
        boolean bRet = mNeedClearAd;
        return bRet;
    }

    /**
     * Expects an object with a category_list array. Any malformed category makes the whole result
     * null.
     */
    private SkinCategory[] getSkinCategoryListFromJsonString(String json) {
        SkinCategory[] categories;
        try {
            JSONObject jsonRoot = new JSONObject(json);

            JSONArray categoryList = jsonRoot.getJSONArray("category_list");
            categories = new SkinCategory[categoryList.length()];
            for(int i = 0,imax = categories.length;i < imax;i++) {
                JSONObject category = categoryList.getJSONObject(i);
                SkinCategory cat = new SkinCategory(category);
                categories[i] = cat;
            }
        } catch (Exception e) {
            categories = null;
        }
        return categories;
    }



    /**
     * Expects a JSON array of skin objects, and one bad entry makes the whole result null. Parsing
     * also creates each skin's directory and loads its data.json.
     */
    private SkinSet[] getSkinSetListFromJsonString(String json) {
        SkinSet[] sets;

        try {
            JSONArray jsa = new JSONArray(json);
            sets = new SkinSet[jsa.length()];
            for (int i = 0,imax = jsa.length(); i < imax; i++) {
                JSONObject jso = jsa.getJSONObject(i);
                SkinSet set = new SkinSet(jso);
                set.loadDataJson();
                sets[i] = set;
            }
        } catch (Exception e) {
            sets = null;
        }
        return sets;
    }

    private void saveJsonStringSkinSet(String json) {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString(PREF_SKINSET_JSON, json);
        // commit writes synchronously, so getSkinSetList on the same thread can read the saved
        // list right after.
        editor.commit();
    }

    /**
     * Picks the entry for the app language. A language outside ja, ko, zh and en gives null.
     */
    private static String getLocalizedString(Context context, HashMap<String, String> dict) {
        if (dict == null) {
            return null;
        }
        String lang = LocalizeSettingManager.getAppLanguage(context);
        return dict.get(lang);
    }

    /**
     * Reads the stream to its end in 10240-byte chunks and returns null if reading fails.
     */
    private static byte[] getDataFromInputStream(InputStream input) {
        byte[]data=null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[10240];

            int len;
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
            data = output.toByteArray();
            output.close();
        } catch (Exception e) {}
        return data;
    }

    /**
     * Compares canonical paths after adding a separator to the base, so "/files/skin2" is not
     * taken as inside "/files/skin". The directory itself does not count as inside, and an I/O
     * error counts as outside.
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
     * Absolute URLs starting with http are kept as they are. Otherwise the file is appended after
     * the last "/" of the base, with one leading "/" dropped: base ".../skinstore/" with "a/b.zip"
     * or "/a/b.zip" both give ".../skinstore/a/b.zip".
     */
    private static String makeAbsoluteUrl(String base, String file) {
        if (file.startsWith("http")) {
            return file;
        }

        return base.substring(0, base.lastIndexOf('/') + 1) + (file.startsWith("/") ? file.substring(1) : file);
    }

    /**
     * Clearing mListener also stops the final onPostExecute report. The download loop stops after
     * the current skin.
     */
    public void connectCancel() {
        mConnectCancel = true;
        mListener = null;
    }
}
