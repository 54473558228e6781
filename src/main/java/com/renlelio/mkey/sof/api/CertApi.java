package com.renlelio.mkey.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import java.util.List;

/**
 * Certificate lifecycle of one container; CertApplyHandler implements it. The asynchronous calls
 * answer through their callback; the synchronous ones also leave their result code in ProcessCode.
 * A months argument is the certificate's validity term. The methods without a pin argument ask the
 * user for the PIN; genUserCsr, genEnterpriseCsr and those ending in 2 use the cached PIN.
 */
public interface CertApi {

    void init(Context context);

    void setBaseParams(String appName, String userCode, String logTag, Long appHandle);

    void setApplyParams(String deviceId, String userCode, String logTag, String certApplyNo, String businessType,
            String appName, Long appHandle, String containerName, Long containerHandle, String asyAlgName,
            int keyType, boolean isDoubleCert);

    void setContainerId(Long appHandle);

    void applyUserCert(User user, int months, String algType, ApplyUserCertCallBack callBack);

    void applyUserCertWithPin(User user, String pin, int months, String algType, ApplyUserCertCallBack callBack);

    void applyUserCert2(User user, int months, String algType, ApplyUserCertCallBack callBack);

    void applyEnterpriseCert(Enterprise enterprise, int months, String algType, ApplyEnterpriseCertCallBack callBack);

    void applyEnterpriseCertWithPin(Enterprise enterprise, String pin, int months, String algType,
            ApplyEnterpriseCertCallBack callBack);

    void applyEnterpriseCert2(Enterprise enterprise, int months, String algType, ApplyEnterpriseCertCallBack callBack);

    void genUserCSR(User user, GenUserCSRCallBack callBack);

    void genUserCSRWithPin(User user, String pin, GenUserCSRCallBack callBack);

    void genUserCsr(User user, GenUserCSRCallBack callBack);

    void genEnterpriseCSR(Enterprise enterprise, GenEnterpriseCSRCallBack callBack);

    void genEnterpriseCSRWithPin(Enterprise enterprise, String pin, GenEnterpriseCSRCallBack callBack);

    void genEnterpriseCsr(Enterprise enterprise, GenEnterpriseCSRCallBack callBack);

    void updateCert(int months, String checkPhoneCodeCmd, UpdateCertCallBack callBack);

    void updateCertWithPin(int months, String pin, String checkPhoneCodeCmd, UpdateCertCallBack callBack);

    void updateCertWithoutPinCache(int months, String pin, UpdateCertCallBack callBack);

    void delayCert(int months, String checkPhoneCodeCmd, DelayCertCallBack callBack);

    void reissueUserCert(User user, String certApplyNo, String reason, ReApplyUserCertCallBack callBack);

    void reissueUserCertWithPin(User user, String pin, String certApplyNo, String reason,
            ReApplyUserCertCallBack callBack);

    void reissueUserCert2(User user, String algType, String certApplyNo, ReApplyUserCertCallBack callBack);

    void reissueEnterpriseCert(Enterprise enterprise, String certApplyNo, String reason,
            ReApplyEnterpriseCertCallBack callBack);

    void reissueEnterpriseCertWithPin(Enterprise enterprise, String pin, String certApplyNo, String reason,
            ReApplyEnterpriseCertCallBack callBack);

    void reissueEnterpriseCert2(Enterprise enterprise, String algType, String certApplyNo,
            ReApplyEnterpriseCertCallBack callBack);

    void updateUserInfo(User user, String certApplyNo, UpdateUserInfoCallBack callBack);

    void updateUserInfoWithPin(User user, String pin, String certApplyNo, UpdateUserInfoCallBack callBack);

    void updateUserInfo2(User user, String algType, UpdateUserInfoCallBack callBack);

    void updateEnterpriseInfo(Enterprise enterprise, String certApplyNo, UpdateEntInfoCallBack callBack);

    void updateEnterpriseInfoWithPin(Enterprise enterprise, String pin, String certApplyNo,
            UpdateEntInfoCallBack callBack);

    void updateEnterpriseInfo2(Enterprise enterprise, String algType, UpdateEntInfoCallBack callBack);

    /** certStatus 1 and 2 are sent as 20 and 30, any other value as 10, which also deletes the container. */
    void updateCertStatus(long certStatus, String reason, UpdateCertStatusCallBack callBack);

    void checkWhiteList(Context context, CheckWhiteListCallBack callBack);

    /** Imports the issued certificates (and the encryption key of encKeyInfo) into the container. */
    boolean saveCert(String signCert, String encCert, EncKeyInfo encKeyInfo, String userPin);

    /** The signature certificate in Base64, or null. */
    String exportSignCert();

    /** Deletes the container of the apply parameters (its keys and certificates) and its row, and resets the app's PIN. */
    boolean deleteContainer();

    /** Changes the PIN of the application of the apply parameters. */
    PinResultVo modifyPin(String oldPin, String newPin);

    /** The encryption certificate in Base64, or null. */
    String exportEncryptCert();

    /** Field userInfoType (1-19) of the signature certificate, or null. */
    String getCertBaseInfo(int userInfoType);

    String getCertExtInfoByOid(String oid);

    /** The certificates of every application on the device, or null when there is none. */
    List<UserCert> getAllUserList();

    /** The certificates of the current application, or null when there is none. */
    UserCert getUserList();

    void finalize();
}
