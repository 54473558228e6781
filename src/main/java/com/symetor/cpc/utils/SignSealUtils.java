/*
 * Connects an electronic-seal SDK service to the page in a BaseActivity's WebView. Each public
 * entry point calls the service asynchronously. Its callback reports the outcome by loading a
 * javascript: URL that calls a named page function. Certificate paths first initialize the SDK
 * with the app token and business code from the stored login map, then record init and
 * certificate-present flags in Constant, and then either apply for a certificate or read it. Batch
 * signing signs the head of a list, moves the result into a second list and calls itself again
 * until the list is empty. Messages and certificates put into scripts pass through toJsString.
 * Every callback casts context to BaseActivity to reach the WebView.
 */
package com.symetor.cpc.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.cpc.BaseActivity;
import com.symetor.cpc.ShowChoseDiolog;
import com.symetor.cpc.WebAppInterface;
import com.symetor.cpc.sdkresultvo.BatchSignModel;
import com.symetor.cpc.sdkresultvo.Constant;
import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.interfaces.ESResultVoCallBack;
import com.renlelio.eseal.service.ESealService;
import com.renlelio.eseal.service.impl.ESealServiceImpl;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;

import java.util.List;
import java.util.Map;

/**
 * Shares one static ESealService across all calls. applyCert, getCert, getSignData, getNewSignData
 * and resetPin create it if needed. sign, forgetPassword, apply and applyUser use it as it is, so one
 * of the creating methods must have run first.
 */
public class SignSealUtils{
    private static ESealService esealService;
    private static ShowChoseDiolog diolog;
    /**
     * Copied from WebAppInterface once, when this class is initialized. A later reassignment of
     * WebAppInterface.roundProcessDialog is not seen here. Only sign's final step uses it, to
     * dismiss the dialog.
     */
    private static RoundProcessDialog roundProcessDialog=WebAppInterface.roundProcessDialog;

