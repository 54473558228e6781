/*
 * Plays the page's file and media requests through the "Login" bridge against Robolectric's
 * shadows. A test starts MainActivity on the address book page with chosen permissions, calls a
 * bridge method, takes the activity it started, and feeds back a result the way the camera,
 * gallery or file picker would. Outcomes are checked where they land: the scripts the app runs in
 * the page, uploads recorded by the portal stub, toasts, dialogs and the screens opened for
 * downloads. Picked files are written under the external storage directory, and helpers build the
 * picker's FileItem list, a two-page PDF and the wait for a download's screen.
 */
package com.symetor.cpc;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.symetor.stubs.start.AppStart.answerPermissions;
import static com.symetor.stubs.start.AppStart.confirm;
import static com.symetor.stubs.start.AppStart.login;
import static com.symetor.stubs.start.AppStart.scripts;
import static com.symetor.stubs.start.AppStart.until;
import static com.symetor.stubs.start.AppStart.views;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.study.fileselectlibrary.bean.FileItem;
import com.symetor.cpc.superfileview.FileDisplayActivity;
import com.symetor.stubs.portal.PortalFiles;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The page's file and media jobs from MainActivity's start, the pickers' and camera's results played back. */
public class FilesBridgeTest extends AppTest {
    /**
     * Permissions are granted before the activity starts, and the scripts of the start are read
     * away, so each test's script checks see only what its own calls cause; with no arguments,
     * nothing is granted.
     */
    private MainActivity main(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity main = app.main(new Intent().putExtra("url", "/html/index.html#wxapp/appAddressBook")).get();
        scripts(main);
        return main;
    }

    @Test
    public void aPhotoTakenComesBackAsOnTakeOverAndAHandwritingResultLeavesItOut() throws Exception {
        MainActivity main = main(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        login(main).takePhone();
        // With camera and storage granted, takePhone starts the capture for result at once; its
        // "output" extra is the Uri the app reads back.
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(555, camera.requestCode);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, (byte) 0xD9};
        // The photo is written to that Uri through the content resolver, as a camera app would do
        // before returning RESULT_OK.
        try (OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra("output"))) {
            out.write(photo);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Half a second of main looper time lets the app's work after the result run before the
        // scripts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The photo bytes come back unchanged as a data URI with an empty media type:
        // "data:;base64," followed by their Base64.
        assertEquals(List.of("javascript:onTakeOver(\"data:;base64," + base64(photo) + "\")"), unwrapped(scripts(main)));

        login(main).handwritingSign();
        // A cancelled handwriting result yields qrCodeHandwriting(false) alone; the list equality
        // shows that no onTakeOver runs for it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("javascript:qrCodeHandwriting(false)"), scripts(main));
    }

