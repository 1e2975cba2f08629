/*
 * Holds one login record's settings in public mutable fields with no behaviour; callers read and
 * write fields directly.
 */
package jp.co.welnolio.rhythm_diary.lib;

/**
 * ログイン情報クラス<br>
 */
@Deprecated
public class DataLogin
{
	public int id;
	public String str_passwd;
	public String str_passwd_conf;
	public String str_login_question;
	public String str_login_answer;
	public int flg_select_pass;
	public String str_twitter_id;
	public String str_twitter_pass;
	public int type_disp_cal;
}
