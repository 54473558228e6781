/*
 * Declares the seal and PDF-signing server operations, each labelled with a numeric transaction
 * code: 1000, 2000, 3000, 4000, 5000 and 6000 through 6003. Every method takes a Context and a
 * businessCode and returns void. Its outcome therefore reaches the caller only through the
 * ResultCallback passed in, in either getSuccessResult or getFailureResult.
 */
package com.renlelio.eseal.net;

import android.content.Context;

/**
 * Types differ between related arguments: signPage is a String while signPosition is an int and
 * signX and signY are floats. Image operations identify an image by an int imgId, and synCert
 * takes certType as an int but caFlag and algorithm as Strings.
 */
public interface SealService {


    /**
     * 1000 获取pdf摘要
     */

    public  void  getPdfHash( Context context,String businessCode, String fileUniqueId,String userId,String sealId,String signImage, String algorithm,
                               String signAlg, int signPosition, String keyWord,float signX,float signY,String signPage,String signCert, ResultCallback resultCallback);


    /**
     * 2000 签名
     * @param context
     * @param businessCode
     * @param userId
     * @param fileUniqueId
     */
    public void signPdf(Context context, String businessCode, String userId, String fileUniqueId, String algorithm, String signAlg, String signData, ResultCallback resultCallback);

    /**
     * 3000 验证签名
     * @param context
     * @param businessCode
     * @param signCert
     */
    public void verifyPdf(Context context,String businessCode,String userId,String signCert, String algorithm, String signAlg,ResultCallback resultCallback);


    /**
     * 6000 保存用户自定义印章
     * @param context
     * @param businessCode
     * @param userId
     * @param imgdata
     * @param resultCallback
     */
    public void saveSealImg(Context context,String businessCode,String userId, String imgdata ,ResultCallback resultCallback);


    /**
     * 6001 查询已上传的印章列表
     * @param context
     * @param businessCode
     * @param userId
     * @param resultCallback
     */
    public void querySealImg(Context context,String businessCode,String userId ,ResultCallback resultCallback);


    /**
     * 6002
     * 设置印章
     */
    public void setSealImage(Context context,String businessCode,String sealId, String userId ,int imgId,ResultCallback resultCallback);


    /**
     * 6003
     * 删除印章
     */
    public void deleteSealImage(Context context,String businessCode,String sealId,String userId,int imgId,ResultCallback resultCallback);

    /**
     * 4000
     * 印章同步接口
     */
    public void synCert(Context context,String businessCode,String userId,String signCert,String sealTag,int certType,String caFlag,String algorithm,
                        ResultCallback resultCallback);

    /**
     * 5000
     * pdf转图片
     */
    public void convertPdfToImage(Context context,String businessCode,String fileUniqueId,ResultCallback resultCallback);
}
