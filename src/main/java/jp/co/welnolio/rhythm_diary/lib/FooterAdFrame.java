/*
 * Hosts a footer banner whose ad network is chosen by a config code given at construction. Code
 * "1" sends an Amazon bid request and then shows an AdGeneration view; "2" prepares a Five loader;
 * "0" builds a Google Ad Manager banner; any other code leaves the frame not set up.
 * setUpIronSource can add a LevelPlay banner alongside whichever network was chosen. For "0" and
 * "2" nothing is requested until startAd or reloadAd is called, and stopAd halts the AdGeneration
 * and Amazon refresh.
 */
package jp.co.welnolio.rhythm_diary.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.MRAIDPolicy;
import com.facebook.FacebookSdk;
import com.five_corp.ad.AdLoader;
import com.five_corp.ad.AdSlotConfig;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdErrorCode;
import com.five_corp.ad.FiveAdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.EnumSet;

import jp.torlalor.sp.diary_free.R;

public class FooterAdFrame extends RelativeLayout {
    private static final String TAG = "FooterAdFrame";

    /**
     * Context saved by setup and used to build every ad view and to read the ad unit id resource.
     */
    private Context mContext;
    private String[] mIframeLinkList;
    private Handler _handler = new Handler();
    private FooterAdView _footerAdView;
    private boolean _isLoaded;
    /**
     * Set once an Amazon or Ad Manager request has been issued. startAd re-runs setUpAdg only
     * while this is false, and stopAd sets it back to false.
     */
    private boolean _isStarted;
    /**
     * False only when setup received an unknown config code, or before setUpIronSource sets it to
     * true.
     */
    private boolean _isSetUp;

    private String mReloadUrl;

    AdManagerAdView mPublisherAdView;
    /**
     * Config code that picks the network: "0" Ad Manager, "1" Amazon plus AdGeneration, "2" Five.
     */
    private String mAdConfg;
    /**
     * Amazon request with a 60 second auto-refresh. It is stopped before being replaced, so only
     * one refreshing request is kept per frame.
     */
    private DTBAdRequest _dtbLoader;
    /**
     * Current AdGeneration view. loadADG discards it and builds a new one on each call.
     */
    private ADG _adg;
    private AdLoader mAdLoader;
    /**
     * Five layout currently attached to this frame, kept so the next load can detach it first.
     */
    private FiveAdCustomLayout mFiveAdView = null;
    /**
     * Stays null until LevelPlay initialisation succeeds, so startAd skips LevelPlay before then.
     */
    private LevelPlayBannerAdView mIronSourceBanner = null;

