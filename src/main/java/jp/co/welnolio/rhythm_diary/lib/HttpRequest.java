/*
 * Downloads one of the server's fixed information pages as text. getHtmlString maps a TYPE_
 * constant to its page URL and appends version and language as query parameters. It then runs a
 * blocking OkHttp GET, returning the body string, or null when the request throws.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest
{
    // サーバーURL
    private static final String m_strUrl_agreement = BaseActivity.getBaseUrl() + "page/appli/terms/free";
    private static final String m_strUrl_policy = BaseActivity.getBaseUrl() + "page/appli/policy/index";
    private static final String m_strUrl_faq = BaseActivity.getBaseUrl() + "page/appli/faq/free";
    private static final String m_strUrl_supervisor = BaseActivity.getBaseUrl() + "page/appli/supervisor/index";
    private static final String m_strUrl_sdcard = BaseActivity.getBaseUrl() + "page/appli/faq/data_storage";
    private static final String m_strUrl_repair = BaseActivity.getBaseUrl() + "page/appli/faq/repair_notice";

    // 利用規約
    public static final int TYPE_AGREEMENT = 0;

    // プライバシーポリシー
    public static final int TYPE_POLICY = 1;

    // よくあるご質問（FAQ）
    public static final int TYPE_FAQ = 2;
    
    //管理者用
    public static final int TYPE_SUPERVISOR = 3;

    //空き容量
    public static final int TYPE_SDCARD = 4;

    //データ復元
    public static final int TYPE_REPAIR = 5;

    /**
     * Holds the URL of the most recent call; it is reassigned in the switch and then extended with
     * the query string.
     */
    private String  m_strUrl = "";

    /**
     * コンストラクタ
     */
    public HttpRequest() {
    }

    /**
     * HTMLデータ取得
     */
    public String getHtmlString(int type, String version, String language) {
        // Each of the six TYPE_ constants selects its page; any other value leaves m_strUrl as it
        // was before the call.
        switch( type ) {
            case TYPE_AGREEMENT:
                m_strUrl = m_strUrl_agreement;
                break;
            case TYPE_POLICY:
                m_strUrl = m_strUrl_policy;
                break;
            case TYPE_FAQ:
                m_strUrl = m_strUrl_faq;
                break;
            case TYPE_SUPERVISOR:
                m_strUrl = m_strUrl_supervisor;
                break;
            case TYPE_SDCARD:
                m_strUrl = m_strUrl_sdcard;
                break;
            case TYPE_REPAIR:
                m_strUrl = m_strUrl_repair;
                break;
        }
        // Example: TYPE_FAQ with version "2.0" and language "ja" requests
        // page/appli/faq/free?ver=2.0&lang=ja under the base URL. Both values are appended exactly
        // as given.
        m_strUrl += "?ver=" + version + "&lang=" + language;

        String returnStr = null;
        try {
            Request request = new Request.Builder()
                    .url(m_strUrl)
                    .get()
                    .build();
            // execute() blocks the calling thread until the response arrives, so callers must run
            // this off Android's main thread. The 30000 is passed straight to the app's client
            // factory.
            OkHttpClient okHttpClient = jp.co.welnolio.rhythm_diary.lib.Application.getHttpClient(30000);
            Response response = okHttpClient.newCall(request).execute();
            // Any status code returns its body; failures are only logged and give null.
            returnStr = response.body().string();
        } catch (Exception e) {
            Log.d("HttpRequest", "Error can't connect:"+e.toString());
        }   
        return returnStr; 
    }
}
