/*
 * Sends each certificate-platform operation either asynchronously through post(), which reports to
 * a NetResultCallBack, or synchronously through postSync(), which returns the NetResultVo; only
 * thresholdSign and changeThresholdPin take the synchronous path. Every public method just packs
 * its arguments with params() and picks an operation path. The reissue overloads of applyUserCert
 * and applyEnterpriseCert post to reissueUserCert and reissueEnterpriseCert instead of their own
 * names. Both paths share parse() and result(), so callers see the same failure codes:
 * NET_OVERTIME for transport failures, NET_JSON_TO_OBJECT_FAILURE for an unreadable answer,
 * NET_RESPONSE_NULL for an empty one. The object keeps no per-request state.
 */
package com.renlelio.mkey.sof.core.net.client;

import com.alibaba.fastjson.JSON;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.OkHttpUtils;
import com.renlelio.mkey.sof.utils.network.okutils.okhttputils.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 证书平台客户端：每个操作 POST 到 cert_server_url/操作名，请求体为参数名到参数值的 JSON 对象，
 * 回参为 NetResultVo 的 JSON；结果码 0000 走成功回调（主线程），其他走失败回调
 */
public class HttpCertNetClient implements CertNetClient {

    /**
     * Used only by postSync(); post() passes no media type of its own to the postString() builder.
     */
    private static final MediaType JSON_TYPE = MediaType.get("application/json;charset=utf-8");

    /**
     * Read once per client from the configuration constant; each request URL is this base, a slash
     * and the operation name, for example base + "/queryUserCert".
     */
    private final String url = ConstantPartOfConfig.cert_server_url;

