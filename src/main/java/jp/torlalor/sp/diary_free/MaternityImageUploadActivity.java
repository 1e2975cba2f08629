/*
 * Lets the user register or edit one maternity album entry: a photo with a shooting date, an echo
 * type, efw values and a comment, held as one DbMaternityAlbumManager.Data per baby so that
 * multiple births share a single photo. onCreate fills mEditDataList either from the records
 * passed in for editing, padded to one per baby, or with fresh records whose id is -1. The date,
 * echo and comment controls then write their shared value into every entry, while efw is set per
 * baby through EfwListAdapter rows, or on entry 0 when there is no baby list. Registering checks
 * the same-day limit, uploads a newly picked photo, then inserts or updates each record; deleting
 * removes the server image and then the stored rows. onCreate always leaves at least one entry,
 * and index 0 is the one read back for the shared fields.
 */
package jp.torlalor.sp.diary_free;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.welnolio.rhythm_diary.lib.ApiConnection;
import jp.co.welnolio.rhythm_diary.lib.DatePickerDialog;
import jp.co.welnolio.rhythm_diary.lib.DbCalenderManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityAlbumManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildManager;
import jp.co.welnolio.rhythm_diary.lib.DbMaternityChildV5Manager;
import jp.co.welnolio.rhythm_diary.lib.DesignParam;
import jp.co.welnolio.rhythm_diary.lib.MaternityManager;
import jp.co.welnolio.rhythm_diary.lib.NumberPickerDialog;
import jp.co.welnolio.rhythm_diary.lib.PhotoSelectBaseActivity;

