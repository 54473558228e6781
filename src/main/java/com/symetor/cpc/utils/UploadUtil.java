package com.symetor.cpc.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symetor.cpc.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the files that the page asked for (WebAppInterface.selectFiles, then MainActivity, request 300).
 */
public class UploadUtil {
    /**
     * The page's upload description (JSON): "url", the upload address (absolute, or relative to rootUrl); every
     * other field goes with each file as a form field.
     */
    public static String mfileData;
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the file (multipart: the form fields, "fileName", "fileSize" and "file") with the user's token, then
     * hands the server's answer to the page's selectFileOver. Throws when the upload fails.
     */
    public static void uploadfile(Context context, String name, String path, String fileSize) throws IOException {
        JSONObject data = JSONObject.parseObject(mfileData);
        String url = data.getString("url");
        if (!url.startsWith("http")) {
            url = LoginUtils.readLocationValue("rootUrl") + url;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!"url".equals(e.getKey())) {
                body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        body.addFormDataPart("fileName", name).addFormDataPart("fileSize", String.valueOf(fileSize))
                .addFormDataPart("file", name, RequestBody.create(new File(path), MediaType.parse("application/octet-stream")));
        String token = LoginUtils.getUser(context).get("TOKEN");
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (token != null) {
            request.header("token", token).header("Authorization", token);
        }
        String answer;
        try (Response response = client.newCall(request.build()).execute()) {
            answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("upload " + name + ": HTTP " + response.code());
            }
        }
        MyToast.myToast(context, "上传成功", "UploadUtil");
        ((BaseActivity) context).getWebView().loadUrl("javascript:selectFileOver(" + JSONObject.toJSONString(answer) + ")");
    }
}
