/*
 * Drives an electronic-seal SDK through its client flow: starting the key library, applying for
 * personal or enterprise certificates, signing raw data or PDFs, choosing seal images and
 * handwriting placements, and checking signed PDFs on the server. Each public call stores its
 * callback, context and business data in fields, then either calls the network helper or sets the
 * static operation and starts ESMKeyServiceImpl with startActivity; key results come back through
 * the MKey...CallBack methods, which finish the step and report to the stored callback. A PDF
 * signature is a round trip: getPdfHash returns a digest, the key screen signs it, and signPdf on
 * the server takes the signature, repeated once per handwriting placement when a list is present.
 * Initialization state, algorithms, file info and the key service are static, so all instances
 * share them, and initSDK must succeed before most calls are accepted. A second call made before
 * the first finishes replaces the stored callback and mode.
 */
package com.renlelio.eseal.service.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.renlelio.eseal.activity.ESShowImgViewActivity;
import com.renlelio.eseal.activity.ESignWithHwActivity;
import com.renlelio.eseal.activity.XYESignWithHwActivity;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultCodeConstant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESResultVoInner;
import com.renlelio.eseal.bean.ESSealVo;
import com.renlelio.eseal.bean.ESSignBitmapInfo;
import com.renlelio.eseal.bean.ESSignWithHwResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.bean.NetResultVo;
import com.renlelio.eseal.interfaces.ESResultVoCallBack;
import com.renlelio.eseal.interfaces.ESSignWithHwResultVoCallBack;
import com.renlelio.eseal.interfaces.MKeyInterfaces;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.SealService;
import com.renlelio.eseal.net.impl.SealServiceImpl;
import com.renlelio.eseal.service.ESealCoreService;
import com.renlelio.eseal.service.MKeyOperator;
import com.renlelio.eseal.util.LoadingDialog;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.eseal.util.ESealUtils;
import com.renlelio.eseal.util.SignParamUtil;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子签章内核接口实现类
 *
 */
public class ESealSignManager implements ESSignWithHwResultVoCallBack, MKeyInterfaces, ESealCoreService {

    // 电子签章相应回调接口
    private ESResultVoCallBack callback;
    /**
     * The key service is the ESMKeyServiceImpl started last: its onCreate sets this, so the key
     * library always gets a live Activity as its Context.
     */
    static MKeyOperator mKeyService;
    /**
     * Network helper behind every server request here: PDF hash, PDF signing, verification,
     * seal-image query and certificate sync.
     */
    private SealService sealApi;
    // 应用上下文
    private Context context;
    /**
     * Last Intent built by initSDK, applyCert or applyEnterpriseCert; the signing paths build
     * their own local Intents instead.
     */
    private Intent intent;
    /**
     * Set by signPdf, signWithHw and signData and sent with the hash, sign and seal-image
     * requests; initSDK, applyCert and applyEnterpriseCert do not set it.
     */
    private String userId;
    /**
     * Kept by forgetPassword so the reapplication after the key is deleted knows which kind of
     * certificate to request; userInfo is checked first, so it wins when both are given.
     */
    private ESUserInfo userInfo;
    private ESEnterpriseInfo enterpriseInfo;
    /**
     * Stored by most entry points and read again by the asynchronous callbacks, which run after
     * the call that set it has returned.
     */
    private String businessCode;
    // 签署客户端操作描述，signData 签署模式签章， externalSignData 签署模式 签名
    private String signMode;
    // 用户签名证书
    private String signCert;
    // 摘要信息
    private String digest;
    /**
     * Seal id from the last querySealImg response, passed to the seal-image screen.
     */
    private String sealId;
    /**
     * Image id of the entry marked isDefault 1 in the last seal list; if no entry is marked, the
     * value from an earlier query stays.
     */
    private int imgId;
    // pdf文件唯一编码
    private String fileUniqueId;
    /**
     * Code of the unsigned PDF from getPdfHash, reported as the original-file code when a plain
     * signPdf completes.
     */
    private String pdfFileCode;
    /**
     * userScene, algorithm and signAlg are static, set by initSDK and sent with the hash, sign,
     * verify and sync requests as each needs them.
     */
    private static String userScene;
    // 非对称算法
    private static String algorithm;
    // 签名算法
    private static String signAlg;
    // 客户端单次服务操作描述，Initialize 初始化，applyUserCert 申请个人证书，applyEnterpriseCert 申请企业证书，signData/externalSignData 签名
    public static String operation;
    /**
     * Set only in MKeyInitCallBack; most entry points answer ES_NOT_INIT while it is false, and
     * one successful init serves every instance.
     */
    private static boolean initialized;//初始化是否成功
    /**
     * One dialog shared by all instances; showLoadingDialog shows it and dismissLoadingDialog dismisses
     * it.
     */
    public static LoadingDialog loadingDialog = new LoadingDialog();
    // 签名文件信息类
    public static ESFileInfo fileInfo;
    // 手写签名签章座标信息
    private List<ESSignBitmapInfo> signBitmapInfos;
// 印章基本信息类
    public static List<ESSealVo> sealList;

