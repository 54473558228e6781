/*
 * Implements each SealService operation by putting its arguments into a params map and passing
 * that map, the transaction code and the configured base URL to HttpHelper.sendSignedRequest. The
 * callback is handed on untouched. The file id, image and certificate travel in three fixed
 * positional slots of that call instead of the map, and empty strings fill any unused slot.
 * Reading ConstantOfConfig.base_url on the first call also loads app_config. getPdfHash
 * additionally records its coordinates in two static fields.
 */
package com.renlelio.eseal.net.impl;

import android.content.Context;

import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.eseal.net.ResultCallback;
import com.renlelio.eseal.net.SealService;
import com.renlelio.eseal.util.HttpHelper;
import com.renlelio.eseal.util.LogUtil;
import com.renlelio.eseal.util.SignParamUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 印章相关的 HTTP 请求,结果通过 ResultCallback 返回
 */

public class SealServiceImpl implements SealService {

	// 最近一次 getPdfHash 传入的签章坐标
	public static float signX;
	/**
	 * Both coordinates are static, so every instance shares them and each getPdfHash call
	 * overwrites the previous pair.
	 */
	public static float signY;

	/**
	 * 5000
	 * pdf转图片
	 * 
	 * @param fileUniqueId
	 */
	@Override
	public void convertPdfToImage(Context context, String businessCode, String fileUniqueId, ResultCallback resultCallback) {
		// Transaction 5000 sends an empty map; the file id travels only in the first positional
		// slot.
		HashMap<String, Object> params = new HashMap<>();
		LogUtil.log("ESHttpServiceImpl", "--------进入PdfToImage方法-----5000");
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "5000", fileUniqueId,"", "", businessCode, params, resultCallback);

	}

	/**
	 * 6002
	 * setSealImage
	 */
	@Override
	public void setSealImage(Context context, String businessCode, String sealId, String userId, int imgId, ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();
		// SignParamUtil.isEmpty gates the optional keys, so an empty sealId or userId is left out
		// of the map rather than sent blank.
		if (!SignParamUtil.isEmpty(sealId)) {
			params.put("sealId", sealId);

		}
		if (!SignParamUtil.isEmpty(userId)) {
			params.put("userId", userId);

		}
		// imgId is always put because an int has no empty state, so 0 is sent as is.
		params.put("imgId", imgId);
		LogUtil.log("ESHttpServiceImpl", "--------进入setSealImage方法-----6002");
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "6002","", "",  "", businessCode, params, resultCallback);

	}

	/**
	 * 6000
	 * 保存签章图像
	 */
	@Override
	public void saveSealImg(Context context, String businessCode, String userId, String sealImg, ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();

		if (!SignParamUtil.isEmpty(userId)) {
			params.put("userId", userId);

		}
		LogUtil.log("ESHttpServiceImpl", "--------进入saveSealImg方法-----6000");
		// The seal image goes in the second positional slot, not in params; the interface calls
		// this argument imgdata.
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "6000", "", sealImg,"",  businessCode, params, resultCallback);

	}

	/**
	 * 4000 同步证书
	 * 
	 * @param algorithm
	 *            sm2/rsa
	 */
	@Override
	public void synCert(Context context, String businessCode, String userId,String signCert, String sealTag, int certType, String caFlag,
			String algorithm, ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();

		
		// userId is put without an emptiness check here, so a null or empty userId still appears
		// as a key.
		params.put("userId", userId);
		
		if(!SignParamUtil.isEmpty(signCert)) {
			params.put("signCert", signCert);
		}
		
		if(!SignParamUtil.isEmpty(sealTag)) {
			params.put("sealTag", sealTag);
		}
		
		// certType and caFlag are also put unconditionally, so a null caFlag is stored as a null
		// value.
		params.put("certType", certType);

		params.put("caFlag", caFlag);
		
		if(!SignParamUtil.isEmpty(algorithm)) {
			params.put("algorithm", algorithm);
		}
		
		
		LogUtil.log("ESHttpServiceImpl", "--------进入synCert方法-----4000");
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "4000", "", "", "", businessCode, params, resultCallback);

	}

	/**
	 * 3000 验证签名
	 */
	@Override
	public void verifyPdf(Context context, String businessCode, String userId, String signCert, String algorithm, String signAlg, 
			ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();

		params.put("userId", userId);
		if(!SignParamUtil.isEmpty(algorithm)) {
			params.put("algorithm", algorithm);	
		}
		
		if(!SignParamUtil.isEmpty(signAlg)) {
			params.put("signAlg", signAlg);	
		}
			
		LogUtil.log("ESHttpServiceImpl", "--------进入verifyPdf方法-----3000");
		// signCert goes in the third positional slot rather than in params and is not checked for
		// emptiness.
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "3000", "", "",signCert,  businessCode, params, resultCallback);

	}

	/**
	 * 2000 签名
	 */
	@Override
	public void signPdf(Context context, String businessCode, String userId, String fileUniqueId, String algorithm, String signAlg, String signData,
			ResultCallback resultCallback) {
		// Every argument here is optional, so a call with all values empty sends an empty map.
		Map<String, Object> params = new HashMap<>();

		if(!SignParamUtil.isEmpty(userId)) {
			params.put("userId", userId);	
		}
		if(!SignParamUtil.isEmpty(fileUniqueId)) {
			params.put("fileUniqueId", fileUniqueId);	
		}
		
		if(!SignParamUtil.isEmpty(signData)) {
			params.put("signData", signData);	
		}
		
		if(!SignParamUtil.isEmpty(algorithm)) {
			params.put("algorithm", algorithm);	
		}
		
		if(!SignParamUtil.isEmpty(signAlg)) {
			params.put("signAlg", signAlg);	
		}
		
		LogUtil.log("ESHttpServiceImpl", "--------进入signPdf方法-----2000");
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "2000", "", "", "", businessCode, params, resultCallback);

	}

	/**
	 * 1000 盖章
	 */

	@Override
	public void getPdfHash(Context context, String businessCode, String fileUniqueId, String userId,String sealId, String signImage, String algorithm,
						   String signAlg, int signPosition,String keyWord,float signX,float signY,String signPage,String signCert, ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();

		// keyword and signPage are put even when empty; signPosition and userId below follow the
		// same rule.
		params.put("keyword", keyWord);	
		if(!SignParamUtil.isEmpty(signCert)) {
			params.put("signCert", signCert);	
		}

		params.put("signPage", signPage);
		
		if(!SignParamUtil.isEmpty(sealId)) {
			params.put("sealId", sealId);	
		}
		
		if(!SignParamUtil.isEmpty(algorithm)) {
			params.put("algorithm", algorithm);	
		}
		
		if(!SignParamUtil.isEmpty(signAlg)) {
			params.put("signAlg", signAlg);	
		}
		
		params.put("signPosition", signPosition);	
		params.put("userId", userId);	
		// The coordinates are stored in the statics rather than in params, so they are not part of
		// this request map; any later reader sees the values from the most recent call.
		SealServiceImpl.signX = signX;
		SealServiceImpl.signY = signY;

		LogUtil.log("ESHttpServiceImpl", "--------进入getPdfHash方法-----1000");
		// Only this method fills both the file-id and the image slots.
		HttpHelper.sendSignedRequest(context, ConstantOfConfig.base_url, "1000", fileUniqueId, signImage, "", businessCode, params, resultCallback);

	}

	/**
	 * Transaction 6001 sends userId only, and only when it is non-empty.
	 */
	@Override
	public void querySealImg(Context context, String businessCode, String userId, ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();
		if(!SignParamUtil.isEmpty(userId)) {
			params.put("userId", userId);	
		}
		LogUtil.log("ESHttpServiceImpl", "--------进入querySealImg方法-----6001");
		HttpHelper.sendSignedRequest( context ,ConstantOfConfig.base_url, "6001", "", "", "", businessCode, params, resultCallback);

	}

	/**
	 * Transaction 6003 builds the same map as setSealImage and differs only in its transaction
	 * code.
	 */
	@Override
	public void deleteSealImage(Context context, String businessCode, String sealId, String userId, int imgId,
			ResultCallback resultCallback) {
		Map<String, Object> params = new HashMap<>();

		if(!SignParamUtil.isEmpty(sealId)) {
			params.put("sealId", sealId);	
		}

		if(!SignParamUtil.isEmpty(userId)) {
			params.put("userId", userId);	
		}
		params.put("imgId", imgId);
		LogUtil.log("ESHttpServiceImpl", "--------进入deleteSealImage方法-----6003");
		HttpHelper.sendSignedRequest( context,ConstantOfConfig.base_url, "6003", "", "", "", businessCode, params, resultCallback);

	}

}
