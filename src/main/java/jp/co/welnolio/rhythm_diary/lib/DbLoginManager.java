/*
 * Reads and updates login settings in tbl_login through a SQLiteDatabase that the caller supplies.
 * Each method runs one query, insert or update on it, and close() closes that same database.
 * getData returns the first row found and every update targets only the row with id 1, so the
 * class works on a single settings row.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ログインテーブルのデータベースアクセスクラス.
 */
@Deprecated
public class DbLoginManager {
    /**
     * 選択するカラム.
     */
    public static final String[] COLUMS = {"id", "str_passwd", "flg_select_pass", "str_login_question", "str_login_answer", "str_twitter_id", "str_twitter_pass", "type_disp_cal"};
    /**
     * Supplied by the caller and never opened here; close() closes it.
     */
    private SQLiteDatabase db;

    public DbLoginManager(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * データの追加.
     *
     * @param pass ログインパスワード
     * @return 追加した行のID
     */
    public long insert(String pass) {
        // Only the password column is set; the other columns are left to the table's defaults.
        ContentValues cv = new ContentValues();
        cv.put("str_passwd", pass);
        long id = db.insert("tbl_login", null, cv);
        return id;
    }

    /**
     * ログインのチェック
     *
     * @param pass ログインパスワード
     * @return 登録されている場合はtrue 登録されていない場合はfalse
     */
    public boolean checkLogin(String pass) {
        //データを取得するsql
        String where = "str_passwd=?";
        // The password goes in as a bound argument; String.valueOf turns a null pass into the text
        // "null".
        Cursor c = db.query(
                "tbl_login", // table
                COLUMS, // columns
                where, // selection
                new String[]{String.valueOf(pass)}, // selectionArgs
                null, // groupby
                null, // having
                null); // orderby

        // On a fresh cursor moveToNext moves to the first row, so this tests whether any row
        // matched, and the cursor is closed on both branches.
        if (c.moveToNext()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    } //end checkLogin()

    /*
     * SQLiteから取得する
     */
    public DataLogin getData() {
        //データを取得するsql
        DataLogin out_data = null;
        // There is no selection or order, so when several rows exist SQLite decides which one
        // comes first.
        Cursor c = db.query(
                "tbl_login", // table
                COLUMS, // columns
                null, // selection
                null, // selectionArgs
                null, // groupby
                null, // having
                null); // orderby

        // Columns are read by position, so indexes 0 to 7 must follow the order of COLUMS; an
        // empty table leaves out_data null.
        if (c.moveToNext()) {
            out_data = new DataLogin();
            out_data.id = c.getInt(0);
            out_data.str_passwd = c.getString(1);
            out_data.flg_select_pass = c.getInt(2);
            out_data.str_login_question = c.getString(3);
            out_data.str_login_answer = c.getString(4);
            out_data.str_twitter_id = c.getString(5);
            out_data.str_twitter_pass = c.getString(6);
            out_data.type_disp_cal = c.getInt(7);
        }
        c.close();
        return out_data;
    }

    /*
     * パスワードのオンオフのアップデート
     */
    public long update_pass_onoff(DataLogin in_data) {
        ContentValues cv = new ContentValues();
        cv.put("flg_select_pass", in_data.flg_select_pass);
        // Returns the number of rows changed, which is 0 when no row has id 1.
        return db.update("tbl_login", cv, "id=1", null);
    }

    /*
     * パスワードのアップデート
     */
    public long update_pass(DataLogin in_data) {
        ContentValues cv = new ContentValues();
        cv.put("str_passwd", in_data.str_passwd);
        cv.put("str_login_question", in_data.str_login_question);
        cv.put("str_login_answer", in_data.str_login_answer);
        cv.put("flg_select_pass", in_data.flg_select_pass);

        return db.update("tbl_login", cv, "id=1", null);
    }

    /*
     * ツイッター用アップデート
     */
    public long update_twitter(DataLogin in_data) {
        ContentValues cv = new ContentValues();
        cv.put("str_twitter_id", in_data.str_twitter_id);
        cv.put("str_twitter_pass", in_data.str_twitter_pass);

        return db.update("tbl_login", cv, "id=1", null);
    }

    /*
     * カレンダの表示切り替え
     */
    public long update_disp_cal(DataLogin in_data) {
        ContentValues cv = new ContentValues();
        cv.put("type_disp_cal", in_data.type_disp_cal);
        return db.update("tbl_login", cv, "id=1", null);
    }


    /**
     * DB接続を閉じる.
     */
    public void close() {
        // This closes the caller's database, so the caller must not use it afterwards.
        db.close();
    }
}
