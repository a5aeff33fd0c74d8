/*
 * Wraps one shared OkHttpClient, built once in the static initializer with 15-second connect,
 * write and read timeouts, behind static blocking helpers for GET, POST, PUT and DELETE. Every
 * helper except getFileLength first asks the application for its network type and throws
 * NoNetworkException when it is 0. Most helpers prefix the given path with
 * SystemConfig.SERVER_DOMAIN; getJsonFullUrl, getFileLength and download use the URL as given.
 * Every request starts from commonRequestBuilder, so all carry the same platform and version
 * headers, and token variants add an accessToken header. Calls run synchronously on the caller's
 * thread, and a 2xx body is read fully into a String or streamed to a file.
 */
package com.veldavio.microshare.base.http;

import android.os.Build;
import android.util.Log;

import com.veldavio.common.exception.NoNetworkException;
import com.veldavio.common.utils.FileUtil;
import com.veldavio.microshare.MicroShareApplication;
import com.veldavio.microshare.util.SystemConfig;
import com.veldavio.microshare.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class HttpClient {
    /**
     * Media type for the string-body helpers; because it names charset utf-8, RequestBody.create
     * encodes the JSON string as UTF-8 bytes.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Assigned once in the static block and shared by every helper; OkHttpClient is thread-safe,
     * and reusing one instance lets all requests share its connection pool and dispatcher.
     */
    private static OkHttpClient okHttpClient;

    static {

        // The static block runs when the class is first used, so
        // MicroShareApplication.getApplication() must already return the application by then.
        String cacheDirStr = FileUtil.getCacheDir(MicroShareApplication.getApplication());
        File cacheDir = new File(cacheDirStr);

        // okhttp
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS);
        // Each timeout limits one phase of a call (connecting, or a single write or read), not the
        // total time of the request.
        okHttpClient = okBuilder.build();
    }

    /**
     * Callers that use the client directly, for example for asynchronous calls, skip the
     * network-type check and the common headers that the helpers add.
     */
    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * GET against the server domain. The path is joined by plain concatenation with no slash
     * added: SERVER_DOMAIN plus "/api/x" gives SERVER_DOMAIN + "/api/x", so the path must match
     * how the domain string ends.
     */
    public static String getJson(String url) throws NoNetworkException, IOException {
        // Type 0 counts as no connection; the check runs before any request is built, so no call
        // is attempted.
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder().url(SystemConfig.SERVER_DOMAIN + url).build();

        Response response;
        try {
            // execute blocks the calling thread until headers arrive or a timeout fires.
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            Log.e("IOException", e.toString());
            // The original exception is only logged; the new IOException does not chain it as its
            // cause, so callers see only the fixed message.
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        // isSuccessful is true only for status codes 200 to 299; the response is closed because
        // its body will not be read, which frees the connection.
        if (response == null || !response.isSuccessful()) {
            Log.e("response", response.isSuccessful() + "");
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        // string() reads the whole body into memory, decodes it with the charset from Content-Type
        // (UTF-8 if none is given) and closes the body.
        return response.body().string();
    }

    /**
     * GET on an absolute URL. Unlike getJson, an IOException from execute reaches the caller
     * unchanged.
     */
    public static String getJsonFullUrl(String url) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder().url(url).build();

        Response response = okHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        // header returns the last value for the name, or null when the server sent none.
        String contentType = response.header("Content-Type");

        String returnText = "";
        // Either branch returns the full body text; the else branch passes it through escapeHtml
        // first.
        if(contentType != null && contentType.contains("application\\json")){
            returnText = response.body().string();
        }else{
            returnText = escapeHtml(response.body().string());
        }

        return returnText;
    }

    /**
     * Same flow as getJson(String) plus the accessToken header; a transport failure here is
     * rethrown without being logged.
     */
    public static String getJson(String url, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .addHeader("accessToken", accessToken)
                .url(SystemConfig.SERVER_DOMAIN + url)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }
        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    public static String post(String url, String json) throws NoNetworkException, IOException {
        Log.e("HttpClient", "post---------------");
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        } else {
            Log.e("HttpClient", "create result---------------" + url);
            // The body is sent with the JSON media type, so OkHttp sets the request's Content-Type
            // from it.
            RequestBody body = RequestBody.create(JSON, json);

            Request request = commonRequestBuilder()
                    .url(SystemConfig.SERVER_DOMAIN + url)
                    .post(body)
                    .build();

            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                Log.e("IOException", "IOException" + e.toString());
                throw new IOException("当前无可用网络连接, 请检查网络设置");
            }

            if (response == null || !response.isSuccessful()) {
                Log.e("IOException", "!response.isSuccessful()");
                response.close();
                throw new IOException("网络请求失败, 请稍后重试");
            }

            return response.body().string();
        }
    }

    /**
     * POST with a body built by the caller. If that body has its own media type, OkHttp's bridge
     * sets Content-Type from it, replacing the header added here; otherwise the added
     * application/json value is sent.
     */
    public static String postFormBody(String url, RequestBody body, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        } else {
            Request request = commonRequestBuilder()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("accessToken", accessToken)
                    .url(SystemConfig.SERVER_DOMAIN + url)
                    .post(body).build();

            Response response;
            try {
                // Logs the relative path only, before the domain prefix is applied.
                Log.e("postFormBody", "url" + url);
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                Log.e("IOException", "e" + e.toString());
                throw new IOException("当前无可用网络连接, 请检查网络设置");
            }

            if (response == null || !response.isSuccessful()) {
                // message() is the HTTP reason phrase from the status line, which may be empty.
                Log.e("response", response.message());
                Log.e("response", "e" + response.isSuccessful());
                response.close();
                throw new IOException("网络请求失败, 请稍后重试");
            }

            return response.body().string();
        }
    }

    /**
     * JSON POST with the accessToken header; otherwise identical to post(String, String) but
     * without logging.
     */
    public static String post(String url, String json, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        } else {
            RequestBody body = RequestBody.create(JSON, json);

            Request request = commonRequestBuilder()
                    .addHeader("accessToken", accessToken)
                    .url(SystemConfig.SERVER_DOMAIN + url)
                    .post(body)
                    .build();

            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                throw new IOException("当前无可用网络连接, 请检查网络设置");
            }

            if (response == null || !response.isSuccessful()) {
                response.close();
                throw new IOException("网络请求失败, 请稍后重试");
            }

            return response.body().string();
        }
    }

    /**
     * OkHttp requires a request body for POST, so this helper sends an empty one instead of none.
     */
    public static String postNoBody(String url, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        } else {
            // A zero-length body: the request goes out with Content-Length 0 and the JSON content
            // type.
            RequestBody body = RequestBody.create(JSON, "");

            Request request = commonRequestBuilder()
                    .addHeader("accessToken", accessToken)
                    .url(SystemConfig.SERVER_DOMAIN + url)
                    .post(body)
                    .build();

            Response response;
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                throw new IOException("当前无可用网络连接, 请检查网络设置");
            }

            if (response == null || !response.isSuccessful()) {
                response.close();
                throw new IOException("网络请求失败, 请稍后重试");
            }

            return response.body().string();
        }
    }

    /**
     * PUT with a body built by the caller and no token header.
     */
    public static String put(String url, RequestBody formBody) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .url(SystemConfig.SERVER_DOMAIN + url)
                .put(formBody)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * PUT with a body built by the caller plus the accessToken header.
     */
    public static String put(String url, RequestBody formBody, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .addHeader("accessToken", accessToken)
                .url(SystemConfig.SERVER_DOMAIN + url)
                .put(formBody)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * PUT of a JSON string with the accessToken header.
     */
    public static String put(String url, String json, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        RequestBody body = RequestBody.create(JSON, json);

        Request request = commonRequestBuilder()
                .addHeader("accessToken", accessToken)
                .url(SystemConfig.SERVER_DOMAIN + url)
                .put(body)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * PUT of a JSON string with no token header.
     */
    public static String put(String url, String json) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        RequestBody body = RequestBody.create(JSON, json);

        Request request = commonRequestBuilder()
                .url(SystemConfig.SERVER_DOMAIN + url)
                .put(body)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * DELETE against the server domain with no token header; the response body is returned as
     * text.
     */
    public static String delete(String url) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .url(SystemConfig.SERVER_DOMAIN + url)
                .delete()
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * DELETE with the accessToken header; the failure handling matches the other helpers.
     */
    public static String delete(String url, String accessToken) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .addHeader("accessToken", accessToken)
                .url(SystemConfig.SERVER_DOMAIN + url)
                .delete()
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * POST with a body built by the caller (such as a form) and no token header.
     */
    public static String post(String url, RequestBody formBody) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        Request request = commonRequestBuilder()
                .url(SystemConfig.SERVER_DOMAIN + url)
                .post(formBody)
                .build();

        Response response;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            throw new IOException("当前无可用网络连接, 请检查网络设置");
        }

        if (response == null || !response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求失败, 请稍后重试");
        }

        return response.body().string();
    }

    /**
     * Uses the URL as given and skips the network-type check. It sends a full GET, not a HEAD, and
     * returns the body's declared length: the Content-Length value, or -1 when the server does not
     * state one.
     */
    public static long getFileLength(String url) throws NoNetworkException, IOException {
        Request request = commonRequestBuilder()
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        if (!response.isSuccessful()) {
            response.close();
            // The message embeds the response's string form, which includes its status code and
            // URL.
            throw new IOException("Unexpected code " + response);
        }
        // The body is never read; only the length known from the headers is used next, so
        // cancelling here ends the transfer early.
        call.cancel();
        long length = response.body().contentLength();
        // Closing releases the connection, whose body was left unread.
        response.close();
        return length;
    }

    /**
     * The url must be absolute, since it is not prefixed. filePath is created or overwritten. The
     * body is written to the file only when the status code is 2xx.
     */
    public static void download(String url, String filePath) throws NoNetworkException, IOException {
        if (MicroShareApplication.getApplication().getNetworkType() == 0) {
            throw new NoNetworkException("当前无可用网络连接, 请检查网络设置");
        }

        // Uses the absolute URL as given and adds a Content-Type header even though a GET carries
        // no body.
        Request request = commonRequestBuilder()
                .url(url)
                .addHeader("Content-Type", "application/json")
                .build();

        Response response = okHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        // byteStream reads the body from the connection in chunks, so a large download is never
        // held in memory at once.
        InputStream input = response.body().byteStream();
        // The file is opened before the try; if opening fails, the input stream is closed first.
        FileOutputStream fos;
        try {
            // FileOutputStream throws FileNotFoundException, an IOException, when the parent
            // directory does not exist or the path cannot be opened for writing.
            fos = new FileOutputStream(filePath);
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            // Copies in 1 KB chunks; read returns -1 at the end, and only len bytes are written
            // because the last read may be short. For example, a 2500-byte body arrives as 1024,
            // 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            // Runs on success and on a read or write failure; on failure, the bytes already
            // written stay in the file.
            fos.close();
            input.close();
        }
    }

    /**
     * Builds a fresh builder for each request. With release "13" and version name "1.2.0",
     * User-Agent becomes "Android/13 Coal/1.2.0". addHeader appends rather than replaces, so a
     * caller adding one of these names again sends two values.
     */
    private static Request.Builder commonRequestBuilder() {
        return new Request.Builder()
                .addHeader("x-platform", "Android")
                .addHeader("x-platform-version", Build.VERSION.RELEASE)
                .addHeader("x-version", SystemUtil.getVersionName())
                .addHeader("User-Agent", "Android/" + Build.VERSION.RELEASE + " Coal/" + SystemUtil.getVersionName());
    }

    /**
     * 原样返回内容，不做过滤
     */
    private static String escapeHtml(String html) {
        return html;
    }
}
