/*
 * Checks the shell around the web page, started as the app starts it: which portal page loads and
 * with what settings, the login state the bridge keeps, the privacy consent flow on the launcher
 * path, device and version info, and reactions to the life cycle and to new media store images.
 * Each test starts MainActivity or the launcher activity through app, calls bridge methods on
 * login(...), and reads the page URL, toasts, dialogs, started activities and the scripts run.
 * Timed behaviour is stepped with idle.
 */
package com.symetor.cpc;

import static com.symetor.stubs.start.AppStart.idle;
import static com.symetor.stubs.start.AppStart.login;
import static com.symetor.stubs.start.AppStart.page;
import static com.symetor.stubs.start.AppStart.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSONObject;
import com.velnotra.platform.jump.analysis.StatisticClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app shell's jobs from the app's own start: MainActivity with its pinned request, page and "Login" bridge. */
public class MainActivityTest extends AppTest {
    private static final String LOGIN_PAGE = "https://portal.example/html/index.html#wxapp/appLoginIn";

    private MainActivity main() {
        return app.main(new Intent()).get();
    }

    @Test
    public void startLoadsTheLoginPageThenTheMainPageWithTheTokenOfTheLoggedInUser() throws Exception {
        MainActivity main = main();
        // The portal stub sees GET / as its first request once the activity starts, before the
        // login page is read.
        assertEquals("GET /", app.portal.next(0));
        assertEquals(LOGIN_PAGE, page(main));
        assertEquals(View.VISIBLE, main.getWebView().getVisibility());
        // The WebView is shown and refuses mixed HTTP content on the HTTPS portal.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, main.getWebView().getSettings().getMixedContentMode());
        // The signature check stays in force: a build not signed with the app's key is told so and finishes.
        assertTrue(ShadowToast.showedToast("您的应用签名被篡改！"));
        assertTrue(main.isFinishing());
        // MyApplication.initsdk started the analytics client, on the default server.
        assertEquals("http://localhost:3000", StatisticClient.getConfig().getUrl());

        // After a login, a fresh MainActivity loads the main page with the token as a query
        // parameter, instead of the login page.
        assertTrue(login(main).submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9"));
        assertEquals("https://portal.example/html/index.html#wxapp/appMain?token=tok-1", page(main()));
    }

    @Test
    public void deepLinkOpensThePortalPageOfItsUrl() {
        MainActivity main = app.main(new Intent().putExtra("url", "/html/index.html#wxapp/appMessage?id=7")).get();
        assertEquals("https://portal.example/html/index.html#wxapp/appMessage?id=7", page(main));
        // A url with no leading slash is joined to the portal host with one slash, giving the same
        // form as the first.
        main = app.main(new Intent().putExtra("url", "html/index.html#wxapp/appMessage?id=8")).get();
        assertEquals("https://portal.example/html/index.html#wxapp/appMessage?id=8", page(main));
    }

    @Test
    public void withoutTheServerOfThePinnedCertificateNoPageLoads() {
        // Closing the portal before start makes the pinned request fail: the toast shows, no page
        // loads, and login(main) finds no bridge.
        app.portal.close();
        MainActivity main = main();
        assertTrue(ShadowToast.showedToast("服务器端证书校验失败"));
        assertNull(page(main));
        assertNull(login(main));
    }

    @Test
    public void loginIsKeptUntilLogOut() {
        WebAppInterface login = login(main());
        assertTrue(login.submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9"));
        // Status is the string "1" while logged in and "0" after logOut, which also leaves the
        // token null.
        assertEquals("1", login.getLoginStatus());
        assertEquals("tok-1", login.getToken());
        assertTrue(login.logOut());
        assertEquals("0", login.getLoginStatus());
        assertNull(login.getToken());
    }

    @Test
    public void deviceInfoNamesTheDeviceAndTheRootCheck() {
        // A known ANDROID_ID is stored first so deviceId can be compared; isJailBreak is compared
        // with checkRoot itself, so the test holds on a rooted or unrooted host alike.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = JSONObject.parseObject(login(main()).getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("deviceType"));
        assertEquals(Build.BRAND, info.getString("platform"));
        assertEquals("a1b2c3", info.getString("deviceId"));
        assertEquals(MainActivity.checkRoot(), info.getBooleanValue("isJailBreak"));
    }

    @Test
    public void privacyPageRecordsTheConsentAndGoesOnToMain() {
        Application application = RuntimeEnvironment.getApplication();
        // On a first open, the launcher intent starts the privacy page, not MainActivity.
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity privacy = app.start(launcher).get();
        WebAppInterface login = login(privacy);
        assertEquals("https://portal.example/html/index.html#wxapp/appPrivacy", page(privacy));
        assertEquals("{\"isFirstOpen\":true}", login.isFirstOpenApp());
        // Declining leaves isFirstOpen true; only agreeing turns it false, finishes the page and
        // starts MainActivity.
        login.isNotAgreePrivacy();
        assertEquals("{\"isFirstOpen\":true}", login.isFirstOpenApp());

        login.isAgreePrivacy();
        assertEquals("{\"isFirstOpen\":false}", login.isFirstOpenApp());
        assertTrue(privacy.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // Once agreed, the launcher goes straight on.
        assertTrue(app.start(launcher).get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        assertEquals("1.0", login(main()).getVersion());
    }

    @Test
    public void testJsToastsAndTheLoadingFlagAndBoxFollowThePage() {
        WebAppInterface login = login(main());
        login.testJs();
        assertEquals("调用了android的方法了", ShadowToast.getTextOfLatestToast());
        login.vueIsLoading();
        // isLoading is a static flag, so it is read on the class rather than on the bridge.
        assertTrue(WebAppInterface.isLoading);
        login.vueIsNotLoading();
        assertFalse(WebAppInterface.isLoading);
        login.showRoundProcessDialog();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        login.dissmissProcessDialog();
        assertFalse(box.isShowing());
    }

    @Test
    public void returningToTheFrontCallsThePagesLogBackIn() {
        ActivityController<MainActivity> main = app.main(new Intent());
        // The scripts of the start are read away first, so after stop and restart the only script
        // is logBackIn().
        scripts(main.get());
        main.pause().stop();
        main.restart().resume();
        idle(0);
        assertEquals(List.of("javascript:logBackIn()"), scripts(main.get()));
    }

    @Test
    public void leavingTheFrontForASecondWarnsOfTheBackground() {
        String warning = "程序切换至后台运行，请注意观察运行环境是否安全！";
        ActivityController<MainActivity> main = app.main(new Intent());
        // A pause followed by resume gives no warning even after 1.5 s; a pause with stop does,
        // after the same wait.
        main.pause().resume();
        idle(1500);
        assertFalse(ShadowToast.showedToast(warning));
        main.pause().stop();
        idle(1500);
        assertTrue(ShadowToast.showedToast(warning));
    }

    @Test
    public void aNewPictureOfTheScreenInTheMediaStoreWarns() {
        String warning = "为保证用户名、密码安全，请不要截屏或录屏！";
        MainActivity main = main();
        ContentResolver resolver = main.getContentResolver();
        // An image stored in a camera folder gives no warning; one stored a second later under
        // Pictures/Screenshots does.
        added(resolver, "DCIM/Camera/", "IMG_1.jpg");
        assertFalse(ShadowToast.showedToast(warning));
        idle(1000); // the store dates its images by the second
        added(resolver, "Pictures/Screenshots/", "Screenshot_1.png");
        assertTrue(ShadowToast.showedToast(warning));
    }

    /** The media store gets the image, as the camera or the system's screenshot stores it, and tells its observers. */
    private static void added(ContentResolver resolver, String folder, String name) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, folder);
        image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        // The insert is followed by notifyChange on the new row's Uri so the store's observers
        // hear of it, and idle(0) lets them act before the toast is checked.
        resolver.notifyChange(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image), null);
        idle(0);
    }
}
