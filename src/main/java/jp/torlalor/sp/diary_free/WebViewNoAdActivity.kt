/*
 * Shows a web page, whose URL comes from an intent extra, in a WebView under a toolbar. Links to
 * hosts accepted by WebAllowedDomains stay inside the WebView, and links to other hosts are handed
 * to other apps. Page scripts reach JSHandler through a named JavaScript bridge to set the title
 * or trigger navigation events. The "dir-service.agree" event starts an alive request through
 * DirServiceAliveViewModel. The observer registered in onCreate turns its result into either
 * opening LoginActivity or showing a session error dialog.
 */
package jp.torlalor.sp.diary_free

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import jp.co.welnolio.rhythm_diary.lib.Config
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceDialogCreator
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceEndPointStorePreferences
import jp.co.welnolio.rhythm_diary.lib.dir_service.DirServiceIntent
import jp.co.welnolio.rhythm_diary.lib.dir_service.TokenStorePreferences
import jp.co.welnolio.rhythm_diary.lib.viewmodel.DirServiceAliveResult
import jp.co.welnolio.rhythm_diary.lib.viewmodel.DirServiceAliveViewModel

/**
 * 広告なし実装のWebViewActivity
 */
class WebViewNoAdActivity : AppCompatActivity()
{
    companion object
    {
        // Key for the page URL read in onCreate; if the extra is absent, nothing is loaded and the
        // WebView stays blank.
        private const val EXTRA_URL = "extra_url"
        // Name under which JSHandler is exposed to page JavaScript, so page scripts must call
        // setTitle and nextEvent through this object name.
        private const val JS_INTERFACE = "RhythmJs"

        fun createIntent(context: Context, url: String): Intent
        {
            val intent = Intent(context, WebViewNoAdActivity::class.java)
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }

    /**
     * Its aliveResult is observed with this activity as lifecycle owner, so results only arrive
     * while the activity is active.
     */
    private val dirServiceAliveViewModel: DirServiceAliveViewModel by viewModels()

    private lateinit var toolbar: Toolbar
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // On API 35 and later, content is drawn behind the system bars, and applyEdgeToEdgeInsets
        // later restores the spacing with margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // Edge-to-edge(Android 15以降)
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        setContentView(R.layout.activity_webview_noad)
        // Success opens login and closes this screen, Error shows the session dialog, and None is
        // ignored.
        dirServiceAliveViewModel.aliveResult.observe(this) {result ->
            when (result) {
                is DirServiceAliveResult.Success -> {
                    startActivity(LoginActivity.createIntent(this))
                    finish()
                }
                is DirServiceAliveResult.Error -> {
                    showSSOError()
                }
                DirServiceAliveResult.None -> {}
            }
        }
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        webView = findViewById(R.id.webviewroot)
        // JavaScript is required for the page to call the JSHandler bridge at all.
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = "RhythmNote-Android/4.15.3"
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = RhythmWebViewClient()
        // Bridge methods run on a WebView worker thread rather than the UI thread, which is why
        // the UI work in them goes through runOnUiThread.
        webView.addJavascriptInterface(JSHandler(this), JS_INTERFACE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // Must run after toolbar and webView are assigned, because the insets listener reads
            // both lateinit fields.
            applyEdgeToEdgeInsets()
        }
        intent.getStringExtra(EXTRA_URL)?.also {
            webView.loadUrl(it)
        }
    }

