/*
 * Presents a store screen of purchasable skin sets, grouped under three tabs, and lets the user
 * open a set's details, buy it, apply it or restore past purchases. onCreate starts the in-app
 * billing connection and marks the first tab as selected. When the connection succeeds, the two
 * category names are written into the second and third tabs and each tab gets a listener. A tab
 * click filters the server's set list, records the shown serials in mTargetSerialList and rebuilds
 * the list adapter. Applying a skin stores its serial under "skin_name" in the default
 * preferences, reloads DesignParam and refreshes the button labels.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.PaySkin;
import jp.co.welnolio.rhythm_diary.lib.StoreItemListView;
import jp.co.welnolio.rhythm_diary.viewDeco.GifView;

/**
 * スタイル一覧のアクティビティ。
 * 
 */
public class SkinStoreActivity extends BaseActivity {
    /**
     * Uses an explicit target class with ACTION_VIEW, so callers only need a Context to open this
     * screen.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SkinStoreActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return intent;
    }
    
    private static final int TABLET_ITEM_HORIZONTAL_COUNT_LAND = 3;
    private static final int TABLET_ITEM_HORIZONTAL_COUNT_PORT = 2;
    
    private ProgressDialog mProgressDlg = null;
    private PaySkin mPaySkin;
    /**
     * Starts non-empty and is never reassigned here, so the null check in onSkinUpdate always
     * passes.
     */
    private ArrayList<PaySkin.SkinSet> mSkinSetList = new ArrayList<PaySkin.SkinSet>();
    private PaySkin.SkinCategory[] mSkinCategoryList;
    /**
     * Holds the buttons whose label and enabled state follow the purchase and selection state;
     * rebuilt on every createSkinSetAllView call.
     */
    private ArrayList<Button> mUpdateTargetBtns;
    
    /**
     * Serials of the sets in the currently shown tab, in display order; sent to the detail screen
     * so a row position can be matched to its serial.
     */
    private ArrayList<String> mTargetSerialList = new ArrayList<String>();
    
    private StoreItemListView mSkinListView;
    
    //　カテゴリ選択
    private TextView mTabFirst; 
    private TextView mTabSecond; 
    private TextView mTabThird; 
    /**
     * Whichever tab was clicked last; setClickListenerToCategoryTab clicks it again so the list
     * matches the visible selection.
     */
    private TextView mTabSelection; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both the address and the layout id are set before super.onCreate, which presumably needs
        // them while building the screen.
        addAddress(getString(R.string.page_SkinStoreActivity));
        inflateLayoutId = R.layout.skinstore;
        super.onCreate(savedInstanceState);

        // タイトル設定
        setActionBarTitle(getString(R.string.global_menu_skin), null);
        
        // アプリ内課金
        mPaySkin = new PaySkin(this);
        // The reply arrives through mConnResultListener, which fills the tabs, so they stay
        // unlabelled and without listeners until it succeeds.
        mPaySkin.connect(mConnResultListener);
        
        // 各タブの初期化
        mTabFirst  = (TextView) findViewById(R.id.tab_first);
        mTabSecond  = (TextView) findViewById(R.id.tab_second);
        mTabThird  = (TextView) findViewById(R.id.tab_third);

