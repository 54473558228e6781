/*
 * Sends signed, Base64-wrapped JSON POST requests and maps replies back onto beans.
 * sendSignedRequest hashes the caller's map into a token, adds the file, seal, time, uuid and
 * method fields to that same map, and passes it to postJson. postJson converts the map with
 * mapToJson, Base64-encodes it as the body and, in the OkHttp callback, decodes the Base64 reply
 * into a NetResultVo through jsonToObject. Every outcome reaches the caller only through
 * ResultCallback: getSuccessResult for result code "0000", getFailureResult otherwise.
 */
package com.renlelio.eseal.util;

import android.content.Context;

import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.eseal.bean.NetResultVo;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.impl.SealServiceImpl;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import okhttp3.Call;
import okhttp3.Request;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.OkHttpUtils;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.builder.PostStringBuilder;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.callback.StringCallback;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * The key mixed into every request token. A placeholder: the e-seal server holds the same key.
     */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /**
     * Fills a new cls instance, which needs a no-arg constructor, by matching each JSON name to a
     * field declared in cls itself; inherited fields, unknown names, empty strings and unhandled
     * types are skipped, and any exception skips only that field. An empty JSONObject has null
     * names(), so callers pass a non-empty one. Example: {"resultCode":"0000"} sets a String field
     * resultCode to "0000".
     */
    public static Object jsonToObject(JSONObject jsonObject, Class<?> cls) throws IllegalAccessException, InstantiationException, JSONException {
        Object instance = null;
        JSONArray jsonArray = jsonObject.names();
        instance = cls.newInstance();
        for (int i = 0; i < jsonArray.length(); i++) {
            String fieldName = jsonArray.getString(i);
            Field field;
            try {
                field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);

                if (jsonObject.get(fieldName) == null || "".equals(jsonObject.getString(fieldName))) {
                    continue;
                }
                // Each numeric branch reads the value through getString and parses it, so "12" and
                // 12 both give 12; non-numeric text throws and is caught below.
                if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
                    long val = Long.parseLong(jsonObject.getString(fieldName));
                    field.set(instance, val);
                } else if (field.getType().equals(String.class)) {
                    field.set(instance, jsonObject.getString(fieldName));
                } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                    double val = Double.parseDouble(jsonObject.getString(fieldName));
                    field.set(instance, val);
                } else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
                    // LogUtil.log discards its input, so these two calls have no effect.
                    LogUtil.log("----json2Object--整型变量转换->>", "变量名：" + fieldName + "--变量值：" + jsonObject.getString(fieldName));
                    int val = Integer.parseInt(jsonObject.getString(fieldName));
                    LogUtil.log("----json2Object--整型变量转换->>", "转换后的值：" + val);
                    field.set(instance, val);
                } else if (field.getType().equals(Date.class)) {
                    // Date.parse accepts only its legacy text formats and throws
                    // IllegalArgumentException otherwise, which the catch below turns into a skip.
                    long val = Date.parse(jsonObject.getString(fieldName));
                    field.set(instance, new Date(val));
                } else if (field.getType().equals(User.class)) {
                    field.set(instance, jsonToObject(jsonObject.getJSONObject(fieldName), User.class));
                } else if (field.getType().equals(Enterprise.class)) {
                    field.set(instance, jsonToObject(jsonObject.getJSONObject(fieldName), Enterprise.class));
                } else if (field.getType().equals(JSONArray.class)) {
                    JSONArray jsonArrayObject = jsonObject.getJSONArray(fieldName);
                    field.set(instance, jsonArrayObject);
                } else {
                    continue;
                }

            } catch (Exception e) {
                continue;
            }


        }
        return instance;
    }

    /**
     * 获取时间戳
     *
     * @return
     */
    public static String timestamp() {
        String result = "";
        //设置目标时区

        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The fixed GMT+08 zone gives the same 17-digit yyyyMMddHHmmssSSS text for the same
        // instant on any device; the empty string is returned only if formatting throws.
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        Date date = new Date();
        try {
            result = format.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Appends &key=, &time= and &uuid= to the sorted parameter string, then SHA-256 hashes it to
     * 64 lowercase hex digits. Example: "a=1" with time T and uuid U hashes
     * "a=1&key=<SIGN_KEY>&time=T&uuid=U". Any failure is printed and yields an empty token.
     */
    public static String signToken(String signString, String timestamp, String uuid) {
        String signToken = "";
        signString += "&key=" + SIGN_KEY + "&time=" + timestamp + "&uuid=" + uuid;
        LogUtil.log("--请求参数字典序排序--添加公共入参--->>", signString);
        try {
            DigestUtil digestUtil = new DigestUtil();
            signToken = digestUtil.toHex(digestUtil.digest(signString));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return signToken;
    }

    /**
     * map转json
     *
     * @param map
     * @return
     */

    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        // A null or empty map returns null rather than an empty object.
        if (null != map && map.size() > 0) {
            Set<String> keys = map.keySet();
            List<String> keyList = new ArrayList<String>(keys);
            JSONObject jsonUser = new JSONObject();
            JSONObject jsonEnterprise = new JSONObject();
            String userKey = "";
            String enterpriseKey = "";
            // Picks entries whose value class is exactly User or Enterprise (subclasses don't
            // match) and flattens each through SignParamUtil.toMap; if two share a type, the one
            // met last in keySet order wins.
            for (int i = 0; i < keyList.size(); i++) {

                Object value = map.get(keyList.get(i));
                // A null value (getPdfHash always puts keyword) goes into the JSON as null.
                if (value == null) {
                    continue;
                }
                if (value.getClass() == User.class) {
                    userKey = keyList.get(i);
                    Map<String, Object> fieldMap = SignParamUtil.toMap(value);
                    jsonUser = new JSONObject(fieldMap);
                    continue;
                }
                if (value.getClass() == Enterprise.class) {
                    enterpriseKey = keyList.get(i);
                    Map<String, Object> fieldMap = SignParamUtil.toMap(value);
                    jsonEnterprise = new JSONObject(fieldMap);
                    continue;
                }
            }

            try {

                // These entries leave the caller's map before new JSONObject(map) so the bean
                // objects never pass through it, then return as nested objects. Example: {name=x,
                // user=User} yields {"name":"x","user":{...}}, and the caller's map no longer
                // holds user.
                if (!"".equals(userKey)) {
                    map.remove(userKey);
                }
                if (!"".equals(enterpriseKey)) {
                    map.remove(enterpriseKey);
                }
                jsonObject = new JSONObject(map);
                if (!"".equals(userKey)) {
                    jsonObject.put(userKey, jsonUser);
                }
                if (!"".equals(enterpriseKey)) {
                    jsonObject.put(enterpriseKey, jsonEnterprise);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            jsonObject = null;
        }
        return jsonObject;
    }


    /**
     * The token covers only the entries present when buildSignString runs; the pdfFile,
     * pdfSignedFile, sealImg, x, y, token, time, uuid, methodCode and businessCode entries are
     * added afterwards, in place in params. A null params skips signing and posts no body.
     */
    public static void sendSignedRequest(Context context, String url, String methodCode, String pdfFileIn, String sealImg,
                                         final String pdfFileOut, String businessNo, final Map<String, Object> params,
                                         final ResultCallback resultCallback) {


        if (null != params) {

            String timestamp = timestamp();//时间戳
            // The UUID minus its four hyphens gives 32 hex characters; this uuid and the timestamp
            // are both hashed and sent, so the sent values match the hashed ones.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            String signMessage = "";
            try {

                signMessage = SignParamUtil.buildSignString(params);
                LogUtil.log("--请求参数字典序排序--->>", signMessage);
                String signToken = signToken(signMessage, timestamp, uuid);

                // Arguments that SignParamUtil.isEmpty rejects are left out of the request.
                if (!SignParamUtil.isEmpty(pdfFileIn)) {
                    params.put("pdfFile", pdfFileIn);
                }
                if (!SignParamUtil.isEmpty(pdfFileOut)) {
                    params.put("pdfSignedFile", pdfFileOut);
                }
                if (!SignParamUtil.isEmpty(sealImg)) {
                    params.put("sealImg", sealImg);
                }
                // Only method code "1000" carries SealServiceImpl's static signX and signY; a null
                // methodCode throws here and ends in the token-failure callback.
                if (methodCode.equals("1000")) {
                    params.put("x", SealServiceImpl.signX);
                    params.put("y", SealServiceImpl.signY);
                }
                params.put("token", signToken);
                params.put("time", timestamp);
                params.put("uuid", uuid);
                params.put("methodCode", methodCode);
                params.put("businessCode", businessNo);
            } catch (Exception ex) {
                ex.printStackTrace();
                NetResultVo netResultVo = new NetResultVo();
                netResultVo.setResultCode(NetResultConstant.NET_GET_TOKEN_FAILURE.getResultCode());
                netResultVo.setResultDesc(NetResultConstant.NET_GET_TOKEN_FAILURE.getResultDesc());
                resultCallback.getFailureResult(netResultVo);
                return;
            }
        }
        postJson(context, url, params, resultCallback);
    }


    /**
     * The local failure paths share the single netResultVo. With null or empty params the request
     * goes out with no content set.
     */
    public static void postJson(Context context, String url, Map<String, Object> params,
                                final ResultCallback resultCallback) {

        final NetResultVo netResultVo = new NetResultVo();

        LogUtil.log("---请求参数url---->>", url + "....");
        OkHttpUtils.setContext(context);
        PostStringBuilder requestBuilder = OkHttpUtils
                .postString()
                .tag(context)
                .url(url);
        if (null != params && params.size() > 0) {
            JSONObject jsonObject = null;
            try {

                // params is non-empty here, so mapToJson returns an object; an exception here
                // reports NET_PARAM_ADD_FAILURE before anything is sent.
                jsonObject = HttpHelper.mapToJson(params);

                LogUtil.log("---请求参数json---->>", jsonObject.toString());

            } catch (Exception e) {

                netResultVo.setResultCode(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultCode());
                netResultVo.setResultDesc(NetResultConstant.NET_PARAM_ADD_FAILURE.getResultDesc());
                resultCallback.getFailureResult(netResultVo);
                return;
            }
            // The body is the JSON text in the default charset, Base64-encoded with NO_WRAP into a
            // single line.
            String content = Base64Codec.encode(jsonObject.toString().getBytes());
            requestBuilder = requestBuilder.content(content);
        }
        // net_overtime must be a decimal number string; otherwise NumberFormatException leaves
        // postJson without any callback.
        long netWorkTimeouts = Long.parseLong(ConstantOfConfig.net_overtime);
        requestBuilder.build().
                connTimeOut(netWorkTimeouts).
                execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        LogUtil.log("--网络访问--接口请求-->", "onBefore");
                    }

                    @Override
                    public void onAfter(int id) {
                        LogUtil.log("--网络访问--接口请求-->", "onAfter");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.log("--网络访问--接口请求异常-->", e.getMessage());

                        // Every transport error, not only a timeout, is reported as NET_OVERTIME.
                        netResultVo.setResultCode(NetResultConstant.NET_OVERTIME.getResultCode());
                        netResultVo.setResultDesc(NetResultConstant.NET_OVERTIME.getResultDesc());
                        resultCallback.getFailureResult(netResultVo);

                    }

                    @Override
                    public void onResponse(String message, int id) {
                        LogUtil.log("--网络访问--接口回参-->", "..." + message);

                        byte[] msg = null;
                        try {
                            // The reply is Base64 too; malformed input makes android.util.Base64
                            // throw IllegalArgumentException, reported as
                            // NET_BASE64_DECODE_FAILURE.
                            msg = Base64Codec.decode(message);
                        } catch (Exception ex) {
                            netResultVo.setResultCode(NetResultConstant.NET_BASE64_DECODE_FAILURE.getResultCode());
                            netResultVo.setResultDesc(NetResultConstant.NET_BASE64_DECODE_FAILURE.getResultDesc());
                            resultCallback.getFailureResult(netResultVo);
                            return;
                        }

                        if (null != msg) {
                            try {
                                String jsonRest = new String(msg);
                                LogUtil.log("--网络访问--接口回参decode-->", "..." + jsonRest);

                                JSONObject jsonObject = new JSONObject(new String(msg));
                                NetResultVo resultVo = (NetResultVo) HttpHelper.jsonToObject(jsonObject, NetResultVo.class);

                                // Only "0000" is success; any other code passes the server's own
                                // NetResultVo to the failure callback, and the return skips the
                                // fallback below.
                                if ("0000".equals(resultVo.getResultCode())) {

                                    LogUtil.log("--------->", "操作成功  用成功回调");
                                    resultCallback.getSuccessResult(resultVo);
                                } else {
                                    resultCallback.getFailureResult(resultVo);
                                }
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                        // Reached when the decoded text isn't valid JSON or mapping throws; that
                        // exception is only printed.
                        netResultVo.setResultCode(NetResultConstant.NET_RESPONSE_NULL.getResultCode());
                        netResultVo.setResultDesc(NetResultConstant.NET_RESPONSE_NULL.getResultDesc());
                        resultCallback.getFailureResult(netResultVo);

                    }

                });


    }


}
