/*
 * Drives MainActivity's JavaScript bridge under Robolectric and checks each call that starts
 * another screen or reaches a server. Each test opens main on a portal page through main(), calls
 * a bridge method through login(main), and then reads scripts(main), which returns only the
 * javascript: calls made since the last read. A screen started for a result is caught with
 * started, run with app.start where the test needs its own behaviour, and its result is handed
 * back through back or returned. Server-backed calls use the fixture's local portal update, push
 * and analytics servers, and polling with until waits for answers that arrive later.
 */
package com.symetor.cpc;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.symetor.stubs.start.AppStart.answerPermissions;
import static com.symetor.stubs.start.AppStart.confirm;
import static com.symetor.stubs.start.AppStart.idle;
import static com.symetor.stubs.start.AppStart.inked;
import static com.symetor.stubs.start.AppStart.login;
import static com.symetor.stubs.start.AppStart.page;
import static com.symetor.stubs.start.AppStart.scripts;
import static com.symetor.stubs.start.AppStart.stroke;
import static com.symetor.stubs.start.AppStart.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;

import com.symetor.cloudauthentication.controller.CloudAuthenticationController.ScanActivity;
import com.symetor.cpc.utils.ScanFace;
import com.symetor.stubs.push.PushServer;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhangke.websocket.WebSocketHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** The page's calls that start a screen or reach a server, from MainActivity's start through the "Login" bridge. */
public class PageCallsTest extends AppTest {
    /**
     * Camera is granted before every test, so the scan calls start their screens directly; the
     * permission test denies it again to reach the asking paths.
     */
    @Before
    public void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** MainActivity on the portal page wxapp/PAGE, its start's scripts read. */
    private MainActivity main(String page) {
        // The url extra holds only the path and fragment of the portal page to load.
        MainActivity main = app.main(new Intent().putExtra("url", "/html/index.html#wxapp/" + page)).get();
        // Reading the scripts here discards the ones main's start ran, so a later scripts(main)
        // holds only what the test's own calls caused.
        scripts(main);
        return main;
    }