        // 初期選択は第1タブ
        mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_select_text));
        mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_select));
        // Setting this before the connection result makes the first tab the one clicked when
        // listeners are installed, so the initial list shows every set.
        mTabSelection = mTabFirst;
        
        // スキンリストViewの取得
        mSkinListView = (StoreItemListView)findViewById(R.id.scroll_skinset_area);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	
    	// Releases the billing connection opened in onCreate.
    	mPaySkin.dispose();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * アプリ内課金接続結果ハンドリング
     */
    private PaySkin.OnConnectionResultListener mConnResultListener = new PaySkin.OnConnectionResultListener(){
        /**
         * 接続結果・成功時に呼ばれる
         */
        @Override
        public void onSuccess(ArrayList<PaySkin.SkinSet> skinSetList, PaySkin.SkinCategory[] skinCategoryList){
        	// Closes the spinner opened by onStart before the tabs are filled.
        	hideProgress();
        	
        	// UIスレッドに切り替え
        	runOnUiThread(new Runnable() {
        		@Override
				public void run() {
        	        // タブタイトル設定
                	mTabSecond.setText(skinCategoryList[0].getName());
                	// Indexes 0 and 1 feed the second and third tabs; the array must have at least
                	// two entries or this throws ArrayIndexOutOfBoundsException.
                	mTabThird.setText(skinCategoryList[1].getName());
                    
                    // スキンセット無しの場合はボタンの初期化のみ行う
                    if(skinSetList == null){
                    	// With no set list, only the fixed buttons are prepared and the tabs get
                    	// no click listeners.
                    	createSkinSetAllView();
                    	return;
                    }
        	        
                    // タブのリスナを設定
                    setClickListenerToCategoryTab(skinCategoryList, skinSetList);
        		}
        	});

        }

        @Override
        public void onError() {
            // Skips the dialog once the activity is closing, since a dialog cannot be shown on a
            // finishing window.
            if (isFinishing()) return;
            // Not cancelable, so OK is the only way out and it closes the store, because nothing
            // here works without a billing connection.
            new AlertDialog.Builder(SkinStoreActivity.this)
                .setTitle(R.string.global_menu_skin)
                .setMessage(R.string.skinstore_connect_ng)
                .setCancelable(false)
                .setNeutralButton(R.string.com_ok, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                .show();
        }

        @Override
        public void onStart() {
            // プログレス表示
            showProgress(true);
        }

        @Override
        public void onFinish() {
            hideProgress();
        }

    };

    /**
     * 選択・ボタンリスナー。
     */
    private android.view.View.OnClickListener mBtnDetailClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	// 詳細画面オープン
        	Intent intent = new Intent(SkinStoreActivity.this, SkinStoreDetailActivity.class);
        	// The tag is an Integer: -1 from the fixed detail button, or the row position set by
        	// the adapter, which indexes mTargetSerialList.
        	intent.putExtra("detail_index", ((Integer)v.getTag()).intValue()); 
        	// Passes the serials of the current tab, so the same position means different sets on
        	// different tabs.
        	intent.putExtra("target_serial_list", mTargetSerialList);
    		startActivity(intent);
    	}
    };
    
    /**
     * 購入・更新ボタンリスナー。
     */
    private android.view.View.OnClickListener mBtnPayClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

        	// タグからスキンセット情報を取得する
        	Object tag = v.getTag();
        	
        	// 該当スキンセットのタグがデフォルトの場合はスキン切替
        	if(checkTagIsDefaultSkin(tag)){
        		// An Integer tag of -1 stands for the built-in default skin, which is always free
        		// and is applied at once.
        		changeSkin(tag);
        		return;
        	}
        	
        	// 購入済の場合はスキン切替
        	PaySkin.SkinSet skinSet = (PaySkin.SkinSet)tag;
        	// Already bought sets are just applied; only unpaid ones start a purchase.
        	if(skinSet.isPaid()){
        		changeSkin(skinSet);
        		return;
        	}

        	// スキンセット購入
            PaySkin.OnPurchaseResultListener listener
                = new PaySkin.OnPurchaseResultListener() {
                @Override
                public void onSuccess(PaySkin.SkinSet skinSet) {
                	// ボタン状態更新
                	updateTargetButtonsState();
                	
					// 必要なら広告非表示
                    if (PaySkin.isNeedClearAd()) {
                        clearAd();
                    }
                }

                @Override
                public void onError() {
                    new AlertDialog.Builder(SkinStoreActivity.this)
                            .setTitle(R.string.global_menu_skin)
                            .setMessage(R.string.skinstore_connect_ng)
                            .setCancelable(true)
                            .setNeutralButton(R.string.com_ok, null)
                            .show();
                }
            };
            // Hands the purchase to the billing helper; the result comes back through the listener
            // above.
            mPaySkin.startPurchase(SkinStoreActivity.this, skinSet, listener);
        }
    };

    /*
     * 全タブ・初期化
     *  選択・ボタンをメモリ上に設置
     */
    private void createSkinSetAllView() {
    	
    	// Replaced rather than cleared, so buttons from an earlier call are no longer refreshed.
    	mUpdateTargetBtns = new ArrayList<Button>();
    	
    	DesignParam param = DesignParam.getInstance(this);
    	
    	// 選択ボタン
        Button btnSkinSetDetail = (Button)findViewById(R.id.btn_skinset_detail);
        // The -1 tag marks this button as the default skin for both the detail and pay listeners.
        btnSkinSetDetail.setTag(-1);
        btnSkinSetDetail.setOnClickListener(mBtnDetailClickListener);
        setBackgroundDrawable(btnSkinSetDetail, param.loadPopupButton());
        
        // 購入ボタン
        Button btnSkinSetPay = (Button)findViewById(R.id.btn_skinset_pay);
        btnSkinSetPay.setTag(-1);
        btnSkinSetPay.setOnClickListener(mBtnPayClickListener);
        // Only the pay button's label depends on state, so only it is registered for
        // updateTargetButtonsState.
        mUpdateTargetBtns.add(btnSkinSetPay);
        setBackgroundDrawable(btnSkinSetPay, param.loadPopupButton());

        // 購入復帰ボタン
        Button btnSkinSetRestore = (Button)findViewById(R.id.skinset_restore_btn);
        // Hidden but still wired, so it only reacts once made visible.
        btnSkinSetRestore.setVisibility(View.INVISIBLE);
        btnSkinSetRestore.setOnClickListener(mRestoreBtnClickListener);
        setBackgroundDrawable(btnSkinSetRestore, param.loadPopupButton());

        // ボタン状態更新
        updateTargetButtonsState();
    }
 
    /*
     * タブのスキンリストを更新
     */
    private void updateSkinList(ArrayList<PaySkin.SkinSet> skinSetList){
    	
    	// A new adapter each time replaces the old list wholesale rather than diffing it.
    	SkinSetAdapter skinSetAdapter = new SkinSetAdapter(this, skinSetList);
    	mSkinListView.setAdapter(skinSetAdapter);
    	
    }
    
    /*
     * ターゲットスキンシリアル変更
     */
    private void setTargetSerialList(ArrayList<PaySkin.SkinSet> skinSetList){
    	// Cleared before refilling, so the list always mirrors exactly the sets just passed in.
    	mTargetSerialList.clear();
    	for(int i = 0; i<skinSetList.size(); i++){
    		mTargetSerialList.add(skinSetList.get(i).getSerial());
    	}
    }


    /*
     * セット配列データを各タブに設置
     */
    private void setClickListenerToCategoryTab(final PaySkin.SkinCategory[] skinCategoryList, final ArrayList<PaySkin.SkinSet> skinSetList) {

    	//　第1タブ：全スキンセット
    	mTabFirst.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mTabSelection = mTabFirst;

        	    mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_select_text));
            	mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_select));
                
            	mTabSecond.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabSecond.setBackgroundColor(getResources().getColor(R.color.news_tab_event));

            	mTabThird.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabThird.setBackgroundColor(getResources().getColor(R.color.news_tab_excite));

            	if(skinSetList == null){
            		return;
            	}
            	
            	setTargetSerialList(skinSetList);
            	updateSkinList(skinSetList);
    			
            }
    	});

    	//　第2タブ：1番目のカテゴリ
    	mTabSecond.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mTabSelection = mTabSecond;

                mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_feature));
                
            	mTabSecond.setTextColor(getResources().getColor(R.color.news_tab_select_text));
            	mTabSecond.setBackgroundColor(getResources().getColor(R.color.news_tab_select));

            	mTabThird.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabThird.setBackgroundColor(getResources().getColor(R.color.news_tab_excite));

            	if(skinSetList == null){
            		return;
            	}
            	
            	// Keeps only the sets whose serials belong to the first category.
            	ArrayList<PaySkin.SkinSet> targetSkin = categorizeSkinSet(skinCategoryList[0].getSerials(), skinSetList);
            	
            	setTargetSerialList(targetSkin);
            	updateSkinList(targetSkin);
            }
    	});

    	// 第3タブ：2番目のカテゴリ
    	mTabThird.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mTabSelection = mTabThird;

                mTabFirst.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabFirst.setBackgroundColor(getResources().getColor(R.color.news_tab_feature));
                
            	mTabSecond.setTextColor(getResources().getColor(R.color.news_tab_not_select_text));
            	mTabSecond.setBackgroundColor(getResources().getColor(R.color.news_tab_event));
            	
            	mTabThird.setTextColor(getResources().getColor(R.color.news_tab_select_text));
            	mTabThird.setBackgroundColor(getResources().getColor(R.color.news_tab_select));
            	
            	if(skinSetList == null){
            		return;
            	}
            	
            	ArrayList<PaySkin.SkinSet> targetSkin = categorizeSkinSet(skinCategoryList[1].getSerials(), skinSetList);
            	
            	setTargetSerialList(targetSkin);
            	updateSkinList(targetSkin);
            }
    	});

    	// Replays the current tab's click so the list is filled as soon as the listeners exist; on
    	// the first call this is the first tab, showing all sets.
    	if (mTabSelection != null) {
    		mTabSelection.performClick();
    	}
    } 

    /*
     * スキン配列をカテゴリ毎にまとめる
     */
    private ArrayList<PaySkin.SkinSet> categorizeSkinSet(String[] categorizeSerials, ArrayList<PaySkin.SkinSet> serverSkinSetList) {
    	// Output follows the category's serial order, not the server's: serials {"b","a"} over
    	// server sets [a,b,c] give [b,a]. Serials with no match are skipped, and a serial that
    	// matches two server sets adds both.
    	ArrayList<PaySkin.SkinSet> categorizedSkinSet = new ArrayList<PaySkin.SkinSet>();

    	for(String serial : categorizeSerials){
        		for(PaySkin.SkinSet skinSet : serverSkinSetList){
        		if(serial.equals(skinSet.getSerial())){
        			categorizedSkinSet.add(skinSet);
        		}
        	}
    	}
    	
    	return categorizedSkinSet;
    }


    /*
     * スキンセットの状態に沿って各ボタンの描画更新を行う
     */
    private void updateTargetButtonsState(){

    	for (Button updateTargetBtn : mUpdateTargetBtns) {
    		
    		// The current skin name is read for each button, so a change made by changeSkin is
    		// seen on the next refresh.
    		String selectedSerial = DesignParam.getSkinName(this);
    		
    		// タグを取得
    		Object tag = updateTargetBtn.getTag();
    		
    		// スキンセットのタグがデフォルトの場合
    		if(checkTagIsDefaultSkin(tag)){
    			
        		// "default" is the name changeSkin stores for the built-in skin, so the two
        		// literals must stay equal.
        		if(selectedSerial.equals("default")){
        			// 選択済・ボタン文字を選択済に変更
        			updateTargetBtn.setText(R.string.skinstore_selected);
        			updateTargetBtn.setEnabled(false);
        		}else{
        			// 選択可・ボタン文字を選択に変更
        			updateTargetBtn.setText(R.string.skinstore_change);
        			updateTargetBtn.setEnabled(true);
        		}
        		continue;
    		}
    		
    		// スキンセットの情報を取得する
    		PaySkin.SkinSet skinSet = (PaySkin.SkinSet)tag;
        	
    		// スキンセットが購入済の場合
    		if(skinSet.isPaid()){
    			
        		// A paid set shows as selected, and disabled, only when its serial is the stored
        		// skin name; otherwise it can be switched to.
        		if(selectedSerial.equals(skinSet.getSerial())){
        			// 選択済・ボタン文字を選択済に変更
        			updateTargetBtn.setText(R.string.skinstore_selected);
        			updateTargetBtn.setEnabled(false);
        		}else{
        			// 選択可・ボタン文字を選択に変更
        			updateTargetBtn.setText(R.string.skinstore_change);
        			updateTargetBtn.setEnabled(true);
        		}
        		
        		continue;
    		}
    		
			String priceBtnLabel = getString(R.string.iconstore_pay);
			if (skinSet.getPrice() != null) {
				// With a known price the label becomes "<pay label>(<price>)"; a null price leaves
				// the bare pay label.
				priceBtnLabel = String.format("%s(%s)", priceBtnLabel, skinSet.getPrice());
			}
			
			updateTargetBtn.setText(priceBtnLabel);
			updateTargetBtn.setEnabled(true);

    	}
    	
    }
    
    /*
     * スキンセットのタグがデフォルトかを判定
     */
    private boolean checkTagIsDefaultSkin(Object tag){
    	
		// True only for an Integer equal to -1; any SkinSet or other Integer gives false. A null
		// tag throws NullPointerException at getClass.
		if(tag.getClass().equals(Integer.class) == false || ((Integer)tag).intValue() != -1){
			return false;
		}
		
		return true;
		
    }
    
    
    /*
     * アダプタークラス
     */
    public class SkinSetAdapter extends BaseAdapter{
    	private Context context;
    	private ArrayList<PaySkin.SkinSet> skinSetList;
    	private LayoutInflater inflater = null;
    	
    	public SkinSetAdapter(Context context, ArrayList<PaySkin.SkinSet> skinSetList){
    		this.context = context;
    	   	// Uses the activity's inflater, not the passed Context; the Context is kept only for
    	   	// the DesignParam call in getView.
    	   	this.inflater = getLayoutInflater();
    	   	this.skinSetList = skinSetList;
    	}
    	
    	public int getCount(){
    		// The list must not be null; an empty list simply shows no rows.
    		return this.skinSetList.size();
    	}
    	
    	public Object getItem(int position){
    		return skinSetList.get(position);
    	}
    	
    	public long getItemId(int position){
    		return position;
    	}
    	
    	public View getView(int position, View convertView, ViewGroup parent){
    		// storeタイプ用リストの取得
    		convertView = this.inflater.inflate(R.layout.list_store_row, null);
    		// Return value is ignored; the call only makes sure the design instance exists for
    		// this context.
    		DesignParam.getInstance(this.context);
    		
    		String skinSetTitle = skinSetList.get(position).getTitle();
    		TextView txtStoreRowName = (TextView)convertView.findViewById(R.id.text_iconset_title);
    		txtStoreRowName.setText(skinSetTitle);
    		
    		GifView storeRowIcon = (GifView)convertView.findViewById(R.id.store_row_icon);
    		String iconFileName = "file://" + skinSetList.get(position).getFilePathStoreIcon();
    		storeRowIcon.setImageURI(Uri.parse(iconFileName));

    		LinearLayout storeRowLayout = (LinearLayout)convertView.findViewById(R.id.list_store_row);
    		// The position becomes the detail index read by mBtnDetailClickListener.
    		storeRowLayout.setTag(position);
    		storeRowLayout.setOnClickListener(mBtnDetailClickListener);
    		
    		// newフラグ
    		TextView storeRowNew = (TextView)convertView.findViewById(R.id.store_row_new);
    		// The marker is only ever turned visible; when isNew is false it keeps its layout
    		// visibility.
    		if (skinSetList.get(position).isNew()) {
    			storeRowNew.setVisibility(View.VISIBLE);
    		}
    		
    		return convertView;
    	}
    }
    
    //プログレスダイアログを表示
    public void showProgress(boolean cancelable) {
        // Dismisses any open dialog first, so at most one spinner is ever held in mProgressDlg.
        hideProgress();
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setMessage(getString(R.string.skinstore_connecting));
        // Back cannot dismiss it; the only escape is the optional cancel button, which closes the
        // whole screen.
        mProgressDlg.setCancelable(false);
        if (cancelable) {
        	mProgressDlg.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.com_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
        }
        mProgressDlg.show();
    }

    // プログレスダイアログを非表示
    public void hideProgress() {
        // Safe to call when nothing is shown; clearing the field lets showProgress and repeated
        // hides tell that no dialog is open.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }


    /**
     * 購入復帰・ボタンリスナー。
     */
    private android.view.View.OnClickListener mRestoreBtnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // プログレス表示
            showProgress(false);
            
            // 購入復帰処理
        	PaySkin paySkin = new PaySkin(SkinStoreActivity.this);
        	// Uses a separate PaySkin instance from mPaySkin for the restore.
        	paySkin.updatePurchaseState(new PaySkin.OnUpdatePurchaseListener() {
        		public void onSuccess(){
        			// プログレス非表示
	                hideProgress();
	                
	                // ボタン状態更新
	                updateTargetButtonsState();
        		}
        		public void onError(){
        			// プログレス非表示
	                hideProgress();
        			// アラートダイアログ表示
                    new AlertDialog.Builder(SkinStoreActivity.this)
                            .setTitle(R.string.global_menu_skin)
                            .setMessage(R.string.skinstore_connect_ng)
                            .setCancelable(true)
                            .setNeutralButton(R.string.com_ok, null)
                            .show();
        		}
        	});
    	}
    };

    /*
     * スキンセット適用
     */
    private void changeSkin(Object tag) {

    	String changeSkinName;
    	
    	// タグがデフォルトの場合
    	if(checkTagIsDefaultSkin(tag)){
    		// The built-in skin is stored under the fixed name "default", which
    		// updateTargetButtonsState compares against.
    		changeSkinName = "default";
    	}else{
        	PaySkin.SkinSet skinSet = (PaySkin.SkinSet)tag;
        	changeSkinName = skinSet.getSerial();
    	}
    	
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("skin_name", changeSkinName);
        // commit writes synchronously, so the new name is saved before DesignParam.init and the
        // button refresh that follow.
        editor.commit();
        
    	DesignParam.init(this);
    	
        // ボタン状態更新
        updateTargetButtonsState();

    	// Lets the base class and this override redraw with the new design; this override rebuilds
    	// the buttons again.
    	onSkinUpdate();
    }
    
    /**
     * スキン更新時に呼ばれる。
     */
    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();

    	// Recreates the fixed buttons so their backgrounds are loaded from the new design.
    	if(mSkinSetList != null) {
        	// スキンセット詳細をメモリに設置
        	createSkinSetAllView();
    	}
    }

    // 指定したViewの高さをリソースから設定する
    private void viewHeightScale(View view, int resource){ 
        // xmlに記述されているlayoutParamsを取得 
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams(); 

        // 新たな高さを設定 
        layoutParams.height = (int)getResources().getDimension(resource); 
         
        // layoutParamsを設定 
        view.setLayoutParams(layoutParams); 
    } 
}
