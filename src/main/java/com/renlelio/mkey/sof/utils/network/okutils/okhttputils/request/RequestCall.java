/*
 * Wraps a prepared okhttp Request and sends it asynchronously through the client from
 * OkHttpUtils.getClient, optionally with its own connect timeout. execute posts every Callback
 * step to the handler from OkHttpUtils.getMainHandler: onBefore first, then onResponse followed by
 * onAfter, or onError (through sendError) followed by onAfter. parseNetworkResponse runs on
 * okhttp's callback thread inside the try, so a parse exception also ends in onError. connTimeOut
 * only takes effect if it is set before execute.
 */
package com.renlelio.mkey.sof.utils.network.okutils.okhttputils.request;

import android.os.Handler;

import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.OkHttpUtils;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, sent by execute.
 */
public class RequestCall {

    private final Request request;
    /**
     * Stays 0 until connTimeOut is called, and only values above 0 change the client.
     */
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * The connect timeout in milliseconds; 0 keeps okhttp's default.
     */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * Sends the request. On the main thread the callback gets onBefore, then onResponse with the
     * parsed body of a 2xx answer or onError (transport failure, other status, unparsable body),
     * then onAfter.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpClient client = OkHttpUtils.getClient();
        if (connTimeOut > 0) {
            // newBuilder gives a separate client for this call, so the shared client's timeout
            // stays as it is; e.g. connTimeOut(5000) means a 5 s connect timeout for this request
            // only.
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        final Handler main = OkHttpUtils.getMainHandler();
        // Posted before enqueue, so onBefore sits ahead in the handler's queue of whatever
        // onResponse, onError or onAfter is posted later.
        main.post(() -> callback.onBefore(request, 0));
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(main, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the status throw
                // and parse failures, so parseNetworkResponse must read the body inside this
                // block.
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        // Turning a non-2xx status into an exception sends it through the same
                        // catch; e.g. a 404 reaches onError as IOException "HTTP status 404" and
                        // onResponse is not called.
                        throw new IOException("HTTP status " + answer.code());
                    }
                    // Parsing happens here, before the post, so only the finished result is handed
                    // to the handler.
                    final T result = callback.parseNetworkResponse(answer, 0);
                    main.post(() -> {
                        callback.onResponse(result, 0);
                        callback.onAfter(0);
                    });
                } catch (Exception e) {
                    // Catches both the status exception above and anything parseNetworkResponse
                    // throws.
                    sendError(main, callback, call, e);
                }
            }
        });
    }

    /**
     * Shared by transport and response failures so onError and onAfter run together in one posted
     * task.
     */
    private static void sendError(Handler main, final Callback<?> callback, final Call call, final Exception e) {
        main.post(() -> {
            callback.onError(call, e, 0);
            callback.onAfter(0);
        });
    }
}
