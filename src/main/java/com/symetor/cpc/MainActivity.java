/*
 * Hosts the app's main WebView page and bridges it to native features such as scanning, signing,
 * file picking and permissions. onCreate first sets up security features, the browser core and
 * SDKs, checks the package signature, and starts HttpRequestTask. That task makes a TLS request
 * that trusts only a certificate bundled in assets; only if it succeeds does onCreateAction run a
 * root check, choose the start URL and hand it to init, which configures and loads the WebView.
 * Permission and activity results later reach the page by loading "javascript:" URLs. Most of
 * these pick which page function to call by testing substrings of the current page URL.
 */
package com.symetor.cpc;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.symetor.cloudauthentication.controller.CloudAuthenticationController;
import com.symetor.cpc.screenshot.ScreenShotListenerManager;
import com.symetor.cpc.up.FileUtilUp;
import com.symetor.cpc.up.SharedPreferencesUtil;
import com.symetor.cpc.utils.Constants;
import com.symetor.cpc.utils.FileYanshi;
import com.symetor.cpc.utils.LoginUtils;
import com.symetor.cpc.utils.MyToast;
import com.symetor.cpc.utils.NetWorkStateReceiver;
import com.symetor.cpc.utils.OnFrontUtil;
import com.symetor.cpc.utils.ScanFace;
import com.symetor.cpc.utils.StringUtil;
import com.symetor.cpc.utils.UploadUtil;
import com.symetor.cpc.web.SSLWebViewClient;
import com.symetor.riskstublib.EsafeProbeOffline;
import com.study.fileselectlibrary.bean.FileItem;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Relies on a webView field supplied by BaseActivity; onCreate attaches that view to the layout,
 * and every native-to-page callback below goes through it.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Container from activity_main into which the inherited webView is added in onCreate.
     */
    private FrameLayout frameLayout;
    /**
     * Created lazily in init and unregistered in onDestroy; it stays null if init never ran.
     */
    NetWorkStateReceiver netWorkStateReceiver;
    /**
     * Holds the base64 PNG of the last handwritten signature, set in onActivityResult request 7
     * before the page is told to fetch it; static, so it outlives this activity instance.
     */
    public static String signImage = "";
    /*
     * 是否同意用户隐私政策
     * */
    public static Boolean isagree = false;
    /**
     * Stays null until init runs, so the permission handlers null-check it before resuming a photo
     * action.
     */
    private WebAppInterface webAppInterface;


    /**
     * Reports root if any of three probes finds an su binary; evaluation stops at the first probe
     * that returns true.
     */
    public static boolean checkRoot() {
        if (isRootSystem1() || isRootSystem2() || isRoot()) {
            System.out.println("----1isroot---true--------");
            return true;
        } else {
            System.out.println("----1isroot---false--------");
            return false;
        }
    }

    /**
     * 判断是否Root (检查su命令是否存在)
     */
    private static boolean isRootSystem1() {
        // Probes six fixed directories for an su file that both exists and is executable; an
        // exception while probing stops the loop and returns whatever flag was set so far.
        System.out.println("----1isroot2---isRootSystem1--------");
        boolean flag = false;
        String paths[] = new String[]{"/system/bin/", "/system/xbin/",
                "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
        for (String path : paths) {
            try {
                File file = new File(path + "su");
                if (file.exists() && file.canExecute()) {
                    //有root权限
                    flag = true;
                    break;
                }
            } catch (Exception e) {
                break;
            }
        }
        return flag;
    }

    /**
     * Repeats the su probe over every directory in the PATH environment variable, so an su placed
     * outside the fixed list is still found.
     */
    private static boolean isRootSystem2() {
        System.out.println("----1isroot2---isRootSystem2--------");
        boolean flag = false;
        // getPath is called before the try block, so any failure while reading or splitting PATH
        // propagates to the caller instead of being swallowed here.
        List<String> list = getPath();
        try {
            for (int i = 0; i < list.size(); i++) {
                File temp = new File(list.get(i), "su");
                System.out.println("f.getAbsolutePath():" + temp.getAbsolutePath());
                if (temp.exists() && temp.canExecute()) {
                    flag = true;
                    break;
                }
            }

        } catch (Exception e) {

        }
        return flag;
    }

    /**
     * Splits PATH on ':' into directory strings, e.g. "/sbin:/system/bin" gives ["/sbin",
     * "/system/bin"].
     */
    static private List<String> getPath() {
        String pathStr = System.getenv("PATH");
        String paths[] = pathStr.split(":");
        return Arrays.asList(paths);
    }

    /**
     * A looser probe than isRootSystem1: it tests only two paths and only for existence, not
     * executability.
     */
    public static boolean isRoot() {
        boolean bool = false;
        try {
            // True when either of the two paths exists; the flag stays false if the check throws.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception localException) {
        }
        System.out.println("----isRoot-----------root");
        return bool;
    }

    /**
     * Returns true only when the MD5 digest of one of the installed package's signing certificates
     * matches a fixed hex constant; a null signature array or a lookup or digest error yields
     * false.
     */
    private boolean checkSignature(Context context) {
        Signature[] signatures = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);// 这里是64，而不是32
            if (packageInfo.signatures != null) {// 当有多个签名时 要取匹配成功的那一个，否则校验不能通过
                signatures = packageInfo.signatures;
                // Each certificate is hashed with a fresh MessageDigest, and the first match
                // returns immediately, so a package with several signatures passes if any one
                // matches.
                for (Signature sig : signatures) {
                    MessageDigest digest = MessageDigest.getInstance("MD5");// 计算签名的md值
                    digest.update(sig.toByteArray());
                    String hexString = bytesToHexString(digest.digest());
                    // bytesToHexString emits lowercase digits, so the result is upper-cased before
                    // comparing with the uppercase constant.
                    if ("B76036AC513517A72715F28914759157".equals(hexString.toUpperCase())) {
                        return true;
                    }
                }
            } else {
                Log.i("SignCheck", "signatures ==null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 转换16进制
     */
    public String bytesToHexString(byte[] bytes) {
        // Builds two hex characters per byte, so a 16-byte MD5 digest becomes a 32-character
        // string; a null or empty array gives "".
        StringBuilder sb = new StringBuilder();
        if (null != bytes && bytes.length > 0) {
            for (byte i : bytes) {
                // Masking with 0xFF turns a negative byte into its unsigned value, e.g. byte -1
                // becomes 255 and then "ff" rather than "ffffffff".
                String hv = Integer.toHexString(i & 0xFF);
                // Pads single digits so every byte stays two characters wide, e.g. 0x0A gives "a",
                // which becomes "0a".
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * X5
     */
    public void initQbs() {

        // Starts QbSdk pre-initialisation with empty callbacks; the logging callbacks are
        // registered by initX5Environment below.
        QbSdk.preInit(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
            }

            @Override
            public void onCoreInitFinished() {

            }
        });
        //非wifi条件下允许下载X5内核
        QbSdk.setDownloadWithoutWifi(true);

        // Starts a core download only when TbsDownloader reports one is needed; the line above
        // allows that download over mobile data as well as Wi-Fi.
        if (TbsDownloader.needDownload(this, TbsDownloader.DOWNLOAD_OVERSEA_TBS)) {
            TbsDownloader.startDownload(this);
        }
        // Per the inline note, if the X5 core fails to load, the SDK falls back to the system
        // WebView core, so the page still loads either way.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("TBS", "onViewInitFinished");
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("TBS", "onCoreInitFinished");
            }
        });
        // Listener that only logs download, install and progress events; it does not change any
        // state here.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                Log.e("TBS", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int code) {
                Log.e("TBS", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.e("TBS", "onDownloadProgress");
            }
        });
    }

    /**
     * Does setup only; the page URL is not loaded here but later, through HttpRequestTask and
     * onCreateAction, once the certificate check succeeds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        frameLayout = findViewById(R.id.webview_main);
        // Attaches the inherited webView to the container; init configures it later but leaves it
        // invisible until the first page finishes loading.
        frameLayout.addView(webView);
        MyApplication.getInstance().initsdk();
        isagree = true;
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        System.loadLibrary("llvminteractive");
        //开启esafe sdk
        EsafeProbeOffline.getInstance().openRiskManger(this);
        // manager must be assigned before listenerScreenShot is called, because that method
        // returns without doing anything while manager is null.
        manager = ScreenShotListenerManager.newInstance(this);
        manager.startListen();
        listenerScreenShot();
        LoginUtils.init(this);//登录工具类初始化
        initQbs();
        // finish only schedules the activity to close, so the remaining setup below still runs on
        // this pass.
        if (!checkSignature(MainActivity.this)) {
            Toast.makeText(MainActivity.this, "您的应用签名被篡改！", Toast.LENGTH_LONG).show();
            finish();
        }
        // The controller is used again in onActivityResult requests 1 and 3 to process scan
        // results.
        controller = CloudAuthenticationController.getInstance();
        controller.initOcr(this, "YOUR_OCR_APP_ID");

        // Runs the pinned TLS check off the main thread; its onPostExecute decides whether
        // onCreateAction loads the page.
        new HttpRequestTask().execute();
        // permitAll lets the main thread do disk and network work without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // 距上次申请电话权限超过两天时再次提示
        long twoDays = 172800000;
        // Stores the last prompt time in milliseconds as a string; 172800000 ms is 2 × 24 × 60 ×
        // 60 × 1000, i.e. two days.
        String lastAskedTime = LoginUtils.readLocationValue("READ_PHONE_STATE_TIME");
        Boolean twoDaysPassed = false;
        // An absent value counts as never asked; otherwise, e.g. a value stored 49 hours ago
        // exceeds the window and allows another prompt.
        if (!TextUtils.isEmpty(lastAskedTime)) {
            twoDaysPassed = System.currentTimeMillis() - Long.parseLong(lastAskedTime) > twoDays;
        }
        if (TextUtils.isEmpty(lastAskedTime) || twoDaysPassed) {
            // The timestamp is refreshed before the permission check, so the two-day wait restarts
            // even when the permission is already granted and no dialog appears.
            LoginUtils.writeLocationFile("READ_PHONE_STATE_TIME", String.valueOf(System.currentTimeMillis()));
            // The static askingPhonePermission flag keeps a second explanation dialog from opening
            // while one is already pending.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED && !WebAppInterface.askingPhonePermission) {
                WebAppInterface.askingPhonePermission = true;
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("为了获取您唯一设备标识符用于绑定您的账号，需要访问您的电话权限、如果拒绝开启、将无法使用上述功能");
                // Only the confirm button clears the flag and requests the permission with request
                // code 123, which onRequestPermissionsResult handles.
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        WebAppInterface.askingPhonePermission = false;
                        //申请电话权限
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
                    }
                });
                dialog.setNegativeButton("取消",
                        null);
                dialog.setCancelable(true);
                dialog.show();
            }
        }
    }

    /**
     * Applies WebView settings, installs the clients, the download listener and the JS bridge,
     * then loads url; it is called once from onCreateAction after the certificate check succeeds.
     */
    private void init(String url) {
        Log.e("MainActivity_init", url);
        // Hidden here and shown again only when progress reaches 100, so a half-rendered page is
        // never displayed.
        webView.setVisibility(View.INVISIBLE);
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Blocks HTTP subresources on HTTPS pages for API levels at or above the guard.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);//启用JS脚本
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        /**
         * 用户可自行设置WebView 显示字体大小(默认100)
         */
        webSettings.setTextZoom(100);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(true);// 设置可以支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true); // 加载图片
        webSettings.setAllowFileAccess(true); // 启用可访问文件
        webSettings.setDisplayZoomControls(false); // 隐藏缩放工具
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);   //开启数据库
        webSettings.setGeolocationEnabled(true);//开启地理定位
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true); //自适应屏幕
        webView.setHorizontalScrollBarEnabled(false);//水平方向是否显示滑动条
        webView.setVerticalScrollBarEnabled(false);//垂直方向是否显示滑动条
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持js脚本弹出
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 is treated as loaded: it marks the network as available in
                // Constants.NETWORK and makes the WebView visible.
                if (newProgress == 100) {
                    Constants.NETWORK = true;
                    Log.e("MainActivity", "页面的链接>>>>>" + view.getUrl());
                    Log.e("MainActivity", ">>>>>页面加载完成");
                    // 加载完成
                    if (null != webView) {
                        webView.setVisibility(View.VISIBLE);

                    }
                } else {
                    // 加载中
                    Log.e("MainActivity", ">>>>>页面加载中" + newProgress + "%");
                }
            }

        });
        // Page navigation and SSL handling are delegated to SSLWebViewClient.
        webView.setWebViewClient(new SSLWebViewClient(this));

        //添加文件下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.e("MainActivity", url);
                // Downloads are not fetched here; the URL is handed to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        //暴露原生方法
        webAppInterface = new WebAppInterface(this);
        // The interface keeps a reference to this activity so its methods can call back into it,
        // e.g. reloadWebView.
        webAppInterface.setMainActivity(this);
        // Page scripts reach the WebAppInterface methods through the global object named "Login".
        webView.addJavascriptInterface(webAppInterface, "Login");

        webView.loadUrl(url);
        // Each time the app returns to the foreground, the page's logBackIn function is called; a
        // failure is only logged.
        OnFrontUtil.listenOnFront(getApplication(), new OnFrontUtil.OnFrontCallback() {
            @Override
            public void onFront() {
                Log.i("====", " onFront======11111=============================================== ");
                try {
                    webView.loadUrl("javascript:logBackIn()");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //监听网络状态
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        //注册监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for connectivity broadcasts; onDestroy unregisters it.
        registerReceiver(netWorkStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops screenshot listening first; the unregister that follows throws if the receiver
            // was never registered, and the catch block absorbs that.
            if (manager != null) {
                manager.stopListen();
            }
            //解除广播接受者
            unregisterReceiver(netWorkStateReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Each request code resumes the action that asked for the permission; checking
     * grantResults.length first guards against an empty array when the request is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 3 reports to the page's appViewPdf function, or shows a toast on denial.
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    webView.loadUrl("javascript:appViewPdf(true)");
                } else {
                    MyToast.myToast(MainActivity.this, "权限被拒绝了", "----");
                }
                break;
            // Code 2 is shared by several pages, so the page callback is chosen by which marker
            // the current URL contains.
            case 2:
                //判断如果用户授予权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Order matters because contains matches substrings: "signInMeetingList" must
                    // be tested before "signInMeeting", and "appAddressBook3" and
                    // "appAddressBook2" before "appAddressBook", or the longer names would take
                    // the shorter branch.
                    if (webView.getUrl().contains("appSign")) {
                        //申请签名权限回调
                        webView.loadUrl("javascript:appSignPermission(true)");
                    } else if (webView.getUrl().contains("appCertificate")) {
                        //申请签名证书权限回调
                        webView.loadUrl("javascript:appCertificatePermission(true)");
                    } else if (webView.getUrl().contains("appMain")) {
                        //申请首页权限回调
                        webView.loadUrl("javascript:indexPermission(true)");
                    } else if (webView.getUrl().contains("qrCodeSign")) {
                        //申请首页二维码签名权限回调
                        webView.loadUrl("javascript:qrcodeSignPermission(true)");
                    } else if (webView.getUrl().contains("appApprove")) {
                        webView.loadUrl("javascript:approvePermission(true)");
                    } else if (webView.getUrl().contains("signInMeetingList")) {
                        //申请会议室签到清单权限回调
                        webView.loadUrl("javascript:signListPermission(true)");
                    } else if (webView.getUrl().contains("signInMeeting")) {
                        //申请会议室签到权限回调
                        webView.loadUrl("javascript:signInPermission(true)");
                    } else if (webView.getUrl().contains("appAddressBook3")) {
                        webView.loadUrl("javascript:bookCallPhone(true)");
                    } else if (webView.getUrl().contains("appAddressBook2")) {
                        webView.loadUrl("javascript:callPhone(true)");
                    } else if (webView.getUrl().contains("appAddressBook")) {
                        //首页页面拨通电话权限回调
                        webView.loadUrl("javascript:mainCallPhone(true)");
                    } else if (webView.getUrl().contains("appMessage")) {
                        webView.loadUrl("javascript:appMessagePermission(true)");

                    }

                } else {
                    //如果用户拒绝授予权限

                    MyToast.myToast(MainActivity.this, "权限被拒绝了", "----");
                }
                break;

            // On grant, resumes the photo capture through webAppInterface; a denial is ignored
            // here.
            case 4567:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (webAppInterface != null) {

                        webAppInterface.startTakePhone();
                    }

                }
                break;
            // On grant, resumes image selection through webAppInterface.
            case 4569:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (webAppInterface != null) {

                        webAppInterface.startSelectPhone();
                    }

                }
                break;
            // On grant, starts face scanning with the static ScanFace fields, which must already
            // hold the applicant's values.
            case 4570:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        ScanFace.initFace(ScanFace.Apl_Exmp_ID_UUID, ScanFace.Cst_ID, ScanFace.Cst_Nm, ScanFace.Crdt_No, ScanFace.MobileNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // On grant, opens the file picker through WebAppInterface.jumpActivity with code 300,
            // which is handled in onActivityResult; errors are ignored.
            case 4571:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    try {
                        WebAppInterface.jumpActivity(300, MainActivity.this);
                    } catch (Exception e) {
                    }
                }
                break;
            // Matches the phone-state request made in onCreate; only a denial has a visible
            // effect.
            case 123:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //如果用户拒绝
                    MyToast.myToast(MainActivity.this, "权限被拒绝了", "----");
                }
                break;

            default:

                break;
        }
    }

    /**
     * 转义后放入JS字符串字面量
     */
    private static String escapeJs(String value) {
        // Escapes text before it is embedded in a JS string literal in a javascript: URL; null
        // passes through as null.
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so the ones added later are not doubled, e.g. it's"x
        // becomes it\'s\"x.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    //在调用了startActivityForResult 方法后重写onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code; most branches report back to the page by loading a
        // javascript: URL, often choosing the function by substring of the current URL.
        Log.e(TAG, "requestCode " + requestCode + " resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // 手写签名
            case 7:
                // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
                // page waiting.
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // 取回手写签名图像和笔迹坐标数据
                        Bundle bundle = data.getExtras();
                        // Handwrite_PNGData is stored in signImage; the point data is only logged.
                        String pngBase64 = bundle.getString("Handwrite_PNGData");
                        String jsonData = bundle.getString("Handwrite_PointData");
                        Log.d("handwritebitmap:", pngBase64);
                        Log.d("handwritejsonData:", jsonData);
                        // Set before the page is notified, so the page function can read the image
                        // as soon as it runs.
                        signImage = pngBase64;
                        Log.d("url:", webView.getUrl());
                        // "signInMeetingList" is tested before "signInMeeting" because the shorter
                        // marker is a substring of the longer one.
                        if (webView.getUrl().contains("appMessage")) {
                            webView.loadUrl("javascript:messageHandwriting(true)");
                            Log.d("url2:", webView.getUrl());
                        } else if (webView.getUrl().contains("signInMeetingList")) {
                            //申请会议室签到清单权限回调
                            webView.loadUrl("javascript:pmHandwriting(true)");
                            Log.d("url2:", webView.getUrl());
                        } else if (webView.getUrl().contains("signInMeeting")) {
                            //申请会议室签到权限回调
                            webView.loadUrl("javascript:handwriting(true)");
                            Log.d("url1:", webView.getUrl());
                        } else {
                            webView.loadUrl("javascript:qrCodeHandwriting(true)");
                            Log.d("url3:", webView.getUrl());
                        }

                        break;

                    // Cancelling calls the same page functions as success but with false, so the
                    // page can close its signing UI.
                    case Activity.RESULT_CANCELED:
                        if (webView.getUrl().contains("appMessage")) {
                            webView.loadUrl("javascript:messageHandwriting(false)");
                            Log.d("url2:", webView.getUrl());
                        } else if (webView.getUrl().contains("signInMeetingList")) {
                            //申请会议室签到清单权限回调
                            webView.loadUrl("javascript:pmHandwriting(false)");
                            Log.d("url2:", webView.getUrl());
                        } else if (webView.getUrl().contains("signInMeeting")) {
                            //申请会议室签到权限回调
                            webView.loadUrl("javascript:handwriting(false)");
                            Log.d("url1:", webView.getUrl());
                        } else {
                            webView.loadUrl("javascript:qrCodeHandwriting(false)");

                            Log.d("url3:", webView.getUrl());
                        }
                        break;
                }
                break;
            // 拍照返回
            case 555: {
                // The capture path is read from preferences under take_phone_path.
                final String path = new SharedPreferencesUtil(this).read("take_phone_path");
                if (new File(path).exists()) {
                    Log.e("path", path + "???");
                    // The upload runs 500 ms later on this thread's Handler, and only if the
                    // captured file exists.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FileUtilUp fileUtilUp = FileUtilUp.newInstance();
                            String imageBase64Data = fileUtilUp.getImageBase64Data(path, MainActivity.this);
                            // Wraps the base64 body in a data-URI shape: "data:" + file ending +
                            // ";base64," + body.
                            String base64Str = "data:" + fileUtilUp.getFileNameEnd(path) + ";base64," + imageBase64Data;
                            // Removes the first match of the text between the first ':' and the
                            // first ';', e.g. "data:jpg;base64,AB" becomes "data:;base64,AB" if
                            // getFileNameEnd returned jpg.
                            String pathBase64 = base64Str.replaceFirst(base64Str.substring(base64Str.indexOf(":") + 1, base64Str.indexOf(";")), "");
                            // The data is placed inside double quotes in the JS call without
                            // escaping; base64 output normally contains no quotes.
                            webView.loadUrl("javascript:onTakeOver(\"" + pathBase64 + "\")");
                            System.out.println("-------------base64Str1--------" + pathBase64);
                        }
                    }, 500);
                }
                break;
            }
            // Calls changePassword for any result code.
            case 5:
                webView.loadUrl("javascript:changePassword()");
                break;
            // Only result code 30 is handled; responseStatus "1" (case-insensitive) reports
            // success to toMain and anything else reports failure.
            case 4:
                switch (resultCode) {
                    case 30:
                        if ("1".equalsIgnoreCase(data.getStringExtra("responseStatus"))) {
                            webView.loadUrl("javascript:toMain(true)");
                        } else {
                            webView.loadUrl("javascript:toMain(false)");
                        }
                        break;
                }
                break;
            //云鉴平台活检
            case 3:
                // If the controller throws while processing the result, the page gets
                // faceCallBack(false) instead of true.
                try {
                    controller.ScanBankCardActivityResult(resultCode, data);
                    webView.loadUrl("javascript:faceCallBack(true)");
                } catch (Exception e) {
                    e.printStackTrace();
                    webView.loadUrl("javascript:faceCallBack(false)");
                }
                break;
            //身份证扫描图片返回
            case 1:

                // An exception anywhere in this block shows a toast with its message and reports
                // failure to the same URL-chosen page function.
                try {
                    // The controller gets the raw result first; the name and ID number are then
                    // read from the intent extras.
                    controller.ScanIDCardActivityResult(resultCode, data);
                    JSONObject params = new JSONObject();
                    params.put("token", LoginUtils.getUser(this).get("TOKEN"));
                    //判断data是否为空
                    if (data != null) {

                        String name = data.getStringExtra("com.tendyron.ocrlib.name");
                        String idNum = data.getStringExtra("com.tendyron.ocrlib.id");
                        Log.i("=====================", "" + name + idNum);
                        // Both the name and the ID number must be non-empty for the success
                        // callback, as isNull checks each one.
                        if (!isNull(name) && !isNull(idNum)) {
                            //执行成功的回调
                            if (webView.getUrl().contains("addIdentify")) {
                                // Each value is escaped before going inside double quotes, so a
                                // quote in the name cannot end the JS string early.
                                webView.loadUrl("javascript:idCardCallBack(true,\"" + escapeJs(name) + "\",\"" + escapeJs(idNum) + "\")");
                            } else if (webView.getUrl().contains("appMessage")) {
                                webView.loadUrl("javascript:messageIdCardCallBack(true,\"" + escapeJs(name) + "\",\"" + escapeJs(idNum) + "\")");
                            } else {
                                webView.loadUrl("javascript:qrcodeIdCardCallBack(true,\"" + escapeJs(name) + "\",\"" + escapeJs(idNum) + "\")");
                            }
                        } else {
                            //执行失败的回调
                            if (webView.getUrl().contains("addIdentify")) {
                                webView.loadUrl("javascript:idCardCallBack(false)");
                            } else if (webView.getUrl().contains("appMessage")) {
                                webView.loadUrl("javascript:messageIdCardCallBack(false)");
                            } else {
                                webView.loadUrl("javascript:qrcodeIdCardCallBack(false)");
                            }
                        }
                    } else {
                        if (webView.getUrl().contains("addIdentify")) {
                            //执行失败的回调
                            webView.loadUrl("javascript:idCardCallBack(false)");
                        } else if (webView.getUrl().contains("appMessage")) {
                            webView.loadUrl("javascript:messageIdCardCallBack(false)");
                        } else {
                            webView.loadUrl("javascript:qrcodeIdCardCallBack(false)");
                        }
                    }

                } catch (Exception e) {
                    MyToast.myToast(this, "身份证识别成功，但回调的方法体执行异常，异常信息：" + e.getMessage(), "-----");
                    e.printStackTrace();
                    if (webView.getUrl().contains("addIdentify")) {
                        webView.loadUrl("javascript:idCardCallBack(false)");
                    } else if (webView.getUrl().contains("appMessage")) {
                        webView.loadUrl("javascript:messageIdCardCallBack(false)");
                    } else {
                        webView.loadUrl("javascript:qrcodeIdCardCallBack(false)");
                    }
                }

                break;

            case 0:
                //  返回二维码扫描
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Escaping matters here because the content is placed inside single quotes in
                    // the JS call.
                    String result = escapeJs(data.getStringExtra("codedContent"));
                    String url = "javascript:qrCodeBack(true,'" + result + "')";
                    webView.loadUrl(url);
                }
                break;
            // 选择图片返回
            case 666:
                // A null intent, e.g. when the picker is cancelled, is only logged and the page is
                // not called.
                if (data != null) {
                    FileUtilUp fileUtilUp = FileUtilUp.newInstance();
                    // FileUtilUp converts the returned content URI into a file path before the
                    // image is base64-encoded.
                    String pathFromImageUri = fileUtilUp.getPathFromImageUri(data, this);
                    Log.e(TAG, "pathFromImageUri " + pathFromImageUri);

                    String imageBase64Data = fileUtilUp.getImageBase64Data(pathFromImageUri, this);
                    String base64Str = "data:" + fileUtilUp.getFileNameEnd(imageBase64Data) + ";base64," + imageBase64Data;
                    String url = "javascript:selectImageOver(\"" + base64Str + "\")";
                    webView.loadUrl(url);

                } else {
                    Log.e("data", "  data is null ");
                }

                break;

            //选择pdf文件获取结果处理
            case 200:
                // The picker signals success with result code 200 rather than RESULT_OK.
                if (resultCode == 200) {
                    ArrayList<FileItem> fileItems = data.getParcelableArrayListExtra("file");
                    if (fileItems != null && fileItems.size() > 0) {
                        int seq = 0;
                        // Both shared lists are cleared first, so they only describe this
                        // selection when FileYanshi.yanshi runs.
                        FileYanshi.specs.clear();
                        FileYanshi.filepath.clear();
                        for (FileItem fileItem : fileItems) {
                            // seq is 1-based, so three picked files get seq values 1, 2 and 3 in
                            // selection order.
                            seq++;
                            // FileItem is converted to JSON and back to read its path and name by
                            // key, and the same JSON is later sent to the page.
                            JSONObject objectJson = (JSONObject) JSONObject.parse(JSON.toJSONString(fileItem));
                            String fpath = objectJson.getString("path");
                            String fname = objectJson.getString("name");
                            HashMap<String, Object> spec = new HashMap<String, Object>();
                            spec.put("seq", seq);
                            spec.put("name", FileUtilUp.getFileName(fpath));
                            FileYanshi.filepath.add(fpath);
                            FileYanshi.specs.add(spec);
                            System.out.println("-------filepath-----" + fpath);
                            try {
                                String fileBase64 = FileUtilUp.encodeBase64File(fpath);
                                FileUtilUp fileUtilUp = FileUtilUp.newInstance();
                                System.out.println(fpath + "-----getFileNametype" + fileUtilUp.getFileNametype(fname) + "-------filetobase-----" + fileBase64);
                                // Only files ending in pdf or PDF are sent to selectFileOver;
                                // other files only get a toast but are still listed in FileYanshi.
                                if (fileUtilUp.getFileNameEnd(fname).equals("pdf") || fileUtilUp.getFileNameEnd(fname).equals("PDF")) {
                                    String fileJson = objectJson.toString();
                                    String url = "javascript:selectFileOver(\"" + escapeJs(fileJson) + "\")";
                                    //将选择的文件显示在H5界面上
                                    webView.loadUrl(url);
                                    MyToast.myToast(MainActivity.this, "上传成功", "----");
                                } else {
                                    MyToast.myToast(MainActivity.this, "上传失败，电子发上传仅支持pdf格式，请重新选择", "----");
                                }
                            } catch (Exception e) {
                                MyToast.myToast(MainActivity.this, "上传失败，电子发上传仅支持pdf格式，请重新选择", "----");
                                e.printStackTrace();
                            }
                        }
                        // Runs once after every file has been added to the shared lists.
                        FileYanshi.yanshi(this);
                    }
                }
                break;
            // 选择文件
            case 300:
                // Files are uploaded one at a time; a failure shows a toast and the loop goes on
                // to the next file.
                if (resultCode == 200) {
                    ArrayList<FileItem> fileItems = data.getParcelableArrayListExtra("file");
                    if (fileItems != null && fileItems.size() > 0) {
                        for (FileItem fileItem : fileItems) {
                            JSONObject objectJson = (JSONObject) JSONObject.parse(JSON.toJSONString(fileItem));
                            String fpath = objectJson.getString("path");
                            String fname = objectJson.getString("name");
                            String fsize = objectJson.getString("fileSize");
                            try {
                                UploadUtil.uploadfile(this, fname, fpath, fsize);
                            } catch (Exception e) {
                                MyToast.myToast(MainActivity.this, "上传失败，请重新选择", "----");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Treats null and "" as missing; whitespace counts as present.
     */
    private boolean isNull(String name) {

        if (name == null || "".equals(name)) {
            return true;
        }
        return false;
    }

    /**
     * The up/home action finishes this activity; every other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queues a GET on the application's shared Volley queue; both listeners have empty bodies, so
     * the reply is not used.
     */
    private void volleyGet() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://tcc.taobao.com/cc/json/mobile_tel_segment.htm?tel=13800000000",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //response是字符串，可以通过JSONObject类解析
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The tag lets the request be cancelled as a group through the queue's cancelAll.
        stringRequest.setTag("abcGet");
        MyApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * Shows a root warning that cannot be dismissed by back or outside taps; on API 21 and later,
     * its button closes every task of the app and ends the process.
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("请更换一台没有root过的手机");
        dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //判断sdk版本是否是5.0以上

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//通过getAppTasks方法获取任务管理器中的应用任务

                    // Finishing each AppTask removes it from recents before the process is killed.
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                    List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();

                    for (ActivityManager.AppTask appTask : appTaskList) {

                        appTask.finishAndRemoveTask();

                    }

                    //获取当前进程的id值

                    int myPid = android.os.Process.myPid();

                    //杀死当前应用进程

                    android.os.Process.killProcess(myPid);

                    //退出app所在的进程

                    System.exit(0);

                }
            }
        });

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Applied after show; it still takes effect on the open dialog.
        alertDialog.setCancelable(false);

    }

    //监听截屏

    private ScreenShotListenerManager manager;

    /**
     * Replaces the screenshot callback with one that only shows a warning toast.
     */
    protected void listenerScreenShot() {
        if (manager == null) return;

        manager.setListener(new ScreenShotListenerManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                MyToast.myToast(MainActivity.this, "为保证用户名、密码安全，请不要截屏或录屏！", "----");
            }
        });
    }

    /**
     * Called only after HttpRequestTask succeeds; it runs the root check, chooses the start URL,
     * and passes it to init.
     */
    private void onCreateAction() {

        // A stored token is appended as "?token=..." only when it is non-empty and not the literal
        // text "null".
        Map<String, String> user = LoginUtils.getUser(getBaseContext());
        String tokenQuery = "";
        if (null != user) {
            String token = user.get("TOKEN");

            if (!StringUtil.isEmpty(token) && !"null".equalsIgnoreCase(token)) {
                tokenQuery = "?token=" + token;
            }
        }

        // An empty builder resets the VM policy so no VM-level StrictMode checks apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        Intent intent = getIntent();
        // A rooted device gets its flag stored as "isRoot" and is shown the blocking dialog, but
        // the page is still loaded below.
        if (checkRoot()) {
            Log.i("999999", "onCreate: --00000000000000");
            LoginUtils.writeLocationFile("isRoot", "true");
            MyToast.myToast(getBaseContext(), "手机已被root，建议换手机", "----");
            showDialog();
        } else {
            LoginUtils.writeLocationFile("isRoot", "false");
        }

        String url = "";
        // A "url" extra, e.g. from a notification, overrides the stored pages.
        if (!StringUtil.isEmpty(intent.getStringExtra("url"))) {
            Log.i("MainActivity", "javascript:toOpenMsg('" + intent.getStringExtra("url") + "')");
            url = "https://portal.example/" + intent.getStringExtra("url").replaceFirst("^/", "");
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            }
            // Defaults to true, so a failure reading the login flag leads to the main page rather
            // than the login page.
            Boolean isLogin = true;
            try {
                isLogin = LoginUtils.getLoginFlag(getBaseContext());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The main page URL is the concatenation of three stored values plus the token query.
            if (isLogin) {
                url = LoginUtils.readLocationValue("rootUrl") + LoginUtils.readLocationValue("PAGE_URL_PREFIRX") + LoginUtils.readLocationValue("WEBVEW_MAIN_URL") + tokenQuery;

            } else {
                // A stored loginUrl is used as-is, without the token query; only the built-in
                // login page gets it appended.
                String loginUrl = LoginUtils.readLocationValue("loginUrl");
                if (TextUtils.isEmpty(loginUrl)) {

                    //登录页面
                    url = "https://portal.example/html/index.html#wxapp/appLoginIn" + tokenQuery;

                } else {
                    url = loginUrl;
                }
            }
        }


        // init also registers the network receiver, so that receiver only exists after this path
        // has run.
        init(url);
    }

    /**
     * 重新reloadWebView
     */
    public void reloadWebView() {
        // Posting to the main looper lets the method be called from any thread while the WebView
        // itself is touched only on the UI thread.
        Handler webHandler = new Handler(Looper.getMainLooper());
        webHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 50);
    }

    /**
     * Checks that the server can be reached over TLS when trust is limited to the bundled
     * certificate; the result decides whether the page is loaded.
     */
    private class HttpRequestTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Any IOException or GeneralSecurityException, including a failed handshake, makes the
            // result false.
            try {
                // 从assets文件夹中读取证书
                AssetManager assetManager = getBaseContext().getAssets();
                String certificateFile = "ccb.cer";
                // The certificate is read from the app's assets.
                InputStream certificateInputStream = assetManager.open(certificateFile);

                // 从证书文件中加载 X.509 证书
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);

                // 创建 TrustManagerFactory，信任证书文件中的信任材料
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A fresh, empty keystore holds only the bundled certificate under the alias
                // "server", so the platform's default CAs are not trusted for this client.
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                trustStore.setCertificateEntry("server", certificate);
                trustManagerFactory.init(trustStore);

                // 创建 SSLSocketFactory，使用 TrustManagerFactory 进行配置
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // The trust managers come from the single-certificate keystore; no client key
                // managers are supplied.
                sslContext.init(null, trustManagers, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                // The cast assumes the factory returns an X509TrustManager first, as the default
                // algorithm does.
                builder.sslSocketFactory(socketFactory, (X509TrustManager) trustManagers[0]);

                // 发送网络请求
                OkHttpClient client = builder.build();
                Request request = new Request.Builder()
                        .url("https://portal.example")
                        .build();
                // Succeeds when the call completes with any HTTP status; the response body is not
                // read.
                client.newCall(request).execute();

                return true;
            } catch (IOException | GeneralSecurityException e) {
                // Other exception types are not caught here and will propagate out of the task.
                return false;
            }
        }

        /**
         * Runs on the UI thread, so it can show a toast or start loading the WebView directly.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // On failure the page is never loaded and the WebView stays empty.
            if (!success) {
                // 在这里处理证书校验不通过的情况
                MyToast.myToast(getBaseContext(), "服务器端证书校验失败", "----");
            } else {
                // Only this path leads to onCreateAction, and from there to init.
                onCreateAction();
            }
        }
    }


}