    /**
     * The four standard view constructors pass "0", so a frame inflated from XML always uses Ad
     * Manager.
     */
    public FooterAdFrame(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context, "0");
    }

    public FooterAdFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, "0");
    }

    public FooterAdFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, "0");
    }

    public FooterAdFrame(Context context) {
        super(context);
        setup(context, "0");
    }

    /**
     * Constructor for frames created in code that need another network; an unknown code leaves
     * isSetUp() false.
     */
    public FooterAdFrame(Context context, String adconfg) {
        super(context);
        setup(context, adconfg);
    }

    public boolean isSetUp() {
        return _isSetUp;
    }

    /**
     * Runs from every constructor. It clears the load flags, sets full width and wrap-content
     * height, and then starts the setup for one network.
     */
    private void setup(final Context context, String adConfg) {
        mContext = context;
        _isLoaded = false;
        _isStarted = false;
        _isSetUp = true;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        mAdConfg = adConfg;
        if ("1".equals(mAdConfg)) {
            //Adgも設定しておく
            AdRegistration.getInstance("YOUR_AMAZON_APP_ID", FacebookSdk.getApplicationContext());
            // Amazon is registered with the application context, accepts MRAID 1.0 and 2.0
            // creatives under a custom policy and may use location. All of this happens before
            // setUpAdg sends the first bid request.
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            AdRegistration.useGeoLocation(true);
            setUpAdg();
        } else if ("2".equals(mAdConfg)) {
            // Only the loader is prepared here; the banner itself is requested in startAd through
            // loadFiveAd.
            initFiveAd();
        } else if ("0".equals(mAdConfg)) {
            // The view is built but loads nothing; startAd rebuilds it and requests an ad.
            setupAd();
        } else {
            _isSetUp = false;
        }
    }

    /**
     * Detaches the previous view and clears its listeners before replacing it, so an old view
     * neither stays in the layout nor calls back into this frame. Each call therefore leaves
     * exactly one Ad Manager view attached.
     */
    private void setupAd() {
        if (mPublisherAdView != null) {
            this.removeView(mPublisherAdView);
            mPublisherAdView.setAdListener(null);
            mPublisherAdView.setAppEventListener(null);
            mPublisherAdView = null;
        }
        mPublisherAdView = new AdManagerAdView(mContext);
        // Standard banner size, 320x50 dp.
        mPublisherAdView.setAdSizes(AdSize.BANNER);
        mPublisherAdView.setAdUnitId(mContext.getString(R.string.footer_banner_ad_unit_id));
        mPublisherAdView.setAdListener(new PublisherAdListener());
        mPublisherAdView.setAppEventListener(new PublisherAppEventListener());
        this.addView(mPublisherAdView);
    }

    /**
     * Works regardless of the config code. The banner is built only inside the success callback,
     * and a failed init is only logged, which leaves mIronSourceBanner null.
     */
    public void setUpIronSource(final Activity activity) {
        _isSetUp = true;
        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder("YOUR_LEVELPLAY_APP_KEY").build();

        LevelPlay.init(activity, initRequest, new LevelPlayInitListener() {

            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration) {
                Log.d(TAG,"onInitSuccess");
                LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(LevelPlayAdSize.BANNER)
                        .build();
                mIronSourceBanner = new LevelPlayBannerAdView(activity, "YOUR_LEVELPLAY_AD_UNIT_ID", config);
                mIronSourceBanner.setBannerListener(new LevelPlayBannerAdViewListener() {
                    @Override
                    public void onAdLoaded(LevelPlayAdInfo adInfo) {
                        Log.d(TAG,"onAdLoaded");
                    }

                    @Override
                    public void onAdLoadFailed(LevelPlayAdError error) {
                        Log.d(TAG,"onAdLoadFailed");
                    }

                    @Override
                    public void onAdDisplayFailed(LevelPlayAdInfo adInfo, LevelPlayAdError error) {
                        Log.d(TAG,"onAdDisplayFailed");
                    }

                    @Override
                    public void onAdClicked(LevelPlayAdInfo adInfo) {
                        Log.d(TAG,"onAdClicked");
                    }

                    @Override
                    public void onAdExpanded(LevelPlayAdInfo adInfo) {
                        Log.d(TAG,"onAdExpanded");
                    }

                    @Override
                    public void onAdCollapsed(LevelPlayAdInfo adInfo) {
                        Log.d(TAG,"onAdCollapsed");
                    }

                    @Override
                    public void onAdLeftApplication(LevelPlayAdInfo adInfo) {
                        Log.d(TAG,"onAdLeftApplication");
                    }
                });

                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, // set the ad width
                        FrameLayout.LayoutParams.WRAP_CONTENT // set the ad height
                );

                // Inserted at index 0, so it is drawn before any child added later with addView.
                addView(mIronSourceBanner, 0, adViewParams);
                // First load happens right after attaching; later loads come from startAd.
                mIronSourceBanner.loadAd();
            }

            @Override
            public void onInitFailed(LevelPlayInitError error) {
                Log.d(TAG,"onInitFailed");
            }
        });
    }

    /**
     * Stops an existing request first, so repeated calls never leave two auto-refreshing requests
     * running. Success and failure both reach loadADG, so the AdGeneration ad still shows without
     * bid data when Amazon fails.
     */
    private void setUpAdg() {
        if (_dtbLoader != null) {
            _dtbLoader.stop();
        }
        _dtbLoader = new DTBAdRequest(mContext, new DTBAdNetworkInfo(DTBAdNetwork.AD_GENERATION));

        // 320x50 slot, matching the SP frame size set in loadADG.
        _dtbLoader.setSizes(new DTBAdSize(320, 50, "YOUR_AMAZON_SLOT_UUID"));
        _dtbLoader.setAutoRefresh(60);

        _dtbLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onSuccess(DTBAdResponse adResponse) {
                Log.d("ADGSDK","onSuccess");
                loadADG(adResponse);
            }

            @Override
            public void onFailure(AdError adError) {
                Log.d("ADGSDK","onFailure");
                loadADG(null);
            }
        });
        // Marked started as soon as the request is sent, before any callback arrives.
        _isStarted = true;
    }

    /**
     * Each branch checks its own view, so every network already set up on this frame is restarted,
     * not just the one picked by mAdConfg.
     */
    public void startAd() {
        if (_footerAdView != null) {
            _isLoaded = false;
            _footerAdView.loadDataWithBaseURL("http://i.socdm.com/",
                    "<!DOCTYPE html><html> <head> <meta charset=\"utf-8\"> <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"> <title>AD</title> </head> <body> <div id=\"adg_area\"></div><script type=\"text/javascript\">window.setParamsForAndroidApp=function(aaid, bundleid){alert('test');var div=document.getElementById(\"adg_area\"); var script=document.createElement('script'); script.type='text/javascript'; var srcText='http://i.socdm.com/sdk/js/adg-script-loader.js?id=YOUR_ADG_WEB_LOCATION_ID&targetID=adg_YOUR_ADG_WEB_LOCATION_ID&displayid=9&adType=SP&async=true&tagver=2.0.0'; if(aaid.length > 0){srcText +='&advertising_id=' + aaid;}if(bundleid.length > 0){srcText +='&appbundle=' + bundleid;}script.src=srcText; if(div !=null){div.appendChild(script);}}</script> </body></html>",
                    "text/html", "utf-8", null);
        }
        // AdGeneration restarts its Amazon request only after stopAd has cleared _isStarted;
        // otherwise the 60 second auto-refresh is relied on.
        if (_adg != null && !_isStarted) {
            setUpAdg();
        }
        // Builds a fresh view through setupAd before each request, so a reload replaces the view
        // instead of requesting on the old one.
        if (mPublisherAdView != null) {
            setupAd();
            AdManagerAdRequest adRequest =
                    new AdManagerAdRequest.Builder().build();
            mPublisherAdView.loadAd(adRequest);
            _isStarted = true;
        }
        if (mIronSourceBanner != null) {
            mIronSourceBanner.loadAd();
        }
        // Keyed on the config code because mAdLoader is only created for code "2".
        if ("2".equals(mAdConfg)) {
            loadFiveAd();
        }
    }

    /**
     * Failures are logged only; there is no retry for Ad Manager.
     */
    class PublisherAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            Log.d(TAG, errorCode.toString());
        }
    }

    class PublisherAppEventListener implements AppEventListener {
        @Override
        public void onAppEvent(String name, String info) {
            Log.d(TAG, name + ": " + info);
        }
    }

    /**
     * Idempotent: the loader is created once per frame, and the SDK is initialised only if it is
     * not already, so several frames share one initialisation. The application context comes from
     * FacebookSdk.
     */
    private void initFiveAd() {
        if (mAdLoader == null) {
            // appIdを指定してAdLoaderを作成します。
            FiveAdConfig fiveAdConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
            fiveAdConfig.formats = EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT);

            // テスト広告の表示 ※本番リリースの際はfalseに変更してください。
            fiveAdConfig.isTest = false;

            // AdLoaderはFiveSDKのインターフェースです。アプリ広告の読み込みに必要です。
            mAdLoader = AdLoader.forConfig(FacebookSdk.getApplicationContext(), fiveAdConfig);
            // FiveSDK初期化
            if (!FiveAd.isInitialized()) {
                FiveAd.initialize(FacebookSdk.getApplicationContext(), fiveAdConfig);
            }
        }
    }

    /**
     * Calls initFiveAd again so a load works even if setup did not prepare the loader. It returns
     * quietly if the loader is still missing.
     */
    private void loadFiveAd() {
        initFiveAd();
        if (mAdLoader == null) {
            return;
        }
        // AdSlotConfigの作成。slotIdはSlot管理で確認できるIDです。
        AdSlotConfig adSlotConfig = new AdSlotConfig("YOUR_FIVE_SLOT_ID");

        // getWidth() is the frame's laid-out width in pixels, so it is 0 if called before the
        // first layout pass.
        mAdLoader.loadBannerAd(adSlotConfig, getWidth(), new AdLoader.LoadBannerAdCallback() {
            @Override
            public void onLoad(FiveAdCustomLayout fiveAdCustomLayout) {
                // 表示中の古い広告を外してから差し替える
                if (mFiveAdView != null && mFiveAdView.getParent() != null) {
                    removeView(mFiveAdView);
                }
                // The new layout is stored, attached and then told to render; a load error leaves
                // the previous layout in place.
                mFiveAdView = fiveAdCustomLayout;
                addView(mFiveAdView);
                mFiveAdView.loadAdAsync();
            }

            @Override
            public void onError(FiveAdErrorCode errorCode) {
                Log.d(TAG, "errorCode: " + errorCode.name());
            }
        });
    }

    /**
     * Same as startAd, so a reload also rebuilds the Ad Manager view and re-requests from every
     * network already set up.
     */
    public void reloadAd() {
        startAd();
    }

    public void stopAd() {
        if (_footerAdView != null) {
            _isLoaded = false;
            _footerAdView.loadDataWithBaseURL("file:///android_asset/", "<html><body></body></html>", "text/html", "utf-8", null);
        }
        // Stops both the AdGeneration view and the Amazon auto-refresh, and clears _isStarted so
        // the next startAd restarts the bid request.
        if (_adg != null) {
            _isStarted = false;
            _adg.stop();
            _dtbLoader.stop();
        }
    }

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
    };

    private class JSHandler {
        @JavascriptInterface
        public void setIframeLinkList(String[] argv) {
            mIframeLinkList = argv;
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebView.HitTestResult hitTestResult = view.getHitTestResult();
            if (hitTestResult.getType() > 0) {
                //リンクをタップ
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("jp.torlalor.sp.diary_free", "jp.torlalor.sp.diary_free.WebViewActivity");
                    intent.putExtra("extras_key_force_load_url", url);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //1度目だけ広告を表示する
            if (!_isLoaded) {
                _isLoaded = true;
                //JavaScriptのメソッドを呼び出す
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info AdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                            String aaid = "";
                            if (!AdInfo.isLimitAdTrackingEnabled() && AdInfo.getId().length() > 0) {
                                aaid = AdInfo.getId();
                            }
                            String packageName = mContext.getPackageName();
                            final String finalAaid = aaid;
                            _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        _footerAdView.evaluateJavascript("window.setParamsForAndroidApp('" + URLEncoder.encode(finalAaid, "UTF-8") + "','" + URLEncoder.encode(packageName, "UTF-8") + "');", null);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mReloadUrl = failingUrl;
        }
    };

    /**
     * Called by the Amazon callbacks with a response, or with null on failure. It removes any
     * previous view, so every call attaches a new one.
     */
    public void loadADG(DTBAdResponse adResponse) {
        if (_adg != null) {
            this.removeView(_adg);
            _adg = null;
        }
        if (_adg == null) {
            //フレームが初期化されていない時は追加する
            _adg = new ADG(mContext);
            _adg.setLocationId("YOUR_ADG_LOCATION_ID");
            _adg.setAdFrameSize(ADG.AdFrameSize.SP);
            _adg.setAdListener(new AdListener());
            // Centres the fixed-width SP frame horizontally within the full-width layout.
            setGravity(Gravity.CENTER_HORIZONTAL);
            this.addView(_adg);
            // Bid parameters are added only when Amazon returned a response; with null the ad
            // loads without header bidding.
            if (adResponse != null) {
                _adg.addHeaderBiddingParamsWithAmznAdResponse(adResponse);
            }
        }
        //広告を開始
        _adg.start();
    }

    /**
     * Listener attached to each AdGeneration view; receive and click events do nothing.
     */
    class AdListener extends ADGListener {
        private static final String _TAG = "ADGListener";

        @Override
        public void onReceiveAd() {
        }

        @Override
        public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
            // NO_AD, EXCEED_LIMIT and NEED_CONNECTION end the attempt. Any other error code
            // restarts the current view at once, with no delay or retry limit.
            switch (code) {
                case NO_AD:
                case EXCEED_LIMIT:
                case NEED_CONNECTION:
                    break;
                default:
                    if (_adg != null) {
                        _adg.start();
                    }
                    break;
            }
        }

        @Override
        public void onClickAd() {
        }

    }
}
