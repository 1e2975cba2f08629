/*
 * Lists the album photos of the current pregnancy's first child, opens them, and adds new ones.
 * PhotoListAdapter reads rows from the album database and starts one image download per row view.
 * Each download's ImageLoadListener shows the photo and keeps its bytes in the image view's tag. A
 * row click writes those bytes to a private temp file and starts the detail screen with that
 * file's uri. The folder button instead leads through onPhotoSelect to the upload screen. Both
 * screens return under REQUEST_CODE_IMAGE_UPLOAD: the list reloads on success and the temp file is
 * deleted.
 */
package jp.torlalor.sp.diary_free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityAlbumManager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.PhotoSelectBaseActivity;

public class MaternityAlbumActivity extends PhotoSelectBaseActivity {
	/**
	 * Shared by the upload and detail screens, so onActivityResult treats both returns alike.
	 */
	public static final int REQUEST_CODE_IMAGE_UPLOAD = 0;
	
	private PhotoListAdapter mAdapter;

	private MaternityManager mMaternityMng;
	/**
	 * Temp copy of the clicked photo, written in onItemSelect and deleted once the started screen
	 * returns.
	 */
	private File mTmpImageFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		inflateLayoutId = R.layout.maternity_album;
		super.onCreate(savedInstanceState);
		mMaternityMng = new MaternityManager(this);
		setActionBarTitle(getString(R.string.echo_album), null);

		mAdapter = new PhotoListAdapter();
		mAdapter.setOnPhotoListItemSelectListener(mPhotoListItemSelectListener);
		ListView listView = (ListView) findViewById(R.id.maternity_album_list);
		listView.setAdapter(mAdapter);

		findViewById(R.id.maternity_upload_btn_folder).setOnClickListener(this);

		TextView mamaNoTecho = (TextView)findViewById(R.id.maternity_tab_text_health_exam_record);
		TextView arubamu = (TextView)findViewById(R.id.maternity_tab_text_album);
		TextView tokushuKenshin = (TextView)findViewById(R.id.maternity_tab_text_condition_management);

		if (!BaseActivity.isTablet(this)) {
		// タブレット以外
			MaternityKenshinActivity.makeTab(getWindowManager(), mamaNoTecho, arubamu, tokushuKenshin);

			// Removing and re-adding the album tab moves it to the end of the FrameLayout's
			// children, so it is drawn above the other tabs.
			FrameLayout naviLayout = (FrameLayout)findViewById(R.id.maternity_advice_navi);
			if(naviLayout != null) {
				naviLayout.removeView(arubamu);
				naviLayout.addView(arubamu);
			}
		}
		setMaternityMenu();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_IMAGE_UPLOAD:
			// An OK result from either screen re-queries the database and refreshes the list; the
			// temp file is deleted whatever the result.
			if (resultCode == RESULT_OK) {
				mAdapter.updateData();
				mAdapter.notifyDataSetChanged();
			}

