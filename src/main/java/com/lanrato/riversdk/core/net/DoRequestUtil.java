/*
 * Builds a URL-encoded form from a parameter map and sends it through HttpURLConnection on a fresh
 * worker thread. It parses the body as a JSON object and posts the outcome to the main looper.
 * request owns the thread, the optional progress dialog and the callback dispatch. send does the
 * encoding, connecting and reading, and targetUrl applies the server override first. Any exception
 * thrown in that chain becomes the errorMsg text passed to callbackError.
 */
package com.lanrato.riversdk.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the SDK's server requests as form parameters on a background thread and hands the JSON
 * answer to the NetCallback on the main thread; any transport, HTTP or JSON failure goes to
 * callbackError. The JVM system property riversdk.server (e.g. http://127.0.0.1:8080), when set,
 * replaces the scheme and host of every request URL; unset, the URL goes out as written.
 */
public class DoRequestUtil {
    public static final String TAG = "DoRequestUtil";

    private static final String SERVER_PROPERTY = "riversdk.server";
    /**
     * Used for both the connect and the read timeout, so a stalled server fails each phase after
     * 15 seconds and reaches callbackError as the exception's text.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * volatile is needed so the unlocked first check in getInstance never sees a half-constructed
     * object.
     */
    private static volatile DoRequestUtil instance;

    private DoRequestUtil() {}

    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Posts without a loading dialog.
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * isShowLoading shows a progress dialog on context (an Activity) until the answer arrives.
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, boolean isShowLoading,
                              NetCallback<JSONObject> callback) {
        request(context, "POST", url, params, isShowLoading, callback);
    }

    /**
     * The parameters go out in the query string.
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        request(context, "GET", url, params, false, callback);
    }

    private void request(Context context, final String method, final String url, final Map<String, String> params,
                         boolean isShowLoading, final NetCallback<JSONObject> callback) {
        // Shown on the calling thread before the worker starts; when isShowLoading is false
        // nothing is shown and dialog stays null.
        final ProgressDialog dialog = isShowLoading ? ProgressDialog.show(context, null, null) : null;
        // Outcomes are posted to the main looper, so both callbacks run on the main thread
        // whatever thread called request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own new thread; there is no queue or limit on concurrent requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // send returns the raw body; a body that is not a JSON object (an array, HTML,
                    // empty text) throws here and is reported exactly like an HTTP or network
                    // failure.
                    result = new JSONObject(send(method, url, params));
                } catch (Exception e) {
                    LogHelper.e(TAG, method + " " + url + " failed: " + e);
                    // e.toString() is never null, so errorMsg is null exactly when parsing
                    // succeeded and the branch below can use it as the success flag.
                    error = e.toString();
                }
                final JSONObject answer = result;
                final String errorMsg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before either callback runs, on success and on
                        // failure alike.
                        if (dialog != null) {
                            CommonUtils.dismissWithCheck(dialog);
                        }
                        if (errorMsg == null) {
                            callback.callbackSuccess(answer);
                        } else {
                            callback.callbackError(errorMsg);
                        }
                    }
                });
            }
        }).start();
    }

    private static String send(String method, String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are left out entirely rather than sent empty: for a = "x y" and b =
                // null the form is a=x+y, since URLEncoder turns spaces into '+'.
                if (entry.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        String target = targetUrl(url);
        boolean isPost = "POST".equals(method);
        // Only GET carries the form in the URL, joined with & when a query already exists: a URL
        // ending in ?v=1 becomes ?v=1&a=x+y.
        if (!isPost && form.length() > 0) {
            target += (target.contains("?") ? "&" : "?") + form;
        }
        LogHelper.d(TAG, method + " " + target);

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (isPost) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body is written and the stream closed before getResponseCode, which is what
                // actually sends the request and waits for the status.
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 204, counts as a
            // failure and its body is never read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the HTTP-status throw and read errors.
            connection.disconnect();
        }
    }

    /**
     * With riversdk.server set, keeps only the path and query of url behind that server.
     */
    private static String targetUrl(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // getFile returns path plus query, so scheme, host, port and any fragment are dropped: a
        // URL with path /pay and query x=1 becomes the server value followed by /pay?x=1. A
        // malformed url throws MalformedURLException, an IOException that ends in callbackError.
        return server + new URL(url).getFile();
    }
}
