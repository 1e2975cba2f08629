/*
 * Shows a maternity summary screen for one child. The title bar carries the child's name, the
 * photo area previews that child's first album entry with its date, and four tappable areas open
 * the checkup, album, weight graph and condition screens. The child id arrives as an intent extra
 * and is read in onCreate. onResume then refreshes the name and photo each time the screen comes
 * back to the front. A static flag on MaternityManager is raised in onCreate and lowered in
 * onDestroy, so it marks that this screen has been created and not yet destroyed.
 */
package jp.torlalor.sp.diary_free;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityAlbumManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

/**
 * A：妊婦EtsuranTop画面Activity
 */
public class MaternityEtsuranActivity extends BaseActivity {
	/**
	 * Intent extra key for the child id; if the extra is missing, the id becomes 0.
	 */
	public static final String EXTRA_ID = "show_id";
	private MaternityManager mMaternityMng;
	private long mBabyId;
	private DesignParam mDesign;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place when the base class
		// setup runs.
		inflateLayoutId = R.layout.maternity_etsuran;
		super.onCreate(savedInstanceState);

		// DesignParamクラスのインスタンス取得
		mDesign = DesignParam.getInstance(this);
		MaternityManager.mMaternityEtsuran = true;

		// The activity itself is the listener; onClick below maps each of these ids to a target
		// screen.
		findViewById(R.id.maternity_etsuran_medical_examination).setOnClickListener(this);
		findViewById(R.id.maternity_etsuran_album).setOnClickListener(this);
		findViewById(R.id.maternity_etsuran_weight).setOnClickListener(this);
		findViewById(R.id.maternity_etsuran_health).setOnClickListener(this);
		findViewById(R.id.maternity_etsuran_area_photo).setOnClickListener(this);

		mMaternityMng = new MaternityManager(this);
		// Read before setActionBarTitle is called, since getChildName looks the child up by this
		// id.
		mBabyId = getIntent().getLongExtra(EXTRA_ID, 0);