	/* 申请个人/企业证书
	 * @param context
	 * @param enterpriseInfo   企业信息
	 * @param esUserInfo   个人信息
	 * @param userId      用户id
	 * @param signTag    签章标签
	 * @param lifeTime     签章证书有效期
	 * @param signType    为"4"时申请个人证书，否则申请企业证书
	 * */
    public static void applyCert(final Context context, final ESEnterpriseInfo enterpriseInfo, final ESUserInfo esUserInfo, final String userId, final String signTag, final int lifeTime, final String signType) {
        if (esealService == null) {
            esealService = new ESealServiceImpl();
        }
        // userId comes from the caller here, while getCert and resetPin read it from the login
        // map. Only the app token and business code come from the map.
        Map<String, String> user=LoginUtils.getUser(context);
        final String appToken = user.get("APPTOKEN");// 请求后台token
        final String businessCode=user.get("BUSINUSSCODE");
        // initSDK is asynchronous, so everything that follows runs only from its callback. The key
        // algorithm is fixed to RSA2048.
        esealService.initSDK(context, businessCode, userId, appToken, signTag, "RSA2048", "", "",
                new ESResultVoCallBack() {
                    @Override
                    public void esResultVoCallBack(ESResultVo result) {
                        MyToast.myToast(context,"开始签章初始化，初始化数据：businessCode="+businessCode+";userId="+userId+"\n"+",签章初始化结果:"+result.getResultDesc(),"成功");
                        if (result.getResultCode() == 0) {
                            Constant.isInit =true;
                            Constant.isExsitCert = result.isExsitCert();
                            // An existing certificate ends the flow with a message to the page,
                            // and no application is made.
                            if (result.isExsitCert()) {
                                ((BaseActivity)context).getWebView().loadUrl("javascript:certificateCallBackMessage(\"证书已存在!\")");
                            } else {
                                // "4" selects a personal certificate. Any other value, null
                                // included, goes to the enterprise application.
                                if("4".equals(signType)){
                                    applyUser(context,signTag,esUserInfo,lifeTime,userId);
                                }else{
                                    apply(context, signTag, enterpriseInfo, lifeTime, userId);
                                }
                            }
                        } else {
                            // Only this failure branch resets isInit. getCert and resetPin leave
                            // it as it was when initialization fails.
                            Constant.isInit = false;
                            MyToast.myToast(context,"初始化失败:"+result.getResultDesc(),"------");
                            ((BaseActivity)context).getWebView().loadUrl("javascript:certificateCallBackMessage("+toJsString(result.getResultDesc())+")");
                            LogHelper.e("初始化失败", "结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
                        }
                    }
                });
    }

    /**    逐个签名后提交签名值
     * @param context        上下文
     * @param tags           待签名列表
     * @param signatureResultList  签名结果列表
     * @param type           "1"时回调扫码签章页面
     */
    public static void sign(final Context context, final List<BatchSignModel> tags, final List<BatchSignModel> signatureResultList, final String type) {
        // Null or empty tags is the base case and goes straight to submission. Each round consumes
        // tags.get(0), so the caller's list empties as signing proceeds while signatureResultList
        // gains one entry per signed item.
        if(tags!=null && tags.size()>0){
        	// pdfHash is base64 text and is decoded to raw bytes before signing.
        	String content=tags.get(0).getPdfHash();
        	final String pdfFileFlag = tags.get(0).getPdfFileFlag();
        	final String  id= tags.get(0).getId();
            // The next item is signed only from this callback, so items are signed one at a time
            // in list order.
            esealService.signData(context, Base64Util.decodeFast(content),"", new ESResultVoCallBack() {
                @Override
                public void esResultVoCallBack(ESResultVo result) {
                	MyToast.myToast(context, "签章回调，返回结果："+result.getResultDesc(), "成功");
                    if (result.getResultCode() == 0) {
                    	String signValue = result.getSignData();
                        Log.i("SignSealUtils signData:", java.util.Arrays.toString(Base64Util.decodeFast(signValue)));
                        BatchSignModel signModel=new BatchSignModel();
                        signModel.setId(id);
                        signModel.setPdfFileFlag(pdfFileFlag);
                        signModel.setSign(signValue);
                        signatureResultList.add(signModel);
                        // Dropping the head before recursing is what moves the loop forward.
                        // Without it the same item would be signed again and again.
                        tags.remove(0);
                        sign(context,tags,signatureResultList,type);
                    } else {
                    	// On failure the recursion stops. Items left in tags stay unsigned, the
                    	// results so far are not submitted, and this branch does not dismiss the
                    	// progress dialog.
                    	String message= result.getResultDesc().replace("resultDesc=","");
                    	MyToast.myToast(context, "签章失败："+message, "-----");
                    	WebView webView=((BaseActivity)context).getWebView();
						webView.loadUrl("javascript:certificateCallBackMessage("+toJsString(message)+")");
                    }
                }
            });
        }else{
            // With no items from the start, an empty result list is still submitted. The returned
            // boolean becomes the argument of the page callback.
            boolean submitted=sendSignValue(context,signatureResultList);
        	WebView webView=((BaseActivity)context).getWebView();
            roundProcessDialog.dissmissProcessDialog(context);
        	// type "1" goes to qrCodeSignBack, and any other value, null included, goes to
        	// sealCallBack.
        	if("1".equals(type)){
        		webView.loadUrl("javascript:qrCodeSignBack("+submitted+")");
        	}else{
				webView.loadUrl("javascript:sealCallBack("+submitted+")");
        	}
        }
    }
	
	
	/**  申请企业证书
	 * @param context
	 * @param signTag    签章标签
	 * @param enterpriseInfo  企业信息
	 * @param lifeTime    签章证书有效期
	 * @param userId     用户id
	 * */
    private static void apply(final Context context, final String signTag, final ESEnterpriseInfo enterpriseInfo, final int lifeTime, final String userId) {
        esealService.applyEnterpriseCert(context, enterpriseInfo, lifeTime, "", new ESResultVoCallBack() {
            @Override
            public void esResultVoCallBack(ESResultVo result) {
            	MyToast.myToast(context, "证书申请参数，初始化数据：三合一："+enterpriseInfo.getEntCreditCode()+";signTag="+signTag+";month="+lifeTime+";userId:"+userId+"；\n"+"证书申请结果，返回状态："+result.getResultDesc(), "成功");
                // isExsitCert is taken from this result whether or not the application succeeded.
                Constant.isExsitCert=result.isExsitCert();
            	// The PIN cache is cleared after every application result, success or failure.
            	esealService.clearPinCache("");
                if (result.getResultCode() == 0) {
                    Log.i("-----申请证书成功----","结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
                    MyToast.myToast(context, "证书申请成功", "成功");
                    // commit writes synchronously. The same key
                    // and value are stored by applyUser, so the entry does not tell personal from
                    // enterprise certificates apart.
                    SharedPreferences settings = context.getSharedPreferences("eseal_demo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = settings.edit();
                    // The key joins a prefix and the user id, so userId "1001" is stored under
                    // "apply1001".
                    e.putString("apply"+userId, "entpriceCert");
                    e.commit();
                    final WebView webView=((BaseActivity)context).getWebView();
                    webView.loadUrl("javascript:certificateCallBack(true)");
                } else {
                    MyToast.myToast(context, "申请证书结果:"+result.getResultDesc(), "----");
                    Log.i("-----申请证书失败----","结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
                    ((BaseActivity)context).getWebView().loadUrl("javascript:certificateCallBackMessage("+toJsString(result.getResultDesc())+")");
                }
            }
        });
    }
    //申请个人证书
    private static void applyUser(final Context context, final String signTag, final ESUserInfo user, final int lifeTime, final String userId) {
    	// Same flow as apply, but with the personal-certificate call and no toast of the request
    	// parameters.
    	esealService.applyCert(context, user, lifeTime, "", new ESResultVoCallBack() {
            @Override
            public void esResultVoCallBack(ESResultVo result) {
            	Constant.isExsitCert=result.isExsitCert();
            	esealService.clearPinCache("");
                if (result.getResultCode() == 0) {
                    Log.i("-----申请证书成功----","结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
                    MyToast.myToast(context, "证书申请成功", "成功");
                    SharedPreferences settings = context.getSharedPreferences("eseal_demo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = settings.edit();
                    e.putString("apply"+userId, "entpriceCert");
                    e.commit();
                    ((BaseActivity)context).getWebView().loadUrl("javascript:certificateCallBack(true)");
                } else {
                    MyToast.myToast(context, "申请证书结果:"+result.getResultDesc(), "-----");
                    Log.i("-----申请证书失败----","结果码" + result.getResultCode() + "结果描述" + result.getResultDesc());
                    ((BaseActivity)context).getWebView().loadUrl("javascript:certificateCallBackMessage("+toJsString(result.getResultDesc())+")");
                }
            }
        });
    }

    /**
     * 获取待签名摘要列表，失败时返回null
     * */
    public static List<BatchSignModel> getDigest(Context context,String type,String pdfHash){
        Map<String, String> user = LoginUtils.getUser(context);
        JSONObject json=new JSONObject();
        // The caller's type argument is sent as the id field.
        json.put("id",type);
        json.put("appType","gys");
        json.put("signCert",pdfHash);
        json.put("token",user.get("TOKEN"));
        String url="/ccbctmz/appCcbAgreement/getSummary.htm?no_sitemesh";
        String result= HttpUtils.get(url,json,null);
        JSONObject obj=JSONObject.parseObject(result);
        MyToast.myToast(context, "获取摘要返回："+result, "----");
        // isSuccess must be the string "1". A numeric 1 parsed by fastjson is an Integer and fails
        // this equals, so the method returns null.
        if("1".equals(obj.get("isSuccess"))){
            // model holds a JSON array string mapped to BatchSignModel items, the same type that
            // sign and getNewSignData consume as tags.
            return JSONArray.parseArray(obj.getString("model"), BatchSignModel.class);
        }else{
            return null;
        }
    }

    /**
     * 提交签名值，成功返回true
     * */
    public static boolean sendSignValue(Context context,List<BatchSignModel> list){
        Map<String, String> user = LoginUtils.getUser(context);
        JSONObject json=new JSONObject();
        json.put("appType","gys");
        // The result list is placed into the request object and serialized along with it. appType
        // "gys" matches getDigest.
        json.put("sign",list);
        json.put("token",user.get("TOKEN"));
        String result=HttpUtils.get("/ccbctmz/appCcbAgreement/signPdf.htm?no_sitemesh",json,null);
        JSONObject obj=JSONObject.parseObject(result);
        // Any other value, including a missing isSuccess, gives false.
        if("1".equals(obj.get("isSuccess"))){
            return true;
        }else{
            return false;
        }
    }




	/**
	 * 获取证书
	 * @param context
	 */
	public static void getCert(final Context context,final String signTag){
		 if (esealService == null) {
			 esealService = new ESealServiceImpl();
		 }
		Map<String, String> user=LoginUtils.getUser(context);
		final String userId =user.get("USERID"); // 用户id
		final String appToken = user.get("APPTOKEN");// 请求后台token
		final String businessCode=user.get("BUSINUSSCODE");
		esealService.initSDK(context, businessCode, userId, appToken, signTag, "RSA2048", "", "", new ESResultVoCallBack() {
			@Override
			public void esResultVoCallBack(ESResultVo result) {
				MyToast.myToast(context,"开始签章初始化，初始化数据：businessCode="+businessCode+";userId="+userId+"；\n"+"签章初始化结果，返回结果："+result.getResultDesc(),"成功");
				// The PIN cache is cleared before the result code is checked, so it happens even
				// when initialization fails.
				esealService.clearPinCache("");
				if (result.getResultCode() == 0) {
					Constant.isInit = true;
					Constant.isExsitCert = result.isExsitCert();
					if (result.isExsitCert()) {
						// Unlike the other service calls, getCert returns its ESResultVo directly
						// instead of through a callback.
						ESResultVo certResult = esealService.getCert("");
						final String cert=certResult.getSignCert();
						final WebView webView=((BaseActivity)context).getWebView();
						// Routing by page URL: "appSign" is checked first, then "qrCodeSign",
						// otherwise getCertBack. A URL containing both words goes to
						// getNewCertBack. The first two are posted to the WebView's thread, while
						// the fallback loads directly from the callback.
						if (webView.getUrl().contains("appSign")) {
							webView.post(new Runnable() {
								@Override
								public void run() {
									// The first argument is a status code: 1 means a certificate
									// was found, 0 none and -1 a failed initialization.
									webView.loadUrl("javascript:getNewCertBack(1,"+toJsString(cert)+")");
								}
							});
						} else if(webView.getUrl().contains("qrCodeSign")){
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:getQrcodeNewCertBack(1,"+toJsString(cert)+")");
								}
							});
						}else{
							webView.loadUrl("javascript:getCertBack(true," + toJsString(cert) + ")");
						} 
					} else {
						WebView webView = ((BaseActivity) context).getWebView();
						if (webView.getUrl().contains("appSign")) {
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:getNewCertBack(0,\"您尚未申请证书，是否申请？\")");
								}
							});
						} else if(webView.getUrl().contains("qrCodeSign")){
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:getQrcodeNewCertBack(0,\"您尚未申请证书，是否申请？\")");
								}
							});
						} else {
							webView.loadUrl("javascript:getCertBack(false,\"您尚未申请证书，\")");
						}
					}
				} else {
					// The new-style callbacks get -1 here, while the fallback uses false just as
					// in the no-certificate case.
					WebView webView=((BaseActivity)context).getWebView();
					final String message=result.getResultDesc();
					if (webView.getUrl().contains("appSign")) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:getNewCertBack(-1,"+toJsString(message)+")");
							}
						});
					} else if(webView.getUrl().contains("qrCodeSign")){
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:getQrcodeNewCertBack(-1,"+toJsString(message)+")");
							}
						});
					} else {
						webView.loadUrl("javascript:getCertBack(false,"+toJsString(result.getResultDesc())+")");
					}
				}
			}
		});
	}

	/** 获取单个签名值
	 * @param context
	 */
	public static void getSignData(final Context context,String base64Hash){
		if(esealService==null){
			esealService=new ESealServiceImpl();
		}
		// Signs a single base64 hash, and the page receives either the signature or the error
		// text, both escaped by toJsString.
		esealService.signData(context, Base64Util.decodeFast(base64Hash),"", new ESResultVoCallBack() {
			@Override
			public void esResultVoCallBack(ESResultVo result) {
				if (result.getResultCode() == 0) {
					String signValue = result.getSignData();
					Log.i("SignSealUtils signData:", java.util.Arrays.toString(Base64Util.decodeFast(signValue)));
					WebView webView=((BaseActivity)context).getWebView();
					webView.loadUrl("javascript:getSignDataBack(true,"+toJsString(signValue)+")");
				} else {
					// The "resultDesc=" prefix is removed from the description before it is shown
					// and sent.
					String message= result.getResultDesc().replace("resultDesc=","");
					MyToast.myToast(context, "获取签名值失败："+message, "-----");
					WebView webView=((BaseActivity)context).getWebView();
					webView.loadUrl("javascript:getSignDataBack(false,"+toJsString(message)+")");
				}
			}
		});
	}
	
	

    /**    批量获取签名
     * @param context        上下文
     * @param tags           待签名列表
     * @param signatureResultList  签名结果列表
     */
    public static void getNewSignData(final Context context, final List<BatchSignModel> tags, final List<BatchSignModel> signatureResultList) {
        if (esealService == null) {
            esealService = new ESealServiceImpl();
        }
        // Same head-first recursion as sign, but the finished list is not submitted here. It is
        // handed to the page as JSON.
        if(tags!=null && tags.size()>0){
        	String content=tags.get(0).getPdfHash();
        	final String pdfFileFlag = tags.get(0).getPdfFileFlag();
        	final String  id= tags.get(0).getId();
            esealService.signData(context, Base64Util.decodeFast(content),"", new ESResultVoCallBack() {
                @Override
                public void esResultVoCallBack(ESResultVo result) {
                    if (result.getResultCode() == 0) {
                    	String signValue = result.getSignData();
                        Log.i("SignSealUtils signData:", java.util.Arrays.toString(Base64Util.decodeFast(signValue)));
                        BatchSignModel signModel=new BatchSignModel();
                        signModel.setId(id);
                        signModel.setPdfFileFlag(pdfFileFlag);
                        signModel.setSign(signValue);
                        signatureResultList.add(signModel);
                        tags.remove(0);
                        getNewSignData(context,tags,signatureResultList);
                    } else {
                    	final String message= result.getResultDesc().replace("resultDesc=","");
                    	MyToast.myToast(context, "获取签名值失败："+message, "-----");
                    	final WebView webView=((BaseActivity)context).getWebView();
                    	// On failure a URL containing "appSign" gets getNewSignDataBack, and every
                    	// other URL gets getQrcodeNewSignDataBack. Both are posted to the
                    	// WebView's thread.
                    	if(webView.getUrl().contains("appSign")){
                    		webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:getNewSignDataBack(false,"+toJsString(message)+")");
								}
							});
                    	}else{
                    		webView.post(new Runnable() {
                    			@Override
                    			public void run() {
                    				webView.loadUrl("javascript:getQrcodeNewSignDataBack(false,"+toJsString(message)+")");
                    			}
                    		});
                    	}
                    	
                    }
                }
            });
        }else{
        	JSONObject obj=new JSONObject();
        	obj.put("sign", signatureResultList);
        	// The object carries the result list under sign and appType "cgs", unlike the "gys"
        	// that getDigest and sendSignValue send.
        	obj.put("appType", "cgs");
        	// jsonString goes into the script without quotes, so the page receives an object
        	// literal rather than a string.
        	final String jsonString=obj.toString();
        	WebView webView=((BaseActivity)context).getWebView();
        	if(webView.getUrl().contains("appSign")){
        		webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:getNewSignDataBack(true,"+jsonString+")");
					}
				});
        	}else{
        		webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:getQrcodeNewSignDataBack(true,"+jsonString+")");
					}
				});
        	}
        }
    }
    
    
    /**
     * Re-initializes the SDK and only continues to forgetPassword when a certificate exists.
     */
    public static void resetPin(final Context context,Application application, ESUserInfo user,ESEnterpriseInfo ent,int month,int authType,String authAppKey,String extra,String signTag){
    	if(esealService==null){
		   esealService=new ESealServiceImpl();
    	}
    	Map<String, String> loginUser=LoginUtils.getUser(context);
     	final String userId =loginUser.get("USERID"); // 用户id
		final String appToken = loginUser.get("APPTOKEN");// 请求后台token
		final String businessCode=loginUser.get("BUSINUSSCODE");
		// Same initialization as getCert. The remaining parameters are only passed on to
		// forgetPassword when a certificate exists.
		esealService.initSDK(context, businessCode, userId, appToken, signTag, "RSA2048", "", "", new ESResultVoCallBack() {
		@Override
		public void esResultVoCallBack(ESResultVo result) {
			MyToast.myToast(context,"开始签章初始化，初始化数据：businessCode="+businessCode+";userId="+userId+"；\n"+"签章初始化结果，返回结果："+result.getResultDesc(),"成功");
			System.out.println("SignSealUtils开始签章初始化，初始化数据：businessCode="+businessCode+";userId="+userId+"签章初始化结果，返回状态码：result="+result.getResultCode()+";resultDesc="+result.getResultDesc());
			WebView webView=((BaseActivity)context).getWebView();
			// As in getCert, the PIN cache is cleared before the result code is checked.
			esealService.clearPinCache("");
			if (result.getResultCode() == 0) {
			Constant.isInit = true;
			Constant.isExsitCert = result.isExsitCert();
			if (result.isExsitCert()) {
				esealService.getCert("");
				forgetPassword(context, application, user, ent, month, authType, authAppKey, extra,signTag);
			} else {
				System.out.println("---------getCertBack-----------");
				webView.loadUrl("javascript:resetPinPasswordCallBack(\"您未申请证书，请先提交申请证书\")");
			}

			} else {
				// The message joins the description and the numeric code. Code 5 with description
				// "x" yields the text "初始化失败结果：resultDesc=x;\n返回状态码:result=5" before escaping.
				String resultStr="初始化失败结果：resultDesc="+result.getResultDesc()+";\n返回状态码:result="+result.getResultCode();
				webView.loadUrl("javascript:resetPinPasswordCallBack("+toJsString(resultStr)+")");
	        }

		 }
		});
		
	}
	
	/**
	 * Reports whatever the service's forgetPassword returns, success or not, through resetPinPasswordCallBack.
	 */
	public static void forgetPassword(final Context context,Application application, ESUserInfo user,ESEnterpriseInfo enterpriseInfo,int month,int authType,String authAppKey,String extra,String signTag){
		// esealService must already exist, because this method never creates it. resetPin sets it
		// up before calling here.
		esealService.forgetPassword(context, application, user, enterpriseInfo, month, authType, authAppKey, extra, new ESResultVoCallBack() {
			@Override
			public void esResultVoCallBack(ESResultVo result) {
				WebView webView=((BaseActivity)context).getWebView();
				System.out.println("SignSealUtilspin重置：user="+user+";ent="+enterpriseInfo+"，结果："+result.getResultDesc());
                // A prefix and trailing newlines are added before the whole text is escaped as one
                // string literal.
                webView.loadUrl("javascript:resetPinPasswordCallBack("+toJsString("重置pin结果："+result.getResultDesc()+"\n \n ")+")");
		}});
	}

	private static String toJsString(String value) {
		// String.valueOf turns null into the text "null", so a null value reaches the page as that
		// word instead of throwing.
		String text = String.valueOf(value);
		// The capacity fits only the case with no escapes and grows as escapes are added.
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}

}
