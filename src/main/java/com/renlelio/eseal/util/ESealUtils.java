/*
 * Static Android helpers for an e-seal module, with no shared state between calls. They convert
 * sizes between display units and work out content widths from the default display. They translate
 * an error from the mkey SDK (a ResultVo) or a server string code into an ESResultVo with a
 * unified code and description. They also copy the ES user and enterprise beans into the SDK's
 * User and Enterprise entities, and encode a Bitmap as Base64 PNG text. Both width helpers go
 * through dpToPx, so they depend on the density in the context's resources.
 */
package com.renlelio.eseal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESResultCodeConstant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 签章相关工具类
 */
public class ESealUtils {

    /**
     * 资源转换像素
     *
     * @param unit 资源转换单位
     * @param size 转换大小
     * @param dm   屏幕信息类
     * @return 转换后的结果
     */
    public static float applyDimension(int unit, float size, DisplayMetrics dm) {
        // Picks the multiplier from the unit and the DisplayMetrics fields. For example, SP uses
        // scaledDensity, so 14sp at a scaledDensity of 2 gives 28. Any unit not listed falls
        // through the switch and returns 0 rather than throwing.
        switch (unit) {
            case TypedValue.COMPLEX_UNIT_PX:
                // The PX branch divides by the same factor the PT branch multiplies by, so pixel
                // input comes back in points. For example, with xdpi 288 the factor is about 4, so
                // 40px gives about 10.
                return size / (dm.xdpi * 0.013888889F);
            case TypedValue.COMPLEX_UNIT_DIP:
                return size * dm.density;
            case TypedValue.COMPLEX_UNIT_SP:
                return size * dm.scaledDensity;
            case TypedValue.COMPLEX_UNIT_PT:
                return size * dm.xdpi * 0.013888889F;
            case TypedValue.COMPLEX_UNIT_IN:
                return size * dm.xdpi;
            case TypedValue.COMPLEX_UNIT_MM:
                return size * dm.xdpi * 0.03937008F;
        }
        return 0;
    }

    /**
     * 获取屏幕信息并计算View宽度
     *
     * @param context 上下文对象
     * @return 屏幕宽度减去左右边距后的像素值
     */
    @SuppressWarnings("deprecation")
    public static int getContentWidth(Context context) {
        // Reads the width from the deprecated Display.getWidth(), which is why the method carries
        // the suppression. The 20dp is subtracted once from the full width, not once per side. For
        // example, 1080px at density 3 gives 1080 - 60 = 1020.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕信息并计算View宽度
        int contentWidth = wm.getDefaultDisplay().getWidth();
        //减去20dp的左右边距
        return contentWidth - dpToPx(context, 20);
    }


    /**
     * dp转换像素
     *
     * @param context 上下文对象
     * @param dp      转换单位
     * @return 像素
     */
    public static int dpToPx(Context context, float dp) {
        // Uses the context's resource density, not the DisplayMetrics passed to applyDimension.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for non-negative values. For example, 15dp
        // at density 1.5 gives 22.5 + 0.5 = 23. For negative input the cast truncates toward zero,
        // so rounding is not symmetric there.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 像素转dp
     *
     * @param context 上下文对象
     * @param px      转换像素
     * @return dp
     */
    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dpToPx with the same half-up rounding. For example, 100px at
        // density 3 gives 33.33 + 0.5, which casts to 33. A round trip through both methods can
        // therefore drift by one unit.
        return (int) (px / scale + 0.5f);
    }

