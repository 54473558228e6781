/*
 * Bridges a WebView page to native Android features: every @JavascriptInterface method is callable
 * from page script, and most cast the stored context to an activity type to show dialogs, request
 * permissions or start activities for results under fixed request codes handled by that activity.
 * Results usually flow back to the page through loadUrl("javascript:...") calls or through later
 * getter calls that read static fields. Permission flows share one pattern: a rationale dialog,
 * then requestPer, which on grant calls the activity's onRequestPermissionsResult itself.
 * Downloads run in AsyncTask subclasses that share the dialog fields with the methods that start
 * them.
 */
package com.symetor.cpc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symetor.cloudauthentication.controller.CloudAuthenticationController;
import com.symetor.cpc.appupdate.config.UpdateConfiguration;
import com.symetor.cpc.appupdate.listener.OnButtonClickListener;
import com.symetor.cpc.appupdate.listener.OnDownloadListener;
import com.symetor.cpc.appupdate.manager.DownloadManager;
import com.symetor.cpc.appupdate.utils.ApkUtil;
import com.symetor.cpc.sdkresultvo.BatchSignModel;
import com.symetor.cpc.superfileview.FileDisplayActivity;
import com.symetor.cpc.up.FileUtilUp;
import com.symetor.cpc.up.SharedPreferencesUtil;
import com.symetor.cpc.utils.ClearWebviewCache;
import com.symetor.cpc.utils.FileOpen;
import com.symetor.cpc.utils.LoginUtils;
import com.symetor.cpc.utils.MyToast;
import com.symetor.cpc.utils.ScanFace;
import com.symetor.cpc.utils.SignSealUtils;
import com.symetor.cpc.utils.StringUtil;
import com.symetor.cpc.utils.UploadUtil;
import com.velnotra.platform.jump.analysis.EventBuilder;
import com.velnotra.platform.jump.analysis.StatisticClient;
import com.velnotra.platform.jump.analysis.StatisticEventHeader;
import com.velnotra.platform.jump.analysis.StatisticsReporter;
import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.mkey.sof.activity.RoundProcessDialog;
import com.kcode.permissionslib.main.OnRequestPermissionsCallBack;
import com.kcode.permissionslib.main.PermissionCompat;
import com.study.fileselectlibrary.AllFileActivity;
import com.study.fileselectlibrary.utils.PermissionCheckUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.zhangke.websocket.SocketListener;
import com.zhangke.websocket.WebSocketHandler;
import com.zhangke.websocket.WebSocketSetting;
import com.zhangke.websocket.response.ErrorResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.framing.Framedata;

/**
 * The listener interfaces are implemented so this object can be handed to the update configuration
 * as its download and button listener; their bodies at the end of the class are empty.
 */
public class WebAppInterface implements OnDownloadListener, View.OnClickListener, OnButtonClickListener {
    public static final int APPVERSION = 12;

    /**
     * Must really be an activity: most methods cast it to Activity, FragmentActivity, BaseActivity
     * or MainActivity, so a plain Context would throw ClassCastException on the first such call.
     */
    private Context context;
    /**
     * Stays null until setMainActivity is called; reloadWebView silently does nothing before then.
     */
    private MainActivity mainActivity;
    public static String idCardFlag = "";
    /**
     * Static, so the flag set by vueIsLoading and vueIsNotLoading is shared by every instance and
     * readable without a reference to this bridge.
     */
    public static boolean isLoading = false;
    /**
     * A single static dialog helper shared by all instances; show and dismiss calls from the page
     * both go through it.
     */
    public static RoundProcessDialog roundProcessDialog = new RoundProcessDialog();
    private String path = null;
    //websocket消息去重用的锁和记录
    Object messageLock = new Object();
    /**
     * Holds at most one entry, under the listener's LOCK_NUM key: the two second-stamped keys of
     * the last text message forwarded to the page.
     */
    Map<String, String> lockMap = new HashMap<>();

    /**
     * Keeps only the context; the activity used by reloadWebView must be supplied separately
     * through setMainActivity.
     */
    public WebAppInterface(Context context) {
        this.context = context;
    }

    public void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Delegates to the activity only when one has been attached; otherwise the page's request is
     * ignored with no error.
     */
    @JavascriptInterface
    public void reloadWebView() {
        if (mainActivity != null) {
            mainActivity.reloadWebView();
        }
    }

    /**
     * Shows a fixed toast so the page can confirm that the JavaScript bridge is reachable.
     */
    @JavascriptInterface
    public void testJs() {
        MyToast.myToast(context, "调用了android的方法了", "---------");
    }

    /**
     * Sets the shared static flag to true; vueIsNotLoading clears it again.
     */
    @JavascriptInterface
    public void vueIsLoading() {
        isLoading = true;
    }

    @JavascriptInterface
    public void vueIsNotLoading() {
        isLoading = false;
    }

    /**
     * Forwards to the shared static dialog helper using this bridge's context.
     */
    @JavascriptInterface
    public void showRoundProcessDialog() {
        roundProcessDialog.showRoundProcessDialog(context);
    }

    @JavascriptInterface
    public void dissmissProcessDialog() {
        roundProcessDialog.dissmissProcessDialog(context);
    }

