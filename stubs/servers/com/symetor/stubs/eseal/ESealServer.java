package com.symetor.stubs.eseal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renlelio.eseal.util.HttpHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.cert.X509CertificateHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the e-seal server that the e-seal SDK (com.renlelio.eseal, HttpHelper) talks to. It listens on
 * loopback at the port and path of the url it is given (the setting interface_url, http://localhost:8081/eseal).
 * Every request is one POST whose body is Base64 of a JSON object: the caller's parameters, then pdfFile,
 * pdfSignedFile, sealImg, x and y (1000 only), token, time, uuid, methodCode and businessCode. The token is checked
 * as HttpHelper makes it: the lowercase hex SHA-256 of the caller's parameters as SignParamUtil.buildSignString
 * joins them, followed by "&key=" (HttpHelper.SIGN_KEY), "&time=" and "&uuid=". The answer is Base64 of a JSON
 * object with resultCode ("0000" on success) and resultDesc, and the fields of the method under NetResultVo's
 * names. Each method code is one case of handle.
 * 4000 synCert keeps the certificate that each user of a business synchronises, for a run to read with cert.
 * The PDF and seal-image methods (1000-3000, 5000, 6000-6003) are handed on to PdfSeals, pdf.
 */
public final class ESealServer implements AutoCloseable {
    private static final String OK = "0000", PARAM = "0001", FAILURE = "0002", TOKEN = "0003";
    /** What HttpHelper adds to the caller's parameters after it has made the token. */
    private static final List<String> TRANSPORT = Arrays.asList("pdfFile", "pdfSignedFile", "sealImg", "token",
            "time", "uuid", "methodCode", "businessCode");

    /** A certificate as a user synchronised it (4000). */
    public static final class SyncedCert {
        public X509CertificateHolder cert;
        public String sealTag;
        public int certType;
    }

    private final Map<String, SyncedCert> certs = new HashMap<>();
    private final HttpServer server;
    public final PdfSeals pdf;

    public ESealServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        server.createContext(uri.getPath().isEmpty() ? "/" : uri.getPath(), this::answer);
        pdf = new PdfSeals(server, url);
        server.start();
    }

    /** The certificate that the user of the business synchronised last, or null. */
    public synchronized SyncedCert cert(String businessCode, String userId) {
        return certs.get(businessCode + "/" + userId);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        JSONObject out;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject req = JSON.parseObject(new String(Base64.getDecoder().decode(in.readAllBytes()),
                    StandardCharsets.UTF_8));
            synchronized (this) {
                out = token(req).equals(req.getString("token")) ? handle(req.getString("methodCode"), req)
                        : result(TOKEN, "token验证失败");
            }
        } catch (Exception e) {
            out = result(PARAM, "参数错误(" + e.getMessage() + ")");
        }
        byte[] body = Base64.getEncoder().encode(out.toJSONString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private JSONObject handle(String methodCode, JSONObject req) throws Exception {
        switch (methodCode) {
            case "4000": {
                if (empty(req.getString("userId"))) {
                    return result(PARAM, "参数错误");
                }
                SyncedCert synced = new SyncedCert();
                String signCert = req.getString("signCert");
                synced.cert = empty(signCert) ? null : new X509CertificateHolder(Base64.getDecoder().decode(signCert));
                synced.sealTag = req.getString("sealTag");
                synced.certType = req.getIntValue("certType");
                certs.put(req.getString("businessCode") + "/" + req.getString("userId"), synced);
                return result(OK, "成功");
            }
            default:
                JSONObject out = pdf.handle(methodCode, req);
                return out != null ? out : result(FAILURE, "不支持的接口" + methodCode);
        }
    }

    /** The token that HttpHelper makes for the caller's parameters of req. */
    private static String token(JSONObject req) throws Exception {
        Map<String, Object> params = new HashMap<>(req);
        params.keySet().removeAll(TRANSPORT);
        if ("1000".equals(req.getString("methodCode"))) {
            params.keySet().removeAll(Arrays.asList("x", "y"));
        }
        String text = signString(params) + "&key=" + HttpHelper.SIGN_KEY + "&time=" + req.getString("time")
                + "&uuid=" + req.getString("uuid");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    /** Sorted "k=v&..."; a null value gives "k=", the strings "null" and "NULL" drop their key. */
    @SuppressWarnings("unchecked")
    private static String signString(Map<String, Object> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            Object value = params.get(keys.get(i));
            if ("null".equals(value) || "NULL".equals(value)) {
                continue;
            }
            if (value == null || value instanceof String || value instanceof Number) {
                out.append(keys.get(i)).append('=').append(value == null ? "" : value);
            } else if (value instanceof Map) {
                out.append(keys.get(i)).append('=').append(signString((Map<String, Object>) value));
            }
            if (i != keys.size() - 1) {
                out.append('&');
            }
        }
        return out.toString();
    }

    static JSONObject result(String code, String desc) {
        JSONObject out = new JSONObject();
        out.put("resultCode", code);
        out.put("resultDesc", desc);
        return out;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
