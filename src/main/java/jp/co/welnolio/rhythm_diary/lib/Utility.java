/*
 * Static helpers for reading streams and raw resources, making HTTP requests, building
 * multipart/form-data bodies, asking for storage permissions, resizing bitmaps, and AES/CBC
 * encryption with Base64 text. getHttpData saves the last response code in the shared static
 * mHttpStatusCode, and isHttp503Error and getHttpStatusCode read it back. The multipart builders
 * and the multipart Content-Type header all take their boundary from getMultipartFormDataBoundary,
 * so a body made here matches the header getHttpData sends. The permission checks return false
 * while a request is still pending, and the real answer comes later through the Activity's
 * permission callback.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.torlalor.sp.diary_free.R;

/**
 * 便利メソッド集。
 */
public class Utility {
	/*
	 * アクセス許可要求コード用定義。
	 */
	/** 外部ストレージの読み取り用 */
	public static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE = 10000;
	/** 外部ストレージへの書き込み用 */
	public static final int REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 10001;

	/** 暗号化のアルゴリズム。 */
	private static final String ALGORITHM = "AES";
	/** 暗号化のモード。 */
	private static final String MODE = "AES/CBC/PKCS5Padding";

	/** multipart/form-data のバウンダリの開始を示す文字列 */
	private static final String MULTIPART_START_BOUNDARY = "--";
	/** multipart/form-data の改行を示す文字列 */
	private static final String MULTIPART_LINE_END = "\r\n";

	/** 直前のリクエストの HTTP ステータスコード */
	private static int mHttpStatusCode = 0;
	/** マルチパートのバウンダリ */
	private static String mMultipartFormDataBoundary;

