/*
 * Accepts a URL only if its host is one of two fixed hosts and its path is exactly
 * /dir-service/callback; the scheme and query are not checked.
 */
package jp.co.welnolio.rhythm_diary.lib.dir_service

import android.net.Uri

object DirServiceCallbackUrlHandler {
  // Callback URLハンドラ判定メソッド。
  fun canHandle(url: Uri): Boolean {
    return ((url.host == "dev.app-host.example")
        || (url.host == "app-host.example"))
      && (url.path == "/dir-service/callback")
  }
}