public class MaternityImageUploadActivity extends PhotoSelectBaseActivity
        implements View.OnClickListener {

    /**
     * Key for a serializable ArrayList of album records; a non-empty list switches onCreate into
     * edit mode.
     */
    public static final String EXTRA_EDIT_DATA = "edit_data";
    /**
     * Key for the photo URI, read as the starting image in onCreate and put back into the result
     * intent after a successful register.
     */
    public static final String EXTRA_IMAGE_URI = "upload_target";
    /**
     * Result code for a finished delete; 1 equals Activity.RESULT_FIRST_USER, so callers can tell
     * it apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_DELETE = 1;

    private static final String SAVED_INSTANCE_KEY_DATA = "data";
    private static final String SAVED_INSTANCE_KEY_IMAGE = "image";

    private MaternityManager mMaternityMng;

    private EfwListAdapter mAdapter;
    private ArrayList<DbMaternityChildV5Manager.Data> mBabyList; // マタニティモードベビーリスト

    private Uri mImageUri;
    private DesignParam mDesign;

    /**
     * Same-day record limit per baby; onClick_regist multiplies it by the baby count.
     */
    private static final int SAME_DAY_REGIST_MAX = 3;

    private ProgressDialog mProgressDlg = null;

    /**
     * Filled only in new mode when no baby list is available, to supply the child id of the single
     * entry.
     */
    private DbMaternityChildManager.Data mBabyData;

    /**
     * One entry per baby, index-aligned with mBabyList when that list exists; entry 0 carries the
     * date, echo, efw and comment that updateViews shows.
     */
    private ArrayList<DbMaternityAlbumManager.Data> mEditDataList; // 双子産対応

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflateLayoutId = R.layout.maternity_image_upload;
        super.onCreate(savedInstanceState);

        findViewById(R.id.maternity_image_upload_upload_image).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mDesign = DesignParam.getInstance(this);

        Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);

        setImage(uri);

        mMaternityMng = new MaternityManager(this);

        mBabyList = mMaternityMng.getCurrentMaternityChildListV5();
        // The current V5 list may be absent, so the babies of the current pregnancy's multiple
        // birth are looked up instead.
        if (mBabyList == null) {
            mBabyList = mMaternityMng.getDbMaternityChildV5Manager().
                    getDataMultipleBirth(mMaternityMng.getCurrentMaternityChildDataV5().pregnancyId);
        }

        //月額会員でなければ先頭のベビーのみ対象にする
        if (!sIsMonthlyAmount && mBabyList.size() > 1) {
            // Clearing the subList view removes entries 1..n-1 from mBabyList itself; twins become
            // a one-element list, so the padding, the same-day limit and the efw rows all treat
            // the pregnancy as one baby.
            mBabyList.subList(1, mBabyList.size()).clear();
        }

        //EditDataがはいってきたときは登録情報を編集
        mEditDataList = (ArrayList<DbMaternityAlbumManager.Data>) getIntent().getSerializableExtra(EXTRA_EDIT_DATA);
        // An empty list is handled like a missing extra, so edit mode always has an entry 0 to
        // read.
        if (mEditDataList != null && mEditDataList.size() != 0) {

            //編集して初回に読み込んだとき、EditDataの数がmBabyListより少なかったら補完する
            if (mBabyList.size() > mEditDataList.size()) {
                //補完するのには下記の条件でmBabyListとmEditDataListの数が違うときだけ

                if (sIsMonthlyAmount) {
                    // Pads the edit list so each baby index has an entry. EfwListAdapter reads
                    // mEditDataList by baby position, so this list must be at least as long as
                    // mBabyList. Stored records are placed at their own baby's index, and a baby
                    // without a stored record gets a new entry.
                    ArrayList<DbMaternityAlbumManager.Data> stored = mEditDataList;
                    // Example: twins with one stored record for the second baby give index 0 a new
                    // entry copied from that record and index 1 the stored record itself; efw is
                    // not copied, so the new entry starts with no efw value.
                    mEditDataList = new ArrayList<>();
                    for (int i = 0; i < mBabyList.size(); i++) {
                        DbMaternityAlbumManager.Data data = null;
                        for (DbMaternityAlbumManager.Data edit : stored) {
                            // When several stored records carry the same child id, the last match
                            // wins.
                            if (edit.maternityChildId == mBabyList.get(i).id) {
                                data = edit;
                            }
                        }
                        if (data == null) {
                            data = new DbMaternityAlbumManager.Data();
                            // The -1 id makes onClick_regist insert this entry rather than update
                            // it, and doDelete skips it.
                            data.id = -1;
                            data.maternityChildId = mBabyList.get(i).id;
                            // The date, echo, comment and imageId come from the first stored
                            // record, so the new entry shares the existing photo and details.
                            data.date = stored.get(0).date;
                            data.echoDetail = stored.get(0).echoDetail;
                            data.comment = stored.get(0).comment;
                            data.imageId = stored.get(0).imageId;
                        }
                        mEditDataList.add(data);
                    }
                }
            }

            // The image passed in stays on screen, but clearing the URI means onClick_regist
            // reuses the stored imageId and uploads nothing unless the user picks a new photo.
            mImageUri = null;

            if (isTablet(this)) {
                findViewById(R.id.maternity_image_upload_layout_btn_delete).setVisibility(View.VISIBLE);
            }
        } else {
            //新規登録する場合

            mEditDataList = new ArrayList<>();

            if (mBabyList != null && mBabyList.size() != 0) {

                // Each baby gets an unsaved entry dated now; setShootingDate later replaces all
                // the dates together.
                for (int i = 0; i < mBabyList.size(); i++) {
                    //ベビーリストを参考にEditDataListを作成する
                    DbMaternityAlbumManager.Data data = new DbMaternityAlbumManager.Data();
                    data.id = -1;
                    data.maternityChildId = mBabyList.get(i).id;
                    data.date = Calendar.getInstance();
                    mEditDataList.add(data);
                }
            } else {
                //ベビーリストが取れなければレガシーデータを使う
                mBabyData = mMaternityMng.getCurrentMaternityChildData();

                // Fallback for data without a baby list: one entry tied to the legacy child
                // record.
                DbMaternityAlbumManager.Data data = new DbMaternityAlbumManager.Data();
                data.id = -1;
                data.maternityChildId = mBabyData.id;
                data.date = Calendar.getInstance();
                mEditDataList.add(data);

            }

            ((Button) findViewById(R.id.maternity_image_upload_btn_delete)).setVisibility(View.GONE);
        }

        setActionBarTitle(getString(R.string.maternity_image_upload_title), null);

        findViewById(R.id.maternity_image_upload_btn_date).setOnClickListener(this);
        findViewById(R.id.maternity_image_upload_btn_echo).setOnClickListener(this);
        findViewById(R.id.maternity_upload_btn_folder).setOnClickListener(this);
        findViewById(R.id.maternity_image_upload_btn_regist).setOnClickListener(this);
        findViewById(R.id.maternity_image_upload_btn_delete).setOnClickListener(this);

        // With a baby list, efw is entered per baby in rows built by EfwListAdapter; without one,
        // the single efw button writes entry 0 through setEfw.
        if (mBabyList != null && mBabyList.size() != 0) {
            findViewById(R.id.maternity_image_upload_btn_efw).setVisibility(View.GONE);

            mAdapter = new EfwListAdapter();
            updateList();
        } else {
            findViewById(R.id.maternity_image_upload_efw_area).setVisibility(View.GONE);
            findViewById(R.id.maternity_image_upload_btn_efw).setOnClickListener(this);
        }

        setMaternityMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The comment box is a single field, so its text is copied into every entry before the
        // list is serialized, and onRestoreInstanceState shows it again from entry 0.
        super.onSaveInstanceState(outState);
        //コメントを保持
        for (int i = 0; i < mEditDataList.size(); i++) {
            mEditDataList.get(i).comment =
                    ((EditText) findViewById(R.id.maternity_image_upload_comment)).getText().toString();
        }
        outState.putSerializable(SAVED_INSTANCE_KEY_DATA, mEditDataList);
        outState.putParcelable(SAVED_INSTANCE_KEY_IMAGE, mImageUri);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // The restored list replaces the one built in onCreate, keeping the values the user had
        // picked.
        mEditDataList = (ArrayList<DbMaternityAlbumManager.Data>) savedInstanceState.getSerializable(SAVED_INSTANCE_KEY_DATA);
        mImageUri =  savedInstanceState.getParcelable(SAVED_INSTANCE_KEY_IMAGE);

        updateViews();
        // The adapter exists only in baby-list mode, and the rows must be rebuilt so they show the
        // restored efw values.
        if (mAdapter != null) {
            updateList();
        }
    }

    @Override
    public void onSkinUpdate() {
        super.onSkinUpdate();

        Button btnDelete = (Button) findViewById(R.id.maternity_image_upload_btn_delete);
        setBackgroundDrawable(btnDelete, mDesign.loadDeleteButton());
        btnDelete.setTextColor(mDesign.loadDeleteButtonTextColor());

        ((ImageView) findViewById(R.id.maternity_upload_btn_folder)).setImageDrawable(
                mDesign.loadFolderButtonImage());

        setBackgroundDrawable(findViewById(R.id.maternity_image_upload_btn_date),
                mDesign.loadFrameBorderOneButton());
        ((TextView) findViewById(R.id.maternity_image_upload_celldata_date)).setTextColor(mDesign.loadFrameBorderColor());

        setBackgroundDrawable(findViewById(R.id.maternity_image_upload_btn_echo),
                mDesign.loadFrameBorderTopButton());
        ((TextView) findViewById(R.id.maternity_image_upload_celldata_echo)).setTextColor(mDesign.loadFrameBorderColor());

        // The efw button is styled only when it is shown, which is when there is no baby list.
        if (mBabyList == null || mBabyList.size() == 0) {
            setBackgroundDrawable(findViewById(R.id.maternity_image_upload_btn_efw),
                    mDesign.loadFrameBorderBottomButton());
            ((TextView) findViewById(R.id.maternity_image_upload_celldata_efw)).setTextColor(mDesign.loadFrameBorderColor());
        }

        TextView labelComment = (TextView)findViewById(R.id.maternity_image_upload_label_comment);
        setBackgroundDrawable(labelComment, mDesign.loadKinouLabelBackGround());
        labelComment.setTextColor(mDesign.loadKinouLabelTextColor());

        setBackgroundDrawable(findViewById(R.id.maternity_image_upload_comment),
                mDesign.loadFrameBorderOne());

        Button btnRegist = (Button)findViewById(R.id.maternity_image_upload_btn_regist);
        setBackgroundDrawable(btnRegist, mDesign.loadButton());
        btnRegist.setTextColor(mDesign.loadButtonTextColor());

        // Restyling does not touch the values, so they are pushed back into the text fields from
        // mEditDataList.
        updateViews();
    }

    /**
     * Refreshes every shared field from entry 0; echoDetail and efw are stored as decimal strings
     * and parsed back here, and a null value shows the tap placeholder.
     */
    private void updateViews() {
        if (mImageUri != null) {
            setImage(mImageUri);
        }
        setShootingDate(mEditDataList.get(0).date);

        if (mEditDataList.get(0).echoDetail != null) {
            setEcho(Integer.parseInt(mEditDataList.get(0).echoDetail));
        } else {
            setEcho(null);
        }

        // In baby-list mode efw lives in the adapter rows, so only the single efw field is
        // refreshed here.
        if (mBabyList == null || mBabyList.size() == 0) {
            if (mEditDataList.get(0).efw != null) {
                setEfw(Integer.parseInt(mEditDataList.get(0).efw));
            } else {
                setEfw(null);
            }
        }

        ((EditText) findViewById(R.id.maternity_image_upload_comment)).setText(mEditDataList.get(0).comment);
    }


    /**
     * Builds the rows directly into a LinearLayout rather than a ListView, inflating a new view
     * for each baby every time, so any earlier rows are removed first to avoid duplicates.
     */
    public void updateList() {
        LinearLayout efwArea = (LinearLayout)findViewById(R.id.maternity_image_upload_efw_area);
        efwArea.removeAllViews();

        for (int i = 0; i < mAdapter.getCount(); i++) {
            efwArea.addView(mAdapter.getView( i, null, null));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.maternity_image_upload_btn_date) {
            onClick_date();
        } else if (id == R.id.maternity_image_upload_btn_echo) {
            onClick_echo();
        } else if (id == R.id.maternity_image_upload_btn_efw) {
            onClick_efw();
        } else if (id == R.id.maternity_upload_btn_camera) {
            startPhotoSelectCamera();
        } else if (id == R.id.maternity_upload_btn_folder) {
            startPhotoSelectFolder();
        } else if (id == R.id.maternity_image_upload_btn_regist) {
            onClick_regist();
        } else if (id == R.id.maternity_image_upload_btn_delete) {
            onClick_delete();
        }
    }

    private void onClick_date() {
        // The picker opens on entry 0's date, or on today when that date is null.
        Calendar cld = mEditDataList.get(0).date;
        if (cld == null) {
            cld = Calendar.getInstance();
        }

        DatePickerDialog date = DatePickerDialog.newInstance(new com.fourmob.datetimepicker.date.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.fourmob.datetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // The picked date goes through setShootingDate, so it is applied to every
                        // entry and re-enables the register button.
                        setShootingDate(DatePickerDialog.getCalendar(year, monthOfYear, dayOfMonth));
                    }},
                cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DAY_OF_MONTH),false);

        // Clamps the picker's year range to 1970..2100 while keeping any narrower range the dialog
        // already has.
        date.setYearRange(Math.max(1970, date.getMinYear()),
                Math.min(2100, date.getMaxYear()));

        date.show(getSupportFragmentManager(), "datePickerDialog");
    }

    private void onClick_echo() {
        // The item index equals the echo code stored in echoDetail, so the handler below maps
        // choice n to setEcho(n).
        String[] items = { getEchoValueToText(this, 0), getEchoValueToText(this, 1), getEchoValueToText(this, 2) };

        new AlertDialog.Builder(this)
                .setTitle(R.string.maternity_image_echo)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                setEcho(0);
                                break;
                            case 1:
                                setEcho(1);
                                break;
                            case 2:
                                setEcho(2);
                                break;
                            default: break;
                        }
                    }
                })
                .show();
    }

    /**
     * Used only when there is no baby list, so only entry 0 is edited; the picker allows 100 to
     * 4500 and starts at the stored value or at 1500.
     */
    private void onClick_efw() {
        final NumberPickerDialog dialog = NumberPickerDialog.newInstance(null);
        dialog.setRange(100, 4500);
        if (mEditDataList.get(0).efw != null) {
            dialog.setValue(Integer.parseInt(mEditDataList.get(0).efw));
        } else {
            dialog.setValue(1500);
        }
        dialog.setTitle(getString(R.string.maternity_image_efw));
        dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
        dialog.setOnNumberSetListener(new NumberPickerDialog.OnNumberSetListener() {
            @Override
            public void onNumberSet(NumberPickerDialog dialog, int number) {
                setEfw(number);
            }
        });
    }

    /**
     * Stores the number as a string on entry 0 and shows it with the com_tani_efw unit; null
     * clears it, and the null text makes the field show the tap placeholder.
     */
    private void setEfw(Integer efw) {
        String s;
        if (efw != null) {
            //100gとか単位が必要なのでgramをつける


            mEditDataList.get(0).efw = Integer.toString(efw);
            s = mEditDataList.get(0).efw + getString(R.string.com_tani_efw);
        } else {
            mEditDataList.get(0).efw = null;
            s = mEditDataList.get(0).efw;
        }
        setTextTapToRegistArea(R.id.maternity_image_upload_celldata_efw, s);
    }

    private void onClick_regist() {
        final DbMaternityAlbumManager dbMng = new MaternityManager(this).getDbMaternityAlbumManager();

        // Same-day records are counted for entry 0's child and date only.
        ArrayList<DbMaternityAlbumManager.Data> sameDateList = dbMng.getDatasFromDate(mEditDataList.get(0).maternityChildId, mEditDataList.get(0).date);

        int maxEntry = SAME_DAY_REGIST_MAX; //最大対応できる登録数
        // The limit scales with the baby count: for twins it is 3 * 2 = 6, so with six records
        // already on that day, one of them being the record under edit, the count drops to 5 and
        // registering goes ahead.
        if (mBabyList != null && mBabyList.size() != 0) {
            //ベビーリストが取れていたら

            maxEntry = SAME_DAY_REGIST_MAX * mBabyList.size();
        }
        // The record being edited is not counted against the limit.
        int sameDateCount = sameDateList.size();
        for (DbMaternityAlbumManager.Data same : sameDateList) {
            if (same.id == mEditDataList.get(0).id) sameDateCount--;
        }
        // At or over the limit the user is told the limit and nothing is uploaded or stored.
        if (sameDateCount >= maxEntry) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.maternity_image_upload_error_same_day_regist_max, maxEntry))
                    .setNegativeButton(R.string.com_ok, null)
                    .show();

            return;
        }


        // Receives the image id the records should point to, either from the upload or the
        // existing one passed straight in below.
        ApiConnection.OnUploadImageResultListener listener = new ApiConnection.OnUploadImageResultListener() {

            public void onSuccess(String imageId) {
                // Every entry gets the same image id and comment; entries with a negative id are
                // new and inserted, the others updated in place.
                for (int i = 0; i < mEditDataList.size(); i++) {
                    mEditDataList.get(i).imageId = imageId;
                    mEditDataList.get(i).comment =
                            ((EditText) findViewById(R.id.maternity_image_upload_comment)).getText().toString();
                    if (mEditDataList.get(i).id < 0) {
                        dbMng.insert(mEditDataList.get(i));
                    } else {
                        dbMng.update(mEditDataList.get(i));
                    }
                }

                //呼び出し元へImageUriを返す
                Intent i = new Intent();
                // mImageUri is null here when an edit kept the old photo, so the caller then
                // receives a null URI.
                i.putExtra(EXTRA_IMAGE_URI, mImageUri);
                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onError() {
                new AlertDialog.Builder(MaternityImageUploadActivity.this)
                        .setMessage(R.string.com_communication_error)
                        .setNegativeButton(R.string.com_ok, null)
                        .show();
            }

            // Called after success or error, closing the progress dialog opened before the upload.
            @Override
            public void onEnd() {
                hideProgress();
            }
        };
        // A non-null URI means a photo was picked in this session and must be uploaded, passing
        // entry 0's current imageId along with it; otherwise the stored imageId is reused without
        // any network call or progress dialog.
        if (mImageUri != null) {
            showProgress(R.string.com_communication);
            new ApiConnection(this).startConnectionUploadImage(
                    mMaternityMng.getCurrentMaternityChildDataV5().firstChildId,
                    mImageUri,
                    mEditDataList.get(0).imageId,
                    listener);
        } else {
            listener.onSuccess(mEditDataList.get(0).imageId);
        }
    }

    /**
     * Deletion runs only after the user confirms in this dialog.
     */
    private void onClick_delete() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.maternity_delete_data)
                .setMessage(R.string.check_delete_data)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                })
                .setNegativeButton(R.string.com_cancel, null)
                .show();

    }

    private void doDelete() {
        showProgress(R.string.com_communication);

        final MaternityManager mng = new MaternityManager(this);
        ApiConnection api = new ApiConnection(this);
        // Entry 0's server image is deleted first. The stored local rows are removed only when
        // that succeeds, so on error the rows stay.
        api.startConnectionDeleteImageOne(mEditDataList.get(0).imageId, new ApiConnection.OnDeleteImageResultListener() {

            public void onSuccess() {
                // Entries with a negative id were never stored, so only saved rows are deleted.
                for (DbMaternityAlbumManager.Data data : mEditDataList) {
                    if (data.id >= 0) {
                        mng.getDbMaternityAlbumManager().delete(data.id);
                    }
                }

                setResult(RESULT_DELETE);
                finish();
            }

            @Override
            public void onError() {
                new AlertDialog.Builder(MaternityImageUploadActivity.this)
                        .setMessage(R.string.com_communication_error)
                        .setNegativeButton(R.string.com_ok, null)
                        .show();
            }

            @Override
            public void onEnd() {
                hideProgress();
            }
        });
    }

    /**
     * Every entry receives the same Calendar reference, so changing that object later changes all
     * of them at once.
     */
    private void setShootingDate(Calendar shootingData) {
        for (int i = 0; i < mEditDataList.size(); i++) {
            mEditDataList.get(i).date = shootingData;
        }

        setTextTapToRegistArea(R.id.maternity_image_upload_celldata_date,
                DbCalenderManager.calendarToShowText(mEditDataList.get(0).date));

        // A null date disables registering, since the same-day check and the saved record both
        // need one.
        findViewById(R.id.maternity_image_upload_btn_regist).setEnabled(shootingData != null);
    }

    private void setEcho(Integer echo) {
        for (int i = 0; i < mEditDataList.size(); i++) {

            // The label is set inside the loop, so it shows the chosen echo text for any list size
            // of at least one.
            if (echo != null) {
                mEditDataList.get(i).echoDetail = Integer.toString(echo);
                setTextTapToRegistArea(R.id.maternity_image_upload_celldata_echo, getEchoValueToText(this, echo));
            } else {
                mEditDataList.get(i).echoDetail = null;
                setTextTapToRegistArea(R.id.maternity_image_upload_celldata_echo, null);
            }
        }
    }

    private void setImage(Uri imageUri) {
        ((ImageView)findViewById(R.id.maternity_image_upload_upload_image)).setImageURI(imageUri);
        // Keeping the URI marks the photo for upload in onClick_regist and lets it be saved across
        // recreation.
        mImageUri = imageUri;
    }

    /**
     * A null string shows the com_tap prompt in the not-set color, which is how empty date, echo
     * and efw fields look.
     */
    private void setTextTapToRegistArea(int id, String str) {
        TextView textView = (TextView) findViewById(id);

        if (str != null) {
            textView.setText(str);
            textView.setTextColor(mDesign.loadInputTextColor());
        } else {
            textView.setText(R.string.com_tap);
            textView.setTextColor(getResources().getColor(R.color.text_data_not_set));
        }
    }

    /**
     * Maps the stored echo codes 0, 1 and 2 to labels; any other code gives null, which
     * setTextTapToRegistArea shows as the tap prompt.
     */
    public static String getEchoValueToText(Context context, int echo) {
        switch (echo) {
            case 0:
                return context.getString(R.string.maternity_value_echo_vaginal);
            case 1:
                return context.getString(R.string.maternity_value_echo_abdominal);
            case 2:
                return context.getString(R.string.maternity_value_echo_3d4d);
            default:
                return null;
        }
    }

    @Override
    protected void onPhotoSelect(Uri imgUri) {
        setImage(imgUri);
    }

    public void showProgress(int strId) {
        // Any earlier dialog is dismissed first, so mProgressDlg holds at most one; the dialog
        // cannot be cancelled, so it stays until hideProgress runs from a listener's onEnd.
        hideProgress();
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDlg.setMessage(getString(strId));
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    public void hideProgress() {
        // The null check makes repeated calls harmless, since onEnd and showProgress may both call
        // it.
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    //ベビーごとの推定体重リスト

    private class EfwListAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        /**
         * Builds one efw row per baby for updateList; each row reads and writes mEditDataList at
         * the same position as the baby in mBabyList.
         */
        public EfwListAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Counts babies, not edit entries, so mEditDataList must have at least this many
            // elements or getView fails on the efw lookup.
            return mBabyList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBabyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView and parent are ignored and a fresh row is inflated each call, because
            // updateList passes null for both anyway.
            convertView = inflater.inflate(R.layout.list_row_maternity_efw, null);

            // The last row gets the bottom-border background so the list closes the framed block;
            // the other rows use the middle border.
            if (position == (mBabyList.size() - 1)) {
                setBackgroundDrawable(convertView, mDesign.loadFrameBorderBottomButton());
            } else {
                setBackgroundDrawable(convertView,
                        mDesign.loadFrameBorderButton());
            }

            TextView name = (TextView) convertView.findViewById(R.id.list_row_maternity_efw_name);
            if (mBabyList.get(position).name == null) {
                name.setText(getText(R.string.default_baby_name));
            } else if (mBabyList.get(position).name.length() > 6) {
                name.setText(mBabyList.get(position).name.substring(0, 6) + "...");
            } else {
                name.setText(mBabyList.get(position).name);
            }

            final TextView efw = (TextView) convertView.findViewById(R.id.list_row_maternity_efw_efw);
            // A stored efw string is shown with the com_tani_efw unit; a null value shows the tap
            // prompt in the not-set color.
            if (mEditDataList.get(position).efw != null) {
                String s = mEditDataList.get(position).efw + getString(R.string.com_tani_efw);
                efw.setText(s);
                efw.setTextColor(mDesign.loadInputTextColor());
            } else {
                efw.setText(R.string.com_tap);
                efw.setTextColor(getResources().getColor(R.color.text_data_not_set));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final NumberPickerDialog dialog = NumberPickerDialog.newInstance(null);
                    // Same range 100..4500 and default 1500 as onClick_efw, but scoped to this
                    // row's baby.
                    dialog.setRange(100, 4500);
                    if (mEditDataList.get(position).efw != null) {
                        dialog.setValue(Integer.parseInt(mEditDataList.get(position).efw));
                    } else {
                        dialog.setValue(1500);
                    }
                    dialog.setTitle(getString(R.string.maternity_image_efw));
                    dialog.show(getSupportFragmentManager(), "NumberPickerDialog");
                    dialog.setOnNumberSetListener(new NumberPickerDialog.OnNumberSetListener() {
                        @Override
                        public void onNumberSet(NumberPickerDialog dialog, int number) {
                            // Only this row's entry and its own text view are updated, so the
                            // other rows keep their values without rebuilding the list.
                            mEditDataList.get(position).efw = String.valueOf(number);

                            String s = mEditDataList.get(position).efw + getString(R.string.com_tani_efw);
                            efw.setText(s);
                            efw.setTextColor(mDesign.loadInputTextColor());
                        }
                    });
                }
            });

            return convertView;
        }
    }
}