	/**
	 * InputStream の内容をバイト配列で取得する
	 *
	 * @param in InputStream
	 * @return 読み込んだ内容。失敗した場合は null
	 */
	public static byte[] getDataFromInputStream(InputStream in) {
		byte[] result = null;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Reads in chunks of 10240 bytes until read returns -1. An empty stream gives an empty
			// array, and any exception gives null. The stream is not closed here, so the caller
			// must close it.
			byte[] work = new byte[10240];
			int readSize = 0;
			while ((readSize = in.read(work)) > 0) {
				buf.write(work, 0, readSize);
			}
			result = buf.toByteArray();
			buf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Raw Resource にあるファイルの内容を返す
	 *
	 * @param context   context
	 * @param resFileId プロジェクトにあるファイルのID
	 */
	public static byte[] getDataRawResource(Context context, int resFileId) {
		byte[] result = null;
		// openRawResource runs outside the try, so an unknown id throws to the caller instead of
		// returning null.
		InputStream stream = context.getResources().openRawResource(resFileId);

		try {
			// getDataFromInputStream catches its own errors, so a read failure comes back as null
			// here, not as an exception.
			result = getDataFromInputStream(stream);
		} catch (Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}

		return result;
	}

	/**
	 * HTTP のリクエストを行う。
	 *
	 * @param url       リクエストを投げる URL
	 * @param postData  POST する場合は POST するデータを指定する。GET の場合は null を指定する。
	 * @param multipart POST する場合に Content-Type: multipart/form-data とする。
	 * @return リクエストの結果を返す。
	 */
	public static byte[] getHttpData(String url, byte[] postData, boolean multipart) {
		byte[] result = null;

		// The status is reset first, so if an exception happens before getResponseCode it stays 0,
		// which tells "no response" apart from an HTTP error.
		mHttpStatusCode = 0;
		HttpURLConnection http = null;
		InputStream in = null;
		try {
			URL serverUrl = new URL(url);
			http = (HttpURLConnection) serverUrl.openConnection();

			// The header boundary must be the same string used inside the body, which is why both
			// read getMultipartFormDataBoundary.
			if (multipart) {
				http.setRequestProperty("Content-Type",
						"multipart/form-data; charset=UTF-8; boundary=" + getMultipartFormDataBoundary());
			} else {
				http.setRequestProperty("Content-Type", " application/x-www-form-urlencoded; charset=UTF-8;");
			}
			// A non-null postData is what makes the request a POST. setDoOutput must come before
			// getOutputStream, and the header and method must be set before it, because opening
			// the output stream connects.
			if (postData != null) {
				http.setRequestMethod("POST");
				http.setDoOutput(true);
				http.getOutputStream().write(postData);
			} else {
				http.setRequestMethod("GET");
			}

			// Any code other than 200, including other 2xx codes, gives a null result while still
			// keeping the code for getHttpStatusCode.
			mHttpStatusCode = http.getResponseCode();
			// 応答コードチェック
			if (mHttpStatusCode != HttpURLConnection.HTTP_OK) {
				// NG
				result = null;
			} else {
				in = http.getInputStream();
				result = getDataFromInputStream(in);
				if (result == null) {
					// A 200 whose body could not be read has its status reset to 0, so callers do
					// not treat it as a success.
					mHttpStatusCode = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (http != null) {
				http.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {}
			}
		}

		return result;
	}

	/**
	 * Set lazily and kept in a static field, so every header and body part in the process uses the
	 * same boundary.
	 */
	public static String getMultipartFormDataBoundary() {
		if (mMultipartFormDataBoundary == null) {
			mMultipartFormDataBoundary = "-BoUnDaRy";
		}
		return mMultipartFormDataBoundary;
	}

	/**
	 * 指定された内容で multipart/form-data のアイテムを返す。
	 *
	 * @param key      アイテムのキー
	 * @param contents アイテムの内容
	 * @param fileName アップロードするファイル名
	 * @return アイテム。内容を byte[] にしたものを返す
	 */
	public static byte[] makeMultipartFormDataItem(String key, Object contents, String fileName) {
		// Builds "--" + boundary CRLF, a Content-Disposition line, an optional Content-Type line,
		// a blank line, the contents, then CRLF. For example, key "id", contents 5 and fileName
		// null give "---BoUnDaRy\r\nContent-Disposition: form-data; name="id"\r\n\r\n5\r\n".
		String BOUNDARY = getMultipartFormDataBoundary();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			StringBuffer buf = new StringBuffer(MULTIPART_START_BOUNDARY);
			buf.append(BOUNDARY).append(MULTIPART_LINE_END);
			String s = String.format("Content-Disposition: form-data; name=\"%s\"", key);
			buf.append(s);
			if (fileName != null) {
				s = String.format("; filename=\"%s\"", fileName);
				buf.append(s);
			}
			buf.append(MULTIPART_LINE_END);
			if (fileName != null) {
				String type = null;
				// The extension check is case-sensitive, so "a.JPG" or any other extension gets no
				// Content-Type line.
				if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
					type = "image/jpeg";
				} else if (fileName.endsWith(".png")) {
					type = "image/png";
				} else if (fileName.endsWith(".gif")) {
					type = "image/gif";
				}
				if (type != null) {
					s = String.format("Content-Type: %s", type);
					buf.append(s);
					buf.append(MULTIPART_LINE_END);
				}
			}
			buf.append(MULTIPART_LINE_END);
			bo.write(buf.toString().getBytes("UTF-8"));
			if (contents instanceof byte[]) {
				bo.write((byte[])contents);
			} else {
				// A null contents throws a NullPointerException here, which is caught below and
				// gives null.
				byte[] bs = contents.toString().getBytes();
				bo.write(bs);
			}
			bo.write(MULTIPART_LINE_END.getBytes());
			return bo.toByteArray();
		} catch (Exception e) {
		}

		// Any failure gives null with nothing logged, unlike makeMultipartFormDataPrintItem, which
		// prints the stack trace.
		return null;
	}

	/**
	 * 印刷設定情報や印刷情報を指定された内容で multipart/form-data のアイテムを返す。
	 *
	 * @param key      アイテムのキー
	 * @param contents アイテムの内容
	 * @param fileName アップロードするファイル名
	 * @return アイテム。内容を byte[] にしたものを返す
	 */
	public static byte[] makeMultipartFormDataPrintItem(String key, Object contents, String fileName) {
		// Same layout as makeMultipartFormDataItem, except that any file part is always labelled
		// application/octet-stream, whatever its extension.
		String BOUNDARY = getMultipartFormDataBoundary();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			StringBuffer buf = new StringBuffer(MULTIPART_START_BOUNDARY);
			buf.append(BOUNDARY).append(MULTIPART_LINE_END);
			String s = String.format("Content-Disposition: form-data; name=\"%s\"", key);
			buf.append(s);
			if (fileName != null) {
				s = String.format("; filename=\"%s\"", fileName);
				buf.append(s);
			}
			buf.append(MULTIPART_LINE_END);
			if (fileName != null) {
				String type = "application/octet-stream";
				if (type != null) {
					s = String.format("Content-Type: %s", type);
					buf.append(s);
					buf.append(MULTIPART_LINE_END);
				}
			}
			buf.append(MULTIPART_LINE_END);
			bo.write(buf.toString().getBytes("UTF-8"));
			if (contents instanceof byte[]) {
				bo.write((byte[])contents);
			} else {
				byte[] bs = contents.toString().getBytes();
				bo.write(bs);
			}
			bo.write(MULTIPART_LINE_END.getBytes());
			return bo.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * mapに設定されたデータを multipart/form-data で出力する。
	 *
	 * @param map
	 * @return 出力結果を返す
	 */
	public static byte[] makeMultipartFormData(HashMap<String, Object> map) {
		// HashMap iteration order is unspecified, so the order of the fields in the body is not
		// fixed. Parts are never given a filename.
		String BOUNDARY = getMultipartFormDataBoundary();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] result = null;
		try {
			Iterator<?> entries = map.entrySet().iterator();
			while (entries.hasNext()) {
				@SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) entries.next();
				String key = entry.getKey();
				Object contents = entry.getValue();
				// Null values are skipped because makeMultipartFormDataItem would fail on them.
				if (contents == null) {
					continue;
				}
				byte[] item = makeMultipartFormDataItem(key, contents, null);
				// If an item came back null, this write throws, the whole body becomes null, and
				// the error is printed.
				bo.write(item);
			}
			// Writes the closing delimiter "--" + boundary + "--" CRLF, which for the fixed
			// boundary is "---BoUnDaRy--\r\n".
			bo.write(MULTIPART_START_BOUNDARY.getBytes());
			bo.write(BOUNDARY.getBytes());
			bo.write(MULTIPART_START_BOUNDARY.getBytes());
			bo.write(MULTIPART_LINE_END.getBytes());

			result = bo.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bo.close();
			} catch (IOException e) {
			}
		}