    /**
     * Each instance has its own network helper, while the key service and initialization state are
     * static and shared.
     */
    public ESealSignManager() {
        if (sealApi == null)
            sealApi = new SealServiceImpl();
    }

    /**
     * Asks the server for the digest of fileInfo's PDF, then hands the digest to the key screen;
     * on failure the stored callback gets the mapped network code. Needs fileInfo, signCert,
     * userId and businessCode set beforehand, as signPdf does.
     */
    private void signPdfFile() {
        // Only the head placement is used; MKeySignDataCallBack removes it after the server has
        // signed, so the next round reads the next entry and overrides x, y and page again.
        if (signBitmapInfos != null && signBitmapInfos.size() != 0) {
            fileInfo.setX(signBitmapInfos.get(0).getLeft());
            fileInfo.setY(signBitmapInfos.get(0).getTop());
            fileInfo.setSignPage(signBitmapInfos.get(0).getSignPage());
        }
        LogUtil.log("-----pdfSignedFile1------", fileInfo.getPdfFile());
        // The page number is sent as text, e.g. page 3 becomes "3"; the other position fields go
        // as fileInfo holds them.
        sealApi.getPdfHash(context, businessCode, fileInfo.getPdfFile(), userId, userScene, "", algorithm, signAlg,
                fileInfo.getSignPosition(), fileInfo.getKeyword(), fileInfo.getX(), fileInfo.getY(), fileInfo.getSignPage() + "", signCert, new ResultCallback() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        // Kept in fields because the signature arrives later in
                        // MKeySignDataCallBack, which needs fileUniqueId for the server signPdf
                        // call and pdfFileCode for the report.
                        digest = netResultVo.getDigest();
                        fileUniqueId = netResultVo.getFileUniqueId();
                        pdfFileCode = netResultVo.getPdfFileCode();
                        startSignService(context, digest);
                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        // Only the network result code is passed, so the reported result comes
                        // from the server's code alone.
                        ESResultVo esResultVo = ESealUtils.toEsResultVo(null, netResultVo.getResultCode());
                        callback.esResultVoCallBack(esResultVo);
                    }
                });
    }

    /** 显示印章图片*/
    private void showSealImage(Context context, int imgId) {
        // The dialog shown by signWithHw is closed before the image screen takes over.
        ESealSignManager.dismissLoadingDialog(context);
        // The screen gets the handler whose message reports the seal choice to the stored
        // callback.
        ESShowImgViewActivity.setHandler(sealImageHandler);
        Intent intent = new Intent(context, ESShowImgViewActivity.class);
        intent.putExtra("sealId", sealId);
        intent.putExtra("userId", userId);
        intent.putExtra("businessCode", businessCode);
        // imgId 0 is sent when the seal list came back empty or with code "0010".
        intent.putExtra("imgId", imgId);
        context.startActivity(intent);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this manager, so that
     * thread needs one, normally the main thread. Only message 1003 is handled; its obj is the
     * sealId, returned as signTag.
     */
    Handler sealImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constant.DISPLAYSIGNPICTURE) {
                ESResultVo esResultVo = new ESResultVo();
                String signTag = (String) msg.obj;
                esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                esResultVo.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
                esResultVo.setSignTag(signTag);
                // Goes to whichever callback is stored when the message arrives, normally the one
                // signWithHw set.
                notifyResult(esResultVo);
            }
            super.handleMessage(msg);
        }
    };

    // 开启加载签名器服务
    private void startSignService(Context context, String digest) {
        // setCallBack is static on ESMKeyServiceImpl, so this manager registers itself again in
        // case another instance replaced it.
        ESMKeyServiceImpl.setCallBack(this);
        LogUtil.log("进入签名方法", "进入该方法");
        // operation names the step for the key screen; signMode makes MKeySignDataCallBack send
        // the signature to the server instead of returning it.
        operation = "signData";
        signMode = "signData";
        Intent intent = new Intent(context, ESMKeyServiceImpl.class);
        // The digest goes as the text returned by getPdfHash, unlike signData, which
        // Base64-encodes raw bytes first.
        intent.putExtra("inputData", digest);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    private void notifyResult(ESResultVo esResultVo) {
        callback.esResultVoCallBack(esResultVo);
    }

    /**
     * The callback must not be null: toString is called on it before it is stored.
     */
    private void setCallBack(ESResultVoCallBack esResultVoCallBack) {
        LogUtil.log("--callBack地址----", esResultVoCallBack.toString());
        this.callback = esResultVoCallBack;
        LogUtil.log("--esSignResultVoCallBack地址----", callback.toString());
    }

    /**
     * 销毁对话框
     *
     * @param context 签名所在的Activity
     */
    public static void dismissLoadingDialog(Context context) {
        loadingDialog.dismiss(context);
    }

    /**
     * mKey内核证书申请结果回调
     *
     * @param applyCertResultVo 证书申请结果
     */
    @Override
    public void MKeyApplyCallBack(ApplyCertResultVo applyCertResultVo) {
        // Built before the branch so both outcomes carry the SDK's own code and text.
        ESResultVo esResultVo = ESealUtils.toEsResultVo(applyCertResultVo, null);
        int resultCode = applyCertResultVo.getResultCode();
        // Code 0 is success; exsitCert tells the caller whether a certificate now exists.
        if (resultCode == 0) {
            // The signature handle was opened on the container as it stood before the application.
            ESMKeyServiceImpl.setSignature(null);
            esResultVo.setExsitCert(true);
            callback.esResultVoCallBack(esResultVo);
            // The caller hears of success first; the sync then uses the static certType set by
            // applyCert (1) or applyEnterpriseCert (2), the extend stored by initSDK, and
            // ESealServiceImpl.userId rather than this manager's userId field.
            sealApi.synCert(context, businessCode, ESealServiceImpl.userId, applyCertResultVo.getSignCert(), userScene,
                    Constant.certType, extend, algorithm, new ResultCallback() {
                        @Override
                        public void getSuccessResult(NetResultVo netResultVo) {
                        }

                        @Override
                        public void getFailureResult(NetResultVo netResultVo) {
                        }
                    });
        } else {
            // 错误信息回调日志
            esResultVo.setExsitCert(false);
            String resultDesc = applyCertResultVo.getResultDesc();
            // The SDK's code and text are logged, and the same result already mapped above is
            // reported.
            LogUtil.log("申请证书失败2", "错误码：" + resultCode + "错误描述:" + resultDesc);
            callback.esResultVoCallBack(esResultVo);
        }
    }

    /**
     * mkey SDK 内核初始化结果回调
     *
     * @param resultVo 初始化结果
     */
    @Override
    public void MKeyInitCallBack(ResultVo resultVo) {
        ESResultVo esResultVo = new ESResultVo();
        // 0 means the key library started; only then is the stored certificate checked.
        if (0 == resultVo.getResultCode()) {
            // 判定用户证书是否存在
            String signCert = mKeyService.getUserCert();
            if (signCert != null && !"".equals(signCert)) {
                initialized = true;
                esResultVo.setResultCode(resultVo.getResultCode());
                esResultVo.setResultDesc(resultVo.getResultDesc());
                esResultVo.setExsitCert(true);
            } else {
                // 证书不存在
                resultVo = mKeyService.getLastError();
                if (resultVo.getResultCode() == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
                    initialized = true;
                    esResultVo.setExsitCert(false);
                    esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                    esResultVo.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
                } else {
                    initialized = false;
                    String resultDesc = resultVo.getResultDesc();
                    LogUtil.log("获取用户证书失败", "错误码：" + resultVo.getResultCode() + "错误描述:" + resultDesc);
                    esResultVo = ESealUtils.toEsResultVo(resultVo, null);
                }

            }
            // One callback for each of the three outcomes of a successful start.
            callback.esResultVoCallBack(esResultVo);
        } else {
            LogUtil.log("初始化失败", "错误码：" + resultVo.getResultCode() + "错误描述:" + resultVo.getResultDesc());
            // A failed start clears initialized even if an earlier init had succeeded.
            initialized = false;
            esResultVo = ESealUtils.toEsResultVo(resultVo, null);
            callback.esResultVoCallBack(esResultVo);
        }
    }

    /**
     * mKey内核签名结果回调
     *
     * @param signResultVo 签名结果
     */
    @Override
    public void MKeySignDataCallBack(SignResultVo signResultVo) {
        // signMode was set by signData or startSignService and decides what happens to a
        // successful signature.
        if (signResultVo.getResultCode() == 0) {
            // Raw-data signing returns the signature and certificate straight to the caller, with
            // no server call.
            if (signMode.equals("externalSignData")) {
                ESResultVo esResultVo = new ESResultVo();
                esResultVo.setResultCode(signResultVo.getResultCode());
                esResultVo.setResultDesc(signResultVo.getResultDesc());
                esResultVo.setSignData(signResultVo.getSignData());
                esResultVo.setSignCert(signResultVo.getCert());
                callback.esResultVoCallBack(esResultVo);
            } else if (signMode.equals("signData")) {
                // The PDF path sends the signature with the fileUniqueId from the hash step and
                // the stored userId and algorithms.
                sealApi.signPdf(context, businessCode, userId, fileUniqueId, algorithm, signAlg, signResultVo.getSignData(),
                        new ResultCallback() {
                            @Override
                            public void getSuccessResult(NetResultVo netResultVo) {
                                String pdfSignedFile = netResultVo.getPdfSignedFile();
                                LogUtil.log("-----pdfSignedFile2------", pdfSignedFile);
                                // A null list means a plain signPdf call with one position, and
                                // the result reports both the original and the signed file codes.
                                // A non-null list takes the per-placement path and reports only
                                // the signed file; it is dropped when its run ends, so a later
                                // plain call reports both codes again.
                                if (signBitmapInfos == null) {
                                    ESResultVo esResultVo = new ESResultVo();
                                    esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                                    esResultVo.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
                                    esResultVo.setExsitCert(true);
                                    // 上传签名的文件路径
                                    esResultVo.setPdfSignedFile(pdfSignedFile);
                                    esResultVo.setOpdfFileCode(pdfFileCode);
                                    esResultVo.setTpdfFileCode(netResultVo.getPdfFileCode());
                                    callback.esResultVoCallBack(esResultVo);
                                } else {
                                    if (signBitmapInfos != null && signBitmapInfos.size() != 0) {
                                        signBitmapInfos.remove(0);
                                    }
                                    if (signBitmapInfos.size() == 0) {
                                        signBitmapInfos = null;
                                        ESResultVo esResultVo = new ESResultVo();
                                        esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                                        esResultVo.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
                                        esResultVo.setExsitCert(true);
                                        // 上传签名的文件信息
                                        esResultVo.setPdfSignedFile(pdfSignedFile);
                                        callback.esResultVoCallBack(esResultVo);
                                    } else {
                                        // The signed output becomes the next round's input, so
                                        // each placement adds to the last result; e.g. three
                                        // placements give three hash, sign and upload rounds and
                                        // one callback carrying the last signed file.
                                        fileInfo.setPdfFile(pdfSignedFile);
                                        signPdfFile();
                                    }
                                }
                            }

                            @Override
                            public void getFailureResult(NetResultVo netResultVo) {
                                ESResultVo esResultVo = ESealUtils.toEsResultVo(null, netResultVo.getResultCode());
                                callback.esResultVoCallBack(esResultVo);
                            }
                        }
                );
            }
        } else {
            // A key-side failure maps the SDK result, and no server call is made.
            ESResultVo esResultVo = ESealUtils.toEsResultVo(signResultVo, null);
            callback.esResultVoCallBack(esResultVo);
        }
    }

    public void showLoadingDialog(Context context) {
        loadingDialog.show(context);
    }

    /**
     * 忘记密码
     *
     * @param enterpriseInfo  参见接口文档
     * @param userInfo        参见接口文档
     * @param duration        参见接口文档
     * @param authType        参见接口文档
     * @param authAppKey      参见接口文档
     * @param extra           参见接口文档
     * @param eSResultVoCallBack 参见接口文档
     */

    @Override
    public void forgetPassword(Context context, Application application, String businessCode, String userId,
                               ESUserInfo userInfo, ESEnterpriseInfo enterpriseInfo, int duration,
                               int authType, String authAppKey, String extra, ESResultVoCallBack eSResultVoCallBack) {
        ESResultVo esResultVo = new ESResultVo();
        int resultCode;
        String resultDesc;
        // The reset deletes the key and applies again, so the key library must already be started.
        if (initialized) {
            Map<String, Object> params = new HashMap<String, Object>();
            this.userInfo = userInfo;
            // A personal user is checked first; enterprise info is used only when userInfo is
            // null, with the contact person's name, card type and card number filling the same
            // keys.
            if (userInfo != null) {
                String userName = userInfo.getUserName();
                String cardNo = userInfo.getCardNo();
                params.put("userName", userName);
                params.put("cardType", userInfo.getCardType());
                params.put("cardNo", cardNo);
            } else {
                if (enterpriseInfo != null) {
                    String userName = enterpriseInfo.getContactMan();
                    String cardNo = enterpriseInfo.getContactCardNo();
                    this.enterpriseInfo = enterpriseInfo;
                    params.put("userName", userName);
                    params.put("cardType", enterpriseInfo.getContactCardType());
                    params.put("cardNo", cardNo);
                } else {
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
                    esResultVo.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
                    eSResultVoCallBack.esResultVoCallBack(esResultVo);
                    return;
                }
            }
            // Only authType 0 or 1 is accepted; authAppKey is then validated along with the
            // identity fields.
            if (authType == 0 || authType == 1) {
                params.put("authAppKey", authAppKey);
            } else {
                esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
                esResultVo.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
                eSResultVoCallBack.esResultVoCallBack(esResultVo);
                return;
            }
            ESResultVoInner verifyUserInfoParamsResult = SignParamUtil.validateParams(params);
            if (verifyUserInfoParamsResult.getResultCode() == 0) {
                // The reset goes ahead only if getCert's result code is 0.
                esResultVo = getCert(businessCode, userId, extra);
                if (esResultVo.getResultCode() == 0) {
                    // After deletion the cached signature handle is cleared and a new certificate
                    // is requested with the same duration; that apply call reports to
                    // eSResultVoCallBack itself, hence the early returns.
                    if (mKeyService.deleteKey(context)) {
                        ESMKeyServiceImpl.setSignature(null);
                        if (this.userInfo != null) {
                            applyCert(context, businessCode, userId, this.userInfo, duration, "", eSResultVoCallBack);
                            return;
                        } else {
                            if (this.enterpriseInfo != null) {
                                applyEnterpriseCert(context, businessCode, userId, this.enterpriseInfo, duration, "", eSResultVoCallBack);
                                return;
                            }
                        }
                    } else {
                        // If deletion fails, the key library's last error is reported.
                        ResultVo resultVo = mKeyService.getLastError();
                        esResultVo = ESealUtils.toEsResultVo(resultVo, "");
                    }
                }
                // Reached when getCert or the deletion fails, carrying that result.
                eSResultVoCallBack.esResultVoCallBack(esResultVo);
                return;
            } else {
                // Both outer branches set resultDesc so the shared tail below sends one result.
                esResultVo.setResultCode(verifyUserInfoParamsResult.getResultCode());
                resultDesc = verifyUserInfoParamsResult.getResultDesc();
            }
        } else {
            resultCode = ESResultCodeConstant.ES_NOT_INIT_RESULTCODE;
            esResultVo.setResultCode(resultCode);
            resultDesc = ESResultCodeConstant.ES_NOT_INIT_RESULTDESC;
        }
        esResultVo.setResultDesc(resultDesc);
        eSResultVoCallBack.esResultVoCallBack(esResultVo);
    }

    @Override
    public void applyEnterpriseCert(Context context, String businessCode, String userId, ESEnterpriseInfo enterpriseInfo,
                                    int duration, String extend, ESResultVoCallBack esResultVoCallBack) {
        ESResultVo esResultVo = new ESResultVo();
        ESMKeyServiceImpl.setCallBack(this);
        this.callback = esResultVoCallBack;
        this.businessCode = businessCode;
        this.context = context;
        // certType is static on Constant and read by MKeyApplyCallBack when syncing, so it is set
        // before the screen starts.
        Constant.certType = 2;
        if (initialized) {
            Enterprise enterprise = null;
            // A null enterpriseInfo leaves ESMKeyServiceImpl.enterprise null.
            if (enterpriseInfo != null)
                enterprise = ESealUtils.toEnterprise(enterpriseInfo);
            intent = new Intent(context, ESMKeyServiceImpl.class);
            ESMKeyServiceImpl.enterprise = enterprise;
            operation = "applyEnterpriseCert";
            // Duration goes as text under "month", e.g. 12 becomes "12".
            intent.putExtra("month", duration + "");
            context.startActivity(intent);
        } else {
            esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
            esResultVoCallBack.esResultVoCallBack(esResultVo);
        }
    }

    @Override
    public void signPdf(Context context, String businessCode, String userId, ESFileInfo fileInfo, String extern,
                        ESResultVoCallBack esResultVoCallBack) {
        ESMKeyServiceImpl.setCallBack(this);
        ESResultVo esResultVo = new ESResultVo();
        setCallBack(esResultVoCallBack);
        this.userId = userId;
        // fileInfo is static, so this also replaces the file the handwriting callbacks will read.
        this.fileInfo = fileInfo;
        this.businessCode = businessCode;
        this.context = context;
        if (initialized) {
            // The certificate is read fresh on each call and sent with the hash request.
            String cert = mKeyService.getUserCert();
            if (cert != null && !cert.equals("")) {
                signCert = cert;
                // 生成摘要
                signPdfFile();
            } else {
                // An empty certificate reports the key library's last error instead of signing.
                ResultVo resultVo = mKeyService.getLastError();
                esResultVo = ESealUtils.toEsResultVo(resultVo, "");
                esResultVoCallBack.esResultVoCallBack(esResultVo);
            }
        } else {
            esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
            esResultVoCallBack.esResultVoCallBack(esResultVo);
        }
    }

    @Override
    public void applyCert(Context context, String businessCode, String userId, ESUserInfo userInfo,
                          int duration, String extend, ESResultVoCallBack callback) {
        ESMKeyServiceImpl.setCallBack(this);
        ESResultVo esResultVo = new ESResultVo();
        this.callback = callback;
        this.context = context;
        this.businessCode = businessCode;
        // Personal certificates use certType 1; the value stays until another apply call changes
        // it.
        Constant.certType = 1;
        if (initialized) {
            // The user is converted and placed on the screen's static field before the start, as
            // applyEnterpriseCert does with the enterprise.
            ESMKeyServiceImpl.user = ESealUtils.toUser(userInfo);
            intent = new Intent(context, ESMKeyServiceImpl.class);
            operation = "applyUserCert";
            intent.putExtra("month", duration + "");
            context.startActivity(intent);
        } else {
            esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
            callback.esResultVoCallBack(esResultVo);

        }
    }

    @Override
    public void signWithHw(Context context, String businessCode, String userId, String extern, ESResultVoCallBack handCallBack) {
        ESResultVoInner resultVo = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("businessCode", businessCode);
        params.put("userId", userId);
        // Only businessCode and userId are validated before the seal query.
        resultVo = SignParamUtil.validateParams(params);
        if (resultVo.getResultCode() != ESResultCodeConstant.ES_OK_RESULTCODE) {
            ESResultVo esResultVo = new ESResultVo();
            esResultVo.setResultCode(resultVo.getResultCode());
            esResultVo.setResultDesc(resultVo.getResultDesc());
            handCallBack.esResultVoCallBack(esResultVo);
        } else {
            this.callback = handCallBack;
            this.context = context;
            this.businessCode = businessCode;
            this.userId = userId;
            // The dialog is dismissed in showSealImage or in the failure branch below.
            showLoadingDialog(context);
            // Static and replaced on every query, so only the latest response's seals remain in
            // it.
            sealList = new ArrayList<ESSealVo>();
            sealApi.querySealImg(context, businessCode, userId, new ResultCallback() {
                @Override
                public void getSuccessResult(NetResultVo netResultVo) {
                    sealId = netResultVo.getSealId();
                    JSONArray sealJSONArray = netResultVo.getSealList();
                    // With no seal listed the screen opens empty, as on "0010".
                    if (sealJSONArray == null || sealJSONArray.length() == 0) {
                        showSealImage(context, 0);
                        return;
                    }
                    for (int i = 0; i < sealJSONArray.length(); i++) {
                        ESSealVo esSealVo = new ESSealVo();
                        JSONObject sealJson = null;
                        try {
                            sealJson = (JSONObject) sealJSONArray.get(i);
                            // An entry missing any key or with a mistyped value throws before it
                            // is added, so it is skipped and cannot change imgId.
                            esSealVo.setImgId(sealJson.getInt("imgId"));
                            esSealVo.setImgUrl(sealJson.getString("sealImgUrl"));
                            esSealVo.setIsDefault(sealJson.getInt("isDefault"));
                            // If several entries have isDefault 1, the last wins; e.g. entries
                            // with imgId 5 (isDefault 0) and 7 (isDefault 1) open the screen on 7.
                            if (sealJson.getInt("isDefault") == 1) {
                                imgId = sealJson.getInt("imgId");
                            }
                            sealList.add(esSealVo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The image screen opens only once, after the last element, parsed or not.
                        if (i + 1 == sealJSONArray.length()) {
                            showSealImage(context, imgId);
                        }
                    }
                }

                @Override
                public void getFailureResult(NetResultVo netResultVo) {
                    ESealSignManager.dismissLoadingDialog(context);
                    // Any code other than "0010" goes to the stored callback through notifyResult.
                    if (netResultVo.getResultCode().equals("0010")) {
                        showSealImage(context, 0);
                    } else {
                        ESResultVo esResultVo = ESealUtils.toEsResultVo(null, netResultVo.getResultCode());
                        notifyResult(esResultVo);
                    }
                }
            });
        }
    }

    @Override
    public void verifySignedPdf(Context context, String businessCode, String userId, String signedFile, String rootSn,
                                ESResultVoCallBack esResultVoCallBack) {
        ESResultVo esResultVo = new ESResultVo();
        this.context = context;
        // A null or empty signedFile is a parameter error, checked before init.
        if (signedFile != null && signedFile.length() != 0) {
            if (initialized) {
                sealApi.verifyPdf(context, businessCode, userId, signedFile, algorithm, signAlg, new ResultCallback() {
                    @Override
                    public void getSuccessResult(NetResultVo netResultVo) {
                        ESResultVo esResultVo = new ESResultVo();
                        esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                        esResultVo.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
                        String verfiResult = netResultVo.getVerifiResult();
                        // Only "01" and "02" are copied; any other value still reports success,
                        // with no verfiResult set.
                        if ("01".equals(verfiResult)) {
                            esResultVo.setVerfiResult("01");
                        } else if ("02".equals(verfiResult)) {
                            esResultVo.setVerfiResult("02");
                        }
                        esResultVoCallBack.esResultVoCallBack(esResultVo);
                    }

                    @Override
                    public void getFailureResult(NetResultVo netResultVo) {
                        ESResultVo esResultVo = ESealUtils.toEsResultVo(null, netResultVo.getResultCode());
                        esResultVoCallBack.esResultVoCallBack(esResultVo);
                    }
                });
            } else {
                esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
                esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
                esResultVoCallBack.esResultVoCallBack(esResultVo);
            }
        } else {
            esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
            esResultVoCallBack.esResultVoCallBack(esResultVo);
        }
    }

    /**
     * Set by initSDK and sent with the certificate sync in MKeyApplyCallBack.
     */
    private String extend;


    @Override
    public void initSDK(Context context, String businessCode, String userId, String appToken, String userScene,
                        String algorithm, String signAlg, String extend, ESResultVoCallBack callback) {
        ESMKeyServiceImpl.setCallBack(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userScene", userScene);
        params.put("algorithm", algorithm);
        params.put("signAlg", signAlg);
        // Besides the check, the result carries the validated algorithm, key length and signature
        // algorithm used below.
        ESResultVoInner verifyInitParamsResult = SignParamUtil.validateParams(params);
        if (verifyInitParamsResult.getResultCode() != ESResultCodeConstant.ES_OK_RESULTCODE) {
            ESResultVo esResultVo = new ESResultVo();
            esResultVo.setResultCode(verifyInitParamsResult.getResultCode());
            esResultVo.setResultDesc(verifyInitParamsResult.getResultDesc());
            callback.esResultVoCallBack(esResultVo);
        } else {
            // RSA is stored with its length, e.g. algorithm "RSA" with algLen 2048 becomes
            // "RSA2048"; any other algorithm is stored as "SM2".
            ESealSignManager.algorithm = "RSA".equals(verifyInitParamsResult.getAlgorithm())?verifyInitParamsResult.getAlgorithm()+verifyInitParamsResult.getAlgLen():"SM2";
            this.context = context;
            this.callback = callback;
            this.extend = extend;
            // userScene and signAlg are static, so these writes through this change them for every
            // instance.
            this.userScene = userScene;
            this.signAlg = verifyInitParamsResult.getSignAlg();
            intent = new Intent(context, ESMKeyServiceImpl.class);
            operation = "Initialize";
            intent.putExtra("appToken", appToken);
            intent.putExtra("businessNO", businessCode);
            intent.putExtra("businessUserName", userId);
            intent.putExtra("userScene", userScene);
            // The key screen gets the algorithm and length separately, not the combined form
            // stored above.
            intent.putExtra("algorithm", verifyInitParamsResult.getAlgorithm());
            intent.putExtra("algLen", verifyInitParamsResult.getAlgLen());
            intent.putExtra("signAlg", verifyInitParamsResult.getSignAlg());
            intent.putExtra("extend", extend);
            // Init finishes later in MKeyInitCallBack, which sets initialized and calls the
            // callback stored above.
            context.startActivity(intent);
        }
    }

    @Override
    public void signData(Context context, String businessCode, String userId, byte[] inData, String extend,
                         ESResultVoCallBack esResultVoCallBack) {
        ESMKeyServiceImpl.setCallBack(this);
        this.callback = esResultVoCallBack;
        this.userId = userId;
        this.context = context;
        if (initialized) {
            Intent signIntent = new Intent(context, ESMKeyServiceImpl.class);
            operation = "externalSignData";
            // externalSignData makes MKeySignDataCallBack return the signature instead of
            // uploading it.
            signMode = "externalSignData";
            // NO_WRAP keeps the encoded text on one line, e.g. bytes {1, 2, 3} become "AQID".
            String base64Data = Base64.encodeToString(inData, Base64.NO_WRAP);
            LogUtil.log("签名入参数据", "入参为：" + base64Data);
            signIntent.putExtra("inputData", base64Data);
            signIntent.putExtra("userId", userId);
            context.startActivity(signIntent);
        } else {
            ESResultVo esResultVo = new ESResultVo();
            esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
            esResultVoCallBack.esResultVoCallBack(esResultVo);
        }
    }

    @Override
    public boolean clearPinCache(String businessCode, String userId, String certId) {
        // Only userId reaches the key library, and initialized is not checked.
        return mKeyService.clearPinCache(userId);
    }

    @Override
    public ESResultVo getCert(String businessCode, String userId, String certId) {
        ESResultVo esResultVo = new ESResultVo();
        if (initialized) {
            // The result code comes from the key library's last error, read right after
            // getUserCert, so it describes that read.
            String cert = mKeyService.getUserCert();
            ResultVo resultVo = mKeyService.getLastError();
            esResultVo = ESealUtils.toEsResultVo(resultVo, "");
            esResultVo.setSignCert(cert);
        } else {
            esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
            esResultVo.setResultDesc(ESResultCodeConstant.ES_NOT_INIT_RESULTDESC);
        }
        return esResultVo;
    }

    @Override
    public void signWithHwResultVo(Context context, ESSignWithHwResultVo esSignWithHwResultVo) {
        if (esSignWithHwResultVo.getResultCode() == 0) {
            esSignWithHwResultVo.getBitmap();
            // Only x and y come from the handwriting result; page, keyword and position stay as
            // fileInfo holds them, so an earlier signPdf must have set fileInfo.
            fileInfo.setX(esSignWithHwResultVo.getX());
            fileInfo.setY(esSignWithHwResultVo.getY());
            LogUtil.log("手写签名毁掉结果", "调用签章接口");
            // signPdf 会把 callback 替换为下面的包装回调，先保存原回调
            final ESResultVoCallBack hwCallBack = callback;
            signPdf(context, businessCode, userId, fileInfo, "", new ESResultVoCallBack() {
                @Override
                public void esResultVoCallBack(ESResultVo esResultVo) {
                    // Whichever handwriting screen is open is closed before the caller hears the
                    // result.
                    if (hwCallBack != null) {
                        if (XYESignWithHwActivity.instance != null) {
                            XYESignWithHwActivity.instance.finish();
                            XYESignWithHwActivity.bitmap = null;
                        }
                        if (ESignWithHwActivity.instance != null) {
                            ESignWithHwActivity.instance.finish();
                        }
                        hwCallBack.esResultVoCallBack(esResultVo);
                    }
                }
            });
        } else {
            // A failed handwriting result is passed on with its own code and text, without
            // signing.
            ESResultVo esResultVo = new ESResultVo();
            esResultVo.setResultCode(esSignWithHwResultVo.getResultCode());
            esResultVo.setResultDesc(esSignWithHwResultVo.getResultDesc());
            if (callback != null) {
                if (XYESignWithHwActivity.instance != null) {
                    XYESignWithHwActivity.instance.finish();
                    XYESignWithHwActivity.bitmap = null;
                }
                if (ESignWithHwActivity.instance != null) {
                    ESignWithHwActivity.instance.finish();
                }
                callback.esResultVoCallBack(esResultVo);
            }
        }
    }

    @Override
    public void signWithHwResultVo(Context context, List<ESSignBitmapInfo> esSignBitmapInfos) {
        LogUtil.log("手写签名毁掉结果", "调用签章接口");
        // The list drives signPdfFile and MKeySignDataCallBack: one hash and sign round per entry,
        // all reported through the single callback below.
        this.signBitmapInfos = esSignBitmapInfos;
        showLoadingDialog(context);
        // signPdf 会把 callback 替换为下面的包装回调，先保存原回调
        final ESResultVoCallBack hwCallBack = callback;
        signPdf(context, businessCode, userId, fileInfo, "", new ESResultVoCallBack() {
            @Override
            public void esResultVoCallBack(ESResultVo esResultVo) {
                // The run is over, signed or failed: placements it left must not steer a later signing.
                signBitmapInfos = null;
                if (hwCallBack != null) {
                    if (XYESignWithHwActivity.instance != null) {
                        XYESignWithHwActivity.instance.finish();
                        XYESignWithHwActivity.bitmap = null;
                    }
                    if (ESignWithHwActivity.instance != null) {
                        ESignWithHwActivity.instance.finish();
                    }
                    hwCallBack.esResultVoCallBack(esResultVo);
                }
            }
        });

    }
}