    /**
     * EdgeToEdge時にwindowInsetsを各コンポーネントに適用します
     */
    private fun applyEdgeToEdgeInsets()
    {
        // With a status bar of 24 px and a navigation bar of 48 px, the toolbar gets topMargin 24
        // and the WebView gets bottomMargin 48, with side insets applied to both. Returning
        // CONSUMED stops the insets from being dispatched further to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            // toolbarに上、左、右inset
            val toolbarParams = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            toolbarParams.topMargin = insets.top
            toolbarParams.leftMargin = insets.left
            toolbarParams.rightMargin = insets.right
            toolbar.layoutParams = toolbarParams

            // webviewに下、左、右inset
            val webViewParams = webView.layoutParams as ViewGroup.MarginLayoutParams
            webViewParams.topMargin = 0
            webViewParams.leftMargin = insets.left
            webViewParams.bottomMargin = insets.bottom
            webViewParams.rightMargin = insets.right
            webView.layoutParams = webViewParams

            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Wrapped in runOnUiThread because nextEvent can call this from the bridge thread.
     */
    private fun showSSOError()
    {
        runOnUiThread {
            // One button only closes this screen, and the other opens LoginActivity before closing
            // it.
            val ashdialog = DirServiceDialogCreator.createSessionErrorDialog(this, { dialogInterface, _ ->
                finish()
            }, { dialog, _ ->
                startActivity(LoginActivity.createIntent(this))
                finish()
            }).also {
                it.show()
            }
            // Done after show(), because AlertDialog buttons exist only once the dialog has been
            // created.
            ashdialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            ashdialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        }
    }

    private inner class RhythmWebViewClient : WebViewClient()
    {
        /**
         * Returning false lets the WebView load the URL itself, and returning true means the link
         * was handled outside it.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
        {
            request?.url?.also { return handleUri(it) }
            return false
        }

        /**
         * Overload used by older WebView versions; it parses the string and applies the same host
         * rule.
         */
        @Suppress("OverridingDeprecatedMember")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
        {
            url?.let { Uri.parse(it) }?.also { return handleUri(it) }
            return false
        }

        private fun handleUri(uri: Uri): Boolean
        {
            // A URI without a host, such as about:blank, is left for the WebView to load.
            val host = uri.host ?: return false
            if (isAllowedHost(host))
            {
                // 許可ドメインはfalseを返却し、WebView上で表示される
                return false
            }
            // Hosts outside the allowed list open in whatever app handles the implicit ACTION_VIEW
            // intent.
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            return true
        }

        private fun isAllowedHost(host: String): Boolean
        {
            return WebAllowedDomains.isAllowedHost(host)
        }
    }

    private inner class JSHandler(private val context: Context)
    {

        @JavascriptInterface
        fun setTitle(title: String)
        {
            runOnUiThread {
                // also returns its non-null receiver, so the elvis branch runs only when there is
                // no action bar, and the activity title is used instead.
                this@WebViewNoAdActivity.supportActionBar?.also {
                    it.title = title
                    it.subtitle = null
                } ?: also {
                    this@WebViewNoAdActivity.title = title
                }
            }
        }

        @JavascriptInterface
        fun nextEvent(code: String)
        {
            // The code is parsed as a relative URI, so "term?home=0" gives path "term" and hides
            // navigation. A missing "home" parameter yields null, which is not "0", so navigation
            // stays visible.
            val uri = Uri.parse(code)
            val path = uri.path
            val isNavVisible = uri.getQueryParameter("home") != "0"
            // Paths that match no branch are ignored silently.
            when (path)
            {
                "term" -> {
                    val intent = MenuCachedActivity.createIntent(context, 0, true, isNavVisible)
                    startActivity(intent)
                }
                "privacy" -> {
                    val intent = MenuCachedActivity.createIntent(context, 1, true, isNavVisible)
                    startActivity(intent)
                }
                "inquiry" -> {
                    val intent = MenuInquiryActivity.createIntent(context, true, true)
                    startActivity(intent)
                }
                "dir-service.agree" -> {
                    // Without a stored endpoint, the error dialog is shown and no request is sent.
                    val endPoint = DirServiceEndPointStorePreferences(applicationContext).load()
                    if (endPoint == null) {
                        showSSOError()
                        return
                    }
                    val tokens = TokenStorePreferences(context).load()
                    // When no tokens are stored, nothing happens and the page gets no feedback.
                    if(tokens != null)
                    {
                        // The result arrives asynchronously at the aliveResult observer registered
                        // in onCreate. The request URL is the base URL with
                        // "api/dir-service/alive" appended.
                        dirServiceAliveViewModel.sendAliveRequest(
                            tokens.refreshToken,
                            tokens.sub,
                            Config.getInstance().loginToken,
                            System.currentTimeMillis(),
                            endPoint.realmId,
                            jp.co.welnolio.rhythm_diary.lib.BaseActivity.getBaseUrl() + "api/dir-service/alive"
                        )
                    }
                }
                "dir-service.portal" -> {
                    val intent = DirServiceIntent.createPortalAppIntent()
                    startActivity(intent)
                }
            }
        }
    }
}
