package com.symetor.stubs.portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal's file service, under /files/ of the portal replacement (PortalServer registers it), as the app uses
 * it: UploadUtil posts a multipart form to the address the page names, WebAppInterface's DownloadTask fetches a
 * file with the user's token in the "token" header. Every file belongs to a token. A POST keeps each part that
 * names a file under the request's token (and as an Upload, with the form's other fields, for a run to read back)
 * and answers a JSON array of {name, size, url}; a GET of /files/NAME answers the file NAME of the request's token,
 * which a run put there (put) or an upload left. A request without a token is refused (401); a file that the token
 * has not is 404.
 */
public final class PortalFiles implements HttpHandler {
    public static final String PATH = "/files/";
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    /** One uploaded file as it arrived. */
    public static final class Upload {
        public final String token;
        public final String name;
        public final byte[] bytes;
        /** The form's parts that are no file. */
        public final Map<String, String> fields;

        Upload(String token, String name, byte[] bytes, Map<String, String> fields) {
            this.token = token;
            this.name = name;
            this.bytes = bytes;
            this.fields = fields;
        }
    }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<Upload> uploads = new LinkedBlockingQueue<>();

    /** Keeps the file for the token: GET /files/NAME with that token answers it. */
    public void put(String token, String name, byte[] bytes) {
        files.put(token + "\n" + name, bytes);
    }

    /** The next file uploaded, waiting up to the given time; null if none came. */
    public Upload next(long millis) throws InterruptedException {
        return uploads.poll(millis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (token == null || token.isEmpty()) {
            PortalServer.send(exchange, 401, "text/plain", "no token");
        } else if ("POST".equals(exchange.getRequestMethod())) {
            PortalServer.send(exchange, 200, "application/json; charset=utf-8", upload(token,
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
        } else {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            byte[] file = files.get(token + "\n" + name);
            if (file == null) {
                PortalServer.send(exchange, 404, "text/plain", "not found: " + name);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        }
    }

    /** Reads the multipart form (its parts split on the boundary, bytes kept as they came), keeps its files. */
    private String upload(String token, String type, byte[] body) {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        String[] parts = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary));
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> named = new HashMap<>();
        for (String part : parts) {
            int end = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || end < 0) {
                continue; // the end mark, or the text before the first part
            }
            String headers = new String(part.substring(0, end).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = FILE_NAME.matcher(headers);
            Matcher name = NAME.matcher(headers);
            if (file.find()) {
                named.put(file.group(1), content);
            } else if (name.find()) {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        List<JSONObject> answer = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : named.entrySet()) {
            put(token, file.getKey(), file.getValue());
            uploads.add(new Upload(token, file.getKey(), file.getValue(), fields));
            JSONObject kept = new JSONObject();
            kept.put("name", file.getKey());
            kept.put("size", file.getValue().length);
            kept.put("url", PATH + file.getKey());
            answer.add(kept);
        }
        return JSON.toJSONString(answer);
    }
}
