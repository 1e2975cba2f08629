package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import jp.torlalor.sp.diary_free.R;

/**
 * Base of the screens that take a photo from the camera or from a folder (the echo album).
 * A subclass starts the choice with startPhotoSelectCamera() or startPhotoSelectFolder() and
 * receives the chosen image in onPhotoSelect(Uri). The request codes used here are not 0, so a
 * subclass may use 0 for its own screens and pass the other codes on to super.
 */
public abstract class PhotoSelectBaseActivity extends BaseActivity {
	private static final int REQUEST_CODE_PHOTO_CAMERA = 1001;
	private static final int REQUEST_CODE_PHOTO_FOLDER = 1002;
	private static final String SAVED_INSTANCE_KEY_CAMERA_URI = "photo_select_camera_uri";

	/** Where the camera app writes the photo being taken. */
	private Uri mCameraUri = null;

	/**
	 * Called with the image the user took or chose.
	 */
	protected abstract void onPhotoSelect(Uri uri);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCameraUri = savedInstanceState.getParcelable(SAVED_INSTANCE_KEY_CAMERA_URI);
		}
		// The camera button of the layout has no listener of its own; its click reaches the
		// subclass's onClick, which calls startPhotoSelectCamera().
		findViewById(R.id.maternity_upload_btn_camera).setOnClickListener(this);
	}

	@Override
	public void onSkinUpdate() {
		super.onSkinUpdate();
		setSkinImageDrawable(DesignParam.getInstance(this).loadCameraButtonImage(), R.id.maternity_upload_btn_camera);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(SAVED_INSTANCE_KEY_CAMERA_URI, mCameraUri);
	}

	/**
	 * Opens the camera app; the photo is written to a new entry of the device's pictures.
	 */
	protected void startPhotoSelectCamera() {
		// Before Android 10 the pictures folder needs the write permission; the request's answer
		// comes back to onRequestPermissionsResult.
		if (!Utility.checkPermissionWRITE_EXTERNAL_STORAGE(this)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_CAMERA);
	}

	/**
	 * Opens the device's image chooser.
	 */
	protected void startPhotoSelectFolder() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PHOTO_FOLDER);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == Utility.REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startPhotoSelectCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_CAMERA:
			if (resultCode == RESULT_OK) {
				onPhotoSelect(mCameraUri);
			} else if (mCameraUri != null) {
				// No photo was taken: drop the empty entry made for it.
				getContentResolver().delete(mCameraUri, null, null);
			}
			mCameraUri = null;
			break;
		case REQUEST_CODE_PHOTO_FOLDER:
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				onPhotoSelect(data.getData());
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
