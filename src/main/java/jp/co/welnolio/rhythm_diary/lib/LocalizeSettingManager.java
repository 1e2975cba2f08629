/*
 * Resolves the two-letter language code the app uses, from a stored choice or else from the device
 * locale. getAppLanguage reads an int under localize_selected_lang in the private "settings"
 * preferences. The default of -1 means follow the phone, which getLocalizeSetting maps from
 * Locale.getDefault(). Both paths map the PREF_LOCALIZE_ values to ja, ko, zh or en.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LocalizeSettingManager {

    public static final int PREF_LOCALIZE_JP = 0;
    public static final int PREF_LOCALIZE_KO = 1;
    public static final int PREF_LOCALIZE_ZH = 2;
    public static final int PREF_LOCALIZE_EN = 3;
    public static final int PREF_DEFAULT_LOCALIZE_PHONE_SETTING = -1;
    public static final String PREF_KEY_LOCALIZE_SELECTED_LANG = "localize_selected_lang";
    public static final String PREFERENCE = "settings";
    public static final String LANGAGE_CODE_JA = "ja";
    public static final String LANGAGE_CODE_KO = "ko";
    public static final String LANGAGE_CODE_ZH = "zh";
    public static final String LANGAGE_CODE_EN = "en";

    /**
     * Korean and Chinese need exact matches with ko_KR and zh_CN, while Japanese matches any
     * locale string starting with "ja". So plain ko or zh_TW falls through to English, as does any
     * unlisted locale.
     */
    public int getLocalizeSetting() {
        if (Locale.KOREA.equals(Locale.getDefault())) {
            return PREF_LOCALIZE_KO;
        }
        if (Locale.CHINA.equals(Locale.getDefault())) {
            return PREF_LOCALIZE_ZH;
        }
        if (Locale.getDefault().toString().startsWith("ja")) {
            return PREF_LOCALIZE_JP;
        }
        return PREF_LOCALIZE_EN;
    }

    /**
     * アプリの言語設定を取得
     */
    public static String getAppLanguage(Context context){
        String locale_code = LANGAGE_CODE_EN;

        SharedPreferences _pref = context.getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        // -1 comes back when nothing has been stored, which sends the lookup to the device locale.
        int localize_opt = _pref.getInt(
                PREF_KEY_LOCALIZE_SELECTED_LANG,
                PREF_DEFAULT_LOCALIZE_PHONE_SETTING);
        if(localize_opt != PREF_DEFAULT_LOCALIZE_PHONE_SETTING){
            switch(localize_opt){
                case PREF_LOCALIZE_JP:
                    locale_code = LANGAGE_CODE_JA;
                    break;
                case PREF_LOCALIZE_KO:
                    locale_code = LANGAGE_CODE_KO;
                    break;
                case PREF_LOCALIZE_ZH:
                    locale_code = LANGAGE_CODE_ZH;
                    break;
                // Any stored value other than 0, 1 or 2, including 3, yields en.
                default:
                    locale_code = LANGAGE_CODE_EN;
                    break;
            }
        }else{
            // getLocalizeSetting returns only 0 to 3, so this switch maps those values exactly as
            // the stored-value switch does.
            LocalizeSettingManager _lm = new LocalizeSettingManager();
            localize_opt = _lm.getLocalizeSetting();

            switch(localize_opt){
                case PREF_LOCALIZE_JP:
                    locale_code = LANGAGE_CODE_JA;
                    break;
                case PREF_LOCALIZE_KO:
                    locale_code = LANGAGE_CODE_KO;
                    break;
                case PREF_LOCALIZE_ZH:
                    locale_code = LANGAGE_CODE_ZH;
                    break;
                default:
                    locale_code = LANGAGE_CODE_EN;
                    break;
            }
        }

        return locale_code;
    }
}
