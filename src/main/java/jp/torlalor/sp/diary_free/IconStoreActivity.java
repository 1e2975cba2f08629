/*
 * Lists purchasable icon sets and opens a detail screen for the one tapped. onCreate creates a
 * PayIcon and connects with mConnResultListener, which shows and hides the progress dialog and, on
 * the UI thread, either sets up the bulk-list view or wires the two category tabs. Each tab click
 * refills mTargetSerialList and installs a new IconSetAdapter, so row positions and serial order
 * match. A row click passes its position and that serial list to IconStoreDetailActivity. The
 * restore button asks a separate PayIcon to refresh purchase state and re-enables each button in
 * mUpdateTargetBtns by paid state. mPayIcon is disposed in onDestroy.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PayIcon;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.Icon;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.IconCategory;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.IconSet;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.OnConnectionResultListener;
import jp.co.welnolio.rhythm_diary.lib.PayIcon.OnUpdatePurchaseListener;
import jp.co.welnolio.rhythm_diary.lib.StoreItemListView;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

public class IconStoreActivity extends BaseActivity implements OnClickListener {

    /** タブレットでのアイテム横幅上限数 */
    private static final int TABLET_ITEM_HORIZONTAL_COUNT_PORT  = 2;	// ポートレート
    private static final int TABLET_ITEM_HORIZONTAL_COUNT_LAND  = 3;	// ランドスケープ

    /** プログレスダイアログ */
    private ProgressDialog mProgressDlg = null;
    /** アイコン一覧ListView */
    private StoreItemListView mIconListView;
    /** 在庫アイコン送受信制御クラス */
    private PayIcon mPayIcon;
    /** 第1カテゴリタブ */
    private TextView mTabFirst;
    /** 第2カテゴリタブ */
    private TextView mTabSecond;
    /** 選択されたカテゴリタブ */
    private TextView mTabSelection;
    
    /** 詳細画面に渡す表示中IconSetのシリアルリスト */
    private ArrayList<String> mTargetSerialList = new ArrayList<String>();
    /** 購入状態更新対象ボタンリスト */
    private ArrayList<Button> mUpdateTargetBtns;
    
    /**
     * 在庫アイコン情報取得結果リスナ
     */
    private OnConnectionResultListener mConnResultListener = new OnConnectionResultListener() {
        @Override
        public void onSuccess(final ArrayList<IconSet> iconSetList,
                final IconCategory[] iconCategoryList) {
            // プログレス非表示
            hideProgress();
            // The view work is posted with runOnUiThread so it runs on the UI thread whichever
            // thread delivers this callback.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // A null set list selects the bulk layout, which only uses the categories;
                    // otherwise the tabs are wired with both lists.
                    if (iconSetList == null) {
						// 一括リストの場合
                        createIconSetAllView(iconCategoryList);
                    } else {
						// カテゴリ分けリストの場合
                        setClickListenerToCategoryTab(iconCategoryList, iconSetList);
                    }

                }
            });
        }

        @Override
        public void onError() {
            // Skipped once the activity is finishing, because a dialog can't be shown for a window
            // that is going away.
            if (!isFinishing()) {
                // 接続に失敗した場合の処理
                Builder builder = new AlertDialog.Builder(IconStoreActivity.this);
                builder.setTitle(R.string.iconstore_title);
                builder.setMessage(R.string.iconstore_connect_ng);

                // Not cancelable, so the only way out is OK, which closes the whole store screen.
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
						// OKボタンで画面を終了する
                        finish();
                    }
                });
                builder.show();
            }
        }

        // Connection progress gets a cancel button that finishes this activity.
        @Override
        public void onStart() {
			// プログレス表示
            showProgress( true );
        }

        @Override
        public void onFinish() {
			// プログレス非表示
            hideProgress();
        }
    };

    /**
     * IconSet詳細画面に遷移する
     */
    private OnClickListener mBtnDetailClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // IconSet詳細画面に遷移する
            Intent intent = new Intent(IconStoreActivity.this, IconStoreDetailActivity.class);
            // The tag is the row position that getView stored; the detail screen uses it as an
            // index into the serial list passed next.
            intent.putExtra(IconStoreDetailActivity.EXTRA_DETAIL_INDEX, ((Integer)v.getTag()).intValue());
            // Holds the serials of the tab now shown, because setTargetSerialList always runs just
            // before updateIconList.
            intent.putExtra(IconStoreDetailActivity.EXTRA_TARGET_SERIAL_LIST, mTargetSerialList);
            startActivity(intent);
        }
    };
    
    /**
     * IconSetリスト用Adapter
     */
    public class IconSetAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;
        private ArrayList<IconSet> iconSetList;

        /**
         * The context is only passed to DesignParam; the inflater comes from the enclosing
         * activity.
         */
        public IconSetAdapter(Context context, ArrayList<IconSet> iconSetList) {
            this.context = context;
            this.inflater = getLayoutInflater();
            this.iconSetList = iconSetList;
        }

        @Override
        public int getCount() {
            return iconSetList.size();
        }

        @Override
        public Object getItem(int position) {
            return iconSetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	// 行定義
        	View view = inflater.inflate(R.layout.list_store_row, null);
        	DesignParam.getInstance(context);
        	String title = iconSetList.get(position).getTitle();
        	((TextView)(view.findViewById(R.id.text_iconset_title))).setText(title);

        	// 対象Iconを設定
        	Icon[] icons = iconSetList.get(position).getIcons();
        	// The first icon is the row thumbnail; with a null or empty icon array the GifView
        	// keeps its layout state.
        	if (icons != null && icons.length > 0) {
        		String filePath = icons[0].getRelativeFilePath();
        		GifView gif = ((GifView)view.findViewById(R.id.store_row_icon));
        		gif.setGif(filePath);
        	}


        	// 行クリックで詳細画面へ
        	LinearLayout layout = (LinearLayout)view.findViewById(R.id.list_store_row);
            // Stored as an Integer, which mBtnDetailClickListener unboxes to get the index.
            layout.setTag(position);
        	layout.setOnClickListener(mBtnDetailClickListener);

        	// 「新着」の表示
        	TextView newLabel = ((TextView)view.findViewById(R.id.store_row_new));
        	// Every row is inflated fresh rather than reusing convertView, so the label only needs
        	// turning on and otherwise keeps the layout's visibility.
        	if (iconSetList.get(position).isNew()) {
        		newLabel.setVisibility(View.VISIBLE);
        	}

        	return view;
        
        }
    }

    //*******************************************************************
    //* BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        addAddress(getString(R.string.page_IconStoreActivity));
        inflateLayoutId = R.layout.iconstore;
        super.onCreate(savedInstanceState);

        // ActionBarタイトルを設定
        setActionBarTitle(getString(R.string.iconstore_title), null);

        mPayIcon = new PayIcon(this);

        // 在庫アイコン情報の取得
        mPayIcon.connect(mConnResultListener);
        
        //* カテゴリタブ設定
        mTabFirst 	= (TextView) this.findViewById(R.id.tab_first);
        mTabSecond 	= (TextView) this.findViewById(R.id.tab_second);
        
        // 初期選択タブの色を設定
        this.mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_select_text));
        this.mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_select));
        this.mTabSelection = this.mTabFirst;
        
        // アイコン一覧表示ListView
        mIconListView = (StoreItemListView) findViewById(R.id.scroll_iconset_area);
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
    //* その他

    /**
     * 一括リスト用Viewを作成する
     * @param categorys カテゴリ
     */
    private void createIconSetAllView(IconCategory[] categorys) {
		// ・一括リストの場合
		// ①タブⅡの文字をカテゴリ名に設定します。
        this.mTabSecond.setText(categorys[0].getName());

		// ➁更新対象ボタンリストを初期化
        mUpdateTargetBtns = new ArrayList<Button>();

		// ➂保有アイテム復帰ボタンを表示します。
        Button restoreBtn = (Button) this.findViewById(R.id.iconset_restore_btn);
        // The restore button is revealed only in the bulk layout.
        restoreBtn.setVisibility(ViewGroup.VISIBLE);
        restoreBtn.setOnClickListener(mRestoreBtnClickListener);
        setBackgroundDrawable(restoreBtn, DesignParam.getInstance(this).loadPopupButton());
    }

    private void updateIconList(final ArrayList<IconSet> iconSetList) {

    	// A new adapter each call replaces the rows of the previous tab.
    	IconSetAdapter adapter = new IconSetAdapter(this, (ArrayList<IconSet>)iconSetList);
    	this.mIconListView.setAdapter(adapter);

    }

    /**
     * 保有アイテム復帰ボタンクリックリスナ
     */
    private OnClickListener mRestoreBtnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // プログレス表示
            showProgress( false );
            // 在庫アイコン送受信制御クラスのインスタンス化
            PayIcon payIcon = new PayIcon(IconStoreActivity.this);
            payIcon.updatePurchaseState( new OnUpdatePurchaseListener() {

                @Override
                public void onSuccess() {
                 // プログレス非表示
                    hideProgress();
                    // Each button's tag must be its IconSet; a paid set's button is disabled and
                    // an unpaid one enabled.
                    for (int i = 0; i < mUpdateTargetBtns.size(); i ++) {
                        Button btn = mUpdateTargetBtns.get(i);
                        // 有料IconSetの状態変更
                        btn.setEnabled(!((IconSet) btn.getTag()).isPaid());
                    }
                }

                @Override
                public void onError() {
                    // プログレス非表示
                    hideProgress();
                    Builder builder = new AlertDialog.Builder(
                            IconStoreActivity.this);
                    builder.setTitle(R.string.iconstore_title);
                    builder.setMessage(R.string.iconstore_connect_ng);
                    // Unlike the connection error, this dialog can be dismissed and leaves the
                    // store open.
                    builder.setCancelable(true);
                    builder.setNeutralButton(R.string.com_ok, null);
                    builder.show();
                }
            });
        }
    };
    
    /**
     * 表示中IconSetのシリアルを保持する
     * @param iconSets 表示中IconSetリスト
     */
    private void setTargetSerialList(ArrayList<IconSet> iconSets) {
    	// Cleared and refilled in display order, so serial i belongs to adapter position i and the
    	// index sent to the detail screen lines up.
    	this.mTargetSerialList.clear();
    	for (int i = 0; i < iconSets.size(); i++) {
    		mTargetSerialList.add(iconSets.get(i).getSerial());
    	}
    }
    
    /**
     * カテゴリタブに動作設定
     * @param iconCategoryList カテゴリリスト
     * @param iconSetList 全IconSetリスト
     */
    private void setClickListenerToCategoryTab(final IconCategory[] iconCategoryList, final ArrayList<IconSet> iconSetList) {
    	
        // The first tab shows every icon set.
        mTabFirst.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mTabSelection = mTabFirst;
                mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_select_text));
                mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_select));
                mTabSecond.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
                mTabSecond.setBackgroundColor(getResources().getColor(R.color.news_tab_event));
                
                // 全IconSetリストを表示
            	if (iconSetList != null) {
            		setTargetSerialList(iconSetList);
            		updateIconList(iconSetList);
            	}
                
        	}
        });
        
        // The second tab shows only the sets listed by the first category.
        mTabSecond.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabSelection = mTabSecond;
                mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
                mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_feature));
                mTabSecond.setTextColor(getResources().getColor(R.color.news_tab_select_text));
                mTabSecond.setBackgroundColor(getResources().getColor(R.color.news_tab_select));

				// 一覧を表示するスクロールViewの更新

            	// 先頭カテゴリのリストを表示
            	if (iconSetList != null) {
		        	// With first-category serials ["b","a"] and sets [a,b,c], the tab lists b then
		        	// a.
		        	ArrayList<IconSet> iconSets = categorizeIconSet(iconCategoryList[0].getSerials(), iconSetList);
		        	setTargetSerialList(iconSets);
		        	updateIconList(iconSets);
            	}
				
			}
        });
        
        // 選択中のカテゴリタブを表示します。
        if (this.mTabSelection != null){
	        // Fires the stored tab's listener so a list appears right away; by default this is the
	        // first tab, set in onCreate.
	        this.mTabSelection.performClick();
        }
	}
    
    /**
     * シリアルに該当するIconSetを抽出する
     * @param serials 対象シリアル
     * @param iconSets 全IconSetリスト
     * @return 該当IconSetリスト
     */
    private ArrayList<IconSet> categorizeIconSet(String[] serials, ArrayList<IconSet> iconSets) {
    	// Output follows the serial order, not the set order. A serial that matches no set adds
    	// nothing, and a repeated serial adds its set again. A null serial throws
    	// NullPointerException on equals.
    	ArrayList<IconSet> set = new ArrayList<IconSet>();
    	for (String serial: Arrays.asList(serials)) {
    		for (IconSet iconSet: iconSets) {
    			if (serial.equals(iconSet.getSerial())) {
    				set.add(iconSet);
    			}
    		}
    	}	
    	return set;
    }

    /**
     * プログレス表示.
     * @param enableCancel キャンセル許可
     */
    public void showProgress(boolean enableCancel) {
        // Dismisses any open dialog first, so at most one progress dialog exists and mProgressDlg
        // always refers to it.
        hideProgress();

        mProgressDlg = new ProgressDialog(IconStoreActivity.this);
        // 円形のやつ
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // メッセージを設定
        mProgressDlg.setMessage(getString(R.string.iconstore_connecting));
        // 透明部分タッチでキャンセルさせない
        mProgressDlg.setCancelable(false);
        // True only for the connection progress; there the cancel button leaves the store rather
        // than just closing the dialog.
        if (enableCancel) {
            mProgressDlg.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.com_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    });
        }
        // プログレスを表示
        mProgressDlg.show();
    }

    /**
     * プログレス非表示.
     */
    public void hideProgress() {
        // The null check makes repeat calls harmless, since onSuccess and onFinish can both hide
        // the same dialog.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    public static Intent createIntent(Context context) {
        // An explicit intent for this screen with ACTION_VIEW set, for callers that open the
        // store.
        Intent intent = new Intent(context, IconStoreActivity.class);
        intent.setAction(Intent.ACTION_VIEW);

        return intent;
    }
}
