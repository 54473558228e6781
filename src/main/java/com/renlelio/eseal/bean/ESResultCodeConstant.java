/*
 * Pairs each result code with its Chinese description: 0 is success, -1 through -27 are specific
 * failures and -99 is a system exception.
 */
package com.renlelio.eseal.bean;

public class ESResultCodeConstant {
    /**
     * These are non-final statics, so any class can reassign them, and a comparison reads whatever
     * value is current at that moment.
     */
    public static int ES_OK_RESULTCODE = 0;
    public static String ES_OK_RESULTDESC = "成功";
    /**
     * -1 through -11 cover operation failure, bad input, not initialized, token check, anti-replay
     * check, clock skew with the server, illegal client, missing, disabled or cancelled business,
     * and internal error.
     */
    public static int ES_OP_ERROR_RESULTCODE = -1;
    public static String ES_OP_ERROR_RESULTDESC = "操作失败";
    public static int ES_PARAM_ERROR_RESULTCODE = -2;
    public static String ES_PARAM_ERROR_RESULTDESC = "输入数据错误";
    public static int ES_NOT_INIT_RESULTCODE = -3;
    public static String ES_NOT_INIT_RESULTDESC = "未初始化";
    public static int ES_TOKEN_ERROR_RESULTCODE = -4;
    public static String ES_TOKEN_ERROR_RESULTDESC = "token验证失败";
    public static int ES_ANTI_REPLACE_ERROR_RESULTCODE = -5;
    public static String ES_ANTI_REPLACE_ERROR_RESULTDESC = "防重放校验失败";
    public static int ES_REQUEST_TIME_ERROR_RESULTCODE = -6;
    public static String ES_REQUEST_TIME_ERROR_RESULTDESC = "请求时间与服务器时间相差较大";
    public static int ES_APP_ILLEGAL_ERROR_RESULTCODE = -7;
    public static String ES_APP_ILLEGAL_ERROR_RESULTDESC = "业务客户端非法";
    public static int ES_BUSINESS_NOT_EXIST_RESULTCODE = -8;
    public static String ES_BUSINESS_NOT_EXIST_RESULTDESC = "业务不存在";
    public static int ES_BUSINESS_BLOCK_RESULTCODE = -9;
    public static String ES_BUSINESS_BLOCK_RESULTDESC = "业务已停用";
    public static int ES_BUSINESS_LOG_OFF_RESULTCODE = -10;
    public static String ES_BUSINESS_LOG_OFF_RESULTDESC = "业务已注销";
    public static int ES_INNER_ERROR_RESULTCODE = -11;
    public static String ES_INNER_ERROR_RESULTDESC = "内部处理错误";
    /**
     * -12 through -18 cover certificate not applied, already applied or apply failure, wrong or
     * locked PIN, certificate not found and signing failure.
     */
    public static int ES_NO_CERT_RESULTCODE = -12;
    public static String ES_NO_CERT_RESULTDESC = "证书未申请";
    public static int ES_CERT_EXSIST_RESULTCODE = -13;
    public static String ES_CERT_EXSIST_RESULTDESC = "证书已申请";
    public static int ES_CERT_APPLY_ERROR_RESULTCODE = -14;
    public static String ES_CERT_APPLY_ERROR_RESULTDESC = "证书申请失败";
    public static int ES_PIN_ERROR_RESULTCODE = -15;
    public static String ES_PIN_ERROR_RESULTDESC = "PIN不正确";
    public static int ES_PIN_LOCK_RESULTCODE = -16;
    public static String ES_PIN_LOCK_RESULTDESC = "PIN已锁定";
    public static int ES_CERT_NOT_FOUND_RESULTCODE = -17;
    public static String ES_CERT_NOT_FOUND_RESULTDESC = "证书未发现";
    public static int ES_SIGN_ERROR_RESULTCODE = -18;
    public static String ES_SIGN_ERROR_RESULTDESC = "签名失败";
    /**
     * -19 through -22 cover user cancel, user operation timeout, request timeout and a keyword
     * absent from the document.
     */
    public static int ES_USER_CANCEL_RESULTCODE = -19;
    public static String ES_USER_CANCEL_RESULTDESC = "用户取消操作";
    public static int ES_USER_OP_TIMEOUT_RESULTCODE = -20;
    public static String ES_USER_OP_TIMEOUT_RESULTDESC = "用户操作超时";
    public static int ES_REQUEST_TIMEOUT_RESULTCODE = -21;
    public static String ES_REQUEST_TIMEOUT_RESULTDESC = "请求超时";
    public static int ES_NO_KEYWORD_RESULTCODE = -22;
    public static String ES_NO_KEYWORD_RESULTDESC = "关键字不存在";
    /**
     * -23 through -26 cover a missing CA organization, a missing or cancelled seal, and a business
     * code that does not match the seal.
     */
    public static int ES_CA_ORG_NOT_EXIST_RESULTCODE = -23;
    public static String ES_CA_ORG_NOT_EXIST_RESULTDESC = "CA结构不存在";
    public static int ES_SEAL_NOT_EXIST_RESULTCODE = -24;
    public static String ES_SEAL_NOT_EXIST_RESULTDESC = "印章不存在";
    public static int ES_SEAL_HAS_BEEN_CANCELLED_RESULTCODE = -25;
    public static String ES_SEAL_HAS_BEEN_CANCELLED_RESULTDESC = "印章已注销";
    public static int ES_BUSI_SIGNTAG_NOT_MATCH_RESULTCODE = -26;
    public static String ES_BUSI_SIGNTAG_NOT_MATCH_RESULTDESC = "业务编号和印章不匹配";
    /**
     * This liveness-detection failure pair breaks the naming pattern: the code lacks the
     * _RESULTCODE suffix and the description ends in FAILUREDESC.
     */
    public static int ES_FACE_RECOGNITION_FAILURE = -27;
    public static String ES_FACE_RECOGNITION_FAILUREDESC = "活体检测失败";
    /**
     * -99 lies outside the consecutive range, so a check for codes between -27 and -1 will not
     * catch it.
     */
    public static int ES_SYS_ERROR_RESULTCODE = -99;
    public static String ES_SYS_ERROR_RESULTDESC = "系统异常";
}
