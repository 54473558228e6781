package com.renlelio.mkey.sof.core.service.api;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import java.util.List;
import java.util.Map;

/**
 * Client of the certificate platform. The asynchronous calls answer through the callback with the
 * server's NetResultVo; result codes are NetResultConstant codes. A months argument is the
 * certificate's validity term.
 */
public interface CertNetClient {

    void authenticateApp(String appKey, String appId, String secret, NetResultCallBack callBack);

    void queryAppState(String appKey, String deviceId, String deviceInfo, NetResultCallBack callBack);

    void uploadDevice(String userCode, String deviceId, String appName, NetResultCallBack callBack);

    void requestApplicationNo(String logTag, String userCode, String deviceId, String appName, NetResultCallBack callBack);

    void submitUserInfo(User user, String containerName, int asyAlgType, String deviceId, String appName,
            String userCode, int keyUsage, NetResultCallBack callBack);

    void submitEnterpriseInfo(Enterprise enterprise, String containerName, int asyAlgType, String deviceId,
            String appName, String userCode, int keyUsage, NetResultCallBack callBack);

    /** Answers the public key blob type for the algorithm. */
    void queryPubKeyBlobType(String userCode, int asyAlgType, String algType, NetResultCallBack callBack);

    void queryUpdateInfo(String userCode, int asyAlgType, String businessType, NetResultCallBack callBack);

    /** Answers the user or the enterprise that the certificate was issued to. */
    void querySubjectInfo(String appName, String deviceId, String containerName, String userCode, long certNo,
            NetResultCallBack callBack);

    void applyUserCert(User user, String containerName, int asyAlgType, int keyUsage, String deviceId,
            String appName, String pubKeyBlob, String userCode, int months, String algType, NetResultCallBack callBack);

    void applyEnterpriseCert(Enterprise enterprise, String pubKeyBlob, String containerName, String asyAlgType,
            int keyUsage, String deviceId, String appName, String userCode, int months, String algType,
            NetResultCallBack callBack);

    /** Fetches the certificates already issued for the application number. */
    void queryUserCert(String userCode, String applicationNo, String containerName, NetResultCallBack callBack);

    /** Reissue: answers the public key blob type for the new key. */
    void requestReapply(String userCode, int asyAlgType, String algType, NetResultCallBack callBack);

    /** Reissue of a user certificate for the new public key structure. */
    void applyUserCert(String certApplyNo, String pubKeyBlob, String userCode, User user, String deviceId,
            String appName, String containerName, String algType, NetResultCallBack callBack);

    /** Reissue of an enterprise certificate for the new public key structure. */
    void applyEnterpriseCert(String certApplyNo, String pubKeyBlob, String userCode, Enterprise enterprise,
            String deviceId, String appName, String containerName, String algType, NetResultCallBack callBack);

    /** Renews the certificate for a new public key. */
    void requestCert(long certNo, String publicKey, int months, String userCode, String algType, String deviceId,
            String appName, NetResultCallBack callBack);

    void requestDelayCert(long certNo, int months, String userCode, String algType, String deviceId, String appName,
            NetResultCallBack callBack);

    void updateUserCert(long certNo, String pubKeyBlob, String userCode, User user, String algType, String deviceId,
            String appName, NetResultCallBack callBack);

    void updateEntCert(long certNo, String pubKeyBlob, String userCode, Enterprise enterprise, String algType,
            String deviceId, String appName, NetResultCallBack callBack);

    void uploadCert(long certNo, String signCert, String encCert, String signSerial, String encSerial,
            int asyAlgType, String notBefore, String notAfter, String issuerDn, String subjectDn,
            NetResultCallBack callBack);

    void updateCertStatus(String containerName, String appName, String deviceId, long certNo, String userCode,
            int status, NetResultCallBack callBack);

    void sendVerificationCode(String userCode, String phone, NetResultCallBack callBack);

    void checkVerificationCode(String userCode, String phone, String code, NetResultCallBack callBack);

    /** The server's part p1 of a two-party key; the answer carries it in getP1(). */
    void requestThresholdP1(String containerName, String appName, String deviceId, String pinHash, String thresholdNo,
            NetResultCallBack callBack);

    void requestThresholdReapply(String containerName, String appName, String deviceId, String pinHash,
            String thresholdNo, NetResultCallBack callBack);

    /** Synchronous: completes a two-party signature (answers s2, s3 and r). */
    NetResultVo thresholdSign(String containerName, String appName, String sessionId, String partialSign,
            String digest, String pinHash, String thresholdNo);

    /** Synchronous: changes the server's half of a two-party key's PIN. */
    NetResultVo changeThresholdPin(String containerName, String appId, String mKeyId, String newPinHash,
            String oldPinHash, String thresholdNo);

    /** Uploads operation log records (CertLog.take()). */
    void uploadLog(List<Map<String, Object>> logs, NetResultCallBack callBack);
}
