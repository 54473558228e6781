package com.symetor.stubs.portal;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Replacement of the update service that the update agent (the Umeng stand-in, UMENG_UPDATE_URL) asks, under
 * /update of the portal replacement (PortalServer registers it), and of the app store's download of the APK that
 * WebAppInterface.updateApk fetches (https://store.example/downloadStaticFile/cgs/cgs.apk, APK). It keeps the
 * release last published (publish) and answers GET /update?package=P&version_code=N with
 * {"update":true,"version","version_code","update_log","path"} when that release is of package P and newer than N,
 * else {"update":false}; its path is the store's download, which serves the release's APK (404 before any).
 */
public final class PortalUpdate implements HttpHandler {
    public static final String PATH = "/update";
    public static final String APK = "/downloadStaticFile/cgs/cgs.apk";
    private volatile JSONObject release;
    private volatile byte[] apk;

    /** Publishes a release of the package: its versionCode and versionName, notes and the APK's bytes. */
    public void publish(String packageName, int versionCode, String versionName, String log, byte[] apk) {
        this.apk = apk;
        release = new JSONObject().fluentPut("package", packageName).fluentPut("version_code", versionCode)
                .fluentPut("version", versionName).fluentPut("update_log", log)
                .fluentPut("path", "https://store.example" + APK);
    }

    /** Serves the last published release's APK. */
    public void apk(HttpExchange exchange) throws IOException {
        byte[] now = apk;
        if (now == null) {
            PortalServer.send(exchange, 404, "text/plain", "no release published");
        } else {
            PortalServer.send(exchange, 200, "application/vnd.android.package-archive", now);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String packageName = null;
        int versionCode = Integer.MAX_VALUE;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (pair.startsWith("package=")) {
                packageName = value;
            } else if (pair.startsWith("version_code=")) {
                versionCode = Integer.parseInt(value);
            }
        }
        JSONObject now = release;
        boolean newer = now != null && now.getString("package").equals(packageName)
                && now.getIntValue("version_code") > versionCode;
        PortalServer.send(exchange, 200, "application/json; charset=utf-8",
                new JSONObject(newer ? now : new JSONObject()).fluentPut("update", newer).toJSONString());
    }
}
