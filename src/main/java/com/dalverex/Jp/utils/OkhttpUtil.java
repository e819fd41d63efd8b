/*
 * Sends asynchronous HTTP GET and form-encoded POST requests through one lazily built OkHttpClient
 * and returns the results on the Android main thread. Each request method logs the call and builds
 * a Request, then enqueues it so OkHttp runs it on its own worker threads. There it reads the
 * whole body as a string, writes one summary entry through writeLog, and posts the OkhttpCallback
 * call to mainHandler. A failure reaches callback.onError with the Call and the IOException; any
 * received response, whatever its status, reaches callback.onResponse as text.
 */
package com.dalverex.Jp.utils;

import android.os.Handler;
import android.os.Looper;

import com.dalverex.Jp.listener.OkhttpCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUtil {

    /**
     * Bound to the main Looper when the class loads, so every Runnable posted through getHandler
     * runs on the UI thread rather than on OkHttp's worker threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static OkHttpClient client;

    /**
     * Public entry to the summary log; pass "" for any part that should be left out of the entry,
     * as the request methods do.
     */
    public static void logRequest(String url, String type, String head, String body,
                                  String response,
                                  String error){
        writeLog(url, type,head, body, response, error);
    }

    /**
     * Builds the client on first use and returns that same instance on later calls. Only the
     * connect timeout is set, to 5 seconds, so the other timeouts keep OkHttp's defaults.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();

        }
        return client;
    }

    /**
     * Sends the URL exactly as given, with no headers or parameters.
     */
    public static void get(String url, OkhttpCallback callback){
        Logger.v("OkhttpUtil >>> get >>> "+url);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call logs only the URL, the type and the exception message, because
                // head, body and response are passed as "".
                logRequest(url,"get","","","",e.getMessage());
                getHandler().post(() -> callback.onError(call, e));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because string() does blocking I/O
                // and consumes the stream; only the finished string goes to the main thread. No
                // status check is made, so a 404 or 500 page is delivered as a normal response.
                String res = ""+response.body().string();
                logRequest(url,"get","","",res,"");
                getHandler().post(() -> callback.onResponse(res));
            }
        });
    }

    /**
     * The URL must be a well-formed http or https URL: HttpUrl.parse returns null otherwise, and
     * newBuilder would then throw before any request is made.
     */
    public static void getWithHeader(String url,Map<String,String> header,Map<String,String> params,OkhttpCallback callback){
        Logger.v("OkhttpUtil >>> getWithHeader >>> "+url);
        Logger.v("get -> header: "+header.toString());
        Logger.v("get -> body: "+params.toString());

        // 创建HttpUrl构建器
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();

        // 添加参数到URL
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }

        // 构建完整的URL
        String newUrl = urlBuilder.build().toString();

        // 创建请求构建器
        Request.Builder requestBuilder = new Request.Builder()
                .url(newUrl)
                .get();

        // 添加请求头
        for (Map.Entry<String, String> head : header.entrySet()) {
            // addHeader keeps earlier values of the same name instead of replacing them.
            requestBuilder.addHeader(head.getKey(), head.getValue());
        }

        // 创建请求
        Request request = requestBuilder.build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The log records the URL as passed in, without the appended query, and lists the
                // query params under the body heading.
                logRequest(url,"get",header.toString(),params.toString(),"",e.getMessage());
                getHandler().post(() -> callback.onError(call, e));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = ""+response.body().string();
                logRequest(url,"get",header.toString(),params.toString(),res,"");
                getHandler().post(() -> callback.onResponse(res));
            }
        });
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body in the map's iteration order; an
     * empty map gives an empty form.
     */
    public static void post(String url, Map<String, String> params, OkhttpCallback callback){
        Logger.v("OkhttpUtil >>> post >>> "+url);
        Logger.v("post -> body: "+params.toString());

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param:params.entrySet()){
            formBuilder.add(param.getKey(),param.getValue());
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logRequest(url,"post","",params.toString(),"",e.getMessage());
                getHandler().post(() -> callback.onError(call, e));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = ""+response.body().string();
                logRequest(url,"post","",params.toString(),res,"");
                getHandler().post(() -> callback.onResponse(res));
            }
        });
    }

    /**
     * Same as post, plus the given headers. Headers are added before the URL and body, which works
     * because nothing is fixed until build().
     */
    public static void postWithHead(String url, Map<String,String> header,Map<String, String> params, OkhttpCallback callback){
        Logger.v("OkhttpUtil >>> postWithHead >>> "+url);
        Logger.v("post -> header: "+header.toString());
        Logger.v("post -> body: "+params.toString());

        FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> param:params.entrySet()){
            formBuilder.add(param.getKey(),param.getValue());
        }

        Request.Builder requestBuilder = new Request.Builder();

        for (Map.Entry<String, String> head:header.entrySet()){
            requestBuilder.addHeader(head.getKey(),head.getValue());
        }

        requestBuilder.url(url)
                .post(formBuilder.build());

        Request request = requestBuilder.build();

        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                logRequest(url,"post",header.toString(), params.toString(),"",e.getMessage());
                getHandler().post(() -> callback.onError(call, e));
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = ""+response.body().string();
                logRequest(url,"post",header.toString(),params.toString(),res,"");
                getHandler().post(() -> callback.onResponse(res));
            }
        });
    }

    /**
     * Lets other code post work to the UI thread through the same Handler that delivers these
     * callbacks.
     */
    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Builds a multi-line entry and logs it at info level. A section is skipped only when its
     * value equals "", so a null value is still printed as "null". For example, a failed GET
     * produces only the URL, type and error lines.
     */
    private static void writeLog(String requestUrl, String requestType, String requestHead, String requestBody, String response, String error) {
        StringBuilder sb = new StringBuilder();
        sb.append("Network Request >>>\n");
        sb.append(">>> RequestUrl: ").append(requestUrl).append(" \n");
        sb.append(">>> RequestType: ").append(requestType).append(" \n");
        if (!"".equals(requestHead)) {
            sb.append(">>> RequestHead: ").append(requestHead).append(" \n");
        }
        if (!"".equals(requestBody)) {
            sb.append(">>> RequestBody: ").append(requestBody).append(" \n");
        }
        if (!"".equals(response)) {
            sb.append(">>> Response: ").append(response).append(" \n");
        }
        if (!"".equals(error)) {
            sb.append(">>> Error: ").append(error).append(" \n");
        }
        Logger.i(sb.toString());
    }
}
