/*
 * Signs data with a key held through the device API and verifies signatures, producing a raw P1
 * signature, an attached P7 or a detached P7 package. signWithParams must run first: it stores the
 * session, app, container, key handle and algorithm names, and derives the hash algorithm. Each
 * sign entry point then sets operationCode and signMode, checks its input, confirms through
 * checkCertImported that the container's certificate was imported, and checks the PIN either
 * directly or through a callback before calling doSign. doSign digests the data and signs it with
 * SM2, RSA or the threshold path, and one of the build*Result methods exports the certificate and
 * fills the shared pendingResult. Outcomes are also copied into the static ProcessCode fields, and
 * failures are written with CertLog.record; verification unwraps P7 data with signPacker and ends
 * in verifySignature.
 */
package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import android.util.Base64;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.core.service.api.CertParser;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.api.SignPacker;
import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.api.SignApi;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.CheckPinResultCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SignatureProcessor implements SignApi {
    /**
     * Each entry point sets this to an OperationConstant value, and every CertLog record carries
     * it. verifySignature reads it to keep an attached or detached verify code set by its caller,
     * and resets it to 0 on every return path.
     */
    protected int operationCode;
    /**
     * After a successful sign through checkCachedPin, this becomes
     * ParamConstant.PIN_TYPE_WITHOUT_CACHE when the PIN result reports the cache as not effective,
     * and an empty string otherwise; clearCache also empties it.
     */
    protected String pinType = "";
    /**
     * Instance-level result shared by the async entry points: the P1 async callbacks store
     * doSign's result here before passing it on, and the input-error branches fill it and hand it
     * to the callback. The P7 build methods also set its certificate.
     */
    private SignResultVo resultVo = new SignResultVo();
    /**
     * doSign and the threshold worker choose the build method from this value. Any value other
     * than 1 or 2 takes the detached branch, and only mode 1 lets a byte array replace the string
     * being signed.
     */
    private int signMode;// 1: P1, 2: P7附加, 3: P7分离
    /**
     * containerName, appName and account are set by signWithParams; they select the container in
     * containerStore and tag every CertLog record.
     */
    protected String containerName;
    protected String appName;
    protected String account;

    /**
     * The device API from SofFactory; every key export, digest, sign, threshold and verify call
     * goes through it.
     */
    private DeviceApi cryptoLib;
    /**
     * signWithParams stores the app handle here, and setHandle replaces it. computeHash overwrites
     * it with its own digest handle and sets it to null when initDigest fails.
     */
    private Long hashHandle;
    /**
     * Checks PINs, either directly with verifyPin or through checkPin and checkCachedPin
     * callbacks; init replaces it with a fresh instance from the factory.
     */
    private DeviceInfoStore pinManager;
    /**
     * Supplies container info for the imported-certificate check and the threshold number, and
     * stores the PIN handed over by clearCache.
     */
    private CertDao containerStore;
    /**
     * Key handle given to signWithParams; every export, sign, combine and public-key-blob call
     * uses it.
     */
    private Long keyHandle;
    /**
     * asyAlgName selects the signing branch in doSign and the algorithm type for P7 packing, while
     * signAlgName decides hashAlg and the algorithm name used during verification.
     */
    private String asyAlgName;
    private String signAlgName;
    /**
     * Derived from signAlgName in signWithParams. When it equals SGD_SM3, doSign exports the
     * public key before hashing and verifySignature builds a public key blob.
     */
    private int hashAlg;
    /**
     * signPacker builds attached and detached P7 packages and parses them back; certParser reads
     * certificates during verification.
     */
    private SignPacker signPacker;
    private CertParser certParser;
    /**
     * Session id passed on to the network threshold-sign call.
     */
    private String netSessionId;
    private SignDataCallBack callback;
    /**
     * doSign and verifySignature reset this before each initDigest. On success paths the build
     * methods close it; on failure paths the failing branch closes it.
     */
    private Long digestHandle;
    /**
     * PIN result of the sign in progress, saved by doSign so that signWithThreshold and its worker
     * thread can read the PIN for the partial-sign, network and combine calls.
     */
    private PinResultVo pinResult;
    /**
     * doSign replaces this with a new object on every call. The build methods fill it, logResult
     * reports from it, and the threshold worker sets it to null to signal failure to the waiting
     * thread.
     */
    private SignResultVo pendingResult = new SignResultVo();
    /**
     * 20 (attached verify) makes verifySignature Base64-decode its input data; any other value
     * makes it UTF-8 encode the input. It becomes 10 once the device verify call has run, and
     * otherwise keeps whatever the last verify entry point set.
     */
    private int verifyStep;
    Context context;
    private Integer bufferLen;
    private static byte[] signBuffer = new byte[1024];
    private byte[] tempBuffer;
    /**
     * Passed as the flag to every public-key and certificate export.
     */
    private boolean exportFlag = true;
    private byte[] cachedCert;
    private byte[] certBytes;
    private static int bufferSize = 248;
    /**
     * Passed as the user id text to certParser.buildPublicKeyBlob when an SM2 or threshold key is
     * rebuilt during verification.
     */
    private String userIdText="";
    /**
     * Static 16-byte user id, shared by all instances, that doSign and verifySignature pass to
     * initDigest. defaultUserIdLen is taken from its length, so it starts at 16.
     */
    private static byte[] defaultUserId = "1234567812345678".getBytes();
    private static int defaultUserIdLen = defaultUserId.length;
    private byte[] cachedData;
    /**
     * The text that computeHash digests; it starts as an empty string.
     */
    private String inputText = "";
    /**
     * PIN saved after a successful cached-PIN sign when the cache is not effective; clearCache
     * passes it to containerStore and then empties it.
     */
    private String cachedPin;
    private String lastPin;
    /**
     * Fetches the device API, packer, parser, container store and PIN manager from the
     * SofSingleton factory. The key handle, names and hash algorithm are still unset, so
     * signWithParams must be called before any sign or verify.
     */
    public SignatureProcessor(Context context) {
        super();
        this.context = context;
        SofFactory factory = SofSingleton.getInstance();
        cryptoLib = factory.getDeviceApi();
        signPacker = factory.getSignPacker();
        certParser = factory.getCertParser();
        containerStore = factory.getCertDao();
        pinManager = factory.getDeviceInfoStore();
    }

    /**
     * Hashes the data and signs it, then leaves the outcome in pendingResult and returns it. The
     * order is: optional public key export (SM3 only), initDigest, hashData, then an SM2 or RSA
     * sign of the digest or the threshold path over the raw bytes. On success a build method
     * packages the signature and closes the digest. Failures set SAR_CERT_NOT_EXIST or
     * SAR_SIGNATURE_FAILED and go through logResult.
     */
    private SignResultVo doSign(String data, byte[] byDataOri, PinResultVo pinResult) {
        this.pinResult = pinResult;
        // The name derived from asyAlgName picks the path: SM2 and RSA sign the digest on the
        // device, and every other name goes to signWithThreshold.
        String asyNameByAsyAlgName = AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName);
        tempBuffer = new byte[1024];
        bufferLen = 246;
        pendingResult = new SignResultVo();
        Logger.e("----hashAlg----->", hashAlg + "...");
        // Receives the exported public key and is passed to initDigest either way; when hashAlg is
        // not SGD_SM3, no export is made and the buffer is passed unfilled.
        byte[] eccPublicKeyBlob = new byte[2048];
        // With SM3, initDigest receives the signer's public key together with the user id, so the
        // key must be exported first. SM2 and THRESHOLD names both export an SM2 key.
        if (hashAlg == AlgorithmConstants.SGD_SM3) {
            // 导出公钥
            Logger.e("----数据签名----->", "---容器句柄--->>>" + keyHandle);
            // Starting at -1 means a name that is none of SM2, THRESHOLD or RSA fails the check
            // below and returns SAR_CERT_NOT_EXIST.
            int exportKeyResult = -1;
            if ("SM2".equals(asyNameByAsyAlgName)||"THRESHOLD".equals(asyNameByAsyAlgName)) {
                exportKeyResult = cryptoLib.exportSm2PublicKey(keyHandle, exportFlag, eccPublicKeyBlob, bufferLen);
            } else if("RSA".equals(asyNameByAsyAlgName)){
                exportKeyResult = cryptoLib.exportRsaPublicKey(keyHandle, exportFlag, eccPublicKeyBlob, bufferLen);
            }
            Logger.e("----eccPublicKeyBlob----->", Base64.encodeToString(eccPublicKeyBlob, Base64.NO_WRAP) + "...");
            Logger.e("----eccPublicKeyBlobLen----->", bufferLen + "...");
            // This return comes before any digest is opened, so there is no handle to close.
            if (exportKeyResult != 0) {
                pendingResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                pendingResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
                logResult();
                return pendingResult;
            }
        }
        // 初始化摘要
        digestHandle = 247L;
        Logger.e("----签名----->", "----摘要算法---->>" + Integer.toString(hashAlg, 16));
        // A nonzero result skips hashing and signing and reports SAR_SIGNATURE_FAILED, with a note
        // on the digest initialisation failure appended to the description.
        int hashResult = cryptoLib.initDigest(hashAlg, eccPublicKeyBlob, bufferLen, defaultUserId, defaultUserIdLen, digestHandle);
        if (hashResult == 0) {
            // 摘要
            byte[] hashDataByte = new byte[2048];
            Integer hashDataLen = 252;
            // The string is always encoded as UTF-8. The P7 modes therefore always hash and
            // package the string, even when a byte array is supplied.
            byte[] dataBytes = StringUtils.toBytes(data, "utf-8");
            // Only P1 mode with a non-null array signs the bytes instead. For example,
            // signBytesAsync passes an empty string plus the bytes, and the bytes are what get
            // hashed.
            if (signMode == 1 && byDataOri != null)//为了签名有重载的模式
            {
                Logger.e("数据签名->", "-->字节数组签名");
                dataBytes = byDataOri;
            }
            Logger.e("----签名原文---byte[]-->", Arrays.toString
                    (dataBytes));
            hashResult = cryptoLib.hashData(digestHandle, dataBytes, dataBytes
                    .length, hashDataByte, hashDataLen);
            // If hashing fails, the description gets a hash-failure note and the digest is closed
            // after the branch.
            if (hashResult == 0) {
                byte[] signatureDataByte = new byte[2048];
                Integer signatureDataLen = 253;

                // Copies just the first hashDataLen bytes out of the 2048-byte buffer, so the
                // signer receives the digest without the unused tail.
                byte[] hashDataNew = new byte[hashDataLen];
                System.arraycopy(hashDataByte, 0, hashDataNew, 0, hashDataLen);
                Logger.e("------- hashData32--byte[]------->",
                        Arrays.toString(hashDataNew));
                Logger.e("-----hashData32----->", Base64.encodeToString(hashDataNew, Base64.NO_WRAP) + "...");
                Logger.e("------- hashData32.length------->", hashDataLen + "...");
                // SM2 sign of the digest using the PIN from the verified PIN result; the RSA
                // branch below mirrors it exactly.
                if ("SM2".equals(asyNameByAsyAlgName)) {
                    Logger.e("-------hashData------->", Arrays.toString(hashDataByte) + "...");
                    Logger.e("-------hashDataLen------->", hashDataLen + "...");
                    hashResult = cryptoLib.signSm2(keyHandle, pinResult.getSetPin(), hashDataNew,
                            hashDataLen, signatureDataByte, signatureDataLen);
                    if (hashResult == 0) {
                        Logger.e("------- SM2签名值长度------->", "-->" + signatureDataLen);
                        // Trims the output buffer to signatureDataLen bytes, so only the signature
                        // itself is Base64-encoded or packed.
                        byte[] eccSignatureBlob = copyPrefix(signatureDataByte,
                                signatureDataLen);
                        // Each build method closes the digest handle itself, which is why this
                        // success path returns early instead of reaching the closeHash below.
                        if (signMode == 1)//P1
                        {
                            buildP1Result(hashResult, eccSignatureBlob);
                        } else if (signMode == 2)//P7附加
                        {
                            buildP7AttachedResult(hashResult, eccSignatureBlob, signatureDataLen,
                                    data);
                        } else {//P7分离
                            buildP7DetachedResult(hashResult, eccSignatureBlob, data);
                        }
                        Logger.e("-------getResultDesc------->",
                                resultVo.getResultDesc() + "...");
                        // Returns pendingResult as filled by the build method, even when packaging
                        // failed, so callers must read its result code.
                        return pendingResult;
                    } else {
                        // A failed device sign is reported and logged here, then falls through to
                        // closeHash.
                        pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                        pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                        logResult();
                    }
                } else if ("RSA".equals(asyNameByAsyAlgName)) {
                    hashResult = cryptoLib.signRsa(keyHandle, pinResult.getSetPin(), hashDataNew,
                            hashDataLen, signatureDataByte, signatureDataLen);
                    if (hashResult == 0) {
                        byte[] eccSignatureBlob = copyPrefix(signatureDataByte,
                                signatureDataLen);
                        if (signMode == 1)//P1
                        {
                            buildP1Result(hashResult, eccSignatureBlob);
                        } else if (signMode == 2)//P7
                        {
                            buildP7AttachedResult(hashResult, eccSignatureBlob, signatureDataLen,
                                    data);
                        } else {//P7
                            buildP7DetachedResult(hashResult, eccSignatureBlob, data);
                        }
                        return pendingResult;
                    } else {
                        pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                        pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                        logResult();
                    }
                } else {
                    // Threshold path: signWithThreshold works on the raw dataBytes rather than the
                    // digest, and its result replaces pendingResult.
                    Base64Util.encode(hashDataByte, hashDataLen);
                    // ProcessCode is copied from the returned object whenever the resultVo field
                    // is non-null. logResult is not called here, so this path writes no CertLog
                    // failure record.
                    pendingResult = signWithThreshold(data, dataBytes);
                    if (resultVo != null) {
                        // 处理结果码
                        ProcessCode.resultCode = pendingResult.getResultCode();
                        ProcessCode.resultDesc = pendingResult.getResultDesc();
                    }
                    // Returns without calling closeHash here; signWithThreshold's build and
                    // failure branches close the handle.
                    return pendingResult;
                }
            } else {
                pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED
                        .getResultDesc() + "(" + "密码杂凑失败" + ")");
                logResult();
            }
            // Reached only after a failed hash or a failed SM2 or RSA sign; both success branches
            // return before this line.
            cryptoLib.closeHash(digestHandle);
        } else {
            pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
            pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED
                    .getResultDesc() + "(" + "杂凑初始化失败" + ")");
            logResult();
        }
        return pendingResult;
    }

    /**
     * Returns a new array holding the first prefixLen bytes; for example, a 2048-byte buffer with
     * prefixLen 64 yields 64 bytes. System.arraycopy throws if prefixLen exceeds the source
     * length, and a negative prefixLen fails at the array allocation.
     */
    public static byte[] copyPrefix(byte[] data, int prefixLen) {
        byte[] signTemp = new byte[prefixLen];
        System.arraycopy(data, 0, signTemp, 0, prefixLen);
        return signTemp;
    }

    /**
     * Publishes pendingResult's code and description to the static ProcessCode fields. It writes a
     * CertLog record with status 2 only when the code is not SAR_OK.
     */
    private void logResult() {
        int returnCode = pendingResult.getResultCode();
        String resultDesc = pendingResult.getResultDesc();
        ProcessCode.resultCode = returnCode;
        ProcessCode.resultDesc = resultDesc;
        // The code is logged in hexadecimal; for example, 255 is recorded as "ff".
        if (returnCode != ResultCodeConstant.SAR_OK.getResultCode()) {
            CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(returnCode, 16),
                    resultDesc);
        }
    }

    /**
     * Exports the RSA public key, opens an SM3 digest into hashHandle, and hashes inputText. It
     * returns the Base64 of hashDataLen digest bytes, or null when initialisation or hashing
     * fails.
     */
    public String computeHash() {
        Integer pubKeyLen = 298;
        hashHandle = 299L;
        // The export result is not checked, and initDigest below receives a null key and a
        // zero-length user id.
        cryptoLib.exportRsaPublicKey(keyHandle, true, null, pubKeyLen);
        int hashResult = cryptoLib.initDigest(AlgorithmConstants.SGD_SM3, null, pubKeyLen, null, 0,
                hashHandle);
        Logger.e("---hashResult----->", hashResult + "...");
        Logger.e("---handle----->", hashHandle + "...");
        // A null handle marks the failed initialisation, so the hash step is skipped and null is
        // returned.
        if (hashResult != 0) {
            hashHandle = null;
        }
        String hashData = null;
        if (hashHandle != null) {
            Integer hashDataLen = 300;
            byte[] hashDataByte = new byte[hashDataLen];
            // Uses the platform default charset through getBytes(), unlike doSign, which encodes
            // as UTF-8.
            hashResult = cryptoLib.hashData(hashHandle, inputText.getBytes(), inputText.getBytes().length, hashDataByte, hashDataLen);
            Logger.e("---new String(hashDataByte)----->", new String(hashDataByte) + "...");
            if (hashResult == 0) {
                hashData = Base64Util.encode(hashDataByte, hashDataLen);
            }
        }
        return hashData;
    }

    /**
     * A missing container, or an isCertImport value other than 1, yields SAR_CERT_NOT_FOUNT;
     * otherwise the result is SAR_OK. Each sign entry point runs this after the input check and
     * before the PIN check.
     */
    private SignResultVo checkCertImported() {
        SignResultVo vo = new SignResultVo();
        ContainerInfo container = containerStore.getContainerInfo(appName, containerName);
        if ((container == null) || container.getIsCertImport() != 1) {
            vo.setResultCode(ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultCode());
            vo.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultDesc());
        } else {
            vo.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
            vo.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
        }
        return vo;
    }

    /**
     * Synchronous P1 sign of a string with a PIN supplied by the caller. Invalid input returns
     * SAR_IN_DATA_ERR, a failed certificate check returns that check's result and logs it, and a
     * rejected PIN returns the PIN result's code. Only the certificate failure is written to
     * CertLog here.
     */
    @Override
    public SignResultVo signData(String inputData, String pinValue) {
        this.operationCode = OperationConstant.P1_SIGNATURE;
        signMode = 1;
        SignResultVo vo = new SignResultVo();
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        params.put("pin", pinValue);
        // 1. check 传入数据
        ResultVo resultVo = StringUtils.checkParams(params);
        // checkParams receives both the data and the PIN, so an invalid value for either is
        // reported as SAR_IN_DATA_ERR.
        if (resultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                ProcessCode.resultCode = sofImportVo.getResultCode();
                ProcessCode.resultDesc = sofImportVo.getResultDesc();
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return sofImportVo;
            }
            // PIN校验
            PinResultVo pinCheckResult = pinManager.verifyPin(pinValue, 0);
            // verifyPin is called with 0 as its second argument; on success the verified PIN
            // result goes to doSign, which takes the PIN to sign from it.
            if (pinCheckResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                return doSign(inputData, null, pinCheckResult);
            } else {
                vo.setResultCode(pinCheckResult.getResultCode());
                vo.setResultDesc(pinCheckResult.getResultDesc());
            }
        } else {
            vo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            vo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
        }
        ProcessCode.resultCode = vo.getResultCode();
        ProcessCode.resultDesc = vo.getResultDesc();
        return vo;
    }

    /**
     * Replaces only the context and the PIN manager; the device API, packer, parser and container
     * store remain those set in the constructor.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        SofFactory factory = SofSingleton.getInstance();
        pinManager = factory.getDeviceInfoStore();
    }

    /**
     * Async P1 sign of a string. Only the data is checked, because the PIN comes through
     * pinManager.checkPin, and when the callback is invoked depends on checkPin. Both the sign
     * result and the input-error result travel through the resultVo field.
     */
    @Override
    public void signDataAsync(String inputData, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P1_SIGNATURE;
        signMode = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        Logger.e("------结果描述----->", "0");
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    Logger.e("-----pinResultVo----->",pinResultVo.getResultDesc() + "...");
                    // On a good PIN the doSign result is stored in the resultVo field; a rejected
                    // PIN copies its code into the same object and logs it before the callback
                    // fires.
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        resultVo = doSign(inputData, null, pinResultVo);
                    } else {
                        resultVo.setResultCode(pinResultVo.getResultCode());
                        resultVo.setResultDesc(pinResultVo.getResultDesc());
                        CertLog.record(appName, containerName,account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callBack.signDataCallBack(resultVo);
                }
            });
        } else {
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }

    /**
     * Replaces hashHandle only; no other state changes.
     */
    @Override
    public void setHandle(Long hashHandle) {
        this.hashHandle = hashHandle;
    }

    /**
     * Must be called before any sign or verify. It stores the session, names and handles, with the
     * app handle kept as hashAlg's companion hashHandle.
     */
    @Override
    public void signWithParams(String netSessionId, String appName, String
            account, Long appHandle, String containerName, Long keyHandle, String
                                       asyAlgName, String signAlgName) {
        this.netSessionId = netSessionId;
        this.appName = appName;
        this.hashHandle = appHandle;
        this.containerName = containerName;
        this.keyHandle = keyHandle;
        this.asyAlgName = asyAlgName;
        this.signAlgName = signAlgName;
        this.account = account;
        // The hash algorithm comes from the signature algorithm name, and it decides the export
        // and key-blob steps in doSign and verifySignature.
        hashAlg = AlgorithmConstants.getHashAlgBySignAlgName(signAlgName);
        // Passes the same app handle, names and algorithm to the PIN manager, so later PIN checks
        // are made against this app and container.
        pinManager.setupSession(appHandle, appName, account, asyAlgName, containerName);
    }

    /**
     * Async P1 sign of a byte array: the same flow as signDataAsync, except that doSign receives
     * the array.
     */
    @Override
    public void signBytesAsync(byte[] byData, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P1_SIGNATURE;
        signMode = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", byData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        Logger.e("------结果描述----->", "0");
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    Logger.e("-----pinResultVo----->",pinResultVo.getResultDesc() + "...");
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        // With signMode 1 and a non-null array, doSign hashes byData; the empty
                        // string would be hashed only if the array were null.
                        resultVo = doSign("", byData, pinResultVo);
                    } else {
                        resultVo.setResultCode(pinResultVo.getResultCode());
                        resultVo.setResultDesc(pinResultVo.getResultDesc());
                        CertLog.record(appName, containerName,account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callBack.signDataCallBack(resultVo);
                }
            });
        } else {
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }


    /**
     * Completes a P1 result: exports the certificate, sets the Base64 signature as the sign data
     * and the Base64 certificate as the cert, and returns true only when all steps succeed.
     * Callers use pendingResult and ignore the boolean.
     */
    public boolean buildP1Result(int signResult, byte[] eccSignatureBlob) {
        boolean isP1Ok = false;
        if (signResult == 0) {
            byte[] cert = new byte[2048];
            Integer certBufferLen = 256;
            int resultCert = cryptoLib.exportCert(keyHandle, exportFlag, cert, certBufferLen);
            if (resultCert == 0) {
                // An empty encoding is treated as a signature failure even though the certificate
                // export succeeded.
                String encapP1Data = Base64Util.encode(eccSignatureBlob, eccSignatureBlob.length);
                Logger.e("----encapP1Data--->", encapP1Data + "...");
                if (!StringUtils.isEmpty(encapP1Data)) {
                    isP1Ok = true;
                    pendingResult.setSignData(encapP1Data);
                    pendingResult.setCert(Base64Util.encode(cert, certBufferLen));
                    pendingResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                } else {
                    pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                }
            } else {
                pendingResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                pendingResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        } else {
            pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
            pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
        }
        // The digest is closed on every path through this method, so no caller can reuse it
        // afterwards.
        cryptoLib.closeHash(digestHandle);
        return isP1Ok;
    }

    /**
     * Completes an attached P7 result: exports the certificate, trims it to certBufferLen, and has
     * signPacker wrap the signature, its length, the certificate and the original input. The
     * certificate is set on both the resultVo field and pendingResult; the digest is closed on
     * every path.
     */
    public boolean buildP7AttachedResult(int signResult, byte[] eccSignatureBlob, Integer signatureDataLen, String inputData) {
        boolean isOK = false;
        if (signResult == 0) {
            byte[] certDataNew = new byte[2048];
            Integer certBufferLen = 257;
            int exportCertResult = cryptoLib.exportCert(keyHandle, exportFlag, certDataNew,
                    certBufferLen);
            if (exportCertResult == 0) {
                // The resultVo field receives the certificate before packing, so it carries the
                // certificate even if packing fails.
                resultVo.setCert(Base64Util.encode(certDataNew, certBufferLen));
                //截取数据
                byte[] certDataNewTemp = copyPrefix(certDataNew, certBufferLen);
                Integer signAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
                Logger.e("----eccSignatureBlob---->", Base64.encodeToString(eccSignatureBlob, Base64.NO_WRAP));
                Logger.e("----certDataNew---->", Base64.encodeToString(certDataNewTemp, Base64.NO_WRAP));
                Logger.e("----inputData---->", inputData + "...");
                // Threshold keys are packed under the SM2 algorithm id, so a combined threshold
                // signature appears as an ordinary SM2 signature in the package.
                if (signAlg == AlgorithmConstants.SGD_THRESHOLD) {
                    signAlg = AlgorithmConstants.SGD_SM2_1;
                }
                // A null package from signPacker is reported as SAR_SIGNATURE_FAILED.
                String eccP7Data = signPacker.packAttachedSignature(eccSignatureBlob, signatureDataLen, certDataNewTemp, inputData, signAlg);
                if (eccP7Data != null) {
                    pendingResult.setSignData(eccP7Data);
                    pendingResult.setCert(Base64Util.encode(certDataNew, certBufferLen));
                    pendingResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                    isOK = true;
                } else {
                    pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                }
            } else {
                pendingResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                pendingResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        } else {
            pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
            pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
        }
        cryptoLib.closeHash(digestHandle);
        return isOK;
    }

    /**
     * Completes a detached P7 result the same way as the attached one, except that
     * packDetachedSignature receives no signature length. The input is passed along with the
     * signature and certificate.
     */
    public boolean buildP7DetachedResult(int signResult, byte[] eccSignatureBlob, String inputData) {
        boolean isOK = false;
        if (signResult == 0) {
            byte[] certDataNew = new byte[2048];
            Integer certBufferLen = 262;
            int exportCertResult = cryptoLib.exportCert(keyHandle, exportFlag, certDataNew,
                    certBufferLen);
            if (exportCertResult == 0) {
                resultVo.setCert(Base64Util.encode(certDataNew, certBufferLen));
                //截取数据
                byte[] certDataNewTemp = copyPrefix(certDataNew, certBufferLen);
                Integer signAlg = AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
                Logger.e("----eccSignatureBlob---->", Base64.encodeToString(eccSignatureBlob, Base64.NO_WRAP));
                Logger.e("----certDataNew---->", Base64.encodeToString(certDataNewTemp, Base64.NO_WRAP));
                Logger.e("----inputData---->", inputData + "...");
                if (signAlg == AlgorithmConstants.SGD_THRESHOLD) {
                    signAlg = AlgorithmConstants.SGD_SM2_1;
                }
                String eccP7Data = signPacker
                        .packDetachedSignature(eccSignatureBlob, certDataNewTemp, inputData, signAlg);
                if (eccP7Data != null) {
                    pendingResult.setSignData(eccP7Data);
                    pendingResult.setCert(Base64Util.encode(certDataNew, certBufferLen));
                    pendingResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());
                    isOK = true;
                } else {
                    pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                    pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                }
            } else {
                pendingResult.setResultCode(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode());
                pendingResult.setResultDesc(ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultDesc());
            }
        } else {
            pendingResult.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
            pendingResult.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
        }
        cryptoLib.closeHash(digestHandle);
        return isOK;
    }

    /**
     * Verifies an attached P7 string and returns the verdict, leaving the code in ProcessCode. It
     * sets verifyStep to 20 so that verifySignature Base64-decodes the plain data extracted by
     * parseAttached before hashing it.
     */
    @Override
    public boolean verifyAttachedSignature(String signature) {
        verifyStep = 20;
        operationCode = OperationConstant.VERIFY_P7_ATTACHED_SIGNATURE;
        int returnCode;
        String resultDesc;
        // Null or empty input sets SAR_IN_DATA_ERR without writing a CertLog record; a package
        // that fails to parse likewise writes no record.
        if (signature != null && !signature.equals("")) {
            byte[] signatureData;
            try {
                signatureData = Base64Util.decode(signature);
            } catch (Exception e) {
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                //记录日志
                returnCode = ProcessCode.resultCode;
                resultDesc = ProcessCode.resultDesc;
                CertLog.record(appName, containerName, account, operationCode, returnCode
                        != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                return false;
            }
            // parseAttached yields the signature blob, the plain data and the certificate, which
            // verifySignature receives in that order.
            P7SignDataInfo signDataInfo = signPacker.parseAttached(signatureData);
            if (signDataInfo != null) {
                Logger.e("----eccSignatureBlob---->", signDataInfo.getSignBlob() + "...");
                Logger.e("----inputData---->", signDataInfo.getPlainData() + "...");
                Logger.e("----certDataNew---->", signDataInfo.getCert() + "...");
                return verifySignature(signDataInfo.getSignBlob(), signDataInfo.getPlainData(),
                        signDataInfo.getCert());
            }
            ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
        } else {
            ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
        }
        return false;
    }

    /**
     * Checks a Base64 signature over inputData against a Base64 certificate. The steps are: decode
     * the certificate, extract and decode its public key, build the verify key, digest the input,
     * decode the signature, and verify with SM2 or RSA. Every return writes a CertLog record and
     * resets operationCode to 0, and the outcome is left in ProcessCode.
     */
    @Override
    public boolean verifySignature(String signature, String inputData, String
            certData) {
        // Keeps an attached or detached code set by the calling verify method; a direct call is
        // logged as a P1 verification.
        if (operationCode != OperationConstant.VERIFY_P7_ATTACHED_SIGNATURE
                && operationCode != OperationConstant.VERIFY_P7_DETACHED_SIGNATURE) {
            operationCode = OperationConstant.VERIFY_P1_SIGNATURE;
        }
        // The algorithm family here comes from signAlgName, while the key type passed to
        // buildPublicKeyBlob comes from asyAlgName.
        String asyName = AlgorithmConstants.getAsyNameBySignAlgName(signAlgName);
        //1) checkparam
        Map<String, Object> params = new HashMap<>();
        params.put("signature", signature);
        params.put("inputData", inputData);
        params.put("cert", certData);
        // All three values go through checkParams; a failure sets SAR_IN_DATA_ERR and drops to the
        // common exit.
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            //1.1)  对base64 编码的证书做base64 解编码
            byte[] p7Cert = null;
            try {
                p7Cert = Base64Util.decode(certData);
            } catch (Exception e) {//证书解码失败
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                int returnCode = ProcessCode.resultCode;
                String resultDesc = ProcessCode.resultDesc;
                CertLog.record(appName, containerName, account, operationCode, returnCode
                        != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                operationCode = 0;
                return false;
            }
            // The parsed certificate is used without a null check; a missing public key fails with
            // SAR_SIGNATURE_VERIFY_FAILED.
            CertInfo p7CertInfo = certParser.parseCert(p7Cert);
            if (p7CertInfo.getPublicKey() == null) {
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                int returnCode = ProcessCode.resultCode;
                String resultDesc = ProcessCode.resultDesc;
                CertLog.record(appName, containerName, account, operationCode,
                        returnCode == ResultCodeConstant.SAR_OK.getResultCode() ? 1 : 2, Integer.toString(returnCode, 16), resultDesc);
                operationCode = 0;
                return false;
            }
            byte[] publicKey = null;
            try {
                publicKey = Base64Util.decode(p7CertInfo.getPublicKey());
            } catch (Exception e) {
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                int returnCode = ProcessCode.resultCode;
                String resultDesc = ProcessCode.resultDesc;
                CertLog.record(appName, containerName, account, operationCode, returnCode
                        != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                operationCode = 0;
                return false;
            }
            byte[] verifyKey = null;
            Integer publicKeyLen = publicKey.length;
            // With SM3, SM2 and threshold keys are rebuilt into a blob from the key handle, user
            // id text, subject CN and key type, and the Base64 result is decoded. An RSA key with
            // SM3 uses the raw key bytes.
            if (hashAlg == AlgorithmConstants.SGD_SM3) {
                if ("SM2".equals(asyName)||"THRESHOLD".equals(asyName)) {
                    String subjectCN = p7CertInfo.getSubjectCN();
                   Integer type=AlgorithmConstants.getAsyAlgByAsyAlgName(asyAlgName);
                    String publicKeyBlob = certParser.buildPublicKeyBlob(keyHandle, userIdText, 1, publicKey, publicKeyLen, subjectCN,type,1);
                    try {
                        verifyKey = Base64Util.decode(publicKeyBlob);
                    } catch (Exception e) {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                        int returnCode = ProcessCode.resultCode;
                        String resultDesc = ProcessCode.resultDesc;
                        CertLog.record(appName, containerName, account, operationCode, returnCode
                                != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                        operationCode = 0;
                        return false;
                    }
                } else {
                    verifyKey = publicKey;
                }
            } else {
                // For a non-SM3 hash, a new 100-byte array serves only as the initDigest key
                // argument; RSA verification later uses publicKey, not this array.
                verifyKey = new byte[100];
            }
            Integer verifyKeyLen = verifyKey.length;
            digestHandle = 247L;
            // For threshold keys, the static user id is reassigned the same 16 bytes and length it
            // already started with, before initDigest uses it.
            if ("THRESHOLD".equals(AlgorithmConstants.getAsyNameByAsyAlgName(asyAlgName))) {
                defaultUserId = "1234567812345678".getBytes();
                defaultUserIdLen = 16;
            }
            Logger.e("----验证签名--->>>", "---签名者公钥--->>" + Arrays.toString(verifyKey)
                    + "--签名者公钥长度-->>" + verifyKey.length);
            Logger.e("----验证签名--->>>", "---签名者id--->>" + Arrays.toString(defaultUserId) +
                    "--签名者id长度-->>" + defaultUserIdLen);
            // initDigest receives the verify key and the user id, matching the inputs doSign gave
            // it when signing.
            int hashDataResult = cryptoLib.initDigest(hashAlg,
                    verifyKey,verifyKey.length, defaultUserId, defaultUserIdLen, digestHandle);
            Logger.e("----验证签名--->>>", "---摘要初始化结果--->>" + hashDataResult +
                    "--摘要句柄--"+digestHandle
            );
            // A digest initialisation failure is reported as SAR_IN_DATA_ERR rather than as a
            // verify failure, and the handle is not closed.
            if (hashDataResult == 0) {
                // 摘要
                byte[] hashDataByte = new byte[2048];
                Integer hashDataLen = 252;
                byte[] byDataOri = null;
                // Attached verification passes Base64 plain data, which is decoded here; any other
                // step value treats inputData as text and UTF-8 encodes it, mirroring doSign.
                if (verifyStep == 20) {
                    Logger.e("-------inputData--------->", inputData + "...");
                    try {
                        byDataOri = Base64Util.decode(inputData);
                    } catch (Exception e) {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                        int returnCode = ProcessCode.resultCode;
                        String resultDesc = ProcessCode.resultDesc;
                        CertLog.record(appName, containerName, account, operationCode, returnCode
                                != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                        operationCode = 0;
                        return false;
                    }
                } else {
                    Logger.e("-------inputData--------->", inputData + "-----getBytes----->" +
                            new String(inputData.getBytes()));
                    byDataOri = StringUtils.toBytes(inputData, "utf-8");
                }
                // If hashing fails, the verify call is skipped and the code falls to the
                // verify-failure branch, which closes the digest.
                hashDataResult = cryptoLib.hashData(digestHandle, byDataOri, byDataOri.length,
                        hashDataByte, hashDataLen);
                if (hashDataResult == 0) {

                    // Trims the 2048-byte buffer to the digest length before verification, as
                    // doSign does before signing.
                    byte[] hashDataNew = new byte[hashDataLen];
                    System.arraycopy(hashDataByte, 0, hashDataNew, 0, hashDataLen);
                    Logger.e("-----hashData32----->", Base64.encodeToString(hashDataNew, Base64.NO_WRAP) + "...");
                    byte[] eccSignatureBlob;
                    try {
                        eccSignatureBlob = Base64Util.decode(signature);
                    } catch (Exception e) {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                        int returnCode = ProcessCode.resultCode;
                        String resultDesc = ProcessCode.resultDesc;
                        CertLog.record(appName, containerName, account, operationCode, returnCode
                                != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                        operationCode = 0;
                        return false;
                    }
                    Logger.e("-------signature--------->", "---->>>" + signature);
                    Integer eccSignLen = eccSignatureBlob.length;
                    int hashResult = -1;
                    // SM2 and threshold signatures are verified against the rebuilt verifyKey, and
                    // RSA against the raw certificate key. Any other name leaves hashResult at -1,
                    // so the signature is rejected.
                    if ("SM2".equals(asyName)||"THRESHOLD".equals(asyName)) {
                        hashResult = cryptoLib.verifySm2(verifyKey, verifyKeyLen, hashDataNew,
                                hashDataLen, eccSignatureBlob, eccSignLen);
                    } else if ("RSA".equals(asyName)) {
                        hashResult = cryptoLib.verifyRsa(publicKey, publicKeyLen,
                                hashDataNew, hashDataLen, eccSignatureBlob, eccSignLen);
                    }
                    // Marks that the device verify has run; since 10 is not 20, a direct call made
                    // after this treats its input as text.
                    verifyStep = 10;
                    Logger.e("-------验证签名--------->", "---摘要值Base64-->>" + Base64Util.encode(hashDataNew) );
                    Logger.e("-------验证签名--------->", "---摘要值-->>" + Arrays.toString(hashDataNew));
                    Logger.e("-------验证签名--------->", "---摘要长度-->>" + hashDataLen);
                    Logger.e("-------验证签名--------->", "---公钥Base64-->>" + Base64Util.encode(verifyKey) );
                    Logger.e("-------验证签名--------->", "---公钥-->>" + Arrays.toString(verifyKey));
                    Logger.e("-------验证签名--------->", "---公钥长度-->>" + verifyKeyLen);
                    Logger.e("-------验证签名--------->", "---签名值Base64-->>" + Base64Util.encode(eccSignatureBlob));
                    Logger.e("-------验证签名--------->", "---签名值-->>" + Arrays.toString(eccSignatureBlob));
                    Logger.e("-------验证签名--------->", "---签名值长度-->>" + eccSignLen);
                    Logger.e("----签名验证---->>>", "----验签结果---->>" + hashResult);
                    // On success the digest is closed and the record is written inside this
                    // branch, because the method returns before the shared exit.
                    if (hashResult == 0) {
                        ProcessCode.resultCode = ResultCodeConstant.SAR_OK.getResultCode();
                        ProcessCode.resultDesc = ResultCodeConstant.SAR_OK.getResultDesc();
                        cryptoLib.closeHash(digestHandle);
                        int returnCode = pendingResult.getResultCode();
                        String resultDesc = pendingResult.getResultDesc();
                        CertLog.record(appName, containerName, account, operationCode,
                                returnCode == ResultCodeConstant.SAR_OK.getResultCode() ? 1 : 2, Integer.toString(returnCode, 16), resultDesc);
                        operationCode = 0;

                        return true;
                    }
                }
                // Reached when hashing fails or the device rejects the signature; both cases
                // report SAR_SIGNATURE_VERIFY_FAILED and close the digest.
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                //2.关闭密码杂凑
                cryptoLib.closeHash(digestHandle);
            } else {
                ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
            }
        } else {
            ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
        }
        // Shared exit: status 2 is logged unless ProcessCode holds SAR_OK, and operationCode is
        // reset so the next call starts clean.
        int returnCode = ProcessCode.resultCode;
        String resultDesc = ProcessCode.resultDesc;
        CertLog.record(appName, containerName, account, operationCode, returnCode
                != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
        operationCode = 0;
        return false;
    }


    /**
     * Threshold sign: the device makes a partial signature over the raw input bytes, and a worker
     * thread sends it to the network client for the remaining parts, then combines the parts on
     * the device and builds the result for signMode. The calling thread waits for the worker, so
     * the method returns only after it finishes; a null pendingResult becomes
     * SAR_SIGNATURE_FAILED.
     */
    public SignResultVo signWithThreshold(String inputData, byte[] inputBytes) {
        Integer iRet = -1;
        byte[] genPartialSignValue = new byte[1024];
        Integer partialSignLen = new Integer(312);
        // The partial sign uses the PIN saved by doSign and writes into a 1024-byte buffer that
        // the worker reads as fixed slices.
        iRet = cryptoLib.partialThresholdSign(keyHandle, pinResult.getSetPin(), inputBytes, inputBytes.length, genPartialSignValue, partialSignLen);
        Logger.e("---门限签名---->>>", "---门限生成部分签名值结果---->>" + iRet);
        // A failed partial sign closes the digest and returns SAR_SIGNATURE_FAILED without
        // starting the thread.
        if (iRet == 0) {

            // 部分签名值与摘要发送至后台,合成完整签名
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Bytes 0 to 63 are sent as the partial signature and bytes 64 to 95 as the
                    // digest; for example, the digest slice starts at offset 64 and is 32 bytes
                    // long.
                    String partialSign = Base64Util.encode(genPartialSignValue, 0, 64);
                    Logger.e("---门限签名---->>>", "---门限生成部分签名值---->>" + partialSign);
                    String digest = Base64Util.encode(genPartialSignValue, 64, 32);
                    Logger.e("---门限签名---->>>", "---门限生成摘要值---->>" + digest);
                    // The container was found by checkCertImported earlier in the same sign flow,
                    // so its threshold number is read without a null check.
                    String thresholdNo = containerStore.getContainerInfo(appName, containerName).getThresholdNo();
                    Logger.e("---门限签名---->>>", "---门限唯一标识---->>" + thresholdNo);
                    NetResultVo thresholdResult = SofSingleton.getInstance().getNetClient().thresholdSign(containerName, appName, netSessionId,
                            partialSign, digest, pinResult.getSetPin(), thresholdNo);

                    // Only a NET_SUCCESS code goes on to decode s2, s3 and r; any other code sets
                    // pendingResult to null, which the caller turns into a failure.
                    if (NetResultConstant.NET_SUCCESS.getResultCode().equals(thresholdResult.getResultCode())) {
                        String s2 = thresholdResult.getS2();
                        String s3 = thresholdResult.getS3();
                        String r = thresholdResult.getR();
                        byte[] s2Bytes = null;
                        byte[] s3Bytes = null;
                        byte[] rBytes = null;
                        try {
                            s2Bytes = Base64Util.decode(s2);
                            s3Bytes = Base64Util.decode(s3);
                            rBytes = Base64Util.decode(r);
                            Logger.e("---门限签名---->>>", "---后台返回s2---->>" +s2 );
                            Logger.e("---门限签名---->>>", "---解码后的s2字节数组---->>" + Arrays.toString(s2Bytes));
                            Logger.e("---门限签名---->>>", "---解码后的s2编码---->>" +Base64Util.encode(s2Bytes) );
                            Logger.e("---门限签名---->>>", "---后台返回s3---->>" +s3 );
                            Logger.e("---门限签名---->>>", "---解码后的s3字节数组---->>" + Arrays.toString(s3Bytes));
                            Logger.e("---门限签名---->>>", "---解码后的s3编码---->>" +Base64Util.encode(s3Bytes) );
                            Logger.e("---门限签名---->>>", "---后台返回r---->>" +r );
                            Logger.e("---门限签名---->>>", "---解码后的r字节数组---->>" + Arrays.toString(rBytes));
                            Logger.e("---门限签名---->>>", "---解码后的r编码---->>" +Base64Util.encode(rBytes) );
                            byte[] signBlob = new byte[400];
                            Integer signBlobLen = 312;
                            // The device combines s2, s3 and r with the key and PIN into the full
                            // signature, and the result is trimmed to signBlobLen before
                            // packaging.
                            int ret = cryptoLib.combineThresholdSign(keyHandle, pinResult.getSetPin(), s2Bytes, s2Bytes.length, s3Bytes, s3Bytes.length, rBytes, rBytes.length, signBlob, signBlobLen);
                            Logger.e("---门限签名---->>>", "---门限生成全部签名值结果---->>" + ret);
                            if (ret == 0) {
                                byte[] signBlobTemp = new byte[signBlobLen];
                                System.arraycopy(signBlob, 0, signBlobTemp, 0, signBlobLen);
                                // Same dispatch as in doSign; the build method fills pendingResult
                                // and closes the digest.
                                if (signMode == 1)//P1
                                {
                                    buildP1Result(ret, signBlobTemp);
                                } else if (signMode == 2)//P7
                                {
                                    buildP7AttachedResult(ret, signBlobTemp, signBlobLen,
                                            inputData);
                                } else {//P7
                                    buildP7DetachedResult(ret, signBlobTemp, inputData);
                                }
                            } else {
                                // A failed combine clears pendingResult, so the waiting thread
                                // reports SAR_SIGNATURE_FAILED, and closes the digest.
                                pendingResult = null;
                                cryptoLib.closeHash(digestHandle);
                            }
                        } catch (Exception e) {
                            // Any exception, such as undecodable Base64 or a missing s2, s3 or r,
                            // is handled like a failed combine.
                            pendingResult = null;
                            cryptoLib.closeHash(digestHandle);
                        }
                    } else {
                        pendingResult = null;
                    }
                }
            });
            Logger.e("---门限签名---->>>", "---门限生成部分签名值线程---->>启动");
            thread.start();
            try {
                Logger.e("---门限签名---->>>", "---门限生成部分签名值线程---->>等待");
                // join blocks until the worker ends; if the wait is interrupted, a failure result
                // is returned without reading pendingResult.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
                SignResultVo vo = new SignResultVo();
                vo.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                vo.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
                return vo;
            }
            Logger.e("---门限签名---->>>", "---门限生成部分签名值线程---->>结束");
            // After join returns, the worker's writes to pendingResult are visible to this thread,
            // so reading the field here is enough to get its outcome.
            SignResultVo vo = pendingResult;
            if (vo == null) {
                vo = new SignResultVo();
                vo.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
                vo.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
            }
            return vo;

        } else {
            SignResultVo vo = new SignResultVo();
            vo.setResultCode(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultCode());
            vo.setResultDesc(ResultCodeConstant.SAR_SIGNATURE_FAILED.getResultDesc());
            cryptoLib.closeHash(digestHandle);
            return vo;
        }
    }

    /**
     * Synchronous attached P7 sign with a PIN supplied by the caller, following the same steps as
     * signData but in mode 2. Unlike signData, an input failure returns checkParams' own code and
     * description.
     */
    @Override
    public SignResultVo signHash(String inputData, String pinValue) {
        this.operationCode = OperationConstant.P7_ATTACHED_SIGNATURE;
        signMode = 2;//P7附加
        SignResultVo vo = new SignResultVo();
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        params.put("pin", pinValue);
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                ProcessCode.resultCode = sofImportVo.getResultCode();
                ProcessCode.resultDesc = sofImportVo.getResultDesc();
                CertLog.record(appName, containerName, account, operationCode,
                        2,
                        Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return sofImportVo;
            }
            // PIN校验
            PinResultVo pinCheckResult = pinManager.verifyPin(pinValue, 0);
            if (pinCheckResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                return doSign(inputData, null, pinCheckResult);
            } else {
                ProcessCode.resultCode = pinCheckResult.getResultCode();
                ProcessCode.resultDesc = pinCheckResult.getResultDesc();
                vo.setResultCode(ProcessCode.resultCode);
                vo.setResultDesc(ProcessCode.resultDesc);
            }
        } else {
            // Input errors are copied to ProcessCode and returned, but not written to CertLog.
            ProcessCode.resultCode = checkResult.getResultCode();
            ProcessCode.resultDesc = checkResult.getResultDesc();
            vo.setResultCode(ProcessCode.resultCode);
            vo.setResultDesc(ProcessCode.resultDesc);
        }
        return vo;
    }

    /**
     * Hands cachedPin to containerStore under appName, then empties cachedPin and pinType, so the
     * PIN state set by the cached-PIN sign methods is cleared.
     */
    protected void clearCache() {
        containerStore.cacheContainerPin(appName, cachedPin);
        cachedPin = "";
        pinType = "";
    }

    /**
     * Async attached P7 sign through checkPin. The callback keeps its result in a local object, so
     * the resultVo field is used only for the input-error reply.
     */
    @Override
    public void signHashAsync(String inputData, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P7_ATTACHED_SIGNATURE;
        signMode = 2;//P7附加
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    // A new object per callback; on a good PIN it is replaced by doSign's return
                    // value, otherwise it carries the PIN result's code.
                    SignResultVo vo = new SignResultVo();
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        vo = doSign(inputData, null, pinResultVo);
                    } else {
                        vo.setResultCode(pinResultVo.getResultCode());
                        vo.setResultDesc(pinResultVo.getResultDesc());
                        CertLog.record(appName, containerName, account, operationCode,
                                2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callBack.signDataCallBack(vo);
                }
            });
        } else {
            // The input-error reply reuses the resultVo field and overwrites its code and
            // description.
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }

    /**
     * Async P1 sign of raw bytes through checkCachedPin. On success it records whether the PIN
     * still has to be cached, through pinType and cachedPin, for a later clearCache.
     */
    @Override
    public void signRawBytesAsync(byte[] rawBytes, final SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P1_SIGNATURE;
        signMode = 1;//P1
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", rawBytes);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    // A rejected PIN is passed to the callback first and logged afterwards; a
                    // failed doSign has already logged its failure through logResult.
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        SignResultVo vo = doSign("", rawBytes, pinResultVo);
                        if (vo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                            // When the PIN result's cache is not effective, the PIN is kept in
                            // cachedPin for clearCache; otherwise pinType is reset and cachedPin
                            // stays as it was. A failed sign leaves both fields unchanged.
                            if(!pinResultVo.isCacheEffective()) {
                                pinType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
                                cachedPin = pinResultVo.getSetPin();
                            } else {
                                pinType = "";
                            }
                        }
                        callBack.signDataCallBack(vo);
                    } else {
                        SignResultVo vo = new SignResultVo();
                        vo.setResultCode(pinResultVo.getResultCode());
                        vo.setResultDesc(pinResultVo.getResultDesc());
                        callBack.signDataCallBack(vo);
                        CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());

                    }
                }
            });
        } else {
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }

    /**
     * Synchronous detached P7 sign with a PIN supplied by the caller; mode 3 makes doSign call
     * buildP7DetachedResult. Input and PIN errors are reported the same way as in signHash.
     */
    @Override
    public SignResultVo signSource(String inputData, String pinValue) {
        this.operationCode = OperationConstant.P7_DETACHED_SIGNATURE;
        signMode = 3;//P7分离
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        params.put("pin", pinValue);
        ResultVo checkResult = StringUtils.checkParams(params);
        SignResultVo vo = new SignResultVo();
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                ProcessCode.resultCode = sofImportVo.getResultCode();
                ProcessCode.resultDesc = sofImportVo.getResultDesc();
                CertLog.record(appName, containerName, account, operationCode,
                        2,
                        Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return sofImportVo;
            }
            // PIN校验
            PinResultVo pinCheckResult = pinManager.verifyPin(pinValue, 0);
            if (pinCheckResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                return doSign(inputData, null, pinCheckResult);
            } else {
                ProcessCode.resultCode = pinCheckResult.getResultCode();
                ProcessCode.resultDesc = pinCheckResult.getResultDesc();
                vo.setResultCode(ProcessCode.resultCode);
                vo.setResultDesc(ProcessCode.resultDesc);
            }
        } else {
            ProcessCode.resultCode = checkResult.getResultCode();
            ProcessCode.resultDesc = checkResult.getResultDesc();
            vo.setResultCode(ProcessCode.resultCode);
            vo.setResultDesc(ProcessCode.resultDesc);
        }
        return vo;
    }

    /**
     * Async detached P7 sign through checkPin, built like signHashAsync but with mode 3.
     */
    @Override
    public void signSourceAsync(String inputData, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P7_DETACHED_SIGNATURE;
        signMode = 3;//P7分离
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    SignResultVo vo = new SignResultVo();
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        vo = doSign(inputData, null, pinResultVo);
                    } else {
                        vo.setResultCode(pinResultVo.getResultCode());
                        vo.setResultDesc(pinResultVo.getResultDesc());
                        CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }
                    callBack.signDataCallBack(vo);
                }
            });
        } else {
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }

    @Override
    public void verifyAsync(String signature, SignDataCallBack callBack) {
        // Verifies attached signed data; the result code tells the outcome.
        verifyAttachedSignature(signature);
        // The boolean is not needed, because verifyAttachedSignature leaves its outcome in
        // ProcessCode on every return path. The callback fires on the calling thread before this
        // method returns.
        SignResultVo vo = new SignResultVo();
        vo.setResultCode(ProcessCode.resultCode);
        vo.setResultDesc(ProcessCode.resultDesc);
        callBack.signDataCallBack(vo);
    }

    /**
     * Verifies a detached P7 string against content supplied by the caller. verifyStep 30 makes
     * verifySignature UTF-8 encode inputData rather than Base64-decode it.
     */
    @Override
    public boolean isSignatureValid(String signature, String inputData) {
        verifyStep = 30;
        operationCode = OperationConstant.VERIFY_P7_DETACHED_SIGNATURE;
        int returnCode;
        String resultDesc;
        // Both values must be non-empty; otherwise the result is SAR_IN_DATA_ERR and no CertLog
        // record is written.
        if (signature != null && !signature.equals("") && inputData != null && !inputData
                .equals("")) {
            byte[] encapsualtedSignatureDataBytes;
            try {
                encapsualtedSignatureDataBytes = Base64Util.decode(signature);
            } catch (Exception e) {
                ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
                ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
                //记录日志
                returnCode = ProcessCode.resultCode;
                resultDesc = ProcessCode.resultDesc;
                CertLog.record(appName, containerName, account, operationCode, returnCode != ResultCodeConstant.SAR_OK.getResultCode() ? 2 : 1, Integer.toString(returnCode, 16), resultDesc);
                return false;
            }
            // parseDetached supplies only the signature blob and the certificate; the content
            // comes from the caller's inputData.
            P7SignDataInfo signDataInfo = signPacker.parseDetached
                    (encapsualtedSignatureDataBytes);
            if (signDataInfo != null) {
                Logger.e("----eccSignatureBlob---->", signDataInfo.getSignBlob() + "...");
                Logger.e("----inputData---->", inputData + "...");
                Logger.e("----certDataNew---->", signDataInfo.getCert() + "...");
                return verifySignature(signDataInfo.getSignBlob(), inputData, signDataInfo
                        .getCert());
            }
            ProcessCode.resultCode = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultDesc();
        } else {
            ProcessCode.resultCode = ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode();
            ProcessCode.resultDesc = ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc();
        }
        return false;
    }

    /**
     * Async attached P7 sign through checkCachedPin, with the same PIN caching as
     * signRawBytesAsync. Its input-error reply uses a local object instead of the resultVo field.
     */
    @Override
    public void signEnvelopeAsync(String inputData, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P7_ATTACHED_SIGNATURE;
        signMode = 2;//P7附加
        SignResultVo vo = new SignResultVo();
        Map<String, Object> params = new HashMap<>();
        params.put("inputData", inputData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        SignResultVo vo = doSign(inputData, null, pinResultVo);
                        if (vo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                            if (!pinResultVo.isCacheEffective()) {
                                pinType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
                                cachedPin = pinResultVo.getSetPin();
                            } else {
                                pinType = "";
                            }
                        }
                        callBack.signDataCallBack(vo);
                    } else {
                        SignResultVo vo = new SignResultVo();
                        vo.setResultCode(pinResultVo.getResultCode());
                        vo.setResultDesc(pinResultVo.getResultDesc());
                        callBack.signDataCallBack(vo);
                        CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }

                }
            });
        } else {
            vo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            vo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(vo);
        }
    }

    /**
     * Async P1 sign of a file's bytes through checkCachedPin, with the same PIN caching as
     * signRawBytesAsync. The whole file is read into memory before the input check.
     */
    @Override
    public void signFileAsync(String filePath, SignDataCallBack callBack) {
        this.operationCode = OperationConstant.P1_SIGNATURE;
        signMode = 1;//P1
        Map<String, Object> params = new HashMap<>();
        // readFile returns null for an unreadable or null path, and checkParams then judges that
        // null value.
        final byte[] fileData = readFile(filePath);
        params.put("inputData", fileData);
        // 1. check 传入数据
        ResultVo checkResult = StringUtils.checkParams(params);
        if (checkResult.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
            SignResultVo sofImportVo = checkCertImported();
            if (sofImportVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
                callBack.signDataCallBack(sofImportVo);
                CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(sofImportVo.getResultCode(), 16), sofImportVo.getResultDesc());
                return;
            }
            // PIN校验
            pinManager.checkCachedPin(new CheckPinResultCallBack() {
                @Override
                public void checkPinResultCallBack(Context context, PinResultVo pinResultVo) {
                    if (pinResultVo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                        // doSign receives the path as its text and the file bytes as the array; in
                        // mode 1 the non-null bytes are hashed, not the path.
                        SignResultVo vo = doSign(filePath, fileData, pinResultVo);
                        if (vo.getResultCode() == ResultCodeConstant.SAR_OK.getResultCode()) {
                            if (!pinResultVo.isCacheEffective()) {
                                pinType = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
                                cachedPin = pinResultVo.getSetPin();
                            } else {
                                pinType = "";
                            }
                        }
                        callBack.signDataCallBack(vo);
                    } else {
                        SignResultVo vo = new SignResultVo();
                        vo.setResultCode(pinResultVo.getResultCode());
                        vo.setResultDesc(pinResultVo.getResultDesc());
                        callBack.signDataCallBack(vo);
                        CertLog.record(appName, containerName, account, operationCode, 2, Integer.toString(pinResultVo.getResultCode(), 16), pinResultVo.getResultDesc());
                    }

                }
            });
        } else {
            resultVo.setResultCode(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode());
            resultVo.setResultDesc(ResultCodeConstant.SAR_IN_DATA_ERR.getResultDesc());
            callBack.signDataCallBack(resultVo);
        }
    }

    /** The bytes of the file at path, or null when it can't be read. */
    private static byte[] readFile(String path) {
        // try-with-resources closes the stream on both the normal path and the exception path.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop. With the 8192-byte buffer, a
            // 20000-byte file is read in three chunks of 8192, 8192 and 3616 bytes.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Overrides finalize as public with an empty body, so no cleanup runs when the object is
     * collected.
     */
    @Override
    public void finalize() {
    }
}
