package com.renlelio.mkey.sof.cert.apply;

import android.content.Context;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ParamConstant;
import com.renlelio.mkey.sof.constant.ProcessCode;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.core.device.impl.CertDao;
import com.renlelio.mkey.sof.core.device.impl.CertNetClient;
import com.renlelio.mkey.sof.core.device.impl.CertStorage;
import com.renlelio.mkey.sof.core.device.impl.DeviceApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.Logger;
import com.renlelio.mkey.sof.utils.NetworkUtils;
import com.renlelio.mkey.sof.utils.StringUtils;
import com.renlelio.mkey.sof.utils.log.CertLog;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives certificate application, CSR generation, renewal ("extend") and certificate import for
 * one app and container. Results, the PIN, handles and certificate bytes live in fields that the
 * nested callbacks read later, so they always reflect the most recent call on this instance.
 */
public class CertApplyHandler
  implements CertApi {
  private ApplyCertResultVo applyResult;
  private int operationType;
  private String appName;
  private String containerName;
  private String logTag;

  private boolean doubleCert;

  private Context context;
  private Enterprise enterprise;
  private String userCode;
  private String deviceId;

  private CertNetClient netClient;
  private DeviceApi deviceApi;
  private CertDao certDao;

  private String failureCode;
  private String failureDesc;

  private GenCSRResultVo csrResult;
  private String asyAlgName;
  private String asyAlgName2;

  private String pin;
  private Long containerHandle;
  private Long containerHandle2;
  private long certNo = -1L;
  private CertStorage certStore;
  private String certApplyNo;
  private byte[] encCertBytes = null;
  private byte[] signCertBytes = null;

  /**
   * Precondition: if enterpriseCallBack is null, userCallBack must be non-null, or the failure and
   * forwarding paths throw NullPointerException. Any non-OK PIN result is reported once and logged
   * with status 2, and no container or key work starts.
   */
  private void handleApplyPinResult(
    final boolean isCertExist,
    final String secure, final PinResultVo pinResultVo,
    final ApplyEnterpriseCertCallBack enterpriseCallBack,
    final ApplyUserCertCallBack userCallBack) {
    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
      applyResult.setResultCode(pinResultVo.getResultCode());
      applyResult.setResultDesc(pinResultVo.getResultDesc());
      if (null == enterpriseCallBack) {
        userCallBack.applyUserCertCallBack(applyResult);
      } else {
        enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
      }

      CertLog.uploadLog(appName, containerName, logTag, operationType, 2, pinResultVo
        .getResultCode() + "", pinResultVo.getResultDesc());

      return;
    }
    // Kept in a field because the anonymous callbacks below read it after this method returns.
    pin = pinResultVo.getSetPin();

    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(secure) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(secure)) {

      if (!isCertExist) {
        // create container
      Logger.e("---申请个人证书--->>>", "容器不存在，创建容器");
        if (enterpriseCallBack == null) {
          this.createContainerAndApply(secure, enterpriseCallBack, new ApplyUserCertCallBack() {

            @Override
            public void applyUserCertCallBack(ApplyCertResultVo applyResult) {
              userCallBack.applyUserCertCallBack(applyResult);
            }
          });
        } else {
          this.createContainerAndApply(secure, new ApplyEnterpriseCertCallBack() {

            @Override
            public void applyEnterpriseCertCallBack(ApplyCertResultVo applyResult) {
              enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
            }

          }, userCallBack);
        }
        return;
      } else {
        // generate key
        Logger.e("---申请个人证书--->>>", "容器存在，生成密钥对");
        this.applyPersonalCert(pin, secure, new ApplyUserCertCallBack() {

          @Override
          public void applyUserCertCallBack(ApplyCertResultVo applyResult) {
            // SAR_CERT_NOT_EXIST from applyPersonalCert starts a fresh application with the same
            // PIN and mode. Every other code, including success, is passed straight to the caller.
            if (applyResult.getResultCode()
              == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
              if (null == enterpriseCallBack) {
                startApplyCert(pin, secure, enterpriseCallBack, new ApplyUserCertCallBack() {

                  @Override
                  public void applyUserCertCallBack(ApplyCertResultVo applyResult) {
                    userCallBack.applyUserCertCallBack(applyResult);
                  }
                });
              } else {
                startApplyCert(pin, secure, new ApplyEnterpriseCertCallBack() {

                  @Override
                  public void applyEnterpriseCertCallBack(ApplyCertResultVo applyResult) {
                    enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
                  }
                }, userCallBack);
              }
            } else {
              if (null == enterpriseCallBack) {
                userCallBack.applyUserCertCallBack(applyResult);
              } else {
                enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
              }
            }
          }
        });
      }
    } else {
      if (!isCertExist) {
        // create container
        this.createContainerAndApply(pin, enterpriseCallBack, userCallBack);
        return;
      } else {
        // generate key
        this.applyPersonalCert(pin, secure, new ApplyUserCertCallBack() {

          @Override
          public void applyUserCertCallBack(ApplyCertResultVo applyResult) {
            if (applyResult.getResultCode()
              == ResultCodeConstant.SAR_CERT_NOT_EXIST.getResultCode()) {
              // In the other PIN modes the retry always uses PIN_TYPE_WITH_NO_CACHE, whatever
              // secure was.
              startApplyCert(pin, ParamConstant.PIN_TYPE_WITH_NO_CACHE, enterpriseCallBack, userCallBack);
            } else {
              if (null == enterpriseCallBack) {
                userCallBack.applyUserCertCallBack(applyResult);
              } else {
                enterpriseCallBack.applyEnterpriseCertCallBack(applyResult);
              }
            }
          }
        });
      }

    }
  }

  /**
   * Mirrors handleApplyPinResult for CSR generation. A progress dialog appears only for the two
   * "without" PIN types, and each wrapper callback dismisses it before forwarding. Any new branch
   * in that path must also dismiss it, or the dialog stays open.
   */
  private void handleGenCsrPinResult(
    final boolean isCertExist, final String isDoubleCert,
    final String secure, final PinResultVo pinResultVo,
    final GenUserCSRCallBack userCallBack,
    final GenEnterpriseCSRCallBack enterpriseCallBack) {
    if (pinResultVo.getResultCode() != ResultCodeConstant.SAR_OK.getResultCode()) {
      csrResult = new GenCSRResultVo();
      csrResult.setResultCode(pinResultVo.getResultCode());
      csrResult.setResultDesc(pinResultVo.getResultDesc());
      if (null != userCallBack) {
        userCallBack.genUserCSRCallBack(csrResult);
      } else {
        enterpriseCallBack.genEnterpriseCSRCallBack(csrResult);
      }
      CertLog.uploadLog(appName, containerName, logTag, operationType, 2, pinResultVo
        .getResultCode() + "", pinResultVo.getResultDesc());
      return;
    }

    pin = pinResultVo.getSetPin();
    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(secure) || ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(secure)) {
      showProcessDialog(context);
      if (isCertExist) {
        // generate key
        if (null != userCallBack) {
          this.generateKeyPairAndCsr(isDoubleCert, pin, secure, new GenUserCSRCallBack() {

            @Override
            public void genUserCSRCallBack(GenCSRResultVo csr) {
              CertApplyHandler.dismissProcessDialog(context);
              userCallBack.genUserCSRCallBack(csr);
            }

          }, enterpriseCallBack);
        } else {
          this.generateKeyPairAndCsr(isDoubleCert, pin, secure, userCallBack,
            new GenEnterpriseCSRCallBack() {

              @Override
              public void genEnterpriseCSRCallBack(GenCSRResultVo csr) {
                CertApplyHandler.dismissProcessDialog(context);
                enterpriseCallBack.genEnterpriseCSRCallBack(csr);
              }
            });
        }
      } else {
        // create container
        if (null != userCallBack) {
          this.generateCsr(isDoubleCert, pin, secure, new GenUserCSRCallBack() {

            @Override
            public void genUserCSRCallBack(GenCSRResultVo csr) {
              CertApplyHandler.dismissProcessDialog(context);
              userCallBack.genUserCSRCallBack(csr);
            }

          }, enterpriseCallBack);
        } else {
          this.generateCsr(isDoubleCert, pin, secure, userCallBack,
            new GenEnterpriseCSRCallBack() {

              @Override
              public void genEnterpriseCSRCallBack(GenCSRResultVo csr) {
                CertApplyHandler.dismissProcessDialog(context);
                enterpriseCallBack.genEnterpriseCSRCallBack(csr);
              }
            });
        }
      }

    } else {
      // Other PIN modes show no dialog and pass null as secure, so no wrapper is needed.
      if (isCertExist) {
        // generate key
        this.generateKeyPairAndCsr(isDoubleCert, pin, null, userCallBack, enterpriseCallBack);
      } else {
        // create container
        this.generateCsr(isDoubleCert, pin, null, userCallBack, enterpriseCallBack);
      }
    }
  }

  /**
   * import certificate
   */
  private boolean importCertificates(String doubleCert, byte[] signCert, byte[] encCert) {
    if (doubleCert.equals("signleCert")) {
      int result = deviceApi.importCert(containerHandle2, true, signCert, signCert.length);
      Logger.e("-----导入单证书结果------>>", "结果码" + result);
      if (result != 0) {
        setCertSaveFailed();
        return false;
      }
    } else if (doubleCert.equals("doubleCert")) {
      int resultSign = deviceApi.importCert(containerHandle2, true, signCert, signCert.length);
      if (resultSign != 0) {
        setCertSaveFailed();
        return false;
      }

      // The encryption certificate goes in with the flag false, after the signing one. If this
      // fails, the signing certificate has already been imported.
      int resultEnc = deviceApi.importCert(containerHandle2, false, encCert, encCert.length);
      if (resultEnc != 0) {
        setCertSaveFailed();
        return false;
      }

    } else {
      return false;
    }

    certDao.updateCertState(appName, containerName, 1);
    return true;
  }

  /**
   * Changes the resolved default PIN to secure, with the retry limit from config. pin_retry_times
   * must parse as an integer, or Integer.valueOf throws. The local pin hides the field. The pin
   * state is set to 1 only on SAR_OK, and the raw device code is returned.
   */
  private int verifyPin(String secure) {
    String pin = BaseSofImpl.resolvePin(ParamConstant.MKeyDefultPin, (Long) null);
    String retryCount = ConstantPartOfConfig.pin_retry_times;
    int resultCode = deviceApi.changePin(containerHandle, pin, secure,
      Integer.valueOf(retryCount)
    );
    if (resultCode == SecureResultConstant.SAR_OK.getResultCode()) {
      certDao.updatePinState(appName, 1);
    }
    return resultCode;
  }

  /**
   * On network failure the flag is reset to DELAY_CERT, so the renewal stays pending. On success
   * the returned certificates are imported using the doubleCert field. The number, flag and
   * encoded certs are then saved only if that import succeeds.
   */
  private void delayCert(int secure, final DelayCertCallBack delayCallBack) {

    netClient.requestDelayCert(certNo, secure, userCode,
      "extend", deviceId, appName, new

        NetResultCallBack() {

          @Override
          public void getFailureResult(NetResultVo netResultVo) {
            ResultVo resultCodeVo = NetResultConstant.transferSOFResultVo(netResultVo);
            applyResult.setResultCode(resultCodeVo.getResultCode());
            applyResult.setResultDesc(resultCodeVo.getResultDesc());

            failureCode = resultCodeVo.getResultCode() + "";
            failureDesc = resultCodeVo.getResultDesc();

            Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
              ParamConstant.DELAY_CERT));
            delayCallBack.delayCertCallBack(applyResult);

            Logger.e("--------上传日志------->>", "operation值" + operationType);
            CertLog.uploadLog(appName, containerName, logTag, operationType,
              2, failureCode, failureDesc);
          }

          @Override
          public void getSuccessResult(NetResultVo netResultVo) {
            try {
              // A decode failure is only printed. The field keeps its value from an earlier call,
              // or null on the first one, and that value is what gets saved.
              signCertBytes = Base64Util.decode(netResultVo.getSignCert());
            } catch (Exception e) {
              e.printStackTrace();
            }
            try {
              encCertBytes = Base64Util.decode(netResultVo.getEncCert());
            } catch (Exception e) {
              e.printStackTrace();
            }
            // getCertNo must be a decimal long; otherwise parseLong throws inside the callback and
            // delayCallBack is never called.
            certNo = Long.parseLong(netResultVo.getCertNo());
            ProcessCode.resultCode(ResultCodeConstant.SAR_OK.getResultCode());

            String isDouble = "";
            if (doubleCert) {
              isDouble = "doubleCert";
            } else {
              isDouble = "signleCert";
            }
            saveUserCert("", "", isDouble, signCertBytes, encCertBytes,
              new ApplyUserCertCallBack()

              {
                @Override
                public void applyUserCertCallBack(ApplyCertResultVo applyResult) {
                  Logger.e("----内部保存证书---->>", "结果：" + applyResult.getResultCode());
                  if (ResultCodeConstant.SAR_OK.getResultCode() == applyResult.getResultCode()) {
                    applyResult.setEncCert(Base64Util.encode(encCertBytes));
                    applyResult.setSignCert(Base64Util.encode(signCertBytes));
                    applyResult.setResultCode(ResultCodeConstant.SAR_OK.getResultCode());
                    applyResult.setResultDesc(ResultCodeConstant.SAR_OK.getResultDesc());

                    certDao.saveCertNo(appName, containerName, certNo, 1, ("")
                      );
                    Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
                      ParamConstant.SUCESS
                    ));
                Logger.e("----内部保存证书---->>", "1");
                  } else {
                Logger.e("----内部保存证书---->>", "2");
                    // Any save failure is reported as SAR_CERT_DELAY_FAILED, whatever code the
                    // save returned, and the flag goes back to DELAY_CERT.
                    applyResult.setResultCode(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode());
                    applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc());

                    Logger.e("---保存标识---->>", "结果" + certDao.updateCertFlag(appName, containerName,
                      ParamConstant.DELAY_CERT
                    ));
                    CertLog.uploadLog(appName, containerName, logTag, operationType,
                      2,
                      ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultCode() + "",
                      ResultCodeConstant.SAR_CERT_DELAY_FAILED.getResultDesc()
                    );
                  }
                  Logger.e("----内部保存证书---->>", "3");
                  delayCallBack.delayCertCallBack(applyResult);
                }
              }
            );
          }
        }
      );


  }

  /**
   * apply certificate
   */
  private void applyEnterpriseCertWithPin(Enterprise ent, String secure, ApplyEnterpriseCertCallBack entCallBack) {

    // The two "without" branches keep the value as it is. Any other non-empty mode passes through
    // unchanged. An empty mode returns without calling entCallBack.
    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(secure)) {
      secure = ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE;
    } else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(secure)) {
      secure = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
    } else if (StringUtils.isEmpty(secure)) {
      return;
    }

    this.prepareApplyCert(ent, null, secure, entCallBack, null);
  }

  /**
   * The parameter named pin carries the PIN mode, not a PIN value, as the log line shows. Exactly
   * one of ent and user must be non-null; if both or neither are set, the method returns without
   * any callback. A stored container record means isCertExist is true and appInfo is null. With no
   * record, the app and device may first be uploaded before the request is sent.
   */
  private void prepareApplyCert(
    final Enterprise ent, final User user, final String pin,
    final ApplyEnterpriseCertCallBack entCallBack, final ApplyUserCertCallBack userCallBack) {
    Logger.e("---pin1-->>", "pin模式：" + pin);
    ContainerInfo conInfo = certDao.getContainerInfo(appName, containerName);

    AppInfo appInfo;
    boolean isCertExist;
    ApplyEnterpriseCertCallBack applyEntCallBack;
    ApplyUserCertCallBack applyUserCallBack;

    if (conInfo != null) {
      int isCertExistCheck = conInfo.getIsCertExist();
      Logger.e("证书生成标识", "证书生成标识" + isCertExistCheck);
      // Any nonzero flag counts as an existing certificate, and the application stops with
      // SAR_CERT_EXIST.
      if (isCertExistCheck != 0) {
        applyResult.setResultCode(ResultCodeConstant.SAR_CERT_EXIST.getResultCode());
        applyResult.setResultDesc(ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());

        if (null != ent && user == null) {
          entCallBack.applyEnterpriseCertCallBack(applyResult);
        } else if (null == ent && user != null) {
          userCallBack.applyUserCertCallBack(applyResult);
        }

        CertLog.uploadLog(appName, containerName, logTag, operationType, 2, ResultCodeConstant.SAR_CERT_EXIST.getResultCode() + "", ResultCodeConstant.SAR_CERT_EXIST.getResultDesc());
        return;
      }
      if (null != ent && user == null) {
        appInfo = null;
        isCertExist = true;
        applyEntCallBack = entCallBack;
        applyUserCallBack = null;
      } else if (null == ent && user != null) {
        appInfo = null;
        isCertExist = true;
        applyEntCallBack = null;
        applyUserCallBack = userCallBack;
      } else {
        return;
      }
    } else {
      final AppInfo localAppInfo = certDao.getAppInfo(appName);
      // getAppInfo must return non-null for appName here, or this throws. An app that is not yet
      // uploaded always goes through sendApplyCertRequest, never applyCertWithPin.
      if (localAppInfo.getAppIsUpload() == 0) {
        if (certDao.getDeviceInfo().getIsUpload() == 0) {
          Logger.e("*************申请证书********", "********上传软密码设备******");
          this.netClient.uploadDevice(userCode, deviceId,
            appName, new

            NetResultCallBack() {

              @Override
              public void getSuccessResult(NetResultVo netResultVo) {
                // The device is marked uploaded before the request is sent, so a later attempt
                // skips the upload even if the request fails.
                certDao.updateDeviceUploadState(deviceId, 1);
                sendApplyCertRequest(localAppInfo, ent, user, pin, entCallBack, userCallBack);
              }

              @Override
              public void getFailureResult(NetResultVo netResultVo) {
                ResultVo resultCodeVo = NetResultConstant.transferSOFResultVo(netResultVo);
                applyResult.setResultCode(resultCodeVo.getResultCode());
                applyResult.setResultDesc(resultCodeVo.getResultDesc());
                if (null != entCallBack) {
                  entCallBack.applyEnterpriseCertCallBack(applyResult);
                } else if (null != userCallBack) {
                  userCallBack.applyUserCertCallBack(applyResult);
                }
                CertLog.uploadLog(appName, containerName, logTag, operationType,
                  2, resultCodeVo.getResultCode() + "", resultCodeVo.getResultDesc());

              }
            }
          );
          return;
        }
        sendApplyCertRequest(localAppInfo, ent, user, pin, entCallBack, userCallBack);
        return;
      }

      if (null != ent && user == null) {
        appInfo = localAppInfo;
        isCertExist = false;
        applyEntCallBack = entCallBack;
        applyUserCallBack = null;
      } else if (null == ent && user != null) {
        applyEntCallBack = null;
        appInfo = localAppInfo;
        isCertExist = false;
        applyUserCallBack = userCallBack;
      } else {
        return;
      }
    }
    // Reached only when exactly one callback was chosen above. The other one is null.
    applyCertWithPin(appInfo, isCertExist, pin, applyEntCallBack, applyUserCallBack);
  }

  /**
   * Order: network check, then parameter check, then subject building and PIN-mode handling. Each
   * failure reports once through csrCallBack and returns.
   */
  private void genEnterpriseCsr(Enterprise ent, String secure, GenEnterpriseCSRCallBack csrCallBack) {
    this.operationType = OperationConstant.GENERATE_ENTERPRISE_CSR;
    this.csrResult = new GenCSRResultVo();

    if (!NetworkUtils.isNetworkAvailable(context)) {
      csrResult.setResultCode(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode());
      csrResult.setResultDesc(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc());
      csrCallBack.genEnterpriseCSRCallBack(this.csrResult);
      return;
    }

    Logger.e("----------证书类型isDouble------------->", doubleCert + "....");
    Logger.e("--------------申请企业csr------------>", "进入csr流程");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("ent", ent);
    // The PIN mode is checked under the key "user"; checkParams sees only the map, so this key
    // name is what appears in its result.
    params.put("user", secure);
    params.put("genEnterpriseCSRCallBack", csrCallBack);

    ResultVo checkParamResult = StringUtils.checkParams(params);

    // Derived from the asyAlgName field, so asyAlgName must be set before this call. This runs
    // before the parameter check, so asyAlgName2 changes even when validation fails.
    this.asyAlgName2 = AlgorithmConstants.getAsyNameBySignAlgName(this.asyAlgName);
    if (ResultCodeConstant.SAR_OK.getResultCode() != checkParamResult.getResultCode()) {
      GenCSRResultVo givResult = new GenCSRResultVo();
      givResult.setResultCode(checkParamResult.getResultCode());
      givResult.setResultDesc(checkParamResult.getResultDesc());
      csrCallBack.genEnterpriseCSRCallBack(givResult);

      CertLog.uploadLog(appName, containerName, logTag, operationType, 2, checkParamResult.getResultCode() + "", checkParamResult.getResultDesc());
      return;
    }

    // Stored before the mode check, so an empty mode still leaves enterprise set.
    this.enterprise = ent;
    String subJectString = buildSubjectString(null, ent);

    if (ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE.equals(secure)) {
      secure = ParamConstant.PIN_TYPE_WITHOUT_NO_CACHE;
    } else if (ParamConstant.PIN_TYPE_WITHOUT_CACHE.equals(secure)) {
      secure = ParamConstant.PIN_TYPE_WITHOUT_CACHE;
    } else if (StringUtils.isEmpty(secure)) {
      // csrResult is the fresh GenCSRResultVo created at entry, with no code or description set.
      csrCallBack.genEnterpriseCSRCallBack(this.csrResult);
      return;
    }
    genCsr(subJectString, secure, null, csrCallBack);
  }
}
