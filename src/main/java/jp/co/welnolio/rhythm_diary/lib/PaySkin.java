package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金&スキンに関する処理を処理するクラス（PayIconのスキン版）
 * 一覧・ダウンロード・展開・課金はPayIconが行い、ここはスキンストアのURL・保存先・型だけを持つ。
 * データの保存先はgetFilesDir()直下にskinディレクトリ。各商品データの配下に
 * ストア表示用のicon.png、サムネイルpng、スキン画像png、および設定（タイトル・色）のdata.jsonが配置される
 * files/skin/(serial)/icon.png
 * files/skin/(serial)/thumbnail.png
 * files/skin/(serial)/data.json
 * DesignParamはfiles/skin/(設定"skin_name")/を読む
 * 課金の状態（商品情報・購入一覧・isNeedClearAd）はPayIconのstaticを共有し、最後に問い合わせたストアのものになる。
 */
public class PaySkin extends PayIcon {

    public class SkinSet extends IconSet {
        public SkinSet(JSONObject jso) throws JSONException {
            super(jso);
        }
        public String getFilePathStoreIcon() {
            return new File(getDataDirectoryFile(), "icon.png").getAbsolutePath();
        }
    }

    public class SkinCategory extends IconCategory {
        public SkinCategory(JSONObject jso) throws JSONException {
            super(jso);
        }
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

    public PaySkin(Context context) {
        super(context);
        URL_BASE = BaseActivity.getBaseUrl() + "skinstore/";
        URL_CATEGORY = URL_BASE + "category/";
        DIRNAME_ICONROOT = "skin";
        PREF_ICONSET_JSON = "skinset.json";
    }

    @Override
    IconSet newIconSet(JSONObject jso) throws JSONException {
        return new SkinSet(jso);
    }

    @Override
    IconCategory newIconCategory(JSONObject jso) throws JSONException {
        return new SkinCategory(jso);
    }

    public void connect(final OnConnectionResultListener listener) {
        connect(new PayIcon.OnConnectionResultListener() {
            public void onStart() {
                listener.onStart();
            }
            public void onFinish() {
                listener.onFinish();
            }
            @SuppressWarnings("unchecked")
            public void onSuccess(ArrayList<IconSet> sets, IconCategory[] categories) {
                // the sets are the SkinSets newIconSet made; the list is passed on as it is
                listener.onSuccess((ArrayList<SkinSet>) (ArrayList<?>) sets, as(categories, SkinCategory[].class));
            }
            public void onError() {
                listener.onError();
            }
        });
    }

    public void startPurchase(Activity activity, SkinSet skinSet, final OnPurchaseResultListener listener) {
        startPurchase(activity, skinSet, new PayIcon.OnPurchaseResultListener() {
            public void onError() {
                listener.onError();
            }
            public void onSuccess(IconSet set) {
                listener.onSuccess((SkinSet) set);
            }
        });
    }

    public SkinSet[] getCategorizedSkinSetList(ArrayList<String> serials) {
        return as(getCategorizedIconSetList(serials), SkinSet[].class);
    }

    private static <T> T[] as(Object[] array, Class<T[]> type) {
        return array == null ? null : Arrays.copyOf(array, array.length, type);
    }
}
