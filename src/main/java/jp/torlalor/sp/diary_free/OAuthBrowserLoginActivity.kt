/*
 * Runs a browser-based OAuth2 PKCE sign-in against a directory service and then hands the user on
 * to the app's own login. A launch URL carrying realm_id stores the realm's endpoints, and
 * DirServiceLaunchUrlHandler starts the flow with the configured client. A callback URL goes
 * through onNewIntent, which checks state, exchanges the code for tokens, introspects the access
 * token, validates the ID token claims and saves the tokens through OAuthLoginViewModel. state and
 * codeVerifier live in that view model so the launch and callback steps share one pair, and
 * oauthClient must be built in onCreate before any intent is handled. Directory-service users then
 * send an alive request, whose result drives navigation; other users with an email go to an
 * agreement page.
 */
package jp.torlalor.sp.diary_free

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import java.util.Date
import jp.co.welnolio.rhythm_diary.lib.Config
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceCallbackUrlHandler
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceDialogCreator
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceEndPoint
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceEndPointStorePreferences
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceLaunchUrlHandler
import jp.co.welnolio.rhythm_diary.lib.dir_service.OAuth2PKCEClient
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences
import jp.co.welnolio.rhythm_diary.lib.viewmodel.DirServiceAliveResult
import jp.co.welnolio.rhythm_diary.lib.viewmodel.DirServiceAliveViewModel
import jp.torlalor.sp.diary_free.dir_service.OAuthLoginViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OAuthBrowserLoginActivity : ComponentActivity() {

    /**
     * The factory gives the view model a private preferences file and a token store, and the view
     * model carries realmId, state and codeVerifier across activity recreation.
     */
    private val viewModel: OAuthLoginViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val sharedPreferences = getSharedPreferences("OAuthBrowserLoginActivity.oauth_prefs", Context.MODE_PRIVATE)
                @Suppress("UNCHECKED_CAST")
                return OAuthLoginViewModel(sharedPreferences, TokenStorePreferences(applicationContext)) as T
            }
        }
    }
    /**
     * Built with the default factory; its aliveResult is observed in onCreate and decides where
     * the user goes after the alive request.
     */
    private val dirServiceAliveViewModel: DirServiceAliveViewModel by viewModels()

    /**
     * Assigned only in onCreate after an endpoint loads; onNewIntent reads it, so it relies on
     * onCreate having got past the endpoint check.
     */
    private lateinit var oauthClient: OAuth2PKCEClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth_browser_login)
        // ✅ realm_id をViewModelに保存
        intent?.data?.let { uri ->
            if (DirServiceLaunchUrlHandler.canHandle(uri)) {
                // getQueryParameter gives null when realm_id is absent, and then no endpoint is
                // saved.
                viewModel.realmId = uri.getQueryParameter("realm_id")
                // DirServiceEndPointStorePreferencesに保存
                viewModel.realmId?.let { realmId ->
                    val baseUrl = getString(R.string.dir_service_keycloak_base_url)
                    // Saved so that later loads still find the endpoint when the callback intent
                    // arrives, since that intent carries no realm_id.
                    val endPoint = DirServiceEndPoint.create(
                        realmId = realmId,
                        baseUri = Uri.parse(baseUrl),
                    )
                    DirServiceEndPointStorePreferences(applicationContext).save(endPoint)
                }
            }
        }

        // Values already held by the view model are reused, so the state checked at callback
        // matches the one sent at launch. A fresh pair is generated only when none is held, as on
        // a first launch or after a callback has cleared them.
        val state = viewModel.state ?: OAuth2PKCEClient.generateState()
        val codeVerifier = viewModel.codeVerifier ?: OAuth2PKCEClient.generateCodeVerifier()

        // Loading from preferences instead of reusing the value just built lets a callback launch
        // use the endpoint saved during the launch step.
        val endPoint = DirServiceEndPointStorePreferences(applicationContext).load()
        if (endPoint == null) {
            showError("⚠️ realm_idが取得できません")
            return
        }

        // OAuth2PKCEClient の初期化
        oauthClient = OAuth2PKCEClient(
            clientId = getString(R.string.dir_service_client_id),
            clientSecret = getString(R.string.dir_service_client_secret),
            redirectUri = getString(R.string.dir_service_redirect_uri),
            authUrl = endPoint.authorizationEndpoint,
            tokenUrl = endPoint.tokenEndpoint,
            introspectUrl = endPoint.introspectEndpoint,
            state = state,
            codeVerifier = codeVerifier,
        )

        // Stored after the client is built, so that a recreated activity builds an identical
        // client.
        viewModel.state = state
        viewModel.codeVerifier = codeVerifier

        intent?.data?.let { uri ->
            if (DirServiceLaunchUrlHandler.canHandle(uri)) {
                DirServiceLaunchUrlHandler.handle(this, oauthClient)
            } else if (DirServiceCallbackUrlHandler.canHandle(uri)) {
                // A callback delivered as the starting intent takes the same path as one delivered
                // to a running instance.
                onNewIntent(intent)
            }
        }

        // Success opens LoginActivity and closes this screen, Error shows the dialog, and None
        // does nothing.
        dirServiceAliveViewModel.aliveResult.observe(this) { result ->
            when (result) {
                is DirServiceAliveResult.Success -> {
                    val intent = LoginActivity.createIntent(this)
                    startActivity(intent)
                    finish()
                }
                is DirServiceAliveResult.Error -> {
                    showError(result.throwable.localizedMessage ?: "SSO連携エラー")
                }
                DirServiceAliveResult.None -> {}
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intent.data?.let { uri ->
            if (DirServiceLaunchUrlHandler.canHandle(uri)) {
                DirServiceLaunchUrlHandler.handle(this, oauthClient)
            } else if (DirServiceCallbackUrlHandler.canHandle(uri)) {
                val code = uri.getQueryParameter("code")
                val returnedState = uri.getQueryParameter("state")

                // stateとcodeVerifierをクリア（コード取得が完了したため）
                viewModel.state = null
                // Cleared before the state check, so a mismatched or failed callback also makes
                // the next onCreate generate a new pair.
                viewModel.codeVerifier = null

                // A null or differing returned state stops the flow before the code is used.
                if (!oauthClient.verifyState(returnedState)) {
                    showError("⚠️ state mismatch - CSRFの可能性")
                    return
                }

                if (code != null) {
                    // Network calls run on the IO dispatcher. showError can be called from here
                    // because it posts its work to the UI thread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // 1. トークン取得
                            val tokenResponse = oauthClient.fetchTokens(code)

                            // 2. ユーザー情報取得
                            val idTokenClaims = oauthClient.parseIdToken(tokenResponse.idToken)

                            // 3. トークン情報を取得
                            val introspectResponse = oauthClient.introspectToken(tokenResponse.accessToken)

                            // The endpoint is rebuilt from the realmId kept in the view model. Its
                            // keycloakUrl and the client id are the values given to
                            // validateIdTokenClaims below.
                            val endPoint2 = DirServiceEndPoint.create(
                                realmId = viewModel.realmId!!,
                                baseUri = Uri.parse(getString(R.string.dir_service_keycloak_base_url)),
                            )
                            println("✅ ID: ${idTokenClaims.sub}, Email: ${idTokenClaims.email}")
                            // exp is in seconds and Date takes milliseconds, so exp 1000 gives
                            // 1000000 ms. A missing exp is shown as 0.
                            println("✅ アクセストークン有効: ${introspectResponse.active}, 有効期限: ${Date((introspectResponse.exp ?: 0) * 1000)}")

                            // An inactive token ends the flow before claim validation, so no
                            // tokens are saved.
                            if (!introspectResponse.active) {
                                showError("⚠️ アクセストークン無効")
                                return@launch
                            }

                            // 4. IDトークンのクレーム検証
                            oauthClient.validateIdTokenClaims(idTokenClaims, endPoint2.keycloakUrl, getString(R.string.dir_service_client_id))

                            // 5. トークン保存
                            val tokenStore = viewModel.createTokenStore(tokenResponse, idTokenClaims)
                            // The tokens are saved before the branch below, because the alive path
                            // reads them back through TokenStorePreferences.
                            viewModel.saveTokenStore(tokenStore)

                            // もし、ディレクトリサービス経由でログインしている場合は、エイリブリクエストをサーバーへ送信
                            if (Config.getInstance().isDirServiceUser) {
                                // The alive request takes the realm from the saved endpoint, the
                                // refresh token and sub from the stored tokens, the app login
                                // token and the current time. Its result comes back through
                                // aliveResult.
                                val aliveEndPoint = DirServiceEndPointStorePreferences(applicationContext).load()
                                if (aliveEndPoint === null) {
                                    showError("SSO連携エラー: realm_idが取得できません")
                                    return@launch
                                }
                                val dirServiceToken = TokenStorePreferences(applicationContext).load()

                                // When no tokens load, no request is sent and no error is shown.
                                if (dirServiceToken !== null) {
                                    dirServiceAliveViewModel.sendAliveRequest(
                                        dirServiceToken.refreshToken,
                                        dirServiceToken.sub,
                                        Config.getInstance().loginToken,
                                        System.currentTimeMillis(),
                                        aliveEndPoint.realmId,
                                        jp.co.welnolio.rhythm_diary.lib.BaseActivity.getBaseUrl() + "api/dir-service/alive",
                                    )
                                }

                            } else {

                                // emailが取得できているかどうか
                                if (idTokenClaims.email !== null) {
                                    // Users who are not flagged as directory-service users, but
                                    // whose email claim is present, go to the agreement page in a
                                    // web view.
                                    val intent = WebViewNoAdActivity.createIntent(
                                        applicationContext,
                                        "https://app.example/web/dir_service_agreement"
                                    )
                                    startActivity(intent)
                                    finish()

                                } else {
                                    showError("メールアドレスが取得できません")
                                }
                            }

                        } catch (e: Exception) {
                            // Any exception from fetching, parsing, introspecting, validating or
                            // saving ends here and is shown with its message.
                            e.printStackTrace()
                            showError("認証エラー: ${e.localizedMessage}")
                        }
                    }
                } else {
                    showError("codeパラメータが存在しません")
                }
            }
        }
    }

    /**
     * Can be called from any thread because the dialog is built inside runOnUiThread. One button
     * listener only finishes; the other opens LoginActivity and then finishes.
     */
    private fun showError(message: String) {
        runOnUiThread {
            Log.e("SSO連携エラー", message)
            val errorDialog = DirServiceDialogCreator.createSessionErrorDialog(
                this,
                { _, _ ->
                    finish()
                },
                { _, _ ->
                    val intent = LoginActivity.createIntent(this)
                    startActivity(intent)
                    finish()
                })
            errorDialog.show()
            // getButton returns the dialog's buttons only once it has been shown, so the all-caps
            // change must come after show.
            errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            errorDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        }
    }
}
