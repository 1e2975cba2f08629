/*
 * Shows one icon set chosen on the store list and lets the user buy it. onCreate reads the row
 * index and serial list from the intent, asks PayIcon for the matching sets, and keeps the one at
 * that index. updateView then fills the title, both pay buttons and the icon grid from that set. A
 * pay click starts a purchase through mPayIcon; success redraws with updateView and may clear ads,
 * and failure shows a dialog. mPayIcon is disposed in onDestroy.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.Icon;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.IconSet;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.OnPurchaseResultListener;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

/**
 * IconSet詳細画面
 */
public class IconStoreDetailActivity extends BaseActivity implements OnClickListener {

    /**
     * Row position from the store list; if it is missing, 0 is used.
     */
    public static final String EXTRA_DETAIL_INDEX = "detail_index";
    /**
     * Serials of the tab the row came from, in row order.
     */
    public static final String EXTRA_TARGET_SERIAL_LIST = "target_serial_list";

    /** アイコン購入制御クラス */
    private PayIcon mPayIcon;

    /** 対象IconSet */
    private IconSet mTargetIconSet;

	//*******************************************************************
	//* BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_IconStoreActivity));
        inflateLayoutId = R.layout.iconstore_detail;
        super.onCreate(savedInstanceState);
        DesignParam mDesign = DesignParam.getInstance(this);

        // ActionBarタイトルを設定
        this.setActionBarTitle(getString(R.string.iconstore_title), null);

        // パラメーター取得
        int index = getIntent().getIntExtra(EXTRA_DETAIL_INDEX, 0);
        Bundle extras = getIntent().getExtras();
        ArrayList<String> serialList = extras.getStringArrayList(EXTRA_TARGET_SERIAL_LIST);

        // 購入処理クラス
        mPayIcon = new PayIcon(this);

        // 対象IconSetの検索
        IconSet[] iconSets = mPayIcon.getCategorizedIconSetList(serialList);
        // index is a position on the list screen, so this relies on the returned array following
        // serialList's order. An index past its end throws ArrayIndexOutOfBoundsException.
        mTargetIconSet = iconSets[index];

        // 購入ボタンの初期化
        Button btn1 = (Button) findViewById(R.id.btn_iconset_pay1);
        // Backgrounds are set once here; updateView sets the text, enabled state and listener, and
        // redoes this after each purchase.
        setBackgroundDrawable(btn1, mDesign.loadPopupButton());

        Button btn2 = (Button) findViewById(R.id.btn_iconset_pay2);
        setBackgroundDrawable(btn2, mDesign.loadPopupButton());

        updateView();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        mPayIcon.dispose();
	}

    //*******************************************************************
    //* OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case(R.id.btn_prev):
            onBackPressed();
        	break;
        }
    }

	//*******************************************************************
	//* Activity

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //*******************************************************************
    //* 購入ボタン押下リスナ

    /**
     * 購入ボタン押下リスナ
     */
    private OnClickListener mBtnPayClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // A new listener is built for each click and passed to startPurchase along with the
            // target set.
            OnPurchaseResultListener listener = new OnPurchaseResultListener() {

                @Override
                public void onSuccess(IconSet result) {

					// 有料IconSetの状態変更: both pay buttons, as the skin store's detail does
					updateView();

					// 広告の消去が必要な場合は広告を消去する
					if (PayIcon.isNeedClearAd()) {

                        // Ads are cleared only when PayIcon says so after a successful purchase.
                        clearAd();

					}
                }

                @Override
                public void onError() {

                    // 購入失敗時のダイアログ表示
                    Builder builder = new AlertDialog.Builder(IconStoreDetailActivity.this);
                    builder.setTitle(R.string.iconstore_title);
                    builder.setMessage(R.string.iconstore_connect_ng);
                    builder.setCancelable(true);
                    builder.setNeutralButton(R.string.com_ok, null);
                    builder.show();
                }

            };

            // アイコン購入
            mPayIcon.startPurchase(IconStoreDetailActivity.this, mTargetIconSet, listener);
        }
    };

    //*******************************************************************
    //* モデル

    /**
     * 対象IconSetの情報を表示する
     */
    private void updateView() {
        // タイトルの設定
        TextView title = (TextView) this.findViewById(R.id.text_iconset_title);
        title.setText(mTargetIconSet.getTitle());
        // 購入ボタン状態を設定
        String strPay = getString(R.string.iconstore_pay);
        if (mTargetIconSet.getPrice() != null) {
            // With a label "Pay" and a price "100", the button reads "Pay(100)"; a null price
            // leaves the plain label.
            strPay = String.format("%s(%s)", strPay, mTargetIconSet.getPrice());
        }
        // Both pay buttons get the same text, enabled state and listener.
        int[] btn = new int[]{R.id.btn_iconset_pay1, R.id.btn_iconset_pay2};
        for (int i = 0; i < btn.length; i++) {
        	Button pay = (Button) this.findViewById(btn[i]);
        	// A paid set shows "downloaded" if it is free and "purchased" if not. An unpaid set
        	// shows the price label, and the button stays enabled only while the set is unpaid.
        	if (mTargetIconSet.isPaid()) {
        		if(mTargetIconSet.isFree()) {
	        		pay.setText(R.string.iconstore_downloaded);
                } else {
	        		pay.setText(R.string.iconstore_purchased);
    	    	}
        	} else {
            	pay.setText(strPay);
        	}
        	pay.setEnabled(!mTargetIconSet.isPaid());
    		pay.setOnClickListener(mBtnPayClickListener);
        }

        // 対象IconSetに含まれる在庫アイコンを取得する
        Icon[] icons = mTargetIconSet.getIcons();

        // 在庫アイコン表示コンテナ
        TableLayout table = (TableLayout) this.findViewById(R.id.table_iconarea);
        // 在庫アイコン表示コンテナの各アイコンViewにアイコン表示を行う
        int iconIdx = 0;
		// iconIdx runs across rows, filling cells left to right, top to bottom. With two rows of
		// three cells and four icons, row one gets icons 0–2, row two's first cell gets icon 3,
		// and the other cells keep the layout's content. Icons beyond the cell count are not
		// shown.
		for (int i = 0; i < table.getChildCount(); i++) {
			// Every table row and cell must be a ViewGroup; each cell holds the name and GIF views
			// read by updateIconView.
			ViewGroup tr = (ViewGroup) table.getChildAt(i);
			for (int j = 0; j < tr.getChildCount(); j++) {
				if (iconIdx >= icons.length) {
					// This only ends the inner loop; later rows stop at once because iconIdx stays
					// at the end.
					break;
				}
				ViewGroup iconView = (ViewGroup) tr.getChildAt(j);
				updateIconView(icons[iconIdx++], iconView);
			}
		}
    }

    /**
     * アイコン情報を表示する
     * @param icon 在庫アイコン
     * @param iconView 在庫アイコン表示View
     */
    private void updateIconView(Icon icon, ViewGroup iconView) {

        // アイコン名の設定
        TextView name = (TextView) iconView.findViewById(R.id.text_iconstore_detail_iconname);
        name.setText(icon.getName());

        GifView gif = (GifView) iconView.findViewById(R.id.gifview_iconstore_detail_icon);
        gif.setGif(icon.getRelativeFilePath());
        // Playback starts as soon as the GIF is set.
        gif.play();

    }
}
