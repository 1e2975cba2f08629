package jp.co.welnolio.rhythm_diary.lib;

/**
 * コンスタントメンバ
 *
 */
public class Constant {

    /**
     * period (days) to show ID regist promoto popup
     */
    public static final int SHOW_PERIOD_DAY_FOR_ID_REGIST_PROMOTO_POPUP = 7;
}
