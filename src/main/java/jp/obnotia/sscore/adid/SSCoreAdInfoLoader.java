/*
 * Loads the device's advertising-ID info once on a background thread and caches it, so later calls
 * can read the ID and the limit-ad-tracking flag synchronously. getAdInfo must finish before adId
 * and isAdOptOut return real values; until then adId gives empty and isAdOptOut reports true. Each
 * path through getAdInfo posts its result to the listener on the main thread: null on success, or
 * an exception describing the failure.
 */
package jp.obnotia.sscore.adid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.type.Optional;

public final class SSCoreAdInfoLoader implements SSCoreAdIdProvidable {

    /**
     * Stays empty until a background load succeeds; once it is present, getAdInfo returns early
     * and does not reload.
     */
    public Optional<AdvertisingIdClient.Info> adInfo = Optional.empty();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context appContext;
    public Optional<SSCoreLogger> logger = Optional.empty();

    /**
     * Created lazily by getInstance; the first caller's context decides which application context
     * the shared loader holds, and later contexts are ignored.
     */
    public static SSCoreAdInfoLoader instance;

    public SSCoreAdInfoLoader(final Context context) {
        // Holding the application context keeps a passed Activity from being retained by this
        // long-lived loader.
        this.appContext = context.getApplicationContext();
    }

    public static SSCoreAdInfoLoader getInstance(final Context context) {
        if (instance == null) {
            instance = new SSCoreAdInfoLoader(context);
        }
        return instance;
    }

    @Override
    public Optional<SSCoreAdId> adId()
    {
        try
        {
            // unwrap throws NotPresentException while nothing is cached; that case and an ID the
            // SSCoreAdId constructor rejects both map to an empty result.
            final AdvertisingIdClient.Info unwrapped = adInfo.unwrap();
            return Optional.of(new SSCoreAdId(unwrapped.getId()));
        }
        catch (final SSCoreAdId.CanNotInstantiateException | Optional.NotPresentException e)
        {
            return Optional.empty();
        }
    }

    @Override
    public void getAdInfo(final SSCoreGetAdInfoListener listener) {
        // Even with cached info, the listener is called through the main handler, so callers see
        // the same asynchronous timing on every path.
        if (adInfo.isPresent()) {
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onDone(null);
                }
            });
            return;
        }

        // Check AdvertisingIdClient class for avoiding NoClassDefError when Google Play Library is
        // not integrated to the client.
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (final ClassNotFoundException e) {
            // No thread is started here; the listener receives SSCoreAdIdClientNotFoundException
            // instead.
            logger.ifPresent(it -> it.error("AdvertisingIdClient class not found."));

            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onDone(new SSCoreAdIdClientNotFoundException());
                }
            });
            return;
        }

        // The availability check and getAdvertisingIdInfo run on a new thread; only the listener
        // calls are posted back to the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Return codes are ConnectionResult.SUCCESS, ConnectionResult.SERVICE_MISSING,
                    // ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, ConnectionResult.SERVICE_DISABLED, etc.
                    final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext);

                    boolean success = false;
                    if (status == ConnectionResult.SUCCESS) {

                        // adInfo is assigned before the success callback is posted, so a listener
                        // that calls adId or isAdOptOut sees the new value.
                        adInfo = Optional.of(AdvertisingIdClient.getAdvertisingIdInfo(appContext));
                        success = true;

                        logger.ifPresent(it -> it.debug("Success to get an ad info."));
                    } else {
                        final String message = "Google Play services is not available. status=" + status;
                        logger.ifPresent(it -> it.error(message));

                        mainHandler.post(() -> {
                            if (listener != null) {
                                listener.onDone(new SSCoreFailedToGetAdInfoException(message));
                            }
                        });
                    }

                    if (success) {
                        mainHandler.post(() -> {
                            if (listener != null) {
                                listener.onDone(null);
                            }
                        });
                    }
                } catch (final Throwable throwable) {
                    // Any throwable from the lookup reaches the listener as
                    // SSCoreFailedToGetAdInfoException carrying its toString text, and adInfo
                    // keeps its previous value.
                    logger.ifPresent(it -> it.error("Failed to get an ad info.", throwable));
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onDone(new SSCoreFailedToGetAdInfoException(throwable.toString()));
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public boolean isAdOptOut() {
        try {
            return adInfo.unwrap().isLimitAdTrackingEnabled();
        } catch (final Optional.NotPresentException e) {
            // With nothing loaded, the user is reported as opted out, so an unknown state is
            // treated as limited tracking.
            return true;
        }
    }

    public void setLogger(final SSCoreLogger logger) {
        // Only messages logged after this call are written; earlier ones are dropped.
        this.logger = Optional.of(logger);
    }
}
