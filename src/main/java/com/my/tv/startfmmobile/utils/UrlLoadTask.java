/*
 * Runs one HTTP request off the main thread and reports through Callback. onPreExecute shows the
 * optional progress view and calls onStart. doInBackground then either hands a fresh cached body
 * to onResponse, or fetches the URL with OkHttp, passes the body to onResponse and caches it.
 * onPostExecute calls onSuccess or onError according to the status field. onResponse therefore
 * runs on the background thread and the other callbacks on the main thread. The outcome reaches
 * onPostExecute through status and errorMessage, not through the returned Integer.
 */
package com.my.tv.startfmmobile.utils;

import ae.admedia.starfm.R;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.database.CacheDao;
import com.my.tv.startfmmobile.model.CacheEntry;

import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class UrlLoadTask extends AsyncTask<Void, Void, Integer> {

    RequestBody requestBody;
    HashMap<String, String> headers;

    private final Context context;
    private final int requestType;
    private final String url;
    private final View progressView;
    private final Callback callback;
    /**
     * Set to 1 after a cache hit or a non-empty body, and to 0 on failure. It starts at 0, so an
     * early return in doInBackground reports onError with an empty errorMessage.
     */
    private int status;
    private WeakReference<Context> contextRef;
    String errorMessage = "";

    public UrlLoadTask(Context context, int requestType, String url, View progressView, Callback callback) {
        this.context = context;
        this.requestType = requestType;
        this.url = url;
        this.progressView = progressView;
        this.callback = callback;
        contextRef = new WeakReference<>(context);
    }

    /**
     * The stored timestamp is the current time in milliseconds, which doInBackground compares with
     * the clock to judge the entry's age.
     */
    private void saveCache(String url, String json) {
        CacheEntry entry = new CacheEntry();
        entry.setUrl(url);
        entry.setJson(json);
        entry.setTimestamp(System.currentTimeMillis());

        CacheDao.getInstance(context).insert(entry);
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        Integer result = -1;
        // A null URL, request type -1 or a URL without "http" returns before any lookup or
        // request, leaving status at 0.
        if (url == null || requestType == -1 || !url.contains("http")) {
            return result;
        }

        Logger.log("response_requestUrl", String.valueOf(url));

        CacheEntry res = CacheDao.getInstance(context).getByUrl(url);

        Logger.log("response_res_catch", String.valueOf(res));
        // Request type 11011 reuses a cached response younger than five minutes, except for the endpoints listed here
        if (res != null && requestType == 11011
                && !url.contains("channel_users/favorite_shows")
                && !url.contains("plus/show")
                && !url.contains("plus/favorites_shows")
                && !url.contains("plus/live_channels")
                && !url.contains("crosssitestats/UpdateOnline")
                && !url.contains("nand/?scope=player&action=completionrate")
                && !url.contains("nand/setResumePosition")
                && !url.contains("plus/getchanneldetails")
                && !url.contains("endpoint/channel_users/favorite_audios")
                && !url.contains("endpoint/channel_users/favorite_shows")
                && !url.contains("&scope=audio&action=show&cast=yes&need_ordered_audios=yes&show_id=")
                && !url.contains("&action=live&scope=audio")
                && !url.contains("&scope=audio&action=get_schedule")
                && !url.contains("&scope=audio&action=get_schedule&dcm_info=yes")
                && !url.contains("crosssitestats/UpdateOnline")
        ) {
            long timestamp = res.getTimestamp();
            Logger.log("response_res_currentTimeMillis", String.valueOf(System.currentTimeMillis()));
            Logger.log("response_res_difference", String.valueOf(System.currentTimeMillis() - timestamp));
            String json = res.getJson();
            // Worked example: an entry saved at 1,000,000 ms and read at 1,299,999 ms is 299,999
            // ms old, under 300,000, so it is reused. Read at 1,300,000 ms, it goes to the
            // network. A timestamp of -1 or a null body also goes to the network.
            if (timestamp != -1 && System.currentTimeMillis() - timestamp < 300000L && json != null) {
                if (callback != null) callback.onResponse(json);
                this.status = 1;
                // Returning here skips the network; status 1 makes onPostExecute call onSuccess.
                return null;
            }
        }
        Logger.log("response_res_further", "response_res_further");


        // The body and headers are asked for on the background thread, and only when a network
        // request is made.
        if (callback != null) requestBody = callback.getRequestBody();
        if (callback != null) headers = callback.getHeaders();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // Request type 11111 posts the request body, all others use GET
        if (requestType == 11111)
            requestBuilder.post(requestBody);
        else
            requestBuilder.get();

        // Headers with a null value are skipped, because they are not passed to addHeader.
        if (headers != null) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value != null) {
                    requestBuilder.addHeader(key, value);
                }
            }
        }

        Request request = requestBuilder.build();

        // A new client is built for each task, with three-minute connect, read and write timeouts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(3, TimeUnit.MINUTES);
        builder.readTimeout(3, TimeUnit.MINUTES);
        builder.writeTimeout(3, TimeUnit.MINUTES);

        OkHttpClient client = builder.build();

        try {
            Response response = client.newCall(request).execute();
            // With no network response or no body, the outcome is the unknown-error text.
            if (response.networkResponse() != null && response.body() != null) {
                int responseCode = response.networkResponse().code();
                Logger.log("response_status", String.valueOf(responseCode));
                // Bodies from 403 and 422 are handled like 200: they are passed to onResponse and
                // cached, and they lead to onSuccess. Any other code closes the response and
                // reports the no-internet text.
                if (responseCode == 200 || responseCode == 403|| responseCode == 422) {
                    String json = response.body().string();
                    if (!json.equalsIgnoreCase("")) {
                        status = 1;
                        Logger.log("response_res", json);
                        if (callback != null)
                            callback.onResponse(json);
                        // The cache is written after onResponse, so if the callback throws,
                        // nothing is cached and the catch below reports the internal-server-error
                        // text.
                        saveCache(url, json);
                    } else {
                        status = 0;
                        errorMessage = context.getString(R.string.str_error_json_null);
                    }
                } else {
                    status = 0;
                    response.close();
                    errorMessage = context.getString(R.string.str_error_no_internet);
                }
            } else {
                status = 0;

                errorMessage = context.getString(R.string.str_error_unknown);
            }
        } catch (Exception e) {
            status = 0;
            e.printStackTrace();
            Logger.log("response_eeeee", String.valueOf(e));
            errorMessage = context.getString(R.string.str_error_internal_server_error);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // When the weak reference has been cleared, neither the progress view nor the callback is
        // touched.
        if (contextRef.get() != null) {

            if (progressView != null)
                progressView.setVisibility(View.GONE);

            if (callback != null) {
                if (status == 1) {
                    callback.onSuccess();
                } else {
                    if (status != 0)
                        errorMessage = context.getString(R.string.str_error_unknown);
                    callback.onError(errorMessage);
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        if (callback != null)
            callback.onStart();
    }

    /**
     * Call order: onStart on the main thread, then getRequestBody, getHeaders and onResponse on
     * the background thread (the first two only when a network request is made), then exactly one
     * of onSuccess or onError on the main thread. onResponse is called only when a body is
     * obtained.
     */
    public interface Callback {
        void onStart();

        void onResponse(String json);

        HashMap<String, String> getHeaders();

        void onError(String error);

        void onSuccess();

        RequestBody getRequestBody();
    }
}