    /** What main started for a result: a screen of the type. */
    private static IntentForResult started(Activity main, Class<?> type) {
        // Takes the next start-for-result off the shadow's queue, so each call consumes exactly
        // one start; with none queued, reading its intent throws.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The started intent names its screen by component, so the expected type is compared by
        // class name.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** The screen's result goes back to main, as Android delivers it. */
    private static void back(Activity main, IntentForResult started, int code, Intent data) {
        // receiveResult matches the intent to its request and calls main's onActivityResult;
        // idle(0) then lets posted work run, so scripts are in place before the test reads them.
        shadowOf(main).receiveResult(started.intent, code, data);
        idle(0);
    }

    /**
     * For a screen the test ran itself: it must already be finishing, and the result code and
     * intent it recorded go back to main as Android would deliver them.
     */
    private void returned(Activity main, IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        back(main, started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The pad's views: the pad, then the buttons 清除, 取消, 确定. */
    private static ViewGroup pad(Activity pad) {
        // The content view's first child holds the drawing pad at index 0 and the button row at
        // index 1; the row's children are 清除, 取消 and 确定 at 0, 1 and 2.
        return (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The title of the dialog shown last. */
    private static String offer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string while no dialog has been shown, so polling with offer().equals or
        // startsWith keeps waiting instead of throwing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void aScannedCodeComesBackInQrCodeBack() {
        MainActivity main = main("appMain");
        login(main).qrCode();
        // The scanned text holds single quotes, so the check below shows they arrive
        // backslash-escaped inside the single-quoted qrCodeBack argument.
        back(main, started(main, CaptureActivity.class), RESULT_OK, new Intent().putExtra("codedContent", "https://portal.example/q?id=7&n='a'"));
        assertEquals(List.of("javascript:qrCodeBack(true,'https://portal.example/q?id=7&n=\\'a\\'')"), scripts(main));
    }

    @Test
    public void theBankPagesFinishTellsMainWhetherItSucceeded() {
        MainActivity main = main("appMain");
        // Runs the bank flow twice, first with status 1 and then with 0, and reads the scripts
        // only after both, so the order toMain(true), toMain(false) ties each status to its
        // result.
        for (String status : new String[]{"1", "0"}) {
            login(main).bankCollect();
            IntentForResult started = started(main, BankActivity.class);
            // app.start runs BankActivity with the very intent main sent, so its extras reach it
            // as they would on a device.
            Activity bank = app.start(started.intent).get();
            assertEquals("https://portal.example/html/index.html#wxapp/appBank", page(bank));
            login(bank).bankFinish(status);
            returned(main, started, bank);
        }
        assertEquals(List.of("javascript:toMain(true)", "javascript:toMain(false)"), scripts(main));
    }

    @Test
    public void aDrawnSignatureComesBackAsPngAndACancelAsHandwritingFalse() throws Exception {
        MainActivity main = main("signInMeeting");
        login(main).handwritingSign();
        IntentForResult started = started(main, HandWrittingActivity.class);
        Activity pad = app.start(started.intent).get();
        ViewGroup root = pad(pad);
        // Drawing a stroke puts ink on the pad, so the saved image has something for inked to
        // find.
        stroke(root.getChildAt(0));
        ((ViewGroup) root.getChildAt(1)).getChildAt(2).performClick(); // 确定
        returned(main, started, pad);
        assertEquals(List.of("javascript:handwriting(true)"), scripts(main));
        // The page reads the signature as Base64 text; its first four decoded bytes must match the
        // PNG signature 0x89 'P' 'N' 'G'.
        byte[] png = Base64.decode(login(main).gethandwritingImage(), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap drawn = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The decoded bitmap is as wide as the pad view, so the image is saved at the pad's own
        // size.
        assertEquals(root.getChildAt(0).getWidth(), drawn.getWidth());
        assertTrue(inked(drawn));
        // After one signature, the expert-sign getter returns the same text as the handwriting
        // getter.
        assertEquals(login(main).gethandwritingImage(), login(main).getExpertSignImage());

        // Second round: pressing 取消 finishes the pad with a result that the page receives as
        // handwriting(false).
        login(main).handwritingSign();
        started = started(main, HandWrittingActivity.class);
        pad = app.start(started.intent).get();
        ((ViewGroup) pad(pad).getChildAt(1)).getChildAt(1).performClick(); // 取消
        returned(main, started, pad);
        assertEquals(List.of("javascript:handwriting(false)"), scripts(main));
    }

    @Test
    public void logoffOpensTheAccountPageAndItsCloseCallsChangePassword() {
        MainActivity main = main("appMine");
        login(main).logoff();
        IntentForResult started = started(main, ChangePasswordActivity.class);
        Activity account = app.start(started.intent).get();
        assertEquals("https://portal.example/html/index.html#wxapp/appChangePassword", page(account));
        // The account page is finished without setting a result, and main still answers with
        // changePassword().
        account.finish();
        returned(main, started, account);
        assertEquals(List.of("javascript:changePassword()"), scripts(main));
    }

    @Test
    public void anIdCardScanReturnsNameAndNumberAndAnEmptyScanFailsOnce() {
        MainActivity main = main("addIdentify");
        login(main).scanIdcard();
        // The name and number come from the OCR library's extras and are passed to idCardCallBack
        // as double-quoted strings.
        back(main, started(main, ScanActivity.class), RESULT_OK, new Intent()
                .putExtra("com.tendyron.ocrlib.name", "张三").putExtra("com.tendyron.ocrlib.id", "110101199001011234"));
        assertEquals(List.of("javascript:idCardCallBack(true,\"张三\",\"110101199001011234\")"), scripts(main));
        login(main).scanIdcard();
        // A cancelled scan with null data gives idCardCallBack(false) with no further arguments.
        back(main, started(main, ScanActivity.class), RESULT_CANCELED, null);
        assertEquals(List.of("javascript:idCardCallBack(false)"), scripts(main));
    }

    @Test
    public void aFaceCheckReportsItsResultAndThePageReadsItsPhotoAndIds() throws Exception {
        MainActivity main = main("appFace");
        WebAppInterface login = login(main);
        // The user is logged in first, as the permission test also does before a face scan.
        login.submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9");
        login.scanFace("", "张三", "110101199001011234");
        back(main, started(main, ScanActivity.class), RESULT_OK,
                new Intent().putExtra("image", "/9j/face".getBytes()));
        assertEquals(List.of("javascript:faceCallBack(true)"), scripts(main));
        assertEquals("/9j/face", login.getImage());
        // The UUID is ScanFace's constant, 32 characters long, and the trace id is also 32
        // characters.
        assertEquals(ScanFace.Apl_Exmp_ID_UUID, login.getUUID());
        assertEquals(32, login.getUUID().length());
        assertEquals(32, login.getSysEvtTraceID().length());
        login.scanFace("", "张三", "110101199001011234");
        back(main, started(main, ScanActivity.class), RESULT_CANCELED, null);
        assertEquals(List.of("javascript:faceCallBack(false)"), scripts(main));
    }

    @Test
    public void pushedMessagesReachThePageOnceEach() throws Exception {
        // PushServer(0) takes a free port and is closed by the try; finally destroys the default
        // WebSocketHandler, so no connection outlives the test.
        try (PushServer push = new PushServer(0)) {
            MainActivity main = main("appMessage");
            login(main).myWebsocket(push.url() + "/push/u1");
            // Waits up to five seconds for the client to reach the server on the path it was
            // given.
            assertEquals("/push/u1", push.next(5000));
            push.push("/push/u1", "{\"id\":1}");
            push.push("/push/u1", "{\"id\":1}"); // the same within the second
            push.push("/push/u1", "{\"id\":2}");
            List<String> got = new ArrayList<>();
            // Pushed messages arrive later, so scripts are collected across polls until at least
            // two have come; the exact list then allows only id 1 and id 2, in that order.
            until(() -> {
                got.addAll(scripts(main));
                return got.size() >= 2;
            });
            // Each message reaches refreshScoketInfo as a double-quoted JS string with its inner
            // quotes backslash-escaped.
            assertEquals(List.of("javascript:refreshScoketInfo(\"{\\\"id\\\":1}\")",
                    "javascript:refreshScoketInfo(\"{\\\"id\\\":2}\")"), got);
        } finally {
            WebSocketHandler.getDefault().destroy();
        }
    }

    @Test
    public void anUpdateCheckOffersANewerVersionAndSaysWhenTheAppIsNewest() {
        WebAppInterface login = login(main("appMine"));
        // With version code 1 published the check shows the newest-version toast, and with code 2
        // it offers 1.1; both answers arrive later, so until polls for them.
        app.portal.update.publish("com.symetor.cpc", 1, "1.0", "", new byte[0]);
        login.checkUpdateVersion();
        until(() -> ShadowToast.showedToast("当前版本已经是最新版本"));
        app.portal.update.publish("com.symetor.cpc", 2, "1.1", "修复签名", new byte[0]);
        login.checkUpdateVersion();
        until(() -> offer().equals("发现新版本 1.1"));
    }

    @Test
    public void updateApkOffersTheDownloadOfTheVersionThePageNames() throws Exception {
        // (2 << 20) + 7 is 2,097,159 bytes, just over 2 MiB, which the dialog shows as 2M.
        byte[] apk = new byte[(2 << 20) + 7]; // 2M
        // Seeded random bytes make the byte-for-byte check after the download meaningful and the
        // same on every run.
        new Random(23).nextBytes(apk);
        app.portal.update.publish("com.symetor.cpc", 3, "1.2", "", apk);
        MainActivity main = main("appMine");
        // The installed versionCode becomes 2, so the published version 3 is newer.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionCode = 2;
        login(main).updateApk("3");
        until(() -> offer().startsWith("发现新版本"));
        assertEquals("升级", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Confirming the dialog that shows the size starts the download; the install intent is
        // started once it has finished, so until waits for it.
        confirm("新版本大小：2M");
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Reading through the install intent's content URI gives back exactly the published bytes.
        assertArrayEquals(apk, main.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    @Test
    public void permissionsAskedForAreFollowedUpByTheirRequest() throws Exception {
        WebAppInterface.askingPhonePermission = false; // a new process: no phone permission dialog is open
        // With camera denied, the face scan below has to ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = main("appMain");
        confirm("电话权限"); // the start's
        // The phone request from main's start uses code 123; denying it shows the 权限被拒绝了 toast.
        assertEquals(123, answerPermissions(main, false).requestCode);
        assertTrue(ShadowToast.showedToast("权限被拒绝了"));
        // The page's requestPermission goes through the same phone explanation dialog and then
        // requests READ_PHONE_STATE.
        login(main).requestPermission();
        confirm("电话权限");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        login(main).submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9");
        login(main).scanFace("", "张三", "110101199001011234");
        // Without camera the face scan asks with code 4570, and granting it starts ScanActivity
        // straight away.
        assertEquals(4570, answerPermissions(main, true).requestCode);
        started(main, ScanActivity.class);

        // Camera is denied again for the QR path, which asks through the permission library's own
        // screen rather than main.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        login(main).qrCode();
        confirm("相机权限");
        Activity asking = app.start(shadowOf(main).getNextStartedActivity()).get(); // the permission library's
        answerPermissions(asking, true);
        // The grant made on that screen reaches the page as indexPermission(true).
        assertEquals(List.of("javascript:indexPermission(true)"), scripts(main));
    }

    @Test
    public void trackingCallsReachTheAnalyticsServer() throws Exception {
        WebAppInterface login = login(main("appMain"));
        login.startTrack("签名页");
        // The 30 ms sleep between start and end makes the reported duration at least 30.
        Thread.sleep(30);
        login.endTrack("签名页");
        login.track();
        Map<String, JSONObject> events = new HashMap<>();
        // Reads up to ten batches and stops once all three names are seen; other events in each
        // batch are skipped.
        for (int i = 0; i < 10 && events.size() < 3; i++) {
            JSONArray sent = new JSONArray(app.analytics.next(5000).data);
            for (int j = 0; j < sent.length(); j++) {
                JSONObject event = sent.getJSONObject(j);
                if (List.of("签名页", "事件名-测试", "购买情况").contains(event.getString("et"))) {
                    events.put(event.getString("et"), event);
                }
            }
        }
        // The page tracked as 签名页 is reported with page_id SecActivity.
        assertEquals("SecActivity", events.get("签名页").getJSONObject("properties").getString("page_id"));
        assertTrue(events.get("签名页").getLong("duration") >= 30);
        assertEquals("主页", events.get("事件名-测试").getJSONObject("properties").getString("page_id"));
        assertEquals("iPhone Plus", events.get("购买情况").getJSONObject("properties").getString("手机"));
    }
}