    /**
     * The SDK result takes priority. serviceResultCode is read only when resultVo is null. If
     * resultVo is null and the service code is null or empty, the method returns null, so callers
     * must check for it.
     */
    public static ESResultVo toEsResultVo(ResultVo resultVo, String serviceResultCode) {
        ESResultVo esResultVo = new ESResultVo();
        if (resultVo != null) {
            String description = "";
            // Several SDK codes collapse onto one ES code. The description is built in one of
            // three ways: a fixed constant, a constant with the SDK's own description appended in
            // parentheses, or the SDK description passed through unchanged.
            switch (resultVo.getResultCode()) {
                case 0x000:
                    //操作成功
                    esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                    description = ESResultCodeConstant.ES_OK_RESULTDESC;
                    break;
                case 0x0B000001:
                    //内部错误
                    esResultVo.setResultCode(ESResultCodeConstant.ES_INNER_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_INNER_ERROR_RESULTDESC +
                            "(" + resultVo.getResultDesc() + ")";
                    break;
                case 0x0B000004:
                    // Shares the parameter-error code with two other cases, but always appends a
                    // fixed suffix instead of the SDK text.
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC + "(算法类型错误)";
                    break;
                case 0x0B000005:
                    //请在初始化成功后调用
                    esResultVo.setResultCode(ESResultCodeConstant.ES_NOT_INIT_RESULTCODE);
                    description = ESResultCodeConstant.ES_NOT_INIT_RESULTDESC;
                    break;
                case 0x0B000007:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_USER_OP_TIMEOUT_RESULTCODE);
                    description = ESResultCodeConstant.ES_USER_OP_TIMEOUT_RESULTDESC;
                    break;
                case 0x0B000008:
                    //参数错误
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC;
                    break;
                case 0x0B000009:
                    //参数错误，使用原始描述
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
                    // Keeps the parameter-error code but passes the SDK's own description through,
                    // so the wording comes from the SDK rather than the constants.
                    description = resultVo.getResultDesc();
                    break;
                case 0x0B000011:
                    //找不到相关证书
                    esResultVo.setResultCode(ESResultCodeConstant.ES_CERT_NOT_FOUND_RESULTCODE);
                    description = ESResultCodeConstant.ES_CERT_NOT_FOUND_RESULTDESC;
                    break;
                case 0x0B000013:
                    //错误的应用 APP 非法
                    esResultVo.setResultCode(ESResultCodeConstant.ES_APP_ILLEGAL_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_APP_ILLEGAL_ERROR_RESULTDESC;
                    break;
                case 0x0B000014:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_BUSINESS_NOT_EXIST_RESULTCODE);
                    description = ESResultCodeConstant.ES_BUSINESS_NOT_EXIST_RESULTDESC;
                    break;
                case 0x0B000015:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_BUSINESS_BLOCK_RESULTCODE);
                    description = ESResultCodeConstant.ES_BUSINESS_BLOCK_RESULTDESC;
                    break;
                case 0x0B000016:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_BUSINESS_LOG_OFF_RESULTCODE);
                    description = ESResultCodeConstant.ES_BUSINESS_LOG_OFF_RESULTDESC;
                    break;
                case 0x0B000019:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_CERT_EXSIST_RESULTCODE);
                    description = ESResultCodeConstant.ES_CERT_EXSIST_RESULTDESC;
                    break;
                case 0x0B00001A:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_NO_CERT_RESULTCODE);
                    description = ESResultCodeConstant.ES_NO_CERT_RESULTDESC;
                    break;
                case 0x0B00001B:
                    //证书申请错误，使用原始描述
                    esResultVo.setResultCode(ESResultCodeConstant.ES_CERT_APPLY_ERROR_RESULTCODE);
                    // Same ES code as the three cases further down, but this one keeps the SDK's
                    // description while those use the fixed constant.
                    description = resultVo.getResultDesc();
                    break;
                case 0x0B00002C:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PIN_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_PIN_ERROR_RESULTDESC;
                    break;
                case 0x0B00002D:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_PIN_LOCK_RESULTCODE);
                    description = ESResultCodeConstant.ES_PIN_LOCK_RESULTDESC;
                    break;
                case 0x0B000030:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_REQUEST_TIMEOUT_RESULTCODE);
                    description = ESResultCodeConstant.ES_REQUEST_TIMEOUT_RESULTDESC;
                    break;
                case 0x0B000031:
                    //签名错误，使用原始描述
                    esResultVo.setResultCode(ESResultCodeConstant.ES_SIGN_ERROR_RESULTCODE);
                    description = resultVo.getResultDesc();
                    break;
                // These three SDK codes share one mapping through case fall-through.
                case 0x0B00003A:
                case 0x0B00003B:
                case 0x0B00003C:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_CERT_APPLY_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_CERT_APPLY_ERROR_RESULTDESC;
                    break;
                case 0x0B000048:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_USER_CANCEL_RESULTCODE);
                    description = ESResultCodeConstant.ES_USER_CANCEL_RESULTDESC;
                    break;
                case 0x0B000055:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_CA_ORG_NOT_EXIST_RESULTCODE);
                    description = ESResultCodeConstant.ES_CA_ORG_NOT_EXIST_RESULTDESC;
                    break;
                case 0x0B000056:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_REQUEST_TIME_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_REQUEST_TIME_ERROR_RESULTDESC;
                    break;
                // Unknown SDK codes, including ones added later, become an inner error. The SDK
                // text is kept in parentheses: a description "x" yields ES_INNER_ERROR_RESULTDESC
                // + "(x)".
                default:
                    esResultVo.setResultCode(ESResultCodeConstant.ES_INNER_ERROR_RESULTCODE);
                    description = ESResultCodeConstant.ES_INNER_ERROR_RESULTDESC + "(" + resultVo.getResultDesc() + ")";
                    break;
            }
            // Every branch above sets both a code and a description before this single assignment.
            esResultVo.setResultDesc(description);
            return esResultVo;
        } else if (serviceResultCode != null && !serviceResultCode.equals("")) {
            String description = "";
            // Each test is an exact string match, so the order of the else-if chain does not
            // change the result. For example, "0031" is matched even though it is tested after
            // "9999".
            if (serviceResultCode.equals("0000")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
                description = ESResultCodeConstant.ES_OK_RESULTDESC;
            } else if (serviceResultCode.equals("0001")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_OP_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_OP_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0002")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_INNER_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_INNER_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0003")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_TOKEN_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_TOKEN_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0004")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_ANTI_REPLACE_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_ANTI_REPLACE_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0005")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_REQUEST_TIME_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_REQUEST_TIME_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0010")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_SEAL_NOT_EXIST_RESULTCODE);
                description = ESResultCodeConstant.ES_SEAL_NOT_EXIST_RESULTDESC;
            } else if (serviceResultCode.equals("0011")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_SEAL_HAS_BEEN_CANCELLED_RESULTCODE);
                description = ESResultCodeConstant.ES_SEAL_HAS_BEEN_CANCELLED_RESULTDESC;
            } else if (serviceResultCode.equals("0020")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_CERT_NOT_FOUND_RESULTCODE);
                description = ESResultCodeConstant.ES_CERT_NOT_FOUND_RESULTDESC;
            } else if (serviceResultCode.equals("0073")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_BUSI_SIGNTAG_NOT_MATCH_RESULTCODE);
                description = ESResultCodeConstant.ES_BUSI_SIGNTAG_NOT_MATCH_RESULTDESC;
            } else if (serviceResultCode.equals("9999")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_SYS_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_SYS_ERROR_RESULTDESC;
            } else if (serviceResultCode.equals("0031")) {
                esResultVo.setResultCode(ESResultCodeConstant.ES_NO_KEYWORD_RESULTCODE);
                description = ESResultCodeConstant.ES_NO_KEYWORD_RESULTDESC;
            } else {
                esResultVo.setResultCode(ESResultCodeConstant.ES_OP_ERROR_RESULTCODE);
                description = ESResultCodeConstant.ES_OP_ERROR_RESULTDESC;
            }
            esResultVo.setResultDesc(description);
            return esResultVo;
        }
        // Reached only when neither source carries a code.
        return null;
    }

    /**
     * Copies each listed field one-to-one into a fresh Enterprise. A null argument throws
     * NullPointerException on the first getter call.
     */
    public static Enterprise toEnterprise(ESEnterpriseInfo esEnterpriseInfo) {
        Enterprise enterprise = new Enterprise();
        enterprise.setEntName(esEnterpriseInfo.getEntName());
        enterprise.setEntCreditCode(esEnterpriseInfo.getEntCreditCode());
        enterprise.setEntRegNo(esEnterpriseInfo.getEntRegNo());
        enterprise.setEntOrgCode(esEnterpriseInfo.getEntOrgCode());
        enterprise.setEntTINNo(esEnterpriseInfo.getEntTINNo());
        enterprise.setCity(esEnterpriseInfo.getCity());
        enterprise.setProvince(esEnterpriseInfo.getProvince());
        enterprise.setCountry(esEnterpriseInfo.getCountry());
        enterprise.setZipCode(esEnterpriseInfo.getZipCode());
        enterprise.setEmail(esEnterpriseInfo.getEmail());
        enterprise.setFax(esEnterpriseInfo.getFax());
        enterprise.setContactMan(esEnterpriseInfo.getContactMan());
        enterprise.setContactCardType(esEnterpriseInfo.getContactCardType());
        enterprise.setContactCardNo(esEnterpriseInfo.getContactCardNo());
        enterprise.setContactGender(esEnterpriseInfo.getContactGender());
        enterprise.setContactEmail(esEnterpriseInfo.getContactEmail());
        enterprise.setContactMoblie(esEnterpriseInfo.getContactMoblie());
        enterprise.setContactAddress(esEnterpriseInfo.getContactAddress());
        enterprise.setContactZipCode(esEnterpriseInfo.getContactZipCode());
        enterprise.setContactProvince(esEnterpriseInfo.getContactProvince());
        enterprise.setContactCity(esEnterpriseInfo.getContactCity());
        enterprise.setContactUnit(esEnterpriseInfo.getContactUnit());
        enterprise.setContactOrg(esEnterpriseInfo.getContactOrg());
        return enterprise;
    }

    /**
     * 将Bitmap转换成Base64
     *
     * @param bitmap 待转换的图片
     * @return Base64字符串，图片为空时返回null
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        // Declared outside the try so that the finally block can reach it.
        ByteArrayOutputStream baos = null;
        try {
            // A null bitmap skips encoding, and the method returns null without any exception.
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray
                // below still returns the compressed bytes.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // With Base64.DEFAULT the output contains line terminators. Consumers that need a
                // single-line string must strip them or use different flags.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            // A failure is only printed, and result stays null.
            e.printStackTrace();
        } finally {
            // Runs even after the close in the try. Closing a ByteArrayOutputStream again has no
            // effect, so the repeated flush and close are harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies each listed field one-to-one into a new User. A null esUserInfo throws
     * NullPointerException at the first getter.
     */
    public static User toUser(ESUserInfo esUserInfo) {
        User user = new User();
        user.setUserName(esUserInfo.getUserName());
        user.setCardType(esUserInfo.getCardType());
        user.setCardNo(esUserInfo.getCardNo());
        user.setMobile(esUserInfo.getMobile());
        user.setAddress(esUserInfo.getAddress());
        user.setZipcode(esUserInfo.getZipcode());
        user.setEmail(esUserInfo.getEmail());
        user.setGender(esUserInfo.getGender());
        user.setProvince(esUserInfo.getProvince());
        user.setCity(esUserInfo.getCity());
        user.setUnit(esUserInfo.getUnit());
        user.setOrg(esUserInfo.getOrg());
        user.setCountry(esUserInfo.getCountry());
        return user;
    }

    /**
     * 获取等比例的屏幕宽度
     *
     * @param context 上下文对象
     * @return 按比例换算后的宽度
     */
    public static int getScaledScreenWidth(Context context) {
        int screenWidth;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize fills the Point with the display size in pixels, and its x value is
        // taken as the width.
        display.getSize(size);
        screenWidth = size.x;
        LogUtil.log("屏幕宽为", "获取的屏幕宽为" + screenWidth);
        //距离屏幕左右边距各20dp
        //将dp转换为像素值，然后把屏幕的宽度减去左右两个padding的宽度
        screenWidth = screenWidth - ESealUtils.dpToPx(context, 20f);
        LogUtil.log("屏幕宽为1", "获取的屏幕宽为1" + screenWidth);
        //按固定比例换算宽度
        screenWidth = (int) (screenWidth / 0.7070707070707071);
        // Subtracts 20dp once, then divides by the fixed ratio, so the returned width is larger
        // than the screen width. For example, at 1080px and density 3: 1080 - 60 = 1020, and 1020
        // / 0.70707… ≈ 1442.57, which the cast truncates to 1442.
        return screenWidth;
    }
}
