package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.os.Build;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.SofApi;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithPin;
import com.renlelio.mkey.sof.asymmetric.AsymmetricWithoutPin;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.certoper.impl.CertOperWithoutPinImpl;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.pkcs.PKCS7WithPin;
import com.renlelio.mkey.sof.pkcs.PKCS7WithoutPin;
import com.renlelio.mkey.sof.pkcs.impl.PKCS7WithoutPinAltImpl;
import com.renlelio.mkey.sof.pkcs.impl.PKCS7WithoutPinImpl;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;
import com.renlelio.mkey.sof.signature.impl.SignatureWithoutPinImpl;
import com.renlelio.mkey.sof.symmetric.SymmetricWithPin;
import com.renlelio.mkey.sof.symmetric.SymmetricWithoutPin;
import com.renlelio.mkey.sof.utils.DeviceInfo;
import com.renlelio.mkey.sof.utils.StringUtils;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动证书框架基础实现：本地初始化（设备认证、打开应用）、状态与操作句柄。The online checks of
 * SofApiImpl run between prepareInitialize and handleAppState.
 */
public abstract class BaseSofImpl implements SofApi {

    /** True once an initialize has succeeded. */
    public static boolean initialized;

    private static final String VERSION = "1.0.0";

    protected Context context;
    protected CertNetClient netClient;
    protected DeviceApi deviceApi;
    protected String appKey;
    protected String appId;
    protected String deviceId;
    protected String deviceInfo;
    /** The application opened by the last initialize. */
    protected Long appHandle;
    private ResultVo initResult;

