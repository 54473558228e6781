/*
 * Robolectric tests that drive the e-seal SDK's screens and PDF jobs the way a caller does. The
 * KeyServers rule answers for business B11, user u7 and token11. Every SDK callback appends to one
 * results list, which the tests read in order through next(results). certified initializes the SDK
 * and obtains a certificate, and drawSeals saves drawn seal images through the signWithHw screens.
 * sealing runs one signPdf so an ESealSignManager holds a signed file, and lastSeal reads where
 * the newest signature field of a returned PDF sits, so placements can be checked in PDF points.
 */
package com.renlelio.eseal;

import static com.symetor.stubs.start.AppStart.inked;
import static com.symetor.stubs.start.AppStart.started;
import static com.symetor.stubs.start.AppStart.stroke;
import static com.symetor.stubs.start.AppStart.until;
import static com.symetor.stubs.start.AppStart.views;
import static com.symetor.stubs.start.KeyServers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.activity.ESHandwriteSignActivity;
import com.renlelio.eseal.activity.ESShowImgViewActivity;
import com.renlelio.eseal.activity.ESignWithHwActivity;
import com.renlelio.eseal.activity.LinePathView;
import com.renlelio.eseal.activity.XYESignWithHwActivity;
import com.renlelio.eseal.adapter.SignPictureAdapter;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultCodeConstant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESSignBitmapInfo;
import com.renlelio.eseal.bean.ESSignWithHwResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.interfaces.ESSignWithHwResultVoCallBack;
import com.renlelio.eseal.service.impl.ESMKeyServiceImpl;
import com.renlelio.eseal.service.impl.ESealServiceImpl;
import com.renlelio.eseal.service.impl.ESealSignManager;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.symetor.stubs.eseal.PdfSeals;
import com.symetor.stubs.start.KeyServers;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The e-seal SDK's screens and PDF jobs, as a caller starts them, against the e-seal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ESealScreensTest {
    /**
     * Must match the values passed to the KeyServers rule below, or initSDK and the saved-seal
     * lookups address another user.
     */
    private static final String BUSINESS = "B11", USER = "u7", TOKEN = "token11";
    @Rule
    public final KeyServers keys = new KeyServers(BUSINESS, USER, TOKEN);

    /**
     * Shared by every callback in a test. Results are appended in delivery order and taken from
     * the front.
     */
    private final List<ESResultVo> results = new ArrayList<>();
    private Activity caller;

    @Before
    public void setUp() {
        // The launching activity that every SDK call and screen intent is started from.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK initialized for USER, who has a certificate that the key SDK applied for (RSA2048, SHA256_RSA). */
    private ESealServiceImpl certified() throws Exception {
        ESealServiceImpl sdk = new ESealServiceImpl();
        // initSDK must succeed (code 0) before applyCert. The result description is used as the
        // assertion message, so a failure shows the server's reason.
        sdk.initSDK(caller, BUSINESS, USER, TOKEN, "scene", "RSA2048", "SHA256_RSA", "", results::add);
        assertEquals(0, next(results).getResultCode());
        ESUserInfo alice = new ESUserInfo();
        alice.setUserName("alice");
        sdk.applyCert(caller, alice, 12, "", results::add);
        ESResultVo applied = next(results);
        assertEquals(applied.getResultDesc(), 0, applied.getResultCode());
        return sdk;
    }

    /** Base64 of a PDF of A4 pages, titled "draft" in plain text. */
    private static String pdf(int pages) throws Exception {
        // The PDF is saved with NO_COMPRESSION so the title appears as the literal bytes
        // "(draft)". The verification test relies on this when it edits the signed copy.
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                doc.addPage(new PDPage(PDRectangle.A4));
            }
            doc.getDocumentInformation().setTitle("draft");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out, CompressParameters.NO_COMPRESSION);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    /**
     * Where the last seal of a signed PDF is: its page index, left, top (from the page's top), width, height; and the
     * whether its appearance draws a picture (1) or not (0).
     */
    private static float[] lastSeal(String pdf) throws Exception {
        // The last signature field is the most recently added seal. Its top is converted from
        // PDF's bottom-left origin, which assumes A4 pages. For example, an upper-right y of
        // 641.89 on an 841.89-high page gives a top of 200.
        try (PDDocument doc = Loader.loadPDF(Base64.getDecoder().decode(pdf))) {
            List<PDSignatureField> fields = doc.getSignatureFields();
            PDAnnotationWidget widget = fields.get(fields.size() - 1).getWidgets().get(0);
            PDRectangle at = widget.getRectangle();
            int page = doc.getPages().indexOf(widget.getPage());
            PDResources look = widget.getNormalAppearanceStream().getResources();
            // A picture is taken to be present when the widget's normal appearance resources name
            // at least one XObject.
            return new float[]{page, at.getLowerLeftX(), PDRectangle.A4.getHeight() - at.getUpperRightY(),
                    at.getWidth(), at.getHeight(), look != null && look.getXObjectNames().iterator().hasNext() ? 1 : 0};
        }
    }

    private static <T extends View> T view(Activity screen, Class<T> type, int index) {
        // Indexes the views of that class in the order views collects them from the whole window,
        // decor included.
        return views(screen.getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    /** The user draws a stroke on the pad of the handwriting screen and presses its confirm button. */
    private static void draw(ESHandwriteSignActivity pad) {
        stroke(view(pad, LinePathView.class, 0));
        // The second ImageButton on the pad is the one that submits the drawing.
        view(pad, ImageButton.class, 1).performClick();
    }

    @Test
    public void handwritingPadRefusesAnUntouchedPadAndHandsOverTheDrawing() {
        List<Object> results = new ArrayList<>();
        // The handler must be installed before the pad starts. The pad reports through message
        // 1001 with an ElectronicSignResult as obj.
        ESHandwriteSignActivity.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(1001, msg.what);
                results.add(msg.obj);
            }
        });
        ESHandwriteSignActivity pad = Robolectric.buildActivity(ESHandwriteSignActivity.class).setup().get();
        // Confirming an empty pad only shows a toast: nothing is sent, and the screen stays open.
        view(pad, ImageButton.class, 1).performClick();
        assertEquals("请进行手写签名", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(pad.isFinishing());
        draw(pad);
        ElectronicSignResult drawn = (ElectronicSignResult) results.get(0);
        assertEquals(0, drawn.getResultCode());
        assertTrue(inked(drawn.getPathView().getBitMap()));
        assertTrue(pad.isFinishing());
    }

    /** The seal-image screens of signWithHw, with as many seal images drawn and saved. */
    private ESShowImgViewActivity drawSeals(int count) {
        // signWithHw opens the list of saved seal images. The final result reaches results only
        // when that screen's return button is pressed.
        new ESealServiceImpl().signWithHw(caller, BUSINESS, USER, "", results::add);
        ESShowImgViewActivity list = started(ESShowImgViewActivity.class);
        ListView rows = list.findViewById(R.id.lv_list);
        for (int i = 1; i <= count; i++) {
            list.findViewById(R.id.tv_hand_sign).performClick();
            draw(started(ESHandwriteSignActivity.class));
            // A copy of the loop counter, because the lambda needs an effectively final value. The
            // loop waits until the list shows i rows before drawing the next seal.
            int added = i;
            until(() -> rows.getAdapter().getCount() == added);
        }
        return list;
    }

    @Test
    public void signWithHwAddsDrawnSealsSetsTheDefaultDeletesOneAndReturnsTheSealId() throws Exception {
        ESShowImgViewActivity list = drawSeals(2);
        ListView rows = list.findViewById(R.id.lv_list);
        SignPictureAdapter adapter = (SignPictureAdapter) rows.getAdapter();
        PdfSeals.Seals saved = keys.seals.pdf.seals(BUSINESS, USER);
        int first = saved.imgIds.get(0), second = saved.imgIds.get(1);
        // The first image saved becomes the default without any click.
        assertEquals(first, saved.defaultId);
        // The row's first TextView makes that row's image the default. The row's first Button
        // deletes its image, but only after the dialog's OK.
        views(adapter.getView(1, null, rows), TextView.class, new ArrayList<>()).get(0).performClick();
        until(() -> saved.defaultId == second);
        views(adapter.getView(0, null, rows), Button.class, new ArrayList<>()).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        until(() -> adapter.getCount() == 1);
        assertEquals(List.of(second), saved.imgIds);
        list.findViewById(R.id.iv_tp_return).performClick();
        assertEquals(0, results.get(0).getResultCode());
        // Leaving the list returns code 0 with the stored seal id as the sign tag.
        assertEquals(saved.sealId, results.get(0).getSignTag());
    }

    @Test
    public void signPdfSealsAtThePlaceWithTheSealImageAndVerifySignedPdfRefusesAChangedCopy() throws Exception {
        ESealServiceImpl sdk = certified();
        // A seal image is saved first, so signPdf has a picture to stamp.
        drawSeals(1).findViewById(R.id.iv_tp_return).performClick();
        assertEquals(0, next(results).getResultCode());
        ESFileInfo file = new ESFileInfo();
        file.setPdfFile(pdf(2));
        // Position 2 places the seal by page and x, y. The file's page number is 1-based, so page
        // 2 shows up as index 1. With the coordinates scaled by A4 width over 595, x 100 gives
        // about 100.05 points.
        file.setSignPosition(2);
        file.setSignPage(2);
        file.setX(100);
        file.setY(200);
        sdk.signPdf(caller, file, "", results::add);
        ESResultVo sealed = next(results);
        assertEquals(sealed.getResultDesc(), 0, sealed.getResultCode());
        assertNotNull(sealed.getOpdfFileCode());
        assertNotNull(sealed.getTpdfFileCode());
        float[] seal = lastSeal(sealed.getPdfSignedFile());
        assertEquals(1, seal[0], 0);
        assertEquals(100 * PDRectangle.A4.getWidth() / 595, seal[1], 0.01);
        assertEquals(200 * PDRectangle.A4.getWidth() / 595, seal[2], 0.01);
        // The seal's appearance carries the drawn picture, not text only.
        assertEquals(1, seal[5], 0);
        sdk.verifySignedPdf(caller, sealed.getPdfSignedFile(), "", results::add);
        assertEquals("01", next(results).getVerfiResult());
        // ISO-8859-1 maps every byte to one char and back, so only the title bytes change. The
        // copy then no longer matches its signature, and verification returns "02" instead of
        // "01".
        String changed = new String(Base64.getDecoder().decode(sealed.getPdfSignedFile()), StandardCharsets.ISO_8859_1)
                .replace("(draft)", "(final)");
        sdk.verifySignedPdf(caller, Base64.getEncoder().encodeToString(changed.getBytes(StandardCharsets.ISO_8859_1)),
                "", results::add);
        assertEquals("02", next(results).getVerfiResult());
    }

    /** A file of a PDF of the pages, to be sealed in the first page's top left corner (signPosition 3 at 0, 0). */
    private static ESFileInfo cornered(int pages) throws Exception {
        ESFileInfo file = new ESFileInfo();
        file.setPdfFile(pdf(pages));
        // Position 3 with no x, y set puts the seal at 0, 0 on the first page.
        file.setSignPosition(3);
        return file;
    }

    /** A new ESealSignManager of the certified USER once its signPdf has sealed the file (a screen's file after it). */
    private ESealSignManager sealing(ESFileInfo file) throws Exception {
        // A fresh ESealSignManager signs after certification. The later screens and calls rely on
        // it having sealed the file successfully.
        certified();
        ESealSignManager sdk = new ESealSignManager();
        sdk.signPdf(caller, BUSINESS, USER, file, "", results::add);
        assertEquals(0, next(results).getResultCode());
        return sdk;
    }

    @Test
    public void placementScreenShowsThePagesAndSealsAtThePlacedSpot() throws Exception {
        ESFileInfo file = cornered(2);
        ESealSignManager sdk = sealing(file);
        // The placement screen takes the PDF to show from Constant.pdfFile, not from its intent.
        Constant.pdfFile = file.getPdfFile();
        Intent intent = new Intent(caller, XYESignWithHwActivity.class).putExtra("signPosition", "3")
                .putExtra("xInitial", "0.5").putExtra("yInitial", "0.25").putExtra("userId", USER)
                .putExtra("businessCode", BUSINESS);
        // An earlier session, another caller's for another user: a signature placed, "next" pressed twice, then left.
        List<List<ESSignBitmapInfo>> handed = new ArrayList<>();
        // The placement screen's callback is static, so the earlier session's listener stays
        // installed until setOnClickListenerCallBack(sdk) replaces it.
        XYESignWithHwActivity.setOnClickListenerCallBack(new ESSignWithHwResultVoCallBack() {
            @Override
            public void signWithHwResultVo(Context context, ESSignWithHwResultVo vo) {
            }

            @Override
            public void signWithHwResultVo(Context context, List<ESSignBitmapInfo> placed) {
                handed.add(placed);
            }
        });
        XYESignWithHwActivity earlier = Robolectric.buildActivity(XYESignWithHwActivity.class,
                new Intent(intent).putExtra("userId", "u8")).setup().get();
        ListView earlierPages = earlier.findViewById(R.id.listView);
        until(() -> earlierPages.getAdapter() != null && earlierPages.getAdapter().getCount() == 2);
        earlier.findViewById(R.id.btn_esign).performClick();
        draw(started(ESHandwriteSignActivity.class));
        earlier.findViewById(R.id.btn_next).performClick();
        earlier.findViewById(R.id.btn_next).performClick();
        // After a signature is placed, the second "next" hands over a list with one placement.
        assertEquals(1, handed.get(1).size());
        earlier.findViewById(R.id.iv_tp_return).performClick();
        // Only from here does a placement reach sdk and produce a sealed result.
        XYESignWithHwActivity.setOnClickListenerCallBack(sdk);
        XYESignWithHwActivity placing = Robolectric.buildActivity(XYESignWithHwActivity.class, intent).setup().get();
        ListView pages = placing.findViewById(R.id.listView);
        until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        // Each page's image must be loaded before the page positions are measured.
        for (int i = 0; i < 2; i++) {
            ViewGroup page = (ViewGroup) pages.getAdapter().getView(i, null, pages);
            until(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null);
        }
        // Pressing "next" before any signature is drawn shows a toast and seals nothing.
        placing.findViewById(R.id.btn_next).performClick();
        assertEquals("请先进行手写签名", ShadowToast.getTextOfLatestToast());
        placing.findViewById(R.id.btn_esign).performClick();
        draw(started(ESHandwriteSignActivity.class));
        ViewGroup page = (ViewGroup) pages.getAdapter().getView(0, null, pages), frame = (ViewGroup) page.getChildAt(1);
        View picture = frame.getChildAt(1);
        until(() -> frame.getLeft() > 0);
        // The signature is first placed at the xInitial fraction of the page width. With 0.5, that
        // is half the page width, within 2 pixels.
        assertEquals(0.5 * page.getWidth(), frame.getLeft() + picture.getLeft(), 2);
        stroke(frame); // dragged
        // Converts view pixels to PDF points. The seal's point position must match the dragged
        // frame's pixel position times this factor, within 3 points.
        float scale = PDRectangle.A4.getWidth() / page.getWidth();
        placing.findViewById(R.id.btn_next).performClick();
        ESResultVo sealed = next(results);
        assertEquals(sealed.getResultDesc(), 0, sealed.getResultCode());
        assertTrue(placing.isFinishing());
        float[] seal = lastSeal(sealed.getPdfSignedFile());
        assertEquals(0, seal[0], 0);
        assertEquals((frame.getLeft() + picture.getLeft()) * scale, seal[1], 3);
        assertEquals((frame.getTop() + picture.getTop()) * scale, seal[2], 3);
        // The sealed picture's box is 2.5 times as wide as it is high.
        assertEquals(seal[3], 2.5 * seal[4], 0.01);
    }

    /** The handwriting screen for the user, once it shows the two pages of Constant.pdfFile. */
    private ESignWithHwActivity handwriting(String user) {
        Intent intent = new Intent(caller, ESignWithHwActivity.class).putExtra("userId", user)
                .putExtra("businessCode", BUSINESS);
        ESignWithHwActivity screen = Robolectric.buildActivity(ESignWithHwActivity.class, intent).setup().get();
        ListView pages = screen.findViewById(R.id.listView);
        // The handwriting screen is ready only once both pages of Constant.pdfFile are listed.
        until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        return screen;
    }

    /**
     * After a placement run (as the placement screen hands it over) that the user cancelled at the PIN, a file given
     * for the handwriting screen is sealed where it says, and so is the seal drawn there; the screen opened again
     * for a user with no seal image asks for a drawing.
     */
    @Test
    public void handwritingScreenSealsWhereTheFileSaysAndAsksTheNextUserToDraw() throws Exception {
        ESealSignManager sdk = sealing(cornered(1));
        ESSignBitmapInfo spot = new ESSignBitmapInfo();
        spot.setSignPage(1);
        // With the PIN cache cleared, the next seal must ask for the PIN again.
        assertTrue(sdk.clearPinCache(BUSINESS, USER, ""));
        // Calls the placement callback directly with one spot on page 1. This opens the key
        // service screen and then the PIN screen.
        sdk.signWithHwResultVo(caller, new ArrayList<>(List.of(spot)));
        started(ESMKeyServiceImpl.class);
        // The PIN screen's second button cancels, which ends the run with the user-cancel code.
        views(started(InputPinActivity.class).getWindow().getDecorView(), Button.class, new ArrayList<>()).get(1)
                .performClick();
        until(() -> !results.isEmpty());
        // The cancelled run's result is taken off the list so that the next result read is the new
        // seal.
        assertEquals(ESResultCodeConstant.ES_USER_CANCEL_RESULTCODE, results.remove(0).getResultCode());
        ESFileInfo file = new ESFileInfo();
        file.setPdfFile(pdf(2));
        file.setSignPosition(2);
        file.setSignPage(2);
        // Position 2 on page 2 seals page index 1, even after the cancelled placement run.
        sdk.signPdf(caller, BUSINESS, USER, file, "", results::add);
        ESResultVo sealed = next(results);
        assertNotNull(sealed.getOpdfFileCode());
        assertEquals(1, lastSeal(sealed.getPdfSignedFile())[0], 0);
        Constant.pdfFile = file.getPdfFile();
        // The handwriting screen's static callback must be sdk so that the drawn seal is applied
        // to its file.
        ESignWithHwActivity.setOnClickListenerCallBack(sdk);
        handwriting(USER).findViewById(R.id.btn_esign).performClick();
        draw(started(ESHandwriteSignActivity.class));
        sealed = next(results);
        assertEquals(sealed.getResultDesc(), 0, sealed.getResultCode());
        // The drawn seal lands on page index 1, where the file's position says.
        assertEquals(1, lastSeal(sealed.getPdfSignedFile())[0], 0);
        handwriting("u8").findViewById(R.id.btn_esign).performClick();
        // For u8, who has no saved seal image, pressing the button starts the drawing pad instead
        // of sealing.
        assertEquals(ESHandwriteSignActivity.class, started(Activity.class).getClass());
    }
}
