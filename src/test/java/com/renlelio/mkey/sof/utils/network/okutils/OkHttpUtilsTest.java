/*
 * Runs OkHttpUtils' string POST against a JDK HttpServer on the loopback address and records each
 * callback with whether it ran on the main looper. post sends "abc" and waits until onAfter has
 * run on the main thread. The tests then compare the whole event order for a 200 answer and for a
 * 500 answer.
 */
package com.renlelio.mkey.sof.utils.network.okutils;

import static com.symetor.stubs.start.AppStart.until;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.OkHttpUtils;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {

    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers the body upper-cased with its content type; /fail answers 500.
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (body.toUpperCase() + "|" + exchange.getRequestHeaders().getFirst("Content-Type"))
                    .getBytes(StandardCharsets.UTF_8);
            // The status is chosen by path, and the exact byte length is sent up front before the
            // body is written.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void post(String path) {
        // Tagged with this test object, with a 5000 ms connect timeout; each callback appends its
        // event in the order it runs.
        OkHttpUtils.postString().tag(this).url(base + path).content("abc").build().connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        events.add("before " + onMain());
                    }

                    @Override
                    public void onAfter(int id) {
                        events.add("after " + onMain());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        events.add("error " + onMain());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        events.add(response + " " + onMain());
                    }
                });
        // Waits through until for the main-thread onAfter event. onAfter is expected last, so
        // every event is in by then.
        until(() -> events.contains("after true"));
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void answerReachesTheCallbackOnTheMainThread() throws Exception {
        post("/");
        // The echo shows the body arrived and was upper-cased to ABC, and that postString sent
        // text/plain;charset=utf-8 as its content type.
        assertEquals(List.of("before true", "ABC|text/plain;charset=utf-8 true", "after true"), events);
    }

    @Test
    public void errorStatusIsReportedAsError() throws Exception {
        post("/fail");
        // The 500 answer goes to onError rather than onResponse, still between onBefore and
        // onAfter and all on the main thread.
        assertEquals(List.of("before true", "error true", "after true"), events);
    }
}