			if (mTmpImageFile != null) {
				mTmpImageFile.delete();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();

		DesignParam mDesignParam = DesignParam.getInstance(this);
		// Phones get the tab skin and the album underline color, while tablets only get the folder
		// button skin.
		if (!BaseActivity.isTablet(this)) {
			setSkinTabMaternityMain();
			View v = findViewById(R.id.maternity_under_line);
			v.setBackgroundColor(mDesignParam.loadTabAlbumColor());
		}
		setSkinBackground(mDesignParam.loadFolderButtonImage(), R.id.maternity_upload_btn_folder);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.maternity_upload_btn_camera) {
			startPhotoSelectCamera();
		} else if (id == R.id.maternity_upload_btn_folder) {
			startPhotoSelectFolder();
		} else {
			super.onClick(v);
		}
	}


	@Override
	protected void onPhotoSelect(Uri uri) {
		Intent intent = new Intent(this, MaternityImageUploadActivity.class);
		intent.putExtra("upload_target", uri);
		startActivityForResult(intent, REQUEST_CODE_IMAGE_UPLOAD);
	}

	private OnPhotoListItemSelectListener mPhotoListItemSelectListener = new OnPhotoListItemSelectListener() {
		// photoBinary is null until the row's download succeeds. Any exception while writing is
		// swallowed, and the detail screen is started with the file's uri anyway.
		@Override
		public void onItemSelect(DbMaternityAlbumManager.Data data, byte[] photoBinary) {
			mTmpImageFile = getFileStreamPath("MaternityTmp");
			try {
				FileOutputStream fos = openFileOutput(mTmpImageFile.getName(), Context.MODE_PRIVATE);
				try {
					fos.write(photoBinary);
				} finally {
					fos.close();
				}
			} catch (Exception e) {
			}

			Intent intent = new Intent(MaternityAlbumActivity.this, MaternityImageDetailActivity.class);
			intent.putExtra("edit_data", data);
			intent.putExtra("image_uri", Uri.fromFile(mTmpImageFile));
			startActivityForResult(intent, REQUEST_CODE_IMAGE_UPLOAD);
		}
	};

	/**
	 * Row view references stored as the row's tag, plus the Data bound to the row so a click knows
	 * its item.
	 */
	private static class ViewHolder {
		public DbMaternityAlbumManager.Data data;
		public ImageView bgView;
		public ImageView photoView;
		public TextView dateView;
	}

	private class PhotoListAdapter extends BaseAdapter implements View.OnClickListener {
		private ArrayList<DbMaternityAlbumManager.Data> mDatas;
		private LayoutInflater mInflater;
		/**
		 * Maps each row view to the download listener last started for it, so a recycled row can
		 * cancel the older download.
		 */
		private HashMap<View, ImageLoadListener> mViewListenerMap = new HashMap<View, ImageLoadListener>();
		/**
		 * Labels used by getView for photos that share a day, indexed by circleNumIndex - 1.
		 */
		private String[] mCircleNumbers;
		private OnPhotoListItemSelectListener mListener;

		public PhotoListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCircleNumbers = getResources().getStringArray(R.array.circle_number);
			updateData();
		}

		public void setOnPhotoListItemSelectListener(OnPhotoListItemSelectListener listener) {
			mListener = listener;
		}

		public void updateData() {
			// Loads the rows of the current maternity data's first child. The "no image" view is
			// shown only when there are no rows.
			long childId = mMaternityMng.getCurrentMaternityChildDataV5().firstChildId;
			mDatas = mMaternityMng.getDbMaternityAlbumManager().getChildIdDatas(childId);
			findViewById(R.id.maternity_album_not_image).setVisibility(mDatas.size() == 0 ? View.VISIBLE : View.GONE);

		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public DbMaternityAlbumManager.Data getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A new row view gets this adapter as its click listener and a ViewHolder tag;
			// recycled views reuse both.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.maternity_album_photo_image, null);
				view.setOnClickListener(this);

				holder = new ViewHolder();
				holder.bgView = (ImageView)view.findViewById(R.id.maternity_album_photo_bg);
				holder.photoView = (ImageView)view.findViewById(R.id.maternity_album_photo_image);
				holder.dateView = (TextView)view.findViewById(R.id.maternity_album_photo_date);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder)view.getTag();
			}
			int[] bgIdList = new int[] {
					R.drawable.photo_1,
					R.drawable.photo_2,
					R.drawable.photo_3
			};
			// Backgrounds cycle with position: position 4 gets photo_2, since 4 % 3 = 1.
			holder.bgView.setImageResource(bgIdList[position%bgIdList.length]);
			holder.photoView.setVisibility(View.GONE);

			ImageLoadListener listener = new ImageLoadListener(holder.photoView);
			// If this view still has a download running for its previous item, that listener is
			// cancelled so a late result cannot put the wrong photo in this row.
			ImageLoadListener oldLister = mViewListenerMap.get(view);
			if (oldLister != null) {
				oldLister.setCancel(true);
			}
			mViewListenerMap.put(view, listener);

			DbMaternityAlbumManager.Data data = getItem(position);
			long childId = mMaternityMng.getCurrentMaternityChildDataV5().firstChildId;
			ApiConnection conn = new ApiConnection(MaternityAlbumActivity.this);
			// A new download starts on every getView call, even when the same position is bound
			// again.
			conn.startConnectionDownloadImage(childId, data.imageId, listener);

			holder.data = data;
			if (data.date != null) {
				String dateStr = DateFormat.format(getString(R.string.com_date_popup_dialog), data.date).toString();

				// Numbers photos of the same day, counting down in list order, and expects
				// same-day rows to be adjacent. For three rows with the same day, position 0 finds
				// two later matches (0 to 1 to 2 to 3) and gets label 3. Position 1 finds one
				// match and gets 2. Position 2 finds none but matches its predecessor and gets 1.
				// A date with no same-day neighbour stays at 0 and gets no label.
				int circleNumIndex = 0;
				for (int i = position+1; i < getCount(); i++) {
					DbMaternityAlbumManager.Data sameLabelData = getItem(i);
					if (BaseActivity.getDiffDays(data.date, sameLabelData.date) != 0) {
						break;
					}
					if (circleNumIndex == 0) {
						circleNumIndex = 1;
					}
					circleNumIndex++;
				}
				if (circleNumIndex == 0 && position > 0) {
					DbMaternityAlbumManager.Data sameLabelData = getItem(position - 1);
					if (BaseActivity.getDiffDays(data.date, sameLabelData.date) == 0) {
						circleNumIndex = 1;
					}
				}

				if (circleNumIndex > 0) {
					dateStr += " " + getString(R.string.com_hifun) + " " + mCircleNumbers[circleNumIndex-1];
				}

				holder.dateView.setText(dateStr);
			} else {
				holder.dateView.setText("");
			}
			return view;
		}

		/**
		 * Passes on the bound Data and the bytes in the photo view's tag, which are null if the
		 * image has not loaded.
		 */
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				ViewHolder holder = (ViewHolder)v.getTag();
				mListener.onItemSelect(holder.data, (byte[])holder.photoView.getTag());
			}
		}

	}

	private interface OnPhotoListItemSelectListener {
		void onItemSelect(DbMaternityAlbumManager.Data data, byte[] photoBinary);
	}

	/**
	 * Download callback bound to one row's photo view. It is cancelled when that row view is
	 * rebound.
	 */
	private class ImageLoadListener implements ApiConnection.OnDownloadImageResultListener {
		private ImageView mTargetView;
		private boolean mIsCancel = false;

		public ImageLoadListener(ImageView targetView) {
			mTargetView = targetView;
			// Clearing the tag means a click before the download succeeds passes null bytes.
			mTargetView.setTag(null);
		}

		public void setCancel(boolean isCancel) {
			mIsCancel = isCancel;
		}

		@Override
		public void onSuccess(byte[] icon) {
			// Only a listener that was not cancelled shows the decoded bitmap and stores the raw
			// bytes for the row click.
			if (!mIsCancel) {
				mTargetView.setVisibility(View.VISIBLE);
				Bitmap photo = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				mTargetView.setImageBitmap(photo);
				mTargetView.setTag(icon);
			}
		}

		/**
		 * A failed download leaves the photo hidden and its tag null.
		 */
		@Override
		public void onEnd() {
		}

		@Override
		public void onError() {
		}
	}
}
