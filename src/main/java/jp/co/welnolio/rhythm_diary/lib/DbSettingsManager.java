/*
 * Keeps string settings as key and value rows in the settings table, through a writable database
 * opened in the constructor. get looks up a key; save updates the row for the key or inserts one,
 * and deletes it when the value is null. delete, save and get with a non-null key close the
 * database, so a manager instance serves one such call.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 設定テーブルを管理するクラス
 */
public class DbSettingsManager {
  public final static String TABLE = "settings"; // テーブル名[SETTINGS]
  public final static String KEY = "key"; // カラム：キー
  public final static String VALUE = "value"; // カラム：値
  private final static String[] COLUMNS = {
    KEY,VALUE
  };
  private SQLiteDatabase db;

  /**
   * コンストラクタ
   * 
   * @param context
   */
  public DbSettingsManager(Context context) {
    DbHelper dh = new DbHelper(context);
    db = dh.getWritableDatabase();
  }

  /**
   * レコード削除
   * 
   * @param key
   *          　キー値
   * @return 削除件数
   */
  public long delete(String key) {
    long ret = db.delete(TABLE,
      KEY+" = ?", 
      new String[] { String.valueOf(key) });
    close();
    return ret;
  }

  /**
   * テーブルクローズ
   */
  public void close() {
    db.close();
  }

  /**
   * 設定情報取得
   * 
   * @param key キー値
   * @return 設定情報
   */
  public DataSettings get(String key){
    // A null key returns null without querying.
    if(key==null){
      return null;
    }
    DataSettings ds = null;
    try {
      Cursor cursor = db.query(TABLE,
          COLUMNS, 
          KEY+" = ?", 
          new String[] { String.valueOf(key) }, 
          null, 
          null, 
          null);
      int col_key = cursor.getColumnIndex(KEY);
      int col_value = cursor.getColumnIndex(VALUE);
      // Only the first matching row is read.
      if( cursor.moveToFirst() ){
        ds = new DataSettings();
        ds.set(cursor.getString(col_key),
        		cursor.getString(col_value));
      }
      cursor.close();
    } catch (Exception e) {
      // Any query failure is logged and the result stays null, so callers cannot tell a missing
      // key from a failed read.
      Log.e("DbSettingsManager","FAILED_TO_ACCESS_DB");
      Log.e("DbSettingsManager", "e : "+e);
    }
    close();
    return ds;
  }

	public boolean save(DataSettings ds) {
		long ret;
		if(ds.getValue()==null){
			// 値がない場合は削除を行う
			return delete(ds.getKey()) > 0;
		}else{
		  ContentValues cv = new ContentValues();
		  cv.put(KEY,ds.getKey());
		  cv.put(VALUE,ds.getValue());
		  // Update by key first; when no row has the key, the pair is inserted.
		  ret = db.update(TABLE,
		    cv,
		    KEY+" = ?",
		    new String[]{String.valueOf(ds.getKey())});
		  if(ret<=0){
		    ret = db.insert(TABLE,null,cv);
		  }
		}
		close();
		// True when a row was updated or inserted, false when insert returned -1. The delete
		// branch returns true on removal.
		return ret>0;
	}
}
