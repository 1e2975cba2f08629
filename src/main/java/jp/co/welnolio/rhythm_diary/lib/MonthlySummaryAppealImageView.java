/*
 * Shows the monthly summary appeal image for the screen named by the view's screenName attribute,
 * and opens MonthlySummaryActivity when tapped. Each constructor reads the attribute, registers
 * the view as its own click listener and runs updateView. updateView hides the view in
 * monthly-amount mode or outside the Japanese locale. Otherwise it asks the shared
 * MonthlySummaryAppealManager whether to show an image and which file to load. It requests the ZIP
 * download once per instance and runs again from the download callback to pick up the extracted
 * image.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import jp.torlalor.sp.diary_free.MonthlySummaryActivity;
import jp.torlalor.sp.diary_free.R;

/**
 * 対象のZIPがダウンロードされたら画像を表示
 */
public class MonthlySummaryAppealImageView extends FitWidthImageView implements View.OnClickListener {
    /** 対応する画面ネーム */
    private String mScreenName = "";

    /**
     * Once set this flag is never cleared, so updateView (which also runs from the download
     * callback) requests the download at most once per view, and a failed download is not retried
     * by this view.
     */
    private boolean mStartZipDownload = false;

    public MonthlySummaryAppealImageView(Context context) {
        super(context);
        init(null);
    }

    public MonthlySummaryAppealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MonthlySummaryAppealImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MonthlySummaryAppealImageView);
            // getString yields null when the attribute is absent; updateView then skips the
            // manager entirely, so only the locale and monthly-amount checks can change
            // visibility.
            mScreenName = a.getString(R.styleable.MonthlySummaryAppealImageView_screenName);
            a.recycle();
        }

        setOnClickListener(this);

        // Runs during construction too; a view built in code passes null attributes, keeps the
        // empty screen name and so only gets the hide check.
        updateView();
    }

    /**
     * Viewを更新する
     */
    private void updateView() {
        // 月間集計の場合、または日本語ロケール以外の場合は非表示
        if (BaseActivity.sIsMonthlyAmount || !BaseActivity.isLocaleJp()) {
            setVisibility(View.GONE);
            return;
        }

        if (mScreenName != null && !mScreenName.isEmpty()) {
            MonthlySummaryAppealManager manager = MonthlySummaryAppealManager.getInstance(getContext());

            // まだファイル未ダウンロード場合ダウンロードを開始する
            if (!manager.isDownloadedZip() && !mStartZipDownload) {
                // Set before downloadZip because the manager may hold the listener until its JSON
                // arrives and call it later; updateView must not queue a second request meanwhile.
                mStartZipDownload = true;
                manager.downloadZip(new MonthlySummaryAppealManager.OnDownloadListener() {
                    @Override
                    public void onFinish(boolean result) {
                        updateView();
                    }
                });
            }

            // 表示対象の場合画像を表示
            if (manager.isShow(mScreenName)) {
                // In the manager's default mode isShow is true for any screen but getFileURI
                // returns null, so the view stays visible with whatever image it already had.
                setVisibility(View.VISIBLE);
                Uri uri = manager.getFileURI(mScreenName);
                if (uri != null) {
                    setImageURI(uri);
                }
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        context.startActivity(new Intent(context, MonthlySummaryActivity.class));
    }
}