		return result;
	}


	/**
	 * 直前の HTTP のリクエストが 503 エラーを返したかどうかを返す。
	 *
	 * @return 503 エラーだった場合 true を返す。それ以外の場合 false を返す。
	 */
	public static boolean isHttp503Error() {
		// Only reflects the most recent getHttpData call. Every request overwrites the shared
		// static field, including one made from another thread.
		return mHttpStatusCode == HttpURLConnection.HTTP_UNAVAILABLE;
	}

	/**
	 * 直前の HTTP のリクエストの状態コードを返す。
	 *
	 * @return HTTP の状態コード。
	 */
	public static int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	/**
	 * パス文字列からファイル名を取り出す。
	 * ファイル名は文字列中の区切り文字の最後の文字から文字列の終わりまでを返す。
	 *
	 * @param path パス文字列
	 * @return ファイル名
	 */
	public static String pathToFilename(String path) {
		// Only '/' counts as a separator, so "a/b/c.jpg" gives "c.jpg", "c.jpg" is returned
		// unchanged, and "a/" gives "".
		int pos = path.lastIndexOf("/");
		if (pos < 0) {
			return path;
		}
		return path.substring(pos + 1);
	}

	/**
	 * Bitmap を指定された大きさにリサイズする。
	 * @param bmp イメージ
	 * @param size 縦・横の最大サイズ。サイズに合うように縮尺を変えて変換される。
	 * @param shrinkOnly true にすると縮小時のみ変換を行う。
	 * @return リサイズ後のイメージ。
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int size, boolean shrinkOnly) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int longer = Math.max(width, height);

		// Returns the same Bitmap instance, not a copy, when shrinkOnly is set and both sides
		// already fit.
		if (shrinkOnly && (width <= size && height <= size)) {
			return bmp;
		}
		// scaleでリサイズ
		float scale = (float)size / (float)longer;
		Bitmap ret = Bitmap.createScaledBitmap(bmp, (int)(width * scale), (int)(height * scale), false);

		return ret;
	}
	
	/**
	 * 外部ストレージへの読み取り権限を確認する
	 * 
	 * @param context ContextCompatを初期化するためのcontext
	 * @return 許可される場合 true を返す。それ以外の場合 false を返す。
	 */
	public static boolean checkPermissionREAD_EXTERNAL_STORAGE(Context context) {
		// 既にパーミッションを取得済みか確認する
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// ユーザーにより、以前に許可が拒否されている。
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					(Activity)context,
					Manifest.permission.READ_EXTERNAL_STORAGE)) {

				// When a rationale is due, the permission request happens only if the user taps
				// yes, and cancelling the dialog sends no request. context must be an Activity for
				// the casts.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Permission necessary");
				builder.setMessage("External storage permission is necessary");
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ActivityCompat.requestPermissions(
								(Activity)context,
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
								REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				ActivityCompat.requestPermissions(
						(Activity)context, //Fragmentの場合は getActivity()
						new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
						REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE);
			}
			// false means the permission is not granted yet, possibly with a request in progress.
			// The result arrives in onRequestPermissionsResult with
			// REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE.
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 外部ストレージへの書き込み権限を確認する。
	 * OS が Android 10 (API 29) 以上の場合は、常に true を返す。
	 *
	 * @param context ContextCompatを初期化するためのcontext
	 * @return 許可される場合 true を返す。それ以外の場合 false を返す。
	 */
	public static boolean checkPermissionWRITE_EXTERNAL_STORAGE(Context context) {
		// From Android 10 on, true is returned without checking or requesting anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return true;
		}
		
		// 既にパーミッションを取得済みか確認する
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// ユーザーにより、以前に許可が拒否されている。
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					(Activity)context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Permission necessary");
				builder.setMessage("External storage permission is necessary");
				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ActivityCompat.requestPermissions((Activity)context,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();

			} else {
				ActivityCompat.requestPermissions((Activity)context,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			}
			// As in the read check, false may mean a request is pending. The answer comes with
			// REQUEST_PERMISSIONS_WRITE_EXTERNAL_STORAGE.
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 暗号化を行う。
	 *
	 * @param src 暗号化する文字列。
	 * @param id  暗号化の鍵に使用する文字列。
	 * @return 暗号化された結果を BASE64 で変換して返す。
	 */
	public static String encrypt(Context context, String src, String id) {
		// The key is the raw default-charset bytes of id, so its length must be 16, 24 or 32
		// bytes. Otherwise InvalidKeyException is caught and null is returned.
		SecretKeySpec key = new SecretKeySpec(id.getBytes(), ALGORITHM);

		try {
			Cipher cipher = Cipher.getInstance(MODE);
			// The IV comes from a string resource's bytes and must be exactly 16 bytes for CBC.
			// decrypt must use the same resource.
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(context.getString(R.string.i_code).getBytes()));

			byte[] encrypted = cipher.doFinal(src.getBytes());
			// Base64.DEFAULT adds line breaks to the output, and decrypt decodes with the same
			// flag.
			return Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 復号化を行う。
	 *
	 * @param src 復号化する文字列。
	 * @param id  復号化の鍵に使用する文字列。
	 * @return 復号化された結果に変換して返す。
	 */
	public static String decrypt(Context context, String src, String id) {
		// This decode runs outside the try, so malformed Base64 or a null src throws to the caller
		// instead of returning null.
		byte[] source = Base64.decode(src, Base64.DEFAULT);

		SecretKeySpec key = new SecretKeySpec(id.getBytes(), ALGORITHM);

		try {
			Cipher cipher = Cipher.getInstance(MODE);
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(context.getString(R.string.i_code).getBytes()));

			byte[] decrypted = cipher.doFinal(source);
			// A wrong key or IV usually fails padding here and gives null. Otherwise the bytes are
			// read back with the same default charset that encrypt used.
			return new String(decrypted);
		} catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
			e.printStackTrace();
		}

		return null;
	}
}
