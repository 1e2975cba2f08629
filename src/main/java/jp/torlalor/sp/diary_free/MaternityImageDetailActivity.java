/*
 * Shows the details of one album photo: its date, echo type, comment and image, plus a list of
 * babies with an efw value per row. onCreate loads every album record that shares the passed
 * record's image id, and the baby list, before building the adapter. updateViews fills the header
 * from the first record, and the adapter pairs the baby at each position with the album record at
 * the same position. The edit button opens the upload screen with request code 0, whose result
 * either reloads the data or closes this screen. Tapping the photo opens a dialog sized to fit the
 * screen.
 */
package jp.torlalor.sp.diary_free;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.welnolio.rhythm_diary.lib.BaseActivity;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityAlbumManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;

public class MaternityImageDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Key for the Serializable album record this screen receives; the edit screen gets the whole
     * record list under the same key.
     */
    public static final String EXTRA_EDIT_DATA = "edit_data";
    /**
     * Key for the image Uri; the edit screen returns its Uri under "upload_target" instead.
     */
    public static final String EXTRA_IMAGE_URI = "image_uri";
    /**
     * Index 0 supplies the header fields, and index i supplies the efw for baby row i.
     */
    private ArrayList<DbMaternityAlbumManager.Data> mDataList;
    /**
     * Set once an edit returns RESULT_OK; onBackPressed reads it to choose the result code.
     */
    private boolean mIsUpdateData = false;
    private Uri mImageUri;
    private MaternityManager mMaternityMng;

    /* 表示しているデータに該当する赤ちゃんのリスト */
    private ArrayList<DbMaternityChildV5Manager.Data> mBabyList;
    private EfwListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.maternity_image_detail;
        super.onCreate(savedInstanceState);
        if (isTablet(this)) {
            setActionBarTitle(getString(R.string.echo_album), null);
        } else {
            setActionBarTitle(getString(R.string.maternity_image_title), null);
        }

        /* mDataList の取得*/
    	Intent intent = getIntent();
        DbMaternityAlbumManager.Data editData;
   		editData = (DbMaternityAlbumManager.Data) intent.getSerializableExtra(EXTRA_EDIT_DATA);

        mMaternityMng = new MaternityManager(this);
        // The passed record is used only for its image id here and for its child id below.
        mDataList = mMaternityMng.getDbMaternityAlbumManager().getImageIdDatas(editData.imageId);

        /* mBabyList の取得*/
        mBabyList = mMaternityMng.getCurrentMaternityChildListV5();
        // When sIsMonthlyAmount is false, both lists are cut to their first entry, so 3 babies and
        // 3 records leave one row pairing the first baby with the first record.
        if (sIsMonthlyAmount) {
            if (mBabyList == null) {
            	/* 現在の赤ちゃんのリストが無い場合は、画像データの子供IDからDBを直接参照して再取得 */
            	MaternityManager.setCurrentChildId(editData.maternityChildId);
                DbMaternityChildV5Manager mChildV5Mng = mMaternityMng.getDbMaternityChildV5Manager();

                DbMaternityChildV5Manager.Data currChildData = mMaternityMng.getCurrentMaternityChildDataV5();
                mBabyList = mChildV5Mng.getDataMultipleBirth(currChildData.pregnancyId);
            }
        } else {
        	if (mBabyList.size() > 1) {
        		mBabyList.subList(1, mBabyList.size()).clear();
        	}
        	mDataList.subList(1, mDataList.size()).clear();
        }

        ListView layEfw =(ListView) findViewById(R.id.maternity_image_detail_layout_efw);
        mAdapter = new EfwListAdapter();
        layEfw.setAdapter(mAdapter);

    	// Kept in a field because a later edit may replace it.
    	mImageUri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);

    	// Runs after both lists are loaded, since it reads mDataList.get(0).
    	updateViews();
        findViewById(R.id.maternity_image_detail_btn_edit).setOnClickListener(this);
        findViewById(R.id.maternity_album_photo_image).setOnClickListener(this);

        setMaternityMenu();
    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();

        // Applies the current skin's colours and backgrounds to the labels, the echo frame and the
        // edit button.
        DesignParam designParam = DesignParam.getInstance(this);

        TextView labelComment = (TextView) findViewById(R.id.maternity_image_detail_label_comment);
        Button btnEdit = (Button) findViewById(R.id.maternity_image_detail_btn_edit);

        setBackgroundDrawable(labelComment,designParam.loadKinouLabelBackGround());
        labelComment.setTextColor(designParam.loadKinouLabelTextColor());
        setBackgroundDrawable(findViewById(R.id.maternity_image_detail_layout_echo),designParam.loadFrameBorderTop());
        ((TextView) findViewById(R.id.maternity_image_detail_celldata_echo)).setTextColor(designParam.loadFrameBorderColor());
        setBackgroundDrawable(btnEdit,designParam.loadButton());
        btnEdit.setTextColor(designParam.loadButtonTextColor());

        // The title label is styled only when the device counts as a tablet.
        if (isTablet(this)) {
            TextView lblTitle = (TextView) findViewById(R.id.maternity_image_detail_label_title);
            setBackgroundDrawable(lblTitle,designParam.loadKinouLabelBackGround());
            lblTitle.setTextColor(designParam.loadKinouLabelTextColor());
        }
    }

    private void updateViews() {
    	String strDate = DateFormat.format(getString(R.string.com_date_popup_dialog), mDataList.get(0).date).toString();
        ((TextView) findViewById(R.id.maternity_album_photo_date)).setText(strDate);

        // echoDetail holds a number as text; it is parsed and turned into a label by the upload
        // screen's helper. When it is null, the echo text is left as it was.
        if (mDataList.get(0).echoDetail != null) {
        	String strEchoType = MaternityImageUploadActivity.getEchoValueToText(MaternityImageDetailActivity.this, Integer.parseInt(mDataList.get(0).echoDetail));
        	((TextView) findViewById(R.id.maternity_image_detail_celldata_echo)).setText(strEchoType);
        }

        ((TextView) findViewById(R.id.maternity_image_detail_comment)).setText(mDataList.get(0).comment);
        ((ImageView) findViewById(R.id.maternity_album_photo_bg)).setImageResource(R.drawable.photo_1);
        ((ImageView) findViewById(R.id.maternity_album_photo_image)).setImageURI(mImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
    	// Request code 0 is the one onClick_edit uses.
    	case 0:
    		if (resultCode == RESULT_OK) {
    			mIsUpdateData = true;

    			DbMaternityAlbumManager dbAlbumMng = new MaternityManager(this).getDbMaternityAlbumManager();
    			// Reloads every record that shares the image id stored now (a new photo gets a new
    			// id from the server), so the edits show when the views are refreshed.
    			mDataList = dbAlbumMng.getImageIdDatas(dbAlbumMng.getData(mDataList.get(0).id).imageId);
    			// The image Uri is replaced only when the result carries one.
    			if ((Uri) data.getParcelableExtra("upload_target") != null) {
    				mImageUri = (Uri) data.getParcelableExtra("upload_target");
    			}
    	    	updateViews();
    	    	// The efw rows read mDataList, which was just replaced, so the list must be
    	    	// redrawn.
    	    	mAdapter.notifyDataSetChanged();
    		} else if (resultCode == MaternityImageUploadActivity.RESULT_DELETE) {
    			/* 削除された */
    			setResult(RESULT_OK);
    			finish();
    		}
    		break;
    	default:
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    public void onBackPressed() {
    	// Tells the caller whether anything was saved while this screen was open.
    	if (mIsUpdateData) {
    		setResult(RESULT_OK);
    	} else {
    		setResult(RESULT_CANCELED);
    	}
        finish();
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maternity_image_detail_btn_edit:
			onClick_edit();
			break;
		case R.id.maternity_album_photo_image:
			onClick_image(v);
			break;
		default:
			// Any other view id goes to the base class handler.
			super.onClick(v);
		}
    }

    private void onClick_edit() {
        Intent nextIntent = new Intent(MaternityImageDetailActivity.this, MaternityImageUploadActivity.class);
        // Sends the whole record list under the key that this screen reads as a single record.
        nextIntent.putExtra(EXTRA_EDIT_DATA, mDataList);
        nextIntent.putExtra("upload_target", mImageUri);
        startActivityForResult(nextIntent, 0);
    }

    private void onClick_image(View v) {
    	Display display = getWindowManager().getDefaultDisplay();
    	Point size = new Point();
    	display.getSize(size);
    	int devW = size.x;
    	int devH = size.y;

    	// A separate ImageView loads the image again, so the dialog can be sized from the bitmap's
    	// own width and height.
    	ImageView view = new ImageView(this);
        view.setImageURI(mImageUri);
        Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
        float scale;
        // Fits the longer side to the screen, then shrinks further if the other side would still
        // overflow. On a 1080x1920 screen, a 2000x1000 bitmap gives
        // scale 0.54 and a 1080x540 window. A 1000x3000 bitmap gives scale 0.64 and a 640x1920
        // window.
        if (bmp.getWidth() >= bmp.getHeight()) {
        	scale = (float) devW / (float) bmp.getWidth();
        } else {
        	scale = (float) devH / (float) bmp.getHeight();
        }
        scale = Math.min(scale, Math.min((float) devW / (float) bmp.getWidth(), (float) devH / (float) bmp.getHeight()));
    	// FIT_XY stretches the image to the window set below; both sides use the same scale, so
    	// the aspect ratio is kept.
    	view.setScaleType(ImageView.ScaleType.FIT_XY);

    	Dialog dlg = new Dialog(this);
    	// The no-title feature has to be requested before setContentView is called.
    	dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	dlg.setContentView(view);
    	// Each window side is the bitmap side times the scale, cut to an int.
    	dlg.getWindow().setLayout((int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale));
    	dlg.show();
    }

	/**
	 * One row per entry in mBabyList; each row shows a name and, when there is one, the efw from
	 * the record at the same index.
	 */
	private class EfwListAdapter extends BaseAdapter {
    	private LayoutInflater inflater = null;

    	public EfwListAdapter() {
    		super();
            inflater = getLayoutInflater();
    	}

        @Override
        public int getCount() {
            return mBabyList.size();
        }

        /**
         * @return 赤ちゃんのデータ
         */
        @Override
        public Object getItem(int position) {
            return mBabyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * リスト行の描画
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View v = inflater.inflate(R.layout.list_row_maternity_efw, null);
            DesignParam designParam = DesignParam.getInstance(getApplicationContext());

            // The last row gets the bottom-border drawable and every other row the plain frame
            // border.
            if (position == mBabyList.size() - 1) {
                setBackgroundDrawable(v,designParam.loadFrameBorderBottom(true));
            } else {
            	setBackgroundDrawable(v,designParam.loadFrameBorder(true));
            }

            TextView efwName = (TextView) v.findViewById(R.id.list_row_maternity_efw_name);
            if (mBabyList.get(position).name == null) {
                efwName.setText(getText(R.string.default_baby_name));
            } else {
                // Names over six characters are cut, so "abcdefgh" shows as "abcdef...".
                if (mBabyList.get(position).name.length() > 6) {
                    efwName.setText(mBabyList.get(position).name.substring(0,6) + "...");
                } else {
                    efwName.setText(mBabyList.get(position).name);
                }
            }

            TextView efwEfw = (TextView) v.findViewById(R.id.list_row_maternity_efw_efw);
            // Rows past the end of mDataList, such as a second baby when only one record exists,
            // or records with no efw, show blank text.
            if (mDataList.size() > position && mDataList.get(position).efw != null) {
                String str;
                // The efw value is shown with the unit text from resources appended.
                str = mDataList.get(position).efw + getString(R.string.com_tani_efw);
                efwEfw.setText(str);
                efwEfw.setTextColor(designParam.loadInputTextColor());
            } else {
                efwEfw.setText("");
            }
            return v;
        }
    }
}
