/*
 * Builds an ad-report JSON body from device info, app info and caller-supplied parameters, then
 * POSTs it to the given URL. A Sequencer runs two asynchronous steps in order, fetching the device
 * and then the app info, and passes one RequestParameter between them before buildAndSend runs. If
 * the JSON or the request cannot be built, reportFailure hands an SSCoreHttpException to the
 * optional Completable. After a send, the HTTP result's error goes to the Completable instead.
 * Both of these are posted to the main thread. When no parameter map is given, every extra field
 * is sent as an empty string.
 */
package jp.obnotia.sscore.adreport;

import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.obnotia.sscore.device.SSCoreAppInfo;
import jp.obnotia.sscore.device.SSCoreAppInfoProvidable;
import jp.obnotia.sscore.device.SSCoreDevice;
import jp.obnotia.sscore.device.SSCoreDeviceProvidable;
import jp.obnotia.sscore.http.SSCoreHttpClient;
import jp.obnotia.sscore.http.SSCoreHttpException;
import jp.obnotia.sscore.http.SSCoreHttpRequest;
import jp.obnotia.sscore.http.SSCoreHttpRequestJsonParameters;
import jp.obnotia.sscore.http.SSCoreHttpResponse;
import jp.obnotia.sscore.logger.SSCoreLogger;
import jp.obnotia.sscore.sequence.Sequencer;
import jp.obnotia.sscore.type.Optional;
import jp.obnotia.sscore.type.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GCPLoggingAdReportSender implements SSCoreAdReportSendable {

    public final SSCoreHttpClient httpClient;
    public final SSCoreDeviceProvidable deviceProvider;
    public final SSCoreAppInfoProvidable appInfoProvider;

    public GCPLoggingAdReportSender(
            final SSCoreHttpClient httpClient,
            final SSCoreDeviceProvidable deviceProvider,
            final SSCoreAppInfoProvidable appInfoProvider
    ) {
        this.httpClient = httpClient;
        this.deviceProvider = deviceProvider;
        this.appInfoProvider = appInfoProvider;
    }

    @Override
    public void sendAdReport(
            final String url,
            final SSCoreAdReportContent content,
            final Optional<Map<String, String>> additionalParameters,
            final Optional<Completable> completable) {
        // The first step always completes successfully: the device result's data is copied as it
        // is, so an absent device leaves the field empty and the report simply omits the device
        // keys.
        new Sequencer(
                taskCompletable -> deviceProvider.provideDevice(deviceResult -> {
                    final RequestParameter requestParameter = new RequestParameter();
                    requestParameter.device = deviceResult.data;
                    taskCompletable.onComplete(Result.success(requestParameter));
                })
        ).then((previousResult, taskCompletable) ->
                appInfoProvider.provideAppInfo(appInfoResult -> {
                    RequestParameter requestParameter;
                    try {
                        // If the previous step yielded no parameter object, a fresh one is used so
                        // the app info is still added.
                        requestParameter = previousResult.unwrap();
                    } catch (final Optional.NotPresentException e) {
                        requestParameter = new RequestParameter();
                    }

                    requestParameter.appInfo = appInfoResult.data;
                    taskCompletable.onComplete(Result.success(requestParameter));
                })
        ).run(previousResult -> buildAndSend(completable, additionalParameters, content, url, previousResult));
    }

    private void buildAndSend(
            final Optional<Completable> completable,
            final Optional<Map<String, String>> additionalParameters,
            final SSCoreAdReportContent content,
            final String url,
            final Result<RequestParameter> previousResult
    ) {
        final JSONObject params = new JSONObject();

        final RequestParameter requestParameter;
        try {
            // An empty result from the sequence is reported as a failure, and no request is sent.
            requestParameter = previousResult.data.unwrap();
        } catch (final Optional.NotPresentException e) {
            SSCoreLogger.DEFAULT.error("Failed to get request parameters.", e);
            reportFailure(e, completable);
            return;
        }


        // Device keys are added only when a device was provided; any error while adding them
        // aborts the whole report.
        if (requestParameter.device.isPresent()) {
            try {
                final SSCoreDevice device = requestParameter.device.unwrap();
                params.put("device", device.modelName);
                params.put("os", device.os);
                params.put("osv", device.osVersion);
                params.put("network", device.networkType);
                // An absent orientation is sent as an empty string rather than being omitted.
                params.put("do", device.orientation.isPresent()
                        ? device.orientation.unwrap().value
                        : "");
            } catch (final JSONException | Optional.NotPresentException e) {
                SSCoreLogger.DEFAULT.error("Failed to create a JSON object", e);
                reportFailure(e, completable);
                return;
            }
        }

        if (requestParameter.appInfo.isPresent()) {
            try {
                final SSCoreAppInfo appInfo = requestParameter.appInfo.unwrap();
                params.put("package", appInfo.appId);
                params.put("appv", appInfo.appVersion);
            } catch (final JSONException | Optional.NotPresentException e) {
                SSCoreLogger.DEFAULT.error("Failed to create a JSON object.", e);
                reportFailure(e, completable);
                return;
            }
        }

        try {
            params.put("logtype", "ad_report");

            // When additionalParameters is empty, map yields empty and orElse supplies an empty
            // string.
            params.put("config", additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.CONFIG_VERSION)).orElse(""));

            final JSONObject data = new JSONObject();
            // The numeric code is sent as a string; for example, code 3 becomes "3".
            data.put("code", String.valueOf(content.code));

            final Date date = new Date();
            // The pattern gives milliseconds and a literal Z suffix. Setting the zone to UTC makes
            // the digits match that suffix; without it, device-local time would be labelled Z.
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            data.put("datetime_utc", format.format(date));

            final String placementID = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.PLACEMENT_ID)).orElse("");
            // The placement ID is sent under the key "adid".
            data.put("adid", placementID);

            final String adomain = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.ADOMAIN)).orElse("");
            data.put("adomain", adomain);

            final String movieUrl = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.MOVIE_URL)).orElse("");
            data.put("movie", movieUrl);

            final String adnetworkName = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.ADNETWORK_NAME)).orElse("");
            data.put("adnw_name", adnetworkName);

            final String sdkVersion = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.SDK_VERSION)).orElse("");
            data.put("sdk_v", sdkVersion);

            final String vast = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.VAST)).orElse("");
            data.put("vast", vast);

            final String crid = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.CRID)).orElse("");
            data.put("crid", crid);

            final String adnetworkID = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.ADNETWORK_ID)).orElse("");
            data.put("adnwid", adnetworkID);

            final String dspID = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.DSP_ID)).orElse("");
            data.put("dspid", dspID);

            final String seat = additionalParameters.map(it -> it.get(SSCoreAdditionalParameterKey.SEAT)).orElse("");
            data.put("seat", seat);

            final JSONArray dataArray = new JSONArray();
            // The single data object is wrapped in a one-element array under "data".
            dataArray.put(data);

            params.put("data", dataArray);
        } catch (final JSONException e) {
            SSCoreLogger.DEFAULT.error("Failed to create a JSON object.", e);
            reportFailure(e, completable);
            return;
        }

        final SSCoreHttpRequest.Headers headers =
                new SSCoreHttpRequest.Headers()
                        .addedOrReplaced("Content-Type", "application/json")
                        .addedOrReplaced("X-Vamp-Token", "YOUR_VAMP_TOKEN");

        final SSCoreHttpRequestJsonParameters jsonParameters =
                new SSCoreHttpRequestJsonParameters.Builder(params).build();

        final SSCoreHttpRequest request;
        try {
            // A malformed URL or rejected parameters become a failure through reportFailure, and
            // nothing is sent.
            request = new SSCoreHttpRequest.Builder(url)
                    .withMethod(SSCoreHttpRequest.Method.POST)
                    .withHeaders(headers)
                    .withParameters(jsonParameters)
                    .build();
        } catch (final MalformedURLException | SSCoreHttpRequest.InvalidRequestParameterException e) {
            SSCoreLogger.DEFAULT.error("Failed to create a request.", e);
            reportFailure(e, completable);
            return;
        }

        SSCoreLogger.DEFAULT.debug("Sending the ad report... :  " + request.url);
        // The DEVELOPMENT logger receives the full body with every parameter, while DEFAULT logs
        // only the URL.
        SSCoreLogger.DEVELOPMENT.debug("Sending the ad report: " + params);

        httpClient.request(request, result -> {
            if (result.isSuccess()) {
                SSCoreLogger.DEFAULT.debug("The ad report has been sent.");
                // If the response or its text is absent, the log shows an empty message; the send
                // still counts as successful.
                String receivedMessage = "";
                try {
                    final SSCoreHttpResponse response = result.data.unwrap();
                    receivedMessage = response.readString().unwrap();
                } catch (final Optional.NotPresentException ignored) {
                }
                SSCoreLogger.DEFAULT.debug("The ad report received " + receivedMessage + ".");
            }

            // The Completable is called on the main thread after both successful and failed sends,
            // with the result's error taken through maybe(). An absent Completable is silently
            // skipped.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    final Completable callback = completable.unwrap();
                    callback.onComplete(Optional.of(result.error.maybe()));
                } catch (final Optional.NotPresentException ignored) {
                }
            });
        });
    }

    /**
     * This mutable holder is shared by the two sequence steps; both fields start empty and are
     * filled in order.
     */
    public static class RequestParameter {
        public Optional<SSCoreAppInfo> appInfo = Optional.empty();
        public Optional<SSCoreDevice> device = Optional.empty();
    }

    /**
     * Every build failure, including JSON errors and missing data, is reported as
     * invalidRequestParameter. The report is posted to the main thread and does nothing when no
     * Completable was given.
     */
    public static void reportFailure(final Exception e, final Optional<Completable> completable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final SSCoreHttpException error = SSCoreHttpException.invalidRequestParameter(e);
            completable.ifPresent(it -> it.onComplete(Optional.of(error)));
        });
    }

}
