/*
 * Recognizes launch URLs that start Directory Service sign-in and opens the OAuth client's
 * authorization URL in a Custom Tab.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Directory Service のURL起動を処理するクラス
 */
object DirServiceLaunchUrlHandler {

    /**
     * 指定されたURIがDirectory Service起動URLかどうかを判定
     */
    fun canHandle(url : Uri): Boolean {
        // True only for one of two hosts with the exact path and a realm_id parameter; an empty
        // value such as "realm_id=" still passes.
        return  (
                (((url.host == "dev.diary-app.example") ||
                (url.host == "diary-app.example")) &&
                (url.path == "/dir-service/launch") &&
                url.getQueryParameter("realm_id") != null
                )
                        )
    }

    /**
     * Directory ServiceのURL起動を処理し、OAuth認証を開始する
     */
    fun handle(context : Context, oauthClient: OAuth2PKCEClient) {
        // The URL checked by canHandle is not used here; the page opened depends only on
        // oauthClient.
        val authUrl = oauthClient.authorizationUrl
        // Custom TabsでOAuth認証画面を開く
        val intent = CustomTabsIntent.Builder().build()
        intent.launchUrl(context, authUrl)
    }
}