    /** Pairs of parameter name and value. */
    private static Map<String, Object> params(Object... pairs) {
        // LinkedHashMap keeps the pairs in argument order, so the JSON keys follow the method's
        // parameter order. For params("userCode", "u", "phone", "p") the loop puts userCode at i =
        // 0 and phone at i = 2, then stops at i = 4. An odd-length list throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1], and a non-String name throws
        // ClassCastException. A repeated name keeps its first position but the last value.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Returns a fresh NetResultVo on every call, carrying the code and description of the given
     * constant, so no two callers share a result object.
     */
    private static NetResultVo result(NetResultConstant code) {
        NetResultVo netResultVo = new NetResultVo();
        netResultVo.setResultCode(code.getResultCode());
        netResultVo.setResultDesc(code.getResultDesc());
        return netResultVo;
    }

    /** The answer's JSON as NetResultVo; an empty answer or one without a code is NET_RESPONSE_NULL. */
    private static NetResultVo parse(String body) {
        // Malformed JSON makes parseObject throw; nothing here catches it, so each caller maps the
        // exception to NET_JSON_TO_OBJECT_FAILURE itself.
        NetResultVo netResultVo = JSON.parseObject(body, NetResultVo.class);
        return netResultVo == null || netResultVo.getResultCode() == null
                ? result(NetResultConstant.NET_RESPONSE_NULL) : netResultVo;
    }

    /**
     * callBack must be non-null: both handlers below call it without a check.
     */
    private void post(String operation, Map<String, Object> params, final NetResultCallBack callBack) {
        OkHttpUtils.postString().url(url + "/" + operation).content(JSON.toJSONString(params)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every transport error, whatever the exception, is reported as
                        // NET_OVERTIME; the exception itself only reaches the log.
                        Logger.e("---证书平台--->>", "请求异常：" + e);
                        callBack.getFailureResult(result(NetResultConstant.NET_OVERTIME));
                    }

                    @Override
                    public void onResponse(String body, int id) {
                        NetResultVo netResultVo;
                        // Catching Exception turns a malformed body, or any other failure while
                        // parsing, into a NET_JSON_TO_OBJECT_FAILURE result instead of letting it
                        // leave the HTTP callback.
                        try {
                            netResultVo = parse(body);
                        } catch (Exception e) {
                            netResultVo = result(NetResultConstant.NET_JSON_TO_OBJECT_FAILURE);
                        }
                        // equals is called on the success constant's code, so success needs an
                        // exact match with the server's code. Any other code goes to
                        // getFailureResult, including the locally made NET_RESPONSE_NULL and
                        // NET_JSON_TO_OBJECT_FAILURE results. A server-sent failure keeps the
                        // server's own description.
                        if (NetResultConstant.NET_SUCCESS.getResultCode().equals(netResultVo.getResultCode())) {
                            callBack.getSuccessResult(netResultVo);
                        } else {
                            callBack.getFailureResult(netResultVo);
                        }
                    }
                });
    }

    /** Synchronous form: the answer, or a failure code when the request or its answer fails. */
    private NetResultVo postSync(String operation, Map<String, Object> params) {
        // Built directly on OkHttpUtils.getClient() and run with a blocking execute(), so the
        // calling thread waits for the whole round trip; on Android that must not be the main
        // thread.
        Request request = new Request.Builder().url(url + "/" + operation)
                .post(RequestBody.create(JSON.toJSONString(params), JSON_TYPE)).build();
        // try-with-resources closes the Response, and its body with it, on every return path.
        try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
            // A non-2xx status is reported as NET_OVERTIME, the same as a transport failure, and
            // its body is never read.
            if (!response.isSuccessful()) {
                return result(NetResultConstant.NET_OVERTIME);
            }
            try {
                // Only a RuntimeException becomes a JSON failure here; an IOException while
                // reading the body falls to the outer catch and becomes NET_OVERTIME. The parsed
                // result is returned whatever its code, so the caller must check for success
                // itself.
                return parse(response.body().string());
            } catch (RuntimeException e) {
                return result(NetResultConstant.NET_JSON_TO_OBJECT_FAILURE);
            }
        } catch (Exception e) {
            return result(NetResultConstant.NET_OVERTIME);
        }
    }

    @Override
    public void authenticateApp(String appKey, String appId, String secret, NetResultCallBack callBack) {
        // The app secret travels in the same JSON body as appKey and appId.
        post("authenticateApp", params("appKey", appKey, "appId", appId, "secret", secret), callBack);
    }

    @Override
    public void queryAppState(String appKey, String deviceId, String deviceInfo, NetResultCallBack callBack) {
        post("queryAppState", params("appKey", appKey, "deviceId", deviceId, "deviceInfo", deviceInfo), callBack);
    }

    @Override
    public void uploadDevice(String userCode, String deviceId, String appName, NetResultCallBack callBack) {
        post("uploadDevice", params("userCode", userCode, "deviceId", deviceId, "appName", appName), callBack);
    }

    @Override
    public void requestApplicationNo(String logTag, String userCode, String deviceId, String appName,
            NetResultCallBack callBack) {
        post("requestApplicationNo", params("logTag", logTag, "userCode", userCode, "deviceId", deviceId,
                "appName", appName), callBack);
    }

    @Override
    public void submitUserInfo(User user, String containerName, int asyAlgType, String deviceId, String appName,
            String userCode, int keyUsage, NetResultCallBack callBack) {
        // fastjson serializes the User object into a nested JSON object under "user", while int
        // arguments such as asyAlgType and keyUsage go out as JSON numbers.
        post("submitUserInfo", params("user", user, "containerName", containerName, "asyAlgType", asyAlgType,
                "deviceId", deviceId, "appName", appName, "userCode", userCode, "keyUsage", keyUsage), callBack);
    }

    @Override
    public void submitEnterpriseInfo(Enterprise enterprise, String containerName, int asyAlgType, String deviceId,
            String appName, String userCode, int keyUsage, NetResultCallBack callBack) {
        post("submitEnterpriseInfo", params("enterprise", enterprise, "containerName", containerName,
                "asyAlgType", asyAlgType, "deviceId", deviceId, "appName", appName, "userCode", userCode,
                "keyUsage", keyUsage), callBack);
    }

    @Override
    public void queryPubKeyBlobType(String userCode, int asyAlgType, String algType, NetResultCallBack callBack) {
        post("queryPubKeyBlobType", params("userCode", userCode, "asyAlgType", asyAlgType, "algType", algType),
                callBack);
    }

    @Override
    public void queryUpdateInfo(String userCode, int asyAlgType, String businessType, NetResultCallBack callBack) {
        post("queryUpdateInfo", params("userCode", userCode, "asyAlgType", asyAlgType, "businessType", businessType),
                callBack);
    }

    @Override
    public void querySubjectInfo(String appName, String deviceId, String containerName, String userCode, long certNo,
            NetResultCallBack callBack) {
        post("querySubjectInfo", params("appName", appName, "deviceId", deviceId, "containerName", containerName,
                "userCode", userCode, "certNo", certNo), callBack);
    }

    @Override
    public void applyUserCert(User user, String containerName, int asyAlgType, int keyUsage, String deviceId,
            String appName, String pubKeyBlob, String userCode, int months, String algType,
            NetResultCallBack callBack) {
        post("applyUserCert", params("user", user, "containerName", containerName, "asyAlgType", asyAlgType,
                "keyUsage", keyUsage, "deviceId", deviceId, "appName", appName, "pubKeyBlob", pubKeyBlob,
                "userCode", userCode, "months", months, "algType", algType), callBack);
    }

    @Override
    public void applyEnterpriseCert(Enterprise enterprise, String pubKeyBlob, String containerName, String asyAlgType,
            int keyUsage, String deviceId, String appName, String userCode, int months, String algType,
            NetResultCallBack callBack) {
        // asyAlgType is a String parameter here, so it is sent as a JSON string, whereas the other
        // operations send it as a number.
        post("applyEnterpriseCert", params("enterprise", enterprise, "pubKeyBlob", pubKeyBlob,
                "containerName", containerName, "asyAlgType", asyAlgType, "keyUsage", keyUsage, "deviceId", deviceId,
                "appName", appName, "userCode", userCode, "months", months, "algType", algType), callBack);
    }

    @Override
    public void queryUserCert(String userCode, String applicationNo, String containerName,
            NetResultCallBack callBack) {
        post("queryUserCert", params("userCode", userCode, "applicationNo", applicationNo,
                "containerName", containerName), callBack);
    }

    @Override
    public void requestReapply(String userCode, int asyAlgType, String algType, NetResultCallBack callBack) {
        post("requestReapply", params("userCode", userCode, "asyAlgType", asyAlgType, "algType", algType), callBack);
    }

    @Override
    public void applyUserCert(String certApplyNo, String pubKeyBlob, String userCode, User user, String deviceId,
            String appName, String containerName, String algType, NetResultCallBack callBack) {
        // This overload posts to reissueUserCert, not applyUserCert; the two applyUserCert methods
        // differ only in parameter list, so the overload a caller matches decides the server
        // operation.
        post("reissueUserCert", params("certApplyNo", certApplyNo, "pubKeyBlob", pubKeyBlob, "userCode", userCode,
                "user", user, "deviceId", deviceId, "appName", appName, "containerName", containerName,
                "algType", algType), callBack);
    }

    @Override
    public void applyEnterpriseCert(String certApplyNo, String pubKeyBlob, String userCode, Enterprise enterprise,
            String deviceId, String appName, String containerName, String algType, NetResultCallBack callBack) {
        // Same pattern: this applyEnterpriseCert overload posts to reissueEnterpriseCert.
        post("reissueEnterpriseCert", params("certApplyNo", certApplyNo, "pubKeyBlob", pubKeyBlob,
                "userCode", userCode, "enterprise", enterprise, "deviceId", deviceId, "appName", appName,
                "containerName", containerName, "algType", algType), callBack);
    }

    @Override
    public void requestCert(long certNo, String publicKey, int months, String userCode, String algType,
            String deviceId, String appName, NetResultCallBack callBack) {
        // The key is "publicKey" here, where the apply, reissue and update operations use
        // "pubKeyBlob".
        post("requestCert", params("certNo", certNo, "publicKey", publicKey, "months", months, "userCode", userCode,
                "algType", algType, "deviceId", deviceId, "appName", appName), callBack);
    }

    @Override
    public void requestDelayCert(long certNo, int months, String userCode, String algType, String deviceId,
            String appName, NetResultCallBack callBack) {
        post("requestDelayCert", params("certNo", certNo, "months", months, "userCode", userCode, "algType", algType,
                "deviceId", deviceId, "appName", appName), callBack);
    }

    @Override
    public void updateUserCert(long certNo, String pubKeyBlob, String userCode, User user, String algType,
            String deviceId, String appName, NetResultCallBack callBack) {
        post("updateUserCert", params("certNo", certNo, "pubKeyBlob", pubKeyBlob, "userCode", userCode, "user", user,
                "algType", algType, "deviceId", deviceId, "appName", appName), callBack);
    }

    @Override
    public void updateEntCert(long certNo, String pubKeyBlob, String userCode, Enterprise enterprise, String algType,
            String deviceId, String appName, NetResultCallBack callBack) {
        post("updateEntCert", params("certNo", certNo, "pubKeyBlob", pubKeyBlob, "userCode", userCode,
                "enterprise", enterprise, "algType", algType, "deviceId", deviceId, "appName", appName), callBack);
    }

    @Override
    public void uploadCert(long certNo, String signCert, String encCert, String signSerial, String encSerial,
            int asyAlgType, String notBefore, String notAfter, String issuerDn, String subjectDn,
            NetResultCallBack callBack) {
        // The certificate fields are sent as the caller's strings, unchanged; nothing here encodes
        // or checks them.
        post("uploadCert", params("certNo", certNo, "signCert", signCert, "encCert", encCert,
                "signSerial", signSerial, "encSerial", encSerial, "asyAlgType", asyAlgType, "notBefore", notBefore,
                "notAfter", notAfter, "issuerDn", issuerDn, "subjectDn", subjectDn), callBack);
    }

    @Override
    public void updateCertStatus(String containerName, String appName, String deviceId, long certNo, String userCode,
            int status, NetResultCallBack callBack) {
        post("updateCertStatus", params("containerName", containerName, "appName", appName, "deviceId", deviceId,
                "certNo", certNo, "userCode", userCode, "status", status), callBack);
    }

    @Override
    public void sendVerificationCode(String userCode, String phone, NetResultCallBack callBack) {
        post("sendVerificationCode", params("userCode", userCode, "phone", phone), callBack);
    }

    @Override
    public void checkVerificationCode(String userCode, String phone, String code, NetResultCallBack callBack) {
        post("checkVerificationCode", params("userCode", userCode, "phone", phone, "code", code), callBack);
    }

    @Override
    public void requestThresholdP1(String containerName, String appName, String deviceId, String pinHash,
            String thresholdNo, NetResultCallBack callBack) {
        post("requestThresholdP1", params("containerName", containerName, "appName", appName, "deviceId", deviceId,
                "pinHash", pinHash, "thresholdNo", thresholdNo), callBack);
    }

    @Override
    public void requestThresholdReapply(String containerName, String appName, String deviceId, String pinHash,
            String thresholdNo, NetResultCallBack callBack) {
        post("requestThresholdReapply", params("containerName", containerName, "appName", appName,
                "deviceId", deviceId, "pinHash", pinHash, "thresholdNo", thresholdNo), callBack);
    }

    @Override
    public NetResultVo thresholdSign(String containerName, String appName, String sessionId, String partialSign,
            String digest, String pinHash, String thresholdNo) {
        // Blocks and returns postSync()'s result, which carries a failure code rather than
        // throwing, so callers must check resultCode.
        return postSync("thresholdSign", params("containerName", containerName, "appName", appName,
                "sessionId", sessionId, "partialSign", partialSign, "digest", digest, "pinHash", pinHash,
                "thresholdNo", thresholdNo));
    }

    @Override
    public NetResultVo changeThresholdPin(String containerName, String appId, String mKeyId, String newPinHash,
            String oldPinHash, String thresholdNo) {
        // Same synchronous contract as thresholdSign; the old and new PIN hashes travel in one
        // body.
        return postSync("changeThresholdPin", params("containerName", containerName, "appId", appId,
                "mKeyId", mKeyId, "newPinHash", newPinHash, "oldPinHash", oldPinHash, "thresholdNo", thresholdNo));
    }

    @Override
    public void uploadLog(List<Map<String, Object>> logs, NetResultCallBack callBack) {
        // The whole list is posted as one JSON array under "logs", each map becoming one JSON
        // object; an empty list still sends a request.
        post("uploadLog", params("logs", logs), callBack);
    }
}
