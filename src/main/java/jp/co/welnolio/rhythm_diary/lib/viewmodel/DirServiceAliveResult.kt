/*
 * Models an alive request's outcome: nothing yet, a token response on success, or the thrown
 * error.
 */
package jp.co.welnolio.rhythm_diary.lib.viewmodel

import jp.co.welnolio.rhythm_diary.lib.dir_service.OAuth2PKCEClient

sealed class DirServiceAliveResult {
    data object None : DirServiceAliveResult()
    data class Success(val response: OAuth2PKCEClient.TokenResponse) : DirServiceAliveResult()
    data class Error(val throwable: Throwable) : DirServiceAliveResult()
}
