package com.symetor.stubs.portal;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Replacement of the update service that the update agent (the Umeng stand-in, UMENG_UPDATE_URL) asks, under
 * /update of the portal replacement (PortalServer registers it). It keeps the release last published (publish) and
 * answers GET /update?package=P&version_code=N with {"update":true,"version","version_code","update_log","path"}
 * when that release is of package P and newer than N, else {"update":false}.
 */
public final class PortalUpdate implements HttpHandler {
    public static final String PATH = "/update";
    private volatile JSONObject release;

    /** Publishes a release of the package: its versionCode and versionName, notes and the APK's url. */
    public void publish(String packageName, int versionCode, String versionName, String log, String apkUrl) {
        release = new JSONObject().fluentPut("package", packageName).fluentPut("version_code", versionCode)
                .fluentPut("version", versionName).fluentPut("update_log", log).fluentPut("path", apkUrl);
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
