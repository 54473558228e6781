package com.renlelio.eseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelio.eseal.ESealSDK.R;
import com.renlelio.eseal.activity.ESHandwriteSignActivity;
import com.renlelio.eseal.activity.ESShowImgViewActivity;
import com.renlelio.eseal.activity.LinePathView;
import com.renlelio.eseal.activity.XYESignWithHwActivity;
import com.renlelio.eseal.adapter.SignPictureAdapter;
import com.renlelio.eseal.bean.Constant;
import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.eseal.bean.ESFileInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.bean.ElectronicSignResult;
import com.renlelio.eseal.service.impl.ESealServiceImpl;
import com.renlelio.eseal.service.impl.ESealSignManager;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.eseal.ESealServer;
import com.symetor.stubs.eseal.PdfSeals;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The e-seal SDK's screens and PDF jobs, as a caller starts them, against the e-seal server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ESealScreensTest {
    private static final String BUSINESS = "B11", TOKEN = "token11", PIN = "123456";

    private final List<ESResultVo> results = new ArrayList<>();
    private CertServer certs;
    private ESealServer seals;
    private Activity caller;

    @After
    public void stopServers() {
        if (certs != null) {
            certs.close();
        }
        if (seals != null) {
            seals.close();
        }
    }

    /** The SDK initialized for user, who has a certificate that the key SDK applied for (RSA2048, SHA256_RSA). */
    private ESealServiceImpl certified(String user) throws Exception {
        Field instance = SofSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SQLiteOpenHelper) SofSingleton.getInstance().getCertDao()).close();
            instance.set(null, null);
        }
        certs = new CertServer("http://localhost:0/mkey");
        ConstantPartOfConfig.cert_server_url = certs.url();
        certs.addApp(BUSINESS, user, TOKEN);
        seals = new ESealServer(ConstantOfConfig.base_url);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        ESealServiceImpl sdk = new ESealServiceImpl();
        sdk.initSDK(caller, BUSINESS, user, TOKEN, "scene", "RSA2048", "SHA256_RSA", "", results::add);
        assertEquals(0, next().getResultCode());
        ESUserInfo alice = new ESUserInfo();
        alice.setUserName("alice");
        sdk.applyCert(caller, alice, 12, "", results::add);
        ESResultVo applied = next();
        assertEquals(applied.getResultDesc(), 0, applied.getResultCode());
        return sdk;
    }

    /** The SDK's next result: the screens it starts meanwhile run (the key service, the PIN asked for). */
    private ESResultVo next() throws Exception {
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                try {
                    View root = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Activity.class), started).setup().get().getWindow().getDecorView();
                    for (EditText field : views(root, EditText.class, new ArrayList<>())) {
                        field.setText(PIN);
                    }
                    for (Button button : views(root, Button.class, new ArrayList<>())) {
                        if (button.getText().toString().equals("确定")) {
                            button.performClick();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return !results.isEmpty();
        });
        return results.remove(0);
    }

    /** Base64 of a PDF of A4 pages, titled "draft" in plain text. */
    private static String pdf(int pages) throws Exception {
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

    /** Where the last seal of a signed PDF is: its page index, left, top (from the page's top), width, height. */
    private static float[] lastSeal(String pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(Base64.getDecoder().decode(pdf))) {
            List<PDSignatureField> fields = doc.getSignatureFields();
            PDRectangle at = fields.get(fields.size() - 1).getWidgets().get(0).getRectangle();
            int page = doc.getPages().indexOf(fields.get(fields.size() - 1).getWidgets().get(0).getPage());
            return new float[]{page, at.getLowerLeftX(), PDRectangle.A4.getHeight() - at.getUpperRightY(),
                    at.getWidth(), at.getHeight()};
        }
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> T view(Activity screen, Class<T> type, int index) {
        return views(screen.getWindow().getDecorView(), type, new ArrayList<>()).get(index);
    }

    /** Runs the main looper until done holds: the server's answers and the pictures arrive on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 1000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The screen that the SDK started last, once it has. */
    private static <T extends Activity> T screen(Class<T> type) throws InterruptedException {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().get();
    }

    /** The user draws a stroke on the pad of the handwriting screen and presses its confirm button. */
    private static void draw(ESHandwriteSignActivity pad) {
        LinePathView path = view(pad, LinePathView.class, 0);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            path.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40 + action * 30, 60 + action * 10, 0));
        }
        view(pad, ImageButton.class, 1).performClick();
    }

    @Test
    public void handwritingPadRefusesAnUntouchedPadAndHandsOverTheDrawing() {
        List<Object> results = new ArrayList<>();
        ESHandwriteSignActivity.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(1001, msg.what);
                results.add(msg.obj);
            }
        });
        ESHandwriteSignActivity pad = Robolectric.buildActivity(ESHandwriteSignActivity.class).setup().get();
        view(pad, ImageButton.class, 1).performClick();
        assertEquals("请进行手写签名", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertFalse(pad.isFinishing());
        draw(pad);
        ElectronicSignResult drawn = (ElectronicSignResult) results.get(0);
        assertEquals(0, drawn.getResultCode());
        assertNotNull(drawn.getPathView().getBitMap());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void signWithHwAddsDrawnSealsSetsTheDefaultDeletesOneAndReturnsTheSealId() throws Exception {
        seals = new ESealServer(ConstantOfConfig.base_url);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        new ESealServiceImpl().signWithHw(caller, BUSINESS, "u9", "", results::add);
        ESShowImgViewActivity list = screen(ESShowImgViewActivity.class);
        ListView rows = list.findViewById(R.id.lv_list);
        SignPictureAdapter adapter = (SignPictureAdapter) rows.getAdapter();
        for (int i = 1; i <= 2; i++) {
            list.findViewById(R.id.tv_hand_sign).performClick();
            draw(screen(ESHandwriteSignActivity.class));
            int added = i;
            await(() -> adapter.getCount() == added);
        }
        PdfSeals.Seals saved = seals.pdf.seals(BUSINESS, "u9");
        int first = saved.imgIds.get(0), second = saved.imgIds.get(1);
        assertEquals(first, saved.defaultId);
        views(adapter.getView(1, null, rows), TextView.class, new ArrayList<>()).get(0).performClick();
        await(() -> saved.defaultId == second);
        views(adapter.getView(0, null, rows), Button.class, new ArrayList<>()).get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        await(() -> adapter.getCount() == 1);
        assertEquals(List.of(second), saved.imgIds);
        list.findViewById(R.id.iv_tp_return).performClick();
        assertEquals(0, results.get(0).getResultCode());
        assertEquals(saved.sealId, results.get(0).getSignTag());
    }

    @Test
    public void signPdfSealsAtThePlaceAndVerifySignedPdfRefusesAChangedCopy() throws Exception {
        ESealServiceImpl sdk = certified("u7");
        ESFileInfo file = new ESFileInfo();
        file.setPdfFile(pdf(2));
        file.setSignPosition(2);
        file.setSignPage(2);
        file.setX(100);
        file.setY(200);
        sdk.signPdf(caller, file, "", results::add);
        ESResultVo sealed = next();
        assertEquals(sealed.getResultDesc(), 0, sealed.getResultCode());
        assertNotNull(sealed.getOpdfFileCode());
        assertNotNull(sealed.getTpdfFileCode());
        float[] seal = lastSeal(sealed.getPdfSignedFile());
        assertEquals(1, seal[0], 0);
        assertEquals(100 * PDRectangle.A4.getWidth() / 595, seal[1], 0.01);
        assertEquals(200 * PDRectangle.A4.getWidth() / 595, seal[2], 0.01);
        sdk.verifySignedPdf(caller, sealed.getPdfSignedFile(), "", results::add);
        assertEquals("01", next().getVerfiResult());
        String changed = new String(Base64.getDecoder().decode(sealed.getPdfSignedFile()), StandardCharsets.ISO_8859_1)
                .replace("(draft)", "(final)");
        sdk.verifySignedPdf(caller, Base64.getEncoder().encodeToString(changed.getBytes(StandardCharsets.ISO_8859_1)),
                "", results::add);
        assertEquals("02", next().getVerfiResult());
    }

    @Test
    public void placementScreenShowsThePagesAndSealsAtThePlacedSpot() throws Exception {
        certified("u8");
        ESealSignManager sdk = new ESealSignManager();
        ESFileInfo file = new ESFileInfo();
        file.setPdfFile(pdf(2));
        file.setSignPosition(3);
        sdk.signPdf(caller, BUSINESS, "u8", file, "", results::add);
        assertEquals(0, next().getResultCode());
        Constant.pdfFile = file.getPdfFile();
        XYESignWithHwActivity.setOnClickListenerCallBack(sdk);
        Intent intent = new Intent(caller, XYESignWithHwActivity.class).putExtra("signPosition", "3")
                .putExtra("xInitial", "0.5").putExtra("yInitial", "0.25").putExtra("userId", "u8")
                .putExtra("businessCode", BUSINESS);
        XYESignWithHwActivity placing = Robolectric.buildActivity(XYESignWithHwActivity.class, intent).setup().get();
        ListView pages = placing.findViewById(R.id.listView);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            ViewGroup page = (ViewGroup) pages.getAdapter().getView(i, null, pages);
            await(() -> ((ImageView) page.getChildAt(0)).getDrawable() != null);
        }
        placing.findViewById(R.id.btn_esign).performClick();
        draw(screen(ESHandwriteSignActivity.class));
        placing.findViewById(R.id.btn_next).performClick();
        ESResultVo sealed = next();
        assertEquals(sealed.getResultDesc(), 0, sealed.getResultCode());
        assertTrue(placing.isFinishing());
        float[] seal = lastSeal(sealed.getPdfSignedFile());
        assertEquals(0, seal[0], 0);
        assertEquals(0.5 * PDRectangle.A4.getWidth(), seal[1], 0.01);
        assertEquals(0.25 * PDRectangle.A4.getHeight(), seal[2], 0.01);
        assertEquals(seal[3], 2.5 * seal[4], 0.01);
    }
}