		// actionbar設定
		setActionBarTitle( getChildName(), null );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_actionbar, menu);
		// On this screen the generic action-bar entry is hidden and the maternity settings entry
		// is shown.
		menu.findItem(R.id.global_menu_open_self_actionbar_menu).setVisible(false);
		menu.findItem(R.id.com_menu_maternity_setting).setVisible(true);
		return true;
	}

	
	private String getChildName() { 
		// When the stored name is null or empty, the default baby name is written into the fetched
		// record object, and that value is returned.
		DbMaternityChildManager.Data date = mMaternityMng.getDbMaternityChildManager().getData(mBabyId);
		if(date.name == null || date.name.length() == 0)
			date.name = getString( R.string.default_baby_name );
		return date.name;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// actionbar設定
		setActionBarTitle( getChildName(), null );

		// Rebuilt on every resume, so a photo added or removed in the album screen appears on
		// return.
		updatePhotoImage();
	}


	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		// 画面下部のタブのラベル部分設定
		TextView title = (TextView)findViewById(R.id.maternity_etsuran_title_kiroku);
		title.setTextColor(mDesign.loadKinouLabelTextColor());
		setBackgroundDrawable(title, mDesign.loadKinouLabelBackGround());
	}

	public void onClick(View v) {
		int id = v.getId();
		if( id == R.id.maternity_etsuran_medical_examination ){
			onClick_examination();
		} else if( (id == R.id.maternity_etsuran_area_photo)||(id == R.id.maternity_etsuran_album) ){
			onClick_album();
		} else if( id == R.id.maternity_etsuran_weight ){
			onClick_weight();
		} else if( id == R.id.maternity_etsuran_health ){
			onClick_health();
		}
	}

	private void onClick_examination(){
	    Intent intent = new Intent(this, MaternityMoreKenshinActivity.class);
	    startActivity(intent);
	}
	private void onClick_album(){
	    Intent intent = new Intent(this, MaternityAlbumActivity.class);
	    startActivity(intent);
	}
	private void onClick_weight(){
	    Intent intent = new Intent(this, MaternityTaijyuGraphActivity.class);
	    startActivity(intent);
	}

	private void onClick_health(){
	    Intent intent = new Intent(this, MaternityNinshinConditionItemActivity.class);
	    startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MaternityManager.mMaternityEtsuran = false;
	}
	
	private void updatePhotoImage() {
		// Entry 0 is the photo that gets previewed, and setPhotoDate compares it with the entries
		// after it, so the order returned by getChildIdDatas decides what is shown.
		ArrayList<DbMaternityAlbumManager.Data> mDatas = mMaternityMng.getDbMaternityAlbumManager().getChildIdDatas(mBabyId);
		// With no entries, the placeholder is shown, the photo area is hidden, and no download
		// starts.
		if( mDatas.size() == 0 ){
			findViewById(R.id.maternity_etsuran_not_photo).setVisibility(View.VISIBLE);
			findViewById(R.id.maternity_etsuran_area_photo).setVisibility(View.GONE);
			return ;
		}
		DbMaternityAlbumManager.Data data = mDatas.get(0);
		ImageView imageView = (ImageView)findViewById(R.id.maternity_album_photo_image);
		ImageLoadListener listener = new ImageLoadListener(imageView);

		MaternityManager mng = new MaternityManager(this);
		// The download is keyed by firstChildId of the current maternity child data, not by
		// mBabyId, together with the entry's imageId.
		long childId = mng.getCurrentMaternityChildDataV5().firstChildId;
		ApiConnection api = new ApiConnection(this);
		// The request is asynchronous: the placeholder and photo area swap only when
		// ImageLoadListener.onSuccess runs.
		api.startConnectionDownloadImage(childId,data.imageId, listener);

		((ImageView)findViewById(R.id.maternity_album_photo_bg)).setImageResource(R.drawable.photo_1);

		setPhotoDate(mDatas);
	}

	private void setPhotoDate(ArrayList<DbMaternityAlbumManager.Data> mDatas) {

		DbMaternityAlbumManager.Data data = mDatas.get(0);
		// If entry 0 has no date, the date label is left as it was.
		if ( data.date == null) return;
		
		TextView dateView = (TextView)findViewById(R.id.maternity_album_photo_date);
		String date = DateFormat.format(getString(R.string.com_date_popup_dialog), data.date).toString();

		// Counts how many entries right after entry 0 fall on the same day. The loop stops at the
		// first entry on a different day, so only an unbroken run is counted.
		int hifunNum = 0;
		int nMax = mDatas.size();
		for( int i = 1; i < nMax; i++ ){

			DbMaternityAlbumManager.Data nextData = mDatas.get(i);

			int diff = getDiffDays(data.date, nextData.date);
			if( diff == 0 ){
				hifunNum++;
			} else {
				break;
			}
		}
		// Example: entries dated the 5th, 5th, 5th and 3rd give hifunNum 2, so the label and
		// circleNumbers[2] are appended to the date. A single entry on its day adds nothing.
		if( hifunNum > 0 ){
			String[] circleNumbers = getResources().getStringArray(R.array.circle_number);
			date += " " + getString(R.string.com_hifun) + " " + circleNumbers[hifunNum];
		}
		
		dateView.setText(date);
	}
	private class ImageLoadListener implements ApiConnection.OnDownloadImageResultListener{
		private ImageView mTargetView;
		private boolean mIsCancel = false;
		public ImageLoadListener(ImageView view){
			mTargetView = view;
			// Clears the tag so the view no longer holds bytes from an earlier load.
			view.setTag(null);
		}
		public void setCancel(boolean cancel){
			mIsCancel = cancel;
		}

		public void onError() {
		}
		public void onSuccess(byte[] bytes) {
			// Unless cancelled, the decoded bitmap is shown, the raw bytes are kept as the view's
			// tag, and the photo area replaces the placeholder.
			if( mIsCancel == false ){
				mTargetView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
				mTargetView.setTag(bytes);
				
				findViewById(R.id.maternity_etsuran_not_photo).setVisibility(View.GONE);
				findViewById(R.id.maternity_etsuran_area_photo).setVisibility(View.VISIBLE);
			}
		}
		public void onEnd() {
		}
	}
}
