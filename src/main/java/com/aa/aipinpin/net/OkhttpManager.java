/*
 * Wraps one shared OkHttpClient behind a lazily created singleton and sends POST requests that
 * carry a token. postAsynUrl checks the token, calls onDialogShow, rewrites the host through
 * apiUrl and enqueues the call. Each outcome goes to OnResponseString on the main thread:
 * onTokenInvalid for status 401, onResponse with the body text for any other status, and onFailure
 * for network or body-read errors.
 */
package com.aa.aipinpin.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 全局共用的 OkHttp 客户端。请求带上登录凭证 token（请求头 "token"），回调都在主线程执行。
 */
public class OkhttpManager {
//    服务器判定 token 失效时返回的状态码
    private static final int CODE_TOKEN_INVALID = 401;
    private static OkhttpManager instance;
    private OkHttpClient client = new OkHttpClient();

    public interface OnResponseString {
        void onDialogShow();

        void onResponse(Call call, String response);

        void onNoToken();

        void onFailure(Call call, IOException e);

        void onTokenInvalid();
    }

    /**
     * Synchronized so that two threads racing on first use still get a single instance and a
     * single client.
     */
    public static synchronized OkhttpManager getInstance() {
        if (instance == null) {
            instance = new OkhttpManager();
        }
        return instance;
    }

    /**
     * 异步 POST（空请求体）。没有 token 时只回调 onNoToken，不发请求。
     */
    public void postAsynUrl(String url, final OnResponseString callback, String token, Context context) {
        // No request is sent and onDialogShow is not called in this case, so onNoToken is the only
        // callback.
        if (token == null || token.isEmpty()) {
            callback.onNoToken();
            return;
        }
        callback.onDialogShow();
        // OkHttp runs its callbacks on its own threads. Each result is posted through this
        // main-looper handler so the callback can touch views.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The POST uses an empty body. apiUrl runs here, on the caller's thread after
        // onDialogShow, so a malformed URL throws to the caller instead of reaching onFailure.
        Request request = new Request.Builder().url(apiUrl(url)).header("token", token)
                .post(RequestBody.create(null, new byte[0])).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // Only 401 is singled out. Every other status, including other errors, goes to
                // onResponse as text.
                if (response.code() == CODE_TOKEN_INVALID) {
                    // Closed because the body is not read on this path, which releases the
                    // connection.
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTokenInvalid();
                        }
                    });
                    return;
                }
                try {
                    // string() reads the whole body into memory and closes it. An IOException
                    // while reading takes the same onFailure path as a network error.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(call, body);
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * 设置了 aipinpin.api.url 时，把请求地址的协议、主机和端口换成它，路径和参数不变。
     */
    private static HttpUrl apiUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String api = System.getProperty("aipinpin.api.url");
        if (api == null || api.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(api);
        // Only the scheme, host and port come from the property. The port defaults to 80 or 443
        // when the base names none. A request to path /post/list with a query keeps that path and
        // query, and the property's own path is ignored. HttpUrl.get throws
        // IllegalArgumentException for a malformed value.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    /**
     * 提示用户重新登录。可能由 Service 用 Application 的 Context 调用，所以用 Toast 而不是对话框。
     */
    public static void showLoginAgainDialog(Context context) {
        Toast.makeText(context, "账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
    }
}