    @Test
    public void aPickedImageComesBackAsSelectImageOver() throws Exception {
        MainActivity main = main(READ_EXTERNAL_STORAGE);
        login(main).selectPhone();
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        // With read storage granted, selectPhone opens the gallery directly, asking for any image
        // type.
        assertEquals("image/*", gallery.intent.getType());
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 7};
        // The pick is a file Uri, and its script is there without any looper idling, unlike the
        // camera case.
        Intent picked = new Intent().setData(Uri.fromFile(file("DCIM/a.png", image)));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        assertEquals(List.of("javascript:selectImageOver(\"data:;base64," + base64(image) + "\")"), unwrapped(scripts(main)));
    }

    @Test
    public void twoPickedFilesReachThePortalsUploadWithTheirNamesBytesAndTheUsersToken() throws Exception {
        MainActivity main = main(WRITE_EXTERNAL_STORAGE);
        WebAppInterface login = login(main);
        login.submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9");
        login.selectFiles("{\"url\":\"/files/\",\"bizId\":\"42\"}");
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(300, picker.requestCode);
        File text = file("Download/说明.txt", "第一份".getBytes(UTF_8));
        // The binary file holds zero, 0xFF and CR LF bytes, which the upload must carry byte for
        // byte.
        File binary = file("Download/b.bin", new byte[]{0, (byte) 0xFF, 13, 10, '-', '-', 13, 10});
        // The picker answers with result code 200 and a "file" extra of FileItems, the shape that
        // files builds.
        shadowOf(main).receiveResult(picker.intent, 200, files(text, binary));
        for (File sent : new File[]{text, binary}) {
            // Uploads reach the portal stub in pick order, each with the file's name, its bytes,
            // the token from submitLogin and the bizId from selectFiles.
            PortalFiles.Upload upload = app.portal.files.next(0);
            assertEquals(sent.getName(), upload.name);
            assertArrayEquals(Files.readAllBytes(sent.toPath()), upload.bytes);
            assertEquals("tok-1", upload.token);
            assertEquals("42", upload.fields.get("bizId"));
        }
        assertEquals(2, scripts(main).size()); // selectFileOver with the portal's answer, each
    }

    @Test
    public void aPickedPdfAppearsThroughSelectFileOverAndANonPdfIsRefused() throws Exception {
        MainActivity main = main();
        // The picker is opened from the static jumpActivity with 200, without a bridge call and
        // with no permissions granted.
        WebAppInterface.jumpActivity(200, main);
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        File pdf = file("Download/a.pdf", "%PDF-1.4\n%%EOF\n".getBytes(UTF_8));
        File docx = file("Download/b.docx", "PK".getBytes(UTF_8));
        shadowOf(main).receiveResult(picker.intent, 200, files(pdf, docx));
        String script = scripts(main).get(0);
        // The script is javascript:selectFileOver("{\"path\":...}"); cutting the 27-character
        // prefix and the closing quote and parenthesis, then turning \" into ", leaves the JSON
        // object.
        String json = script.substring("javascript:selectFileOver(\"".length(), script.length() - 2).replace("\\\"", "\"");
        assertEquals(pdf.getPath(), JSONObject.parseObject(json).getString("path"));
        // Only the PDF produces a selectFileOver script and the success toast; the .docx gets the
        // refusal toast, and the dialog still lists both picks, numbered in pick order.
        assertTrue(ShadowToast.showedToast("上传成功"));
        assertTrue(ShadowToast.showedToast("上传失败，电子发上传仅支持pdf格式，请重新选择"));
        assertArrayEquals(new CharSequence[]{"1. a.pdf", "2. b.docx"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    @Test
    public void downloadsOpenByTypeWithTheBytesTheServerSentForTheToken() throws Exception {
        MainActivity main = main(WRITE_EXTERNAL_STORAGE);
        WebAppInterface login = login(main);
        login.submitLogin("张三", "tok-1", "13800000000", "u1", "110101199001011234", "BC9");
        byte[] pdf = twoPages(), docx = {'P', 'K', 3, 4, 0}, zip = {'P', 'K', 5, 6, 1};
        app.portal.files.put("tok-1", "a.pdf", pdf);
        app.portal.files.put("tok-1", "b.docx", docx);
        app.portal.files.put("tok-2", "c.zip", zip);

        // A PDF download opens PdfActivity with the saved file's path; once started, it shows one
        // ImageView per page, two for twoPages.
        login.toDownloadPdf("https://portal.example/files/a.pdf");
        Intent opened = opened(PdfActivity.class.getName());
        assertArrayEquals(pdf, Files.readAllBytes(new File(opened.getStringExtra("path")).toPath()));
        assertEquals(2, views(app.start(opened).get().getWindow().getDecorView(), ImageView.class, new ArrayList<>()).size());
        // A relative path is resolved against the portal host; the .docx opens FileDisplayActivity
        // with both the saved path and the full URL.
        login.toDownload("/files/b.docx");
        opened = opened(FileDisplayActivity.class.getName());
        assertArrayEquals(docx, Files.readAllBytes(new File(opened.getStringExtra("path")).toPath()));
        assertEquals("https://portal.example/files/b.docx", opened.getStringExtra("url"));
        login.toDownload("/files/c.zip", "tok-2");
        // The .zip opens an intent with no component whose EXTRA_INTENT is the view intent; its
        // data Uri reads back the downloaded bytes.
        Intent view = opened(null).getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = main.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(zip, in.readAllBytes());
        }
        // A download that fails opens nothing and says so; the user's token goes to the portal's host alone, so the
        // store's host has no file for the request.
        for (String failing : new String[]{"https://portal.example/files/none.pdf", "https://store.example/files/a.pdf"}) {
            // Toasts are reset each round, so the wait matches only this download's failure toast.
            ShadowToast.reset();
            login.toDownloadPdf(failing);
            until(() -> ShadowToast.showedToast("下载失败"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    @Test
    public void callPhoneCallsWithThePermissionAndAsksForItWithout() {
        MainActivity main = main();
        // No permission is granted, so the first call asks: the dialog is confirmed, then the
        // request (code 2, CALL_PHONE alone) is granted and the page is told mainCallPhone(true).
        login(main).callPhone("10086");
        confirm("拨打电话权限");
        PermissionsRequest asked = answerPermissions(main, true);
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{CALL_PHONE}, asked.requestedPermissions);
        assertEquals(List.of("javascript:mainCallPhone(true)"), scripts(main));

        // Once granted, the same call starts ACTION_CALL directly with a tel: Uri.
        login(main).callPhone("10086");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void aStoragePermissionGrantedThroughRequestPerLeadsToItsFollowUp() {
        MainActivity main = main(CAMERA);
        // With only the camera granted, selectPhone shows the storage dialog and, once it is
        // confirmed, starts a screen of its own; that screen is started and its request granted,
        // which leads to the gallery for result.
        login(main).selectPhone();
        confirm("存储权限");
        answerPermissions(app.start(shadowOf(main).getNextStartedActivity()).get(), true);
        // 4569 starts the gallery
        assertEquals(666, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Storage is taken away again, so takePhone goes through the same permission screen, this
        // time leading to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        login(main).takePhone();
        answerPermissions(app.start(shadowOf(main).getNextStartedActivity()).get(), true);
        // 4567 starts the camera
        assertEquals(555, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Writes the bytes under the external storage directory, creating parent folders first, and
     * returns the file so its path and length can be given to the picker.
     */
    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** The file picker's answer. */
    private static Intent files(File... picked) {
        ArrayList<FileItem> items = new ArrayList<>();
        for (File file : picked) {
            // Each FileItem carries the name, path and size the app reads from the picker's
            // answer.
            items.add(new FileItem(file.getName(), file.getPath(), file.length()));
        }
        return new Intent().putParcelableArrayListExtra("file", items);
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** The scripts as the URL parser reads them: without the line breaks of Android's Base64. */
    private static List<String> unwrapped(List<String> scripts) {
        return scripts.stream().map(s -> s.replace("\n", "")).toList();
    }

    /** A PDF of two A4 pages. */
    private static byte[] twoPages() throws Exception {
        // The document is saved into memory so the portal stub can serve its bytes as a download.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A4));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The next screen started (of the class, or any), waiting for the download to end. */
    private static Intent opened(String screen) {
        // The bridge call returns before the download ends, so this waits until some screen is
        // started; a null screen expects an intent with no component, as for the .zip.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, next.getComponent() == null ? null : next.getComponent().getClassName());
        return next;
    }
}
