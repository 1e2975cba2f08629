/*
 * Shows one skin set's title, thumbnail and a single button that either applies the skin or buys
 * it. The set is picked by its index into the list that PaySkin builds from the serials the list
 * screen passed; an index of -1, or none given, means the default skin and leaves the target null.
 * For the default skin or a set already paid for, the button saves the serial as the selected skin
 * and reapplies the design. For any other set it starts a purchase through PaySkin, redrawing on
 * success and showing a dialog on error. The PaySkin object lives as long as the screen and is
 * disposed in onDestroy.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PaySkin;
import jp.co.welnolio.rhythm_diary.lib.PaySkin.OnPurchaseResultListener;
import jp.co.welnolio.rhythm_diary.lib.PaySkin.SkinSet;

/**
 * SkinSet詳細画面（スキンの購入・適用）
 */
public class SkinStoreDetailActivity extends BaseActivity {

    /** 一覧で選択された位置（-1はデフォルトスキン） */
    public static final String EXTRA_DETAIL_INDEX = "detail_index";
    /** 一覧に表示中のSkinSetのシリアル（表示順） */
    public static final String EXTRA_TARGET_SERIAL_LIST = "target_serial_list";

    /** スキン購入制御クラス */
    private PaySkin mPaySkin;

    /** 対象SkinSet（nullはデフォルトスキン） */
    private SkinSet mTargetSkinSet;

	//*******************************************************************
	//* BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both values are set before super.onCreate, and no setContentView follows, so the layout
        // named here must be in place once that call returns.
        addAddress(getString(R.string.page_SkinStoreActivity));
        inflateLayoutId = R.layout.skinstore_detail;
        super.onCreate(savedInstanceState);
        DesignParam mDesign = DesignParam.getInstance(this);

        // ActionBarタイトルを設定
        this.setActionBarTitle(getString(R.string.global_menu_skin), null);

        // パラメーター取得
        int index = getIntent().getIntExtra(EXTRA_DETAIL_INDEX, -1);
        // May be null when the extra is absent; it is read only when an index was given.
        ArrayList<String> serialList = getIntent().getStringArrayListExtra(EXTRA_TARGET_SERIAL_LIST);

        // 購入処理クラス
        mPaySkin = new PaySkin(this);

        // 対象SkinSetの検索
        if (index >= 0) {
            // The index is a position in this resolved array, so it only matches when the serial
            // list keeps the order the list screen displayed.
            SkinSet[] skinSets = mPaySkin.getCategorizedSkinSetList(serialList);
            mTargetSkinSet = skinSets[index];
        }

        // 購入・選択ボタンの初期化
        Button btn = (Button) findViewById(R.id.btn_skinset_pay);
        // The background comes from the current skin; onSkinUpdate repeats this after the skin
        // changes.
        setBackgroundDrawable(btn, mDesign.loadPopupButton());
        btn.setOnClickListener(mBtnPayClickListener);

        updateView();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases the purchase handler created in onCreate.
        mPaySkin.dispose();
	}

    /**
     * スキン更新時に呼ばれる。
     */
    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();
        setBackgroundDrawable(findViewById(R.id.btn_skinset_pay), DesignParam.getInstance(this).loadPopupButton());
    }

    //*******************************************************************
    //* 購入・選択ボタン押下リスナ

    private OnClickListener mBtnPayClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // デフォルトスキン、購入済（無料含む）はスキン切替
            if (mTargetSkinSet == null || mTargetSkinSet.isPaid()) {
                // No purchase is needed in this case; the button just switches to this skin.
                changeSkin();
                return;
            }

            OnPurchaseResultListener listener = new OnPurchaseResultListener() {

                @Override
                public void onSuccess(SkinSet result) {
                    // Redraws so the button reflects the set's purchase state after buying.
                    updateView();

					// 広告の消去が必要な場合は広告を消去する
					if (PaySkin.isNeedClearAd()) {
                        // Only when PaySkin reports it is needed after a purchase.
                        clearAd();
					}
                }

                @Override
                public void onError() {
                    // 購入失敗時のダイアログ表示
                    Builder builder = new AlertDialog.Builder(SkinStoreDetailActivity.this);
                    builder.setTitle(R.string.global_menu_skin);
                    builder.setMessage(R.string.skinstore_connect_ng);
                    builder.setCancelable(true);
                    builder.setNeutralButton(R.string.com_ok, null);
                    builder.show();
                }
            };

            // スキン購入
            mPaySkin.startPurchase(SkinStoreDetailActivity.this, mTargetSkinSet, listener);
        }
    };

    //*******************************************************************
    //* モデル

    /**
     * スキンを適用する（SkinStoreActivityと同じく設定"skin_name"に保存して再描画）
     */
    private void changeSkin() {
        // A null target stands for the default skin, stored under DesignParam's default name.
        String changeSkinName = (mTargetSkinSet == null) ? DesignParam.DEFAULT_SKIN_NAME : mTargetSkinSet.getSerial();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DesignParam.PREF_KEY_SKIN_NAME, changeSkinName);
        // commit writes before it returns, ahead of DesignParam.init.
        editor.commit();

        DesignParam.init(this);

        // The redraw marks the button as selected and disables it, since the shown skin is now the
        // chosen one; onSkinUpdate then redraws this screen's skinned views.
        updateView();

        onSkinUpdate();
    }

    /**
     * 対象SkinSetの情報を表示する
     */
    private void updateView() {
        TextView title = (TextView) findViewById(R.id.text_skinset_title);
        ImageView image = (ImageView) findViewById(R.id.img_skinset_thumbnail);
        Button pay = (Button) findViewById(R.id.btn_skinset_pay);
        // The serial currently chosen, compared below to decide whether the button reads
        // "selected" or "change".
        String selectedSerial = DesignParam.getSkinName(this);

        if (mTargetSkinSet == null) {
            title.setText(R.string.skin_name_default);
            image.setImageResource(R.drawable.android_skin_ss_1);
            // The button is disabled only when this skin is already the chosen one.
            boolean selected = selectedSerial.equals(DesignParam.DEFAULT_SKIN_NAME);
            pay.setText(selected ? R.string.skinstore_selected : R.string.skinstore_change);
            pay.setEnabled(!selected);
            return;
        }

        title.setText(mTargetSkinSet.getTitle());
        // The thumbnail is loaded from a local file path.
        image.setImageURI(Uri.parse("file://" + mTargetSkinSet.getFilePathThumnbnail()));

        if (mTargetSkinSet.isPaid()) {
            boolean selected = selectedSerial.equals(mTargetSkinSet.getSerial());
            pay.setText(selected ? R.string.skinstore_selected : R.string.skinstore_change);
            pay.setEnabled(!selected);
        } else {
            // 価格が取得できている場合は価格を付ける
            String strPay = getString(R.string.iconstore_pay);
            // Without a price the label stays plain; with one it reads as the label followed by
            // the price in parentheses.
            if (mTargetSkinSet.getPrice() != null) {
                strPay = String.format("%s(%s)", strPay, mTargetSkinSet.getPrice());
            }
            pay.setText(strPay);
            pay.setEnabled(true);
        }
    }
}
