/*
 * Runs the key SDK's offline work with no certificate server. setUp cuts the network, initializes,
 * opens the application and sets its PIN to the hash of PIN. The key helper then builds a
 * container on the device, certifies its key with a test CA and writes the row that marks the
 * certificate imported. It also opens the signer's session, so the sign, envelope and decrypt
 * cases that follow act on that container. PIN dialogs are driven by filling the started screen's
 * fields and clicking the button with the given label, and each callback appends to one result
 * list that the cases read by index.
 */
package com.renlelio.mkey.sof.cert.apply;

import static com.symetor.stubs.start.AppStart.started;
import static com.symetor.stubs.start.AppStart.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renlelio.mkey.sof.activity.ChangePinActivity;
import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.api.SignApi;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.log.CertLog;
import com.symetor.stubs.start.KeyServers;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The key SDK's jobs through the composition root: a container whose key pair the device made,
 * with a certificate for it and the rows the certificate apply writes, then PIN, sign, verify,
 * envelope and decrypt as SignatureProcessor, PinManagerImpl, DisEnvApiImpl and
 * PriKeyDecryptWrapper do them.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyJobsTest {

    private static final String APP = "app1";
    private static final String PIN = "123456";
    private static final String DATA = "to be signed";
    /**
     * The CA key pair is static and made only once, on the first setUp, because RSA key generation
     * is slow and any CA key serves.
     */
    private static KeyPair ca;

    private Context context;
    private SofSingleton sof;
    private DeviceInfoStore pins;
    private SignApi signer;
    private Long app;
    private final List<ResultVo> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Done before the singleton is taken, so each test begins from the same server state.
        KeyServers.fresh();
        context = RuntimeEnvironment.getApplication();
        // With no active network, initialize takes the offline path. That is the only way it can
        // succeed here, given the placeholder key and secret.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sof = SofSingleton.getInstance(context);
        pins = sof.getDeviceInfoStore();
        signer = sof.getSignApi();
        sof.getSofApi().initialize(APP, "key", "secret", results::add);
        // Offline initialize reports synchronously, so the result can be removed at once.
        assertEquals(0, results.remove(0).getResultCode());
        app = 300L;
        assertEquals(0, sof.getDeviceApi().openApplication(APP, app));
        // The application PIN is set from none to the hash of PIN, which later verifications
        // compare against.
        assertEquals(0, sof.getDeviceApi().changePin(app, null, BaseSofImpl.hashPin(PIN, null), 6));
        if (ca == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            ca = generator.generateKeyPair();
        }
    }

    /** alice's container (named as the handles name it) with a device-made key pair, its certificate and the imported-cert row; the signer's session. */
    private byte[] key(String asyAlg, String signAlg) throws Exception {
        DeviceApi device = sof.getDeviceApi();
        Long container = 301L;
        // "key" is the app key given to initialize, so the name follows the appKey + user +
        // algorithm pattern the SDK uses, for example "keyaliceSM2_1".
        String name = "key" + "alice" + asyAlg;
        assertEquals(0, device.createContainer(app, name, container));
        byte[] pub = new byte[1024];
        Integer pubLen = 302;
        // RSA pairs are 1024-bit and the other branch makes an SM2 pair. Either way, the public
        // key is exported into pub and trimmed to pubLen.
        assertEquals(0, "RSA".equals(asyAlg) ? device.genRsaKeyPair(container, null, 1024, pub, pubLen)
                : device.genSm2KeyPair(container, null, pub, pubLen));
        // A certificate for the device key, with serial 10, valid from the epoch to one day ahead,
        // and signed by the test CA.
        byte[] cert = new X509v3CertificateBuilder(new X500Name("CN=CA"), BigInteger.TEN, new Date(0),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=alice"),
                SubjectPublicKeyInfo.getInstance(Arrays.copyOf(pub, pubLen)))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        // Passing true imports the certificate as the signing certificate.
        assertEquals(0, device.importCert(container, true, cert, cert.length));
        ContainerInfo row = new ContainerInfo();
        row.setAppName(APP);
        row.setContainerName(name);
        // The row marks the certificate as present and imported, as a completed apply would.
        row.setIsCertExist(1);
        row.setIsCertImport(1);
        sof.getCertDao().insertContainer(row);
        // Points the signer at this container and algorithm, which signData, signHash and
        // signSource use without further arguments.
        signer.signWithParams(null, APP, "alice", app, name, container, asyAlg, signAlg);
        return cert;
    }

    /** The user types texts into the screen's fields, in order, and presses button. */
    private static void enter(Activity screen, String button, String... texts) {
        View root = screen.findViewById(android.R.id.content);
        // Fields are collected in view-tree order, so texts[i] goes to the i-th EditText on
        // screen.
        List<EditText> fields = views(root, EditText.class, new ArrayList<>());
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        // Every button whose label matches is clicked, not only the first one.
        for (Button b : views(root, Button.class, new ArrayList<>())) {
            if (b.getText().toString().equals(button)) {
                b.performClick();
            }
        }
    }

    @Test
    public void offlineInitializeOpensTheApplicationAndRefusesMissingParameters() {
        assertTrue(sof.getSofApi().isReady());
        assertEquals(0, sof.getSofApi().getInitResult().getResultCode());
        sof.getSofApi().initialize(APP, "", "secret", results::add);
        // An empty app key is refused with SAR_IN_DATA_ERR, and the SDK is then no longer ready,
        // even though setUp's initialize succeeded.
        assertEquals(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode(), results.get(0).getResultCode());
        assertFalse(sof.getSofApi().isReady());
    }

    @Test
    public void setPinDialogAnswersTheSm3HashOfTheTypedPin() {
        pins.setPin((c, vo) -> results.add(vo));
        InputPinActivity screen = started(InputPinActivity.class);
        enter(screen, "确定", "654321");
        PinResultVo vo = (PinResultVo) results.get(0);
        assertEquals(0, vo.getResultCode());
        assertEquals(BaseSofImpl.hashPin("654321", null), vo.getSetPin());
        // 64 characters is a 256-bit digest written in hex, the length of SM3 output.
        assertEquals(64, vo.getSetPin().length());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifyPinRightWrongLockedThenUnlockedWhenTheLockExpires() {
        PinResultVo right = pins.verifyPin(PIN, 0);
        assertEquals(0, right.getResultCode());
        assertEquals(BaseSofImpl.hashPin(PIN, null), right.getSetPin());
        // This is the first wrong PIN, and the loop adds four more.
        assertEquals(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode(), pins.verifyPin("000000", 0).getResultCode());
        for (int i = 0; i < 4; i++) {
            pins.verifyPin("000000", 0);
        }
        // After five wrong PINs, the sixth attempt reports SAR_PIN_LOCKED, and the right PIN is
        // refused in the same way.
        assertEquals(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode(), pins.verifyPin("000000", 0).getResultCode());
        assertEquals(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode(), pins.verifyPin(PIN, 0).getResultCode());
        AppInfo appInfo = sof.getCertDao().getAppInfo(APP);
        // Moving the lock time 25 hours into the past makes the right PIN pass again, so the lock
        // lasts no longer than that.
        appInfo.setPinLockTimeST(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 25 * 3600000L)));
        sof.getCertDao().saveAppInfo(appInfo);
        assertEquals(0, pins.verifyPin(PIN, 0).getResultCode());
        // Once the session points at an application handle that setUp never opened, verification
        // fails with SAR_UNKNOWN_ERR instead of a PIN code.
        pins.setupSession(999L, APP, "alice", null, null);
        assertEquals(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode(), pins.verifyPin(PIN, 0).getResultCode());
    }

    @Test
    public void checkPinDialogWaitsForTheRightPinAndReportsCancel() {
        pins.checkPin((c, vo) -> results.add(vo));
        InputPinActivity screen = started(InputPinActivity.class);
        enter(screen, "确定", "000000");
        // A wrong PIN adds no result and keeps the dialog open, so the user can type again.
        assertTrue(results.isEmpty());
        assertFalse(screen.isFinishing());
        enter(screen, "确定", PIN);
        assertEquals(0, results.get(0).getResultCode());
        assertTrue(screen.isFinishing());
        pins.checkPin((c, vo) -> results.add(vo));
        enter(started(InputPinActivity.class), "取消");
        // The callback is replaced, and the cancel lands as the second result.
        assertEquals(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE.getResultCode(), results.get(1).getResultCode());
    }

    @Test
    public void changeAndResetPinThroughTheDialogClearTheCachedPin() throws Exception {
        key("SM2_1", "SM3_SM2");
        pins.changePin((c, vo) -> results.add(vo));
        ChangePinActivity screen = started(ChangePinActivity.class);
        enter(screen, "确定", PIN, "112233");
        assertEquals(0, results.get(0).getResultCode());
        assertTrue(screen.isFinishing());
        // The new PIN from the dialog is the one verifyPin now accepts.
        assertEquals(0, pins.verifyPin("112233", 0).getResultCode());
        // A PIN is cached so that the reset can be seen to clear it.
        sof.getCertDao().cacheContainerPin(APP, BaseSofImpl.hashPin("112233", null));
        pins.resetPin((c, vo) -> results.add(vo));
        enter(started(ChangePinActivity.class), "确定", "112233", "445566");
        assertEquals(0, results.get(1).getResultCode());
        // The reset leaves no cached PIN in the app info.
        assertNull(sof.getCertDao().getAppInfo(APP).getPin());
        pins.checkCachedPin((c, vo) -> results.add(vo));
        enter(started(InputPinActivity.class), "确定", "445566");
        assertEquals(0, results.get(2).getResultCode());
        pins.changePin((c, vo) -> results.add(vo));
        enter(started(ChangePinActivity.class), "取消");
        assertEquals(ResultCodeConstant.SAR_USER_CANCEL_OPERATION_RESULTCODE.getResultCode(), results.get(3).getResultCode());
        pins.changePin((c, vo) -> results.add(vo));
        screen = started(ChangePinActivity.class);
        for (int i = 0; i < 6; i++) {
            // Wrong old PINs are entered six times on the same open screen. Index 4 is the first
            // entry after the cancel, so only the lock reaches the callback.
            enter(screen, "确定", "000000", "778899");
        }
        assertEquals(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode(), results.get(4).getResultCode());
        assertEquals(ResultCodeConstant.SAR_PIN_LOCKED.getResultCode(), pins.verifyPin("445566", 0).getResultCode());
        // The lock time is stored, which is what lets the lock run out as in the verify test.
        assertNotNull(sof.getCertDao().getAppInfo(APP).getPinLockTimeST());
    }

    @Test
    public void signP1AndVerifyWithSm2AndRsa() throws Exception {
        for (String[] alg : new String[][] {{"SM2_1", "SM3_SM2"}, {"RSA", "SHA256_RSA"}}) {
            // Each pass builds a fresh container for its algorithm and moves the signer's session
            // to it.
            String cert = Base64Util.encode(key(alg[0], alg[1]));
            SignResultVo vo = signer.signData(DATA, PIN);
            assertEquals(0, vo.getResultCode());
            assertEquals(cert, vo.getCert());
            assertTrue(signer.verifySignature(vo.getSignData(), DATA, cert));
            // Appending one character to the data must make the signature fail verification.
            assertFalse(signer.verifySignature(vo.getSignData(), DATA + ".", cert));
            assertEquals(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode(), signer.signData(DATA, "000000").getResultCode());
            // The wrong PIN is recorded as the last error of the instance without a PIN cache too.
            assertEquals(ResultCodeConstant.SAR_PIN_VERIFY_FAILED.getResultCode(), MKeyFactory.getMKeyWithoutPinCacheInstance().getLastError().getResultCode());
        }
    }

    @Test
    public void signPkcs7AttachedAndDetachedAndVerifyThem() throws Exception {
        key("SM2_1", "SM3_SM2");
        // signHash gives an attached signature that carries the data, so verifyAttachedSignature
        // needs no source.
        String attached = signer.signHash(DATA, PIN).getSignData();
        assertTrue(signer.verifyAttachedSignature(attached));
        signer.verifyAsync(attached, results::add);
        assertEquals(0, results.get(0).getResultCode());
        String detached = signer.signSource(DATA, PIN).getSignData();
        assertTrue(signer.isSignatureValid(detached, DATA));
        // Empties the log, so the first entry taken next belongs to the tampered verification.
        CertLog.take();
        assertFalse(signer.isSignatureValid(detached, "tampered"));
        assertEquals(OperationConstant.VERIFY_P7_DETACHED_SIGNATURE, CertLog.take().get(0).get("opType"));
        signer.verifyAsync(detached, results::add);
        // The detached signature carries no data, so the asynchronous verify, given no source,
        // fails with SAR_SIGNATURE_VERIFY_FAILED.
        assertEquals(ResultCodeConstant.SAR_SIGNATURE_VERIFY_FAILED.getResultCode(), results.get(1).getResultCode());
    }

    @Test
    public void signFileAsyncSignsTheFileWithTheCachedPin() throws Exception {
        String cert = Base64Util.encode(key("SM2_1", "SM3_SM2"));
        File file = new File(context.getFilesDir(), "doc.txt");
        Files.write(file.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        // With the PIN cached, the file signature finishes without a dialog and reports
        // synchronously.
        sof.getCertDao().cacheContainerPin(APP, BaseSofImpl.hashPin(PIN, null));
        signer.signFileAsync(file.getPath(), results::add);
        SignResultVo vo = (SignResultVo) results.get(0);
        assertEquals(0, vo.getResultCode());
        assertTrue(signer.verifySignature(vo.getSignData(), "file content", cert));
        signer.signFileAsync(new File(context.getFilesDir(), "none").getPath(), results::add);
        // A file that does not exist is refused with SAR_IN_DATA_ERR.
        assertEquals(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode(), results.get(1).getResultCode());
    }

    @Test
    public void envelopeOpensWithTheContainersKeyAndTheRightPin() throws Exception {
        String cert = Base64Util.encode(key("SM2_1", "SM3_SM2"));
        // Selects alice's SM2_1 container for the envelope and decrypt calls that follow.
        MKeyFactory.getMKeyWithoutPinCacheInstance().setContext(context).getPKCS7Instance("alice", "SM2_1");
        String envelope = sof.getPkcs7Api().envData("secret text", cert, null);
        DisEnvApiImpl disEnv = new DisEnvApiImpl();
        assertEquals("secret text", disEnv.decryptEnvelope(envelope, PIN));
        // No envelope is passed: the call returns 4 characters from index 7 of the plaintext
        // opened by the previous call. In "secret text", index 7 is the first "t" of "text".
        assertEquals("text", disEnv.decryptEnvelopeSegment(PIN, 7, 4));
        // A wrong PIN gives null, not an error code.
        assertNull(disEnv.decryptEnvelope(envelope, "000000"));
    }

    @Test
    public void privateKeyDecryptOpensDataEncryptedForTheCertificate() throws Exception {
        byte[] cert = key("SM2_1", "SM3_SM2");
        MKeyFactory.getMKeyWithoutPinCacheInstance().setContext(context).getPKCS7Instance("alice", "SM2_1");
        // Encrypts outside the SDK with SM2 in C1C3C2 order, using the public key from alice's
        // certificate.
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        sm2.init(true, new ParametersWithRandom(PublicKeyFactory.createKey(
                org.bouncycastle.asn1.x509.Certificate.getInstance(cert).getSubjectPublicKeyInfo()), new SecureRandom()));
        byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
        String data = Base64Util.encode(sm2.processBlock(plain, 0, plain.length));
        PriKeyDecryptWrapper wrapper = new PriKeyDecryptWrapper();
        assertEquals("hello", wrapper.priKeyDecrypt(PIN, data));
        // As with envelopes, a wrong PIN makes the decrypt return null.
        assertNull(wrapper.priKeyDecrypt("000000", data));
    }
}
