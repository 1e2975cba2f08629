/*
 * Builds an ACTION_SEND intent that carries a saved JPEG as a stream extra; with a null or empty
 * path the intent has no attachment.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * メール送信<br>
 * 保存したグラフ画像をメールアプリに添付ファイルとして渡す Intent を作る。
 */
public class SendMailManager {

	private final Context mContext;

	public SendMailManager(Context context) {
		mContext = context;
	}

	/**
	 * ファイルを添付したメール送信の Intent
	 *
	 * @param filePath 添付するファイルのパス
	 */
	public Intent setAttachmentMail(String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		if (filePath != null && !filePath.isEmpty()) {
			// The authority must match the file provider declared for the app, and getUriForFile
			// throws for a file outside the paths that provider shares.
			Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(filePath));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		return intent;
	}
}
