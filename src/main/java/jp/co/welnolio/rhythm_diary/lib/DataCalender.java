/*
 * A plain holder for one calendar day's record. It holds weight, temperature and body-fat strings,
 * a unit, and date strings for the target day, period start, period end and ovulation. The int and
 * string getters slice the year, month and day out of those date strings at fixed positions, so
 * the expected form is yyyy-MM-dd with one-character separators. An empty string gives 0 or "".
 * The fields are public and are set directly by callers.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;

public class DataCalender {

    /** ID **/
    public int id = 0;

    /** 単位 **/
    public String str_tani;

    /**
     * 体重データ
     */
    public String str_taijyu = "";

    public String str_taion = "";

    public String str_taishibo = "";

    /**
     *  生理開始日
     */
    public String str_seiri_date = "";

    /**
     * data使用日
     */
    public String date_target = "";

    /**
     * 生理終了日
     */
    public String str_seiri_end_date = "";
    /**
     * 排卵日
     */
    public String str_hairan_date = "";


    /** コンストラクタ **/
    public DataCalender(){
        // str_tani and act are not set here and stay null.
        id = 0; 	// クリア

        str_taijyu = "";            // 体重データ
        str_taion = "";             // 体温データ
        str_taishibo = "";          // 体脂肪のデータ

        str_seiri_date = "";     // 生理開始日
        date_target = "";             // data使用日
        str_seiri_end_date = "";        // 生理終了日
        str_hairan_date = "";       // 排卵日
    }


    public Activity act;


    @Override
    public String toString() {
        // Only the id and the four date fields are printed. The measurements and the unit are left
        // out.
        return String.format(
                "id=%d, str_seiri_date=%s, date_target=%s, str_seiri_end_date=%s, str_hairan_date=%s",
                id, str_seiri_date, date_target, str_seiri_end_date, str_hairan_date);
    }


    // 対象日/////////////////////////////////////////////////////////////
    public int getYear(){
        // Only the empty string is checked. A null or too-short value throws when sliced, and
        // non-digit characters make parseInt throw NumberFormatException. A two-digit part such as
        // "03" parses to 3.
        if( ! date_target.equals("") ){
            return Integer.parseInt(date_target.substring(0, 4));
        }else{
            return 0;
        }
    }
    public int getMonth(){
        if( ! date_target.equals("") ){
            return Integer.parseInt(date_target.substring(5, 7));
        }else{
            return 0;
        }
    }
    public int getDay(){
        if( ! date_target.equals("") ){
            return Integer.parseInt(date_target.substring(8, 10));
        }else{
            return 0;
        }
    }


    // 生理終了日/////////////////////////////////////////////////////////////
    public int getYearSeiriEnd(){
        // Follows the same slicing and failure rules as getYear, applied to the period end date.
        if( ! str_seiri_end_date.equals("") ){
            return Integer.parseInt(str_seiri_end_date.substring(0, 4));
        }else{
            return 0;
        }
    }
    public int getMonthSeiriEnd(){
        if( ! str_seiri_end_date.equals("") ) {
            return Integer.parseInt(str_seiri_end_date.substring(5, 7));
        }else{
            return 0;
        }
    }
    public int getDaySeiriEnd(){
        if( ! str_seiri_end_date.equals("") ){
            return Integer.parseInt(str_seiri_end_date.substring(8, 10));
        }else{
            return 0;
        }

    }


    // 排卵日/////////////////////////////////////////////////////////////
    public int getYearHairan(){
        // Follows the same slicing and failure rules as getYear, applied to the ovulation date.
        if( ! str_hairan_date.equals("") ){
            return Integer.parseInt(str_hairan_date.substring(0, 4));
        }else{
            return 0;
        }

    }
    public int getMonthHairan(){
        if( ! str_hairan_date.equals("") ){
            return Integer.parseInt(str_hairan_date.substring(5, 7));
        }else{
            return 0;
        }
    }
    public int getDayHairan(){
        if( ! str_hairan_date.equals("") ){
            return Integer.parseInt(str_hairan_date.substring(8, 10));
        }else{
            return 0;
        }
    }


    // 対象日（文字列）/////////////////////////////////////////////////////////////
    public String getStrYear(){
        // Unlike getYear and the other int getters, the string getters keep leading zeros, so the
        // month comes back as "03" rather than 3.
        if( ! date_target.equals("") ){	return date_target.substring(0, 4);
        }else{ return ""; }
    }
    public String getStrMonth(){
        if( ! date_target.equals("") ){	return date_target.substring(5, 7);
        }else{ return ""; }
    }
    public String getStrDay(){
        if( ! date_target.equals("") ){	return date_target.substring(8, 10);
        }else{ return ""; }
    }
}