    /**
     * Clears the WebView cache before logging in and calls getDeviceInfo, whose result is
     * discarded; the page receives false only when LoginUtils.submitLogin throws, true otherwise.
     */
    @JavascriptInterface
    public boolean submitLogin(String userName, String password, String phone, String userId, String idCardNo, String lawfullyNo) {
        ClearWebviewCache.Loginin(context);
        getDeviceInfo();
        try {
            LoginUtils.submitLogin(context, userName, password, phone, userId, idCardNo, lawfullyNo);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the raw stored in_out_type value with no conversion, so the page must interpret it
     * itself.
     */
    @JavascriptInterface
    public String getLoginStatus() {
        return LoginUtils.readLocationValue("in_out_type");
    }

    /**
     * Starts a forced update check first and then registers the result listener; status 0 opens
     * the update dialog, 1 reports already latest, 2 reports no wifi, 3 reports a timeout, and any
     * other status code shows nothing.
     */
    @JavascriptInterface
    public void checkUpdateVersion() {
        //友盟更新相关
        UmengUpdateAgent.forceUpdate(context);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 1: // has no update
                        MyToast.myToast(context, "当前版本已经是最新版本", "--------");
                        break;
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 3: // time out
                        MyToast.myToast(context, "连接超时", "-------");
                        break;
                    case 2: // none wifi
                        MyToast.myToast(context, "没有wifi连接， 只在wifi下更新", "----------");
                        break;
                }
            }
        });
    }

    /**
     * 连接websocket,收到消息后回调页面的refreshScoketInfo
     */
    @JavascriptInterface
    public void myWebsocket(String params) {
        // The page-supplied string is used directly as the socket URL; the handler is initialised
        // and started before the listener is attached, and settings use a 10 000 ms connect
        // timeout, a lost-connection timeout of 40 and a reconnect count of 100000.
        WebSocketSetting setting = new WebSocketSetting();
        //设置连接的url
        String wsUrl = params;
        setting.setConnectUrl(wsUrl);
        //设置连接超时时间
        setting.setConnectTimeout(10 * 1000);
        //设置心跳间隔时间
        setting.setConnectionLostTimeout(40);
        //设置重连次数
        setting.setReconnectFrequency(100000);
        //设置是否在网络切换时重连
        setting.setReconnectWithNetworkChanged(true);
        //通过 init 方法初始化 WebSocketHandler 并通过 getDefault()获取实例
        WebSocketHandler.init(setting).start();
        // Only text frames do any work in this listener; connect failures, disconnects, binary
        // frames, ping, pong and send errors are ignored.
        WebSocketHandler.getDefault().addListener(new SocketListener() {
            @Override
            public void onConnected() {
                Log.i("WebSocketManager=", "链接上了");
            }

            @Override
            public void onConnectFailed(Throwable e) {
            }

            @Override
            public void onDisconnect() {
            }

            // Key under which lockMap stores the keys of the last forwarded message.
            private final String LOCK_NUM = "LOCKNUM";

            // Drops a repeat of the last forwarded text if it arrives within one second either
            // side. Trace: text A forwarded at second 100 stores "100A101A"; A at 99 builds
            // "99A"/"100A", at 100 "100A", at 101 "101A", each found, so dropped; A at 102 builds
            // "102A"/"103A", not found, so forwarded. Any different message overwrites the entry,
            // so A can then pass again.
            @Override
            public <T> void onMessage(String text, T clazz) {
                // Callbacks may arrive on other threads; the lock keeps the read-compare-write on
                // lockMap atomic so two copies of one message cannot both pass.
                synchronized (messageLock) {
                    Date date = new Date();
                    long time = date.getTime() / 1000;
                    String thisSecondKey = String.valueOf(time) + text;
                    String nextSecondKey = String.valueOf(time + 1) + text;
                    Log.i("lock", "===========================" + thisSecondKey + "=====" + lockMap.get(LOCK_NUM));
                    //同一秒或相邻一秒内的相同消息只处理一次
                    if (lockMap.get(LOCK_NUM) == null || (lockMap.get(LOCK_NUM) != null && (!lockMap.get(LOCK_NUM).contains(thisSecondKey) && !lockMap.get(LOCK_NUM).contains(nextSecondKey)))) {
                        // Stores this second's and the next second's keys together; the contains
                        // checks above match against that concatenated string.
                        lockMap.put(LOCK_NUM, (thisSecondKey + nextSecondKey));
                        Log.i("WebSocketManager", "===========================" + text + "=====" + clazz);
                        ((BaseActivity) context).getWebView().loadUrl("javascript:refreshScoketInfo(" + JSON.toJSONString(text) + ")");
                    }

                }
            }

            @Override
            public <T> void onMessage(ByteBuffer bytes, T clazz) {

            }

            @Override
            public void onPing(Framedata framedata) {

            }

            @Override
            public void onPong(Framedata framedata) {

            }

            @Override
            public void onSendDataError(ErrorResponse errorResponse) {

            }
        });
    }

    /**
     * Reports failure to the page only when LoginUtils.logOut throws; the exception itself is
     * swallowed.
     */
    @JavascriptInterface
    public boolean logOut() {
        try {
            LoginUtils.logOut(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the TOKEN entry from the stored user map returned by LoginUtils.getUser.
     */
    @JavascriptInterface
    public String getToken() {
        Map<String, String> userMap = LoginUtils.getUser(context);
        return userMap.get("TOKEN");
    }

    /**
     * Returns an empty string until MainActivity.isagree is true; otherwise a JSON object such as
     * {"deviceType":..,"platform":..,"deviceId":..,"isJailBreak":false}. isJailBreak is true only
     * when the stored isRoot value is exactly "true"; a failed device ID lookup leaves deviceId
     * null rather than aborting.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        if (!MainActivity.isagree) {
            return "";
        }
        String rooted = LoginUtils.readLocationValue("isRoot");
        String deviceType = EquipmentUtil.getSystemModel();//设备类型
        String platform = EquipmentUtil.getDeviceBrand();
        String deviceId = null;
        try {
            deviceId = EquipmentUtil.getDeviceID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", deviceType);
            json.put("platform", platform);
            json.put("deviceId", deviceId);
            if ("true".equals(rooted)) {
                json.put("isJailBreak", true);
            } else {
                json.put("isJailBreak", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Treats a missing or empty stored value and the string "true" as a first open; "false" or any
     * other stored text yields {"isFirstOpen":false}.
     */
    @JavascriptInterface
    public String isFirstOpenApp() {
        String isFirstOpen = LoginUtils.readLocationValue("isFirstOpen");
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(isFirstOpen) || "true".equals(isFirstOpen)) {
                json.put("isFirstOpen", true);
            } else {
                json.put("isFirstOpen", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Writes "false" before leaving for the main screen, so later isFirstOpenApp calls report
     * false; it reaches the screen through the static PrivacyActivity.privacyActivity reference,
     * which must be set at that moment.
     */
    @JavascriptInterface
    public void isAgreePrivacy() {
        LoginUtils.writeLocationFile("isFirstOpen", "false");
        //跳转到首页
        PrivacyActivity.privacyActivity.inToMain();
    }

    @JavascriptInterface
    public void isNotAgreePrivacy() {
        // Stores null under isFirstOpen rather than "false".
        LoginUtils.writeLocationFile("isFirstOpen", null);
    }

    /**
     * 退出app方法
     */
    @JavascriptInterface
    public void closeApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("您选择了不同意，正在退出app");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 申请电话权限
     */
    @JavascriptInterface
    public void requestPermission() {
        if (!askingPhonePermission) {
            askingPhonePermission = true;

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("为了获取您唯一设备标识符用于绑定您的账号，需要访问您的电话权限、如果拒绝开启、将无法使用上述功能");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askingPhonePermission = false;
                        // Checks again on click, because the permission may have been granted
                        // while the dialog was open; the system request uses code 123.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                            return;
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setCancelable(true);
                builder.show();
            }

        }

    }

    /**
     * Static and boxed, shared by every bridge instance and written from both requestPermission
     * and its dialog handler.
     */
    public static Boolean askingPhonePermission = false;

    //获取版本号
    @JavascriptInterface
    public String getVersion() {
        return "" + getPackageInfo(context).versionName;
    }

    /**
     * Returns null whenever the package lookup throws; callers receive no other signal of failure.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扫码
     */
    @JavascriptInterface
    public void qrCode() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(context, CaptureActivity.class);//扫描

            ZxingConfig config = new ZxingConfig();
            config.setShowbottomLayout(false);
            intent.putExtra("zxingConfig", config);
            ((FragmentActivity) context).startActivityForResult(intent, 0);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、二维码扫描、拍照上传，需要访问您的相机权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPer(2, 2);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }

    }

    /**
     * 打开银行账号页面
     */
    @JavascriptInterface
    public void bankCollect() {
        Intent intent = new Intent(context, BankActivity.class);//银行账号
        ((FragmentActivity) context).startActivityForResult(intent, 4);
    }

    /**
     * 上传银行信息结果成功
     */
    @JavascriptInterface
    public void bankSuccess() {
    }

    /**
     * 关闭银行账号页面
     */
    @JavascriptInterface
    public void bankFinish(String data) {//关闭页面
        Intent intent = new Intent();
        intent.putExtra("responseStatus", data);
        ((Activity) context).setResult(30, intent);
        ((Activity) context).finish();
    }

    /**
     * 获取证书信息
     */
    @JavascriptInterface
    public void getCert(String data) {
        //判断一下有没有权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            ((BaseActivity) context).getWebView().post(() -> SignSealUtils.getCert(context, data));

        } else {
            //用户没有同意授权,那么取申请,弹出申请授权的框
            ActivityCompat.requestPermissions((BaseActivity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    2);
            WebView webView = ((BaseActivity) context).getWebView();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    //按页面回调获取证书的结果
                    String back = webView.getUrl().contains("appSign") ? "getNewCertBack(-1,"
                            : webView.getUrl().contains("qrCodeSign") ? "getQrcodeNewCertBack(-1," : "getCertBack(false,";
                    webView.loadUrl("javascript:" + back + "\"用户取消操作\")");
                }
            });
        }

    }

    /**
     * 选择文件
     */
    @JavascriptInterface
    public void selectFiles(String data) {
        UploadUtil.mfileData = data;
        System.out.println("-----selectFiles--------------" + UploadUtil.mfileData);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、上传和下载文件，需要访问您的存储权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Request code 4571 marks this storage request so the activity's result
                        // handler can continue the file selection.
                        requestPer(1, 4571);
                    } catch (Exception e) {

                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        } else {
            // The listener only shows a toast telling the user to enable storage access in system
            // settings when the check helper invokes it.
            PermissionCheckUtils.setOnOnWantToOpenPermissionListener(new PermissionCheckUtils.OnWantToOpenPermissionListener() {
                @Override
                public void onWantToOpenPermission() {
                    Toast.makeText(context, "请去设置的应用管理中打开应用读取内存的权限", Toast.LENGTH_SHORT).show();
                }
            });

            // The context is cast to MainActivity here; the file picker opens under request code
            // 300 only when the check helper returns 0.
            if (PermissionCheckUtils.checkActivityPermissions((MainActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, null) == 0) {
                jumpActivity(300, context);
            }
        }

    }

    /**
     * 打开文件选择页面
     */
    public static void jumpActivity(int requestCode, Context context) {
        Intent intent = new Intent(context, AllFileActivity.class);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Posts the signing call to the WebView's UI thread instead of running it on the JavaScript
     * bridge thread.
     */
    @JavascriptInterface
    public void getSignData(String data) {
        ((BaseActivity) context).getWebView().post(() -> SignSealUtils.getSignData(context, data));
    }

    /**
     * 批量签名
     */
    @JavascriptInterface
    public void getNewSignData(String data) {
        List<BatchSignModel> list = JSONArray.parseArray(data, BatchSignModel.class);
        ((BaseActivity) context).getWebView().post(() -> SignSealUtils.getNewSignData(context, list, new ArrayList<>()));
    }

    /**
     * 打开手写签名页面
     */
    @JavascriptInterface
    public void handwritingSign() {
        Intent intent = new Intent(context, HandWrittingActivity.class);
        ((FragmentActivity) context).startActivityForResult(intent, 7);
    }

    /**
     * 拍照
     */
    @JavascriptInterface
    public void takePhone() {
        if (isNeedRequestPermission() && (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("为了实现人脸识别、二维码扫描、拍照上传，需要访问您的相机权限、如果拒绝开启、将无法使用上述功能");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPer(2, 2);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setCancelable(true);
                builder.show();
            } else {
                //有相机权限时申请存储权限,获准后拍照
                requestPer(1, 4567);
            }
        } else {
            startTakePhone();
        }
    }

    /**
     * Every photo uses the same temp.jpg path, so each capture replaces the previous one. The file
     * is created first so a URI can be built for it, and the path is saved under take_phone_path
     * for the code that handles result code 555.
     */
    public void startTakePhone() {
        Log.e("takePhoto111", "name " + "temp");
        String photoPath = FileUtilUp.newInstance().getTakePhotoPath(context) + File.separator + "temp.jpg";
        Log.e("takePhoto111", "path " + photoPath);
        File photoFile = new File(photoPath);
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (photoFile.exists()) {
            try {
                //保存拍照路径,供返回结果时读取
                new SharedPreferencesUtil(context).save("take_phone_path", photoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtilUp.newInstance().getUriFromPath(photoPath, context));
                // When the context is not an Activity the camera is never started, but the
                // placeholder file is still deleted below.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 555);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // startActivityForResult returns immediately, so this delete runs while the camera
            // screen is still open.
            photoFile.delete();
        }
    }

    /**
     * Runtime permissions exist from API 23 (M); below that, callers skip their permission checks.
     */
    public static boolean isNeedRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 从相册选择图片
     */
    @JavascriptInterface
    public void selectPhone() {
        if (isNeedRequestPermission()
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、上传和下载文件，需要访问您的存储权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPer(1, 4569);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        } else {
            startSelectPhone();
        }
    }

    /**
     * Opens any app that offers images, with the result under request code 666; nothing happens
     * when the context is not an Activity.
     */
    public void startSelectPhone() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Log.e("selectPhone", "selectPhone ");
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Log.e("selectPhone_activity", activity.getClass().getSimpleName());
            activity.startActivityForResult(intent, 666);
        }
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void callPhone(String phoneNumber) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现通话功能，需要使用拨打电话权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((BaseActivity) context,
                            new String[]{Manifest.permission.CALL_PHONE}, 2);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * 重置证书PIN码
     */
    @JavascriptInterface
    public void resetPinPassword(String entName, String entCode, String mobile, String userName, String cardNo,
                                 String pin, String month, String email, String certType, String codeType) {
        ESUserInfo userInfo = new ESUserInfo();
        userInfo.setUserName(userName);
        userInfo.setCardType(1);
        userInfo.setCardNo(cardNo);
        userInfo.setMobile(mobile);
        userInfo.setEmail(email);
        ESEnterpriseInfo enterpriseInfo = new ESEnterpriseInfo();
        enterpriseInfo.setEntName(entName);
        enterpriseInfo.setContactGender(1);
        //codeType为1时传的是注册号,否则是统一社会信用代码
        if ("1".equals(codeType)) {
            enterpriseInfo.setEntRegNo(entCode);
        } else {
            enterpriseInfo.setEntCreditCode(entCode);
        }
        enterpriseInfo.setContactMoblie(mobile);
        enterpriseInfo.setEmail(email);
        enterpriseInfo.setContactMan(userName);
        enterpriseInfo.setContactCardNo(cardNo);
        enterpriseInfo.setContactCardType(1);
        System.out.println("----------------bodyMap--" + entName);
        System.out.println("----------------month--" + month);
        int lifeTime = Integer.parseInt(month);
        ((BaseActivity) context).getWebView().post(() -> SignSealUtils.resetPin(context, MyApplication.getInstance(), userInfo, enterpriseInfo,
                lifeTime, 1, "APPKEY", "", pin));
    }

    /**
     * 申请证书
     */
    @JavascriptInterface
    public void applyCertificate(String entName, String entCode, String mobile, String userName, String cardNo,
                                 String pin, String month, String email, String certType, String codeType) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String userId = LoginUtils.getUser(context).get("USERID");
            int lifeTime = Integer.parseInt(month);
            //certType为4时申请个人证书,否则申请企业证书
            if ("4".equals(certType)) {
                ESUserInfo userInfo = new ESUserInfo();
                userInfo.setUserName(userName);
                userInfo.setCardType(1);
                userInfo.setCardNo(cardNo);
                userInfo.setMobile(mobile);
                userInfo.setEmail(email);
                Log.i("applyCertificate", JSON.toJSONString(userInfo));
                ((BaseActivity) context).getWebView().post(() -> SignSealUtils.applyCert(context, null, userInfo, userId, pin, lifeTime, certType));
            } else {
                ESEnterpriseInfo enterpriseInfo = new ESEnterpriseInfo();
                enterpriseInfo.setEntName(entName);
                if ("1".equals(codeType)) {
                    enterpriseInfo.setEntRegNo(entCode);
                } else {
                    enterpriseInfo.setEntCreditCode(entCode);
                }
                enterpriseInfo.setContactMoblie(mobile);
                enterpriseInfo.setContactMan(userName);
                enterpriseInfo.setEmail(email);
                enterpriseInfo.setContactCardNo(cardNo);
                enterpriseInfo.setContactCardType(1);
                Log.i("applyCertificate", JSON.toJSONString(enterpriseInfo));
                ((BaseActivity) context).getWebView().post(() -> SignSealUtils.applyCert(context, enterpriseInfo, null, userId, pin, lifeTime, certType));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了获取您唯一设备标识符用于绑定您的账号，需要访问您的电话权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((BaseActivity) context,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
            // The page is told the operation was cancelled as soon as the rationale dialog
            // appears, before the user taps either button.
            WebView webView = ((BaseActivity) context).getWebView();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:certificateCallBackMessage(\"用户取消操作\")");
                }
            });
        }
    }

    /**
     * 获取认证图片,没有时返回默认图片
     */
    @JavascriptInterface
    public String getImage() throws Exception {
        BaseActivity baseActivity = (BaseActivity) context;
        Map<String, Object> map = baseActivity.getAuthData();
        String image = "/9j/4AAQSkZJRgABAQAASABIAAD/4QBYRXhpZgAATU0AKgAAAAgAAgESAAMAAAABAAEAAIdpAAQAAAABAAAAJgAAAAAAA6ABAAMAAAABAAEAAKACAAQAAAABAAAB4KADAAQAAAABAAACgAAAAAD/7QA4UGhvdG9zaG9wIDMuMAA4QklNBAQAAAAA";
        try {
            image = new String((byte[]) map.get("image"));
        } catch (Exception e) {
        }
        return image;
    }


    /**
     * 获取UUID
     */
    @JavascriptInterface
    public String getUUID() throws Exception {
        System.out.println("-------Apl_Exmp_ID_UUID" + ScanFace.Apl_Exmp_ID_UUID);
        if (ScanFace.Apl_Exmp_ID_UUID == null || ScanFace.Apl_Exmp_ID_UUID.equals(null)) {
            ScanFace.Apl_Exmp_ID_UUID = "uuid";
        }
        return ScanFace.Apl_Exmp_ID_UUID;
    }

    /**
     * 获取traceID
     */
    @JavascriptInterface
    public String getSysEvtTraceID() throws Exception {
        System.out.println("-------SYS_EVT_TRACE_ID" + ScanFace.SYS_EVT_TRACE_ID);
        if (ScanFace.SYS_EVT_TRACE_ID == null || ScanFace.SYS_EVT_TRACE_ID.equals(null)) {
            ScanFace.SYS_EVT_TRACE_ID = "123456";
        }
        return ScanFace.SYS_EVT_TRACE_ID;
    }

    /**
     * 手写签名
     */
    @JavascriptInterface
    public String gethandwritingImage() throws Exception {
        return MainActivity.signImage;
    }

    /**
     * 专家签名
     */
    @JavascriptInterface
    public String getExpertSignImage() throws Exception {
        BaseActivity baseActivity = (BaseActivity) context;
        Map<String, Object> map = baseActivity.getExpertSignData();
        return new String((byte[]) map.get("image"));
    }

    /**
     * 注销页面
     */
    @JavascriptInterface
    public void logoff() {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        ((FragmentActivity) context).startActivityForResult(intent, 5);
    }

    @JavascriptInterface
    public void scanIdcard() {//调用摄像头扫描身份证
        CloudAuthenticationController controller = ((BaseActivity) context).getController();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            controller.startScanIDCardActivity(context, 1, 80, 1);
        } else {
            requestPer(2, 2);
        }
    }

    /**
     * 人脸识别
     */
    @JavascriptInterface
    public void scanFace(String background, String name, String certificate) throws Exception {
        System.out.println("--trueName---" + name);
        System.out.println("--identityNum---" + certificate);
        ScanFace.myface(context, background, name, certificate);//云认证人脸识别
    }

    /**
     * 下载文件并打开,使用当前用户的token
     *
     * @param downloadUrl 相对于rootUrl的文件地址
     */
    @JavascriptInterface
    public void toDownload(String downloadUrl) {
        //获取用户信息
        Map<String, String> userMap = LoginUtils.getUser(context);
        String token = null;
        if (userMap != null) {
            token = userMap.get("TOKEN");
        }
        toDownload(downloadUrl, token);
    }

    /**
     * 下载文件并打开
     *
     * @param downloadUrl 相对于rootUrl的文件地址
     * @param token       用户token
     */
    @JavascriptInterface
    public void toDownload(String downloadUrl, String token) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String baseUrl = LoginUtils.readLocationValue("rootUrl");
            downloadUrl = baseUrl + downloadUrl;
            // Example: "/file/get?name=a.pdf" after the root prefix becomes "get?name=a.pdf" after
            // the last slash, then "a.pdf" after the last '='; File.getName then drops any
            // remaining path part.
            String fileName = new File(getFileTitle(downloadUrl)).getName();//获取文件名
            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
            String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File downloadFile = new File(savePath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            new DownloadTask().execute(downloadUrl, savePath, token);

            try {
                downloadDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);//pd的样式
                downloadDialog.setCanceledOnTouchOutside(false);
                downloadDialog.setMessage("下载中");
                downloadDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、上传和下载文件，需要访问您的存储权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPer(1, 3);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }


    }

    /**
     * 下载pdf文件并打开
     *
     * @param downloadUrl 文件的完整地址
     */
    @JavascriptInterface
    public void toDownloadPdf(String downloadUrl) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            System.out.println("toDownloadPdf---downloadUrl--" + downloadUrl);
            String fileName = URLUtil.guessFileName(downloadUrl, null, "application/pdf");//获取文件名
            String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
            String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File dir = new File(downloadDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File downloadFile = new File(savePath);
            try {
                downloadDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
                downloadDialog.setCanceledOnTouchOutside(true);
                downloadDialog.setMessage("下载中");
                downloadDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            Map<String, String> userMap = LoginUtils.getUser(context);
            String token = userMap != null ? userMap.get("TOKEN") : null;
            new DownloadTask().execute(downloadUrl, savePath, token);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、上传和下载文件，需要访问您的存储权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPer(1, 3);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Keeps the text after the last '/', then after the last '='; a separator that is the final
     * character is ignored. Example: "x/y?id=7" gives "y?id=7", then "7".
     */
    private static String getFileTitle(String url) {
        String title = url;
        int idx = title.lastIndexOf('/');
        if (idx >= 0 && idx + 1 < title.length()) {
            title = title.substring(idx + 1);
        }
        idx = title.lastIndexOf('=');
        if (idx >= 0 && idx + 1 < title.length()) {
            title = title.substring(idx + 1);
        }
        return title;
    }

    /**
     * Returns the text after the last dot, or the whole input when there is no dot or it is the
     * first character. DownloadTask passes the full URL, so "a.b/f?id=7" yields "b/f?id=7", which
     * matches no known type.
     */
    private static String getFileType(String title) {
        String type = title;
        int idx = type.lastIndexOf('.');
        if (idx > 0) {
            type = type.substring(idx + 1);
        }
        return type;
    }

    /**
     * 获取文件的MIME类型*/
    private String getMIMEType(String url) {
        String type = null;
        String fileEx = MimeTypeMap.getFileExtensionFromUrl(url);
        if (fileEx != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileEx);
        }
        return type;
    }

    /**
     * Holds only the most recently shown download dialog; DownloadTask.onPostExecute dismisses
     * whatever this field references when a task finishes.
     */
    ProgressDialog downloadDialog;

    /**
     * Built in updateApk and read later by MyTask.onPostExecute, so it must be set before that
     * task completes; newApkVersionCode below is paired with it the same way.
     */
    UpdateConfiguration configuration;
    //页面给出的新版本号
    int newApkVersionCode;

    /**
     * 校验更新版本
     */
    @JavascriptInterface
    public void updateApk(String currentApkVn) {
        //获取当前apk版本
        int apkVersionCode = ApkUtil.getVersionCode(context);
        if (apkVersionCode < Integer.valueOf(currentApkVn)) {
            newApkVersionCode = Integer.valueOf(currentApkVn);
            configuration = new UpdateConfiguration()
                    //输出错误日志
                    .setEnableLog(true)
                    //下载完成自动跳动安装页面
                    .setJumpInstallPage(true)
                    //设置对话框背景图片
                    .setDialogImage(R.drawable.newversion)
                    //设置按钮的颜色
                    .setDialogButtonColor(Color.parseColor("#1283F0"))
                    //设置按钮的文字颜色
                    .setDialogButtonTextColor(Color.WHITE)
                    //设置断点下载
                    .setBreakpointDownload(true)
                    //设置是否显示通知栏进度
                    .setShowNotification(true)
                    //设置是否提示后台下载toast
                    .setShowBgdToast(false)
                    //设置强制更新
                    .setForcedUpgrade(true)
                    //设置下载过程的监听
                    .setOnDownloadListener(this)
                    //更新弹窗按钮回调
                    .setButtonClickListener(this);
            new MyTask().execute("https://store.example/downloadStaticFile/cgs/cgs.apk");
        }
    }

    //获取安装包大小(M)
    public int getFileSizeMb(String fileUrl) {
        int length = 21;
        URL url = null;
        try {
            url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            length = ((conn.getContentLength()) / 1024) / 1024;

            System.out.println("--------------------fileLength-----------------" + length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Measures the package size in the background, then on the UI thread configures the
     * DownloadManager singleton with the fixed APK name and URL, the version code saved by
     * updateApk, the size string and the stored configuration, and starts the download.
     */
    class MyTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            System.out.println("-------------" + params[0]);
            return getFileSizeMb(params[0]) + "";
        }

        @Override
        protected void onPostExecute(String apkSize) {
            super.onPostExecute(apkSize);
            System.out.println("----------" + apkSize);
            DownloadManager.getInstance(WebAppInterface.this.context)
                    .setApkName("cgs.apk")
                    .setApkUrl("https://store.example/downloadStaticFile/cgs/cgs.apk")
                    .setSmallIcon(R.mipmap.logo)
                    .setShowNewerToast(true)
                    .setConfiguration(configuration)
                    .setApkVersionCode(newApkVersionCode)
                    .setApkVersionName("")
                    .setApkSize(apkSize)
                    .setAuthorities("com.symetor.cpc")
                    .setApkDescription("")
                    .download();
        }

    }

    /**
     * Created in showDialog's click handler and used by AppDownloadTask for progress and
     * dismissal, so it must exist before that task runs.
     */
    private ProgressDialog pd;

    /**
     * The prompt cannot be cancelled; choosing update shows a horizontal progress dialog with a
     * fixed maximum of 19567000 and starts the APK download. AppDownloadTask sets progress to its
     * running byte count against that fixed maximum.
     */
    private void showDialog() {

        new AlertDialog.Builder(context).setMessage("您有新的APP需要安装！")
                .setCancelable(false)
                .setTitle("更新提示")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pd = new ProgressDialog(context);
                        pd.setCancelable(false);
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setMessage("正在下载安装包，请稍后");
                        pd.setTitle("版本升级");
                        pd.setProgress(0);
                        pd.setMax(19567000);
                        pd.show();
                        toDownloadApk("https://store.example/downloadStaticFile/cgs/cgs.apk");
                    }

                }).show();
    }

    /**
     * Stores the target in the path field that AppDownloadTask's install step reads; an existing
     * file is deleted first, and both branches start the same task. Without storage permission it
     * requests storage under code 3.
     */
    public void toDownloadApk(String downloadUrl) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String fileName = URLUtil.guessFileName(downloadUrl, null, "application/vnd.android.package-archive");//获取文件名
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
            File downloadFile = new File(path);
            if (downloadFile.exists()) {
                downloadFile.delete();
                new AppDownloadTask().execute(downloadUrl, path);
            } else {
                new AppDownloadTask().execute(downloadUrl, path);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("为了实现人脸识别、上传和下载文件，需要访问您的存储权限、如果拒绝开启、将无法使用上述功能");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPer(1, 3);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Downloads an APK to the given path while updating pd, then opens the package installer for
     * the file at the path field.
     */
    private class AppDownloadTask extends AsyncTask<String, Void, Void> {
        private String url;
        private String destPath;

        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {
            url = params[0];
            destPath = params[1];
            Log.i("DownloadTask", "开始下载,从" + url + "，路径：" + destPath);
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream in = null;
                // Asks for an uncompressed body so the reported content length and the counted
                // bytes describe the same data.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                Log.i("DownloadTask", "===============================" + connection.getContentLength());
                in = connection.getInputStream();
                out = new FileOutputStream(params[1]);
                byte[] buffer = new byte[1024 * 10];
                int count;
                int total = 0;

                // Copies in 10 KB chunks and pushes the running total into pd after each chunk,
                // from the background thread.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    Log.i("DownloadTask", "========================1111=======" + total);
                    pd.setProgress(total);
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DownloadTask", e.toString());
                pd.dismiss();
                // Clearing destPath is how failure reaches onPostExecute, which then shows a toast
                // instead of launching the installer.
                destPath = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                    pd.dismiss();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("DownloadTask", e.toString());
                    }

                }
            }
            return null;
        }

        /**
         * Builds a file URI from the path field rather than destPath, with FLAG_ACTIVITY_NEW_TASK
         * added before the installer activity is started.
         */
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            //下载失败时不打开安装包
            if (destPath == null) {
                MyToast.myToast(context, "下载失败", "-----");
                return;
            }
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);//默认的意图
            Uri uri = Uri.fromFile(new File(path));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, Void> {
        private String url;
        private String destPath;
        private String token;

        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {
            url = params[0];
            destPath = params[1];
            token = params[2];
            // An empty token passed in is replaced by the stored user's TOKEN when a user map
            // exists.
            if (StringUtil.isEmpty(token)) {
                //获取用户信息
                Map<String, String> userMap = LoginUtils.getUser(context);
                if (userMap != null) {
                    token = userMap.get("TOKEN");
                }
            }
            Log.i("DownloadTask", "开始下载,从" + url + "，路径：" + destPath);
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                InputStream in = null;
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                //设置header,添加token(只发往rootUrl的主机)
                if (connection.getURL().getHost().equals(new URL(LoginUtils.readLocationValue("rootUrl")).getHost())) {
                    connection.setRequestProperty("token", token);
                    connection.setRequestProperty("Authorization", token);
                }
                in = connection.getInputStream();
                out = new FileOutputStream(params[1]);
                byte[] buffer = new byte[1024 * 10];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }

                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("DownloadTask", e.toString());
                // A null destPath tells onPostExecute that the download failed.
                destPath = null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("DownloadTask", e.toString());
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                downloadDialog.dismiss();
            } catch (Exception e) {

            }
            //下载失败时不打开文件
            if (destPath == null) {
                MyToast.myToast(context, "下载失败", "-----");
                return;
            }

            Log.i("DownloadTask", "完成下载");
            Log.i("DownloadTask", "mimiType:" + getMIMEType(url) + ", uri:" + Uri.fromFile(new File(destPath)) + ", path:" + destPath);

            // Routing: lowercase doc, docx, xls, xlsx, ppt and pptx open in FileDisplayActivity;
            // pdf in either case opens PdfActivity; the listed archive, exe and wps types go to an
            // external app through FileOpen; every other type, including uppercase Office
            // extensions, opens in PdfActivity.
            String type = getFileType(url);
            if ("doc".equals(type) || "docx".equals(type) || "xls".equals(type) || "xlsx".equals(type) || "ppt".equals(type) || "pptx".equals(type)) {
                System.out.println("----wenjian-----doc");
                // The limit is 5 * 1024 * 1024 = 5,242,880 bytes and applies only to xlsx; larger
                // doc or pptx files still open in FileDisplayActivity.
                if ("xlsx".equals(type) && (new File(destPath)).length() > 5 * 1024 * 1024) {
                    //5M以上统一下载第三方打开
                    FileOpen.openFile(WebAppInterface.this.context, new File(destPath));
                } else {
                    Intent intent = new Intent(context, FileDisplayActivity.class);
                    intent.putExtra("path", destPath);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                }
            } else if ("pdf".equals(type) || "PDF".equals(type)) {
                System.out.println("----wenjian-----PDF");
                Intent intent = new Intent(context, PdfActivity.class);
                intent.putExtra("path", destPath);
                context.startActivity(intent);
            } else if ("zip".equals(type) || "ZIP".equals(type)
                    || "rar".equals(type) || "RAR".equals(type)
                    || "gz".equals(type) || "GZ".equals(type)
                    || "arj".equals(type) || "ARJ".equals(type)
                    || "z".equals(type) || "Z".equals(type)
                    || "exe".equals(type) || "EXE".equals(type)
                    || "gtar".equals(type) || "GTAR".equals(type)
                    || "tar".equals(type) || "TAR".equals(type)
                    || "tgz".equals(type) || "TGZ".equals(type)
                    || "wps".equals(type) || "WPS".equals(type)
                    || "7z".equals(type) || "7Z".equals(type)
            ) {
                //打开第三方压缩包打开器
                FileOpen.openFile(WebAppInterface.this.context, new File(destPath));
            } else {
                System.out.println("----wenjian-----else");
                Intent intent = new Intent(context, PdfActivity.class);

                intent.putExtra("path", destPath);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Passes the page's event name straight to the statistics client.
     */
    @JavascriptInterface
    public void startTrack(String str) {
        StatisticClient.startTrack(str);
    }

    /**
     * Sets a header with an empty user ID and mobile, tags the event with page_id SecActivity,
     * ends tracking under the page's name and flushes at once; any failure is only printed.
     */
    @JavascriptInterface
    public void endTrack(String str) {
        try {
            StatisticClient.mergeHeader(StatisticEventHeader.builder().userId("").mobile("").toJson());
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("page_id", "SecActivity");
            StatisticClient.endTrack(str, jsonObject);
            StatisticClient.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value here is a fixed literal: nothing from the page is included in the reported event
     * or the tracked purchase data, and the queue is flushed after both.
     */
    @JavascriptInterface
    public void track() {
        StatisticClient.mergeHeader(StatisticEventHeader.builder().userId("").mobile("").toJson());//mobile手机号userId用户ID
        try {
            StatisticsReporter.report(
                    EventBuilder.fromDefault()
                            .action("事件名-测试") //动作名判断该事件是什么行为动作
                            .appendData("page_id", "主页") // 添加页面名多个页面要传不同的page_id
                            .time(String.valueOf(System.currentTimeMillis())) //事件触发时间,用系统时间
                            .build());
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            jsonObject.put("手机", "iPhone Plus");
            jsonObject.put("消费", "6000元");
            StatisticClient.track(context.getApplicationContext(), "购买情况", jsonObject);
            StatisticClient.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns true, whatever the device or page state.
     */
    @JavascriptInterface
    public boolean isNeedOpenKeyBoard() {
        return true;
    }

    /**
     * 申请权限,group为1时申请存储权限,否则申请相机权限
     */
    public void requestPer(int group, int requestCode) {
        System.out.println("------------------");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestList = new ArrayList<>();
            String tip = "应用权限受限，请点击确定，允许";
            if (group == 1) {
                if ((context).checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    tip = "应用存储权限受限，请到应用设置中允许应用存储权限";
                }
            } else {
                if ((context).checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(Manifest.permission.CAMERA);
                    tip = "应用相机权限受限，请到应用设置中允许应用相机权限";
                }
            }


            if (requestList.size() > 0) {
                String[] permissions = new String[requestList.size()];
                requestList.toArray(permissions);
                try {
                    String finalTip = tip;
                    new PermissionCompat.Builder(context)
                            //添加需要请求的权限
                            .addPermissions(permissions)
                            //添加检测到未授予权限后的提示信息
                            .addPermissionRationale(tip)
                            //添加权限请求结果回调接口，里面对请求失败和成功的结果做分别处理
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    // 获准后按requestCode交给onRequestPermissionsResult处理(全部为PERMISSION_GRANTED,即0)
                                    ((Activity) context).onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
                                }

                                @Override
                                public void onDenied(String deniedPermission) {
                                    // Denial only shows the tip chosen for the group; the caller's
                                    // follow-up action never runs.
                                    MyToast.myToast(context, finalTip, "-----");
                                }
                            })
                            .build()
                            .request();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Every callback from here down has an empty body, so download progress, completion, errors
     * and dialog or view clicks reported to this object cause no action.
     */
    @Override
    public void cancel() {
    }

    @Override
    public void done(File apk) {
    }

    @Override
    public void downloading(int max, int progress) {
    }

    @Override
    public void error(Exception e) {
    }

    @Override
    public void onButtonClick(int id) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void start() {
    }

}