    public BaseSofImpl(Context context) {
        this.context = context;
        this.deviceApi = SofSingleton.getInstance().getDeviceApi();
        this.deviceId = new DeviceInfo(context).getDeviceId();
        this.deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** 0 when the app's states allow it to run, else the ResultCodeConstant code to report. */
    protected abstract int checkAppState(int mkeyState, int applicationState, int initState, String clientId);

    /**
     * The local part of initialize: checks the parameters, authenticates the device and opens the
     * application appId. Returns 0, or -2 after reporting the failure to callBack.
     */
    protected int prepareInitialize(String appId, String appKey, String secret, InitializeCallBack callBack) {
        initialized = false;
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appKey", appKey);
        params.put("secret", secret);
        ResultVo result = StringUtils.checkParams(params);
        if (result.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            DeviceInfo info = new DeviceInfo(context);
            Long handle = 201L;
            if (deviceApi.authDevice(info.getDevicePassword(), info.getDeviceId(), info.getTaIdentity()) != 0
                    || deviceApi.openApplication(appId, handle) != 0) {
                result = result(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultCode());
            } else {
                this.appId = appId;
                this.appKey = appKey;
                this.appHandle = handle;
                SofSingleton.getInstance().getDeviceInfoStore().setupSession(handle, appId, null, null, null);
                return 0;
            }
        }
        initResult = result;
        callBack.initializeCallBack(result);
        return -2;
    }

    /** Ends initialize with the verdict of checkAppState on the states the platform reported. */
    protected void handleAppState(int mkeyState, int applicationState, int initState, InitializeCallBack callBack) {
        initResult = result(checkAppState(mkeyState, applicationState, initState, appId));
        initialized = initResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode();
        callBack.initializeCallBack(initResult);
    }

    /** 离线初始化：只做本地部分。 */
    @Override
    public void initialize(String appId, String appKey, String secret, InitializeCallBack callBack) {
        if (prepareInitialize(appId, appKey, secret, callBack) == 0) {
            initResult = result(ResultCodeConstant.SAR_OK.getResultCode());
            initialized = true;
            callBack.initializeCallBack(initResult);
        }
    }

    private static ResultVo result(int code) {
        ResultVo resultVo = new ResultVo();
        resultVo.setResultCode(code);
        resultVo.setResultDesc(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc());
        for (ResultCodeConstant constant : ResultCodeConstant.values()) {
            if (constant.getResultCode() == code) {
                resultVo.setResultDesc(constant.getResultDesc());
            }
        }
        return resultVo;
    }

    @Override
    public ResultVo getInitResult() {
        return initResult != null ? initResult : result(ResultCodeConstant.SAR_NOT_INITIALIZE.getResultCode());
    }

    /** True when the application clientId is the one initialized. */
    @Override
    public boolean isValid(String clientId) {
        return initialized && clientId != null && clientId.equals(appId);
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public void finalize() {
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void setHandle(Long appHandle) {
        this.appHandle = appHandle;
    }

    /**
     * True when a container of the initialized application holds the signing certificate of serial
     * certSN (hex, any case); a serial names one certificate, so algType is not needed.
     */
    @Override
    public boolean checkSignature(String algType, String certSN) {
        String[] names = new String[50];
        if (appHandle == null || certSN == null || deviceApi.enumContainer(appHandle, names) != 0) {
            return false;
        }
        for (String name : names) {
            Long containerHandle = 202L;
            byte[] cert = new byte[4096];
            Integer certLen = 4096;
            if (name != null && deviceApi.openContainer(appHandle, name, containerHandle) == 0
                    && deviceApi.exportCert(containerHandle, true, cert, certLen) == 0) {
                CertInfo info = SofSingleton.getInstance().getCertParser().parseCert(SignatureProcessor.copyPrefix(cert, certLen));
                if (info != null && certSN.equalsIgnoreCase(info.getSerial())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** SM3 of the PIN (hex); the PIN never reaches the device in the clear. Null for no PIN. */
    public static String hashPin(String pin, Long handle) {
        if (pin == null) {
            return null;
        }
        byte[] data = StringUtils.toBytes(pin, "utf-8");
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }

    /** The container name made of its parts; there is one soft device, so the device handle adds nothing. */
    public static String buildContainerName(String name, Long deviceHandle) {
        return name;
    }

    /**
     * The handle of the container of the application; for a container that does not exist yet, a
     * handle that the certificate apply fills in when it creates it.
     */
    private Long openContainer(Long appHandle, String containerName) {
        Long containerHandle = 203L;
        deviceApi.openContainer(appHandle, containerName, containerHandle);
        return containerHandle;
    }

    /**
     * The key container of a user: its name joins the apply number (appKey), the user and the
     * algorithm, as the certificate apply names it.
     */
    private String containerOf(String userCN, String asyAlgName) {
        return buildContainerName(appKey + userCN + asyAlgName, null);
    }

    @Override
    public SignatureWithoutPin getSignature(String userCN, String asyAlgName, String signAlgName) {
        String containerName = containerOf(userCN, asyAlgName);
        return new SignatureWithoutPinImpl(SofSingleton.getInstance().getSignApi(), null, appId, userCN, appHandle,
                containerName, openContainer(appHandle, containerName), asyAlgName, signAlgName);
    }

    @Override
    public SignatureWithoutPin getSignatureByAlias(String userCN, String asyAlgName, String signAlgName) {
        return getSignature(userCN, asyAlgName, signAlgName);
    }

    /** The handle hands its container's parameters to the shared CertApi before each of its calls. */
    @Override
    public CertOperWithoutPin getCertOper(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
        String containerName = containerOf(userCN, asyAlgName), appKey = this.appKey, appId = this.appId;
        Long appHandle = this.appHandle;
        CertApi certApi = SofSingleton.getInstance().getCertApi();
        Runnable container = () -> certApi.setApplyParams(deviceId, appKey, userCN, appKey, userCN, appId,
                appHandle, containerName, openContainer(appHandle, containerName), asyAlgName, keyLen, isDoubleCert);
        container.run();
        return new CertOperWithoutPinImpl(certApi, asyAlgName, container);
    }

    @Override
    public CertOperWithoutPin getCertOperByAlias(String userCN, String asyAlgName, int keyLen, boolean isDoubleCert) {
        return getCertOper(userCN, asyAlgName, keyLen, isDoubleCert);
    }

    /**
     * The container of the user and asymmetric algorithm named here, as the other handles name it, is
     * the one whose keys open envelopes and decrypt (BaseSignApi, BaseSofApi).
     */
    @Override
    public PKCS7WithoutPin getPkcs7(String userCN, String asyAlgName) {
        useContainer(userCN, asyAlgName);
        return new PKCS7WithoutPinImpl().bindContext(context);
    }

    @Override
    public PKCS7WithoutPin getPkcs7ByAlias(String userCN, String asyAlgName) {
        useContainer(userCN, asyAlgName);
        return new PKCS7WithoutPinAltImpl().bindContext(context);
    }

    private void useContainer(String userCN, String asyAlgName) {
        ((Pkcs7ApiImpl) SofSingleton.getInstance().getPkcs7Api()).setContainer(appHandle, containerOf(userCN, asyAlgName));
    }

    /** The handles below have no operations. */
    @Override
    public SignatureWithPin getSignatureWithPin(String containerName, String pin, String digestAlg) {
        return null;
    }

    @Override
    public SymmetricWithPin getSymmetricKeyWithPin(String containerName, String pin, String symmAlg) {
        return null;
    }

    @Override
    public SymmetricWithoutPin getSymmetricKey(String containerName, String pin, String symmAlg) {
        return null;
    }

    @Override
    public SymmetricWithoutPin getSymmetricKeyByAlias(String containerName, String pin, String symmAlg) {
        return null;
    }

    @Override
    public AsymmetricWithPin getAsymmetricKeyWithPin(String containerName, String pin) {
        return null;
    }

    @Override
    public AsymmetricWithoutPin getAsymmetricKey(String containerName, String pin) {
        return null;
    }

    @Override
    public AsymmetricWithoutPin getAsymmetricKeyByAlias(String containerName, String pin) {
        return null;
    }

    @Override
    public PKCS7WithPin getPkcs7WithPin(String containerName, String pin) {
        return null;
    }

    @Override
    public CertOperWithPin getCertOperWithPin(String containerName, String pin, int operate, boolean force) {
        return null;
    }
}
