/*
 * Drives the page's certificate and signing calls on the "Login" bridge end to end. Each test
 * starts from a user logged in on the appSign page, calls a bridge method, and reads the page
 * function the app calls back, with its arguments. The answer helper repeatedly runs drive, which
 * types the PIN into the key SDK's screens, until a script calling the named function appears,
 * then parses that call's arguments as a JSON array. Certificates come back as Base64 DER and are
 * checked against the KeyServers rule's records, and signatures are verified with SHA1withRSA
 * against the returned certificate.
 */
package com.symetor.cpc;

import static com.symetor.stubs.start.AppStart.answerPermissions;
import static com.symetor.stubs.start.AppStart.confirm;
import static com.symetor.stubs.start.AppStart.drive;
import static com.symetor.stubs.start.AppStart.login;
import static com.symetor.stubs.start.AppStart.scripts;
import static com.symetor.stubs.start.KeyServers.PIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.symetor.cpc.utils.SignSealUtils;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.eseal.ESealServer;
import com.symetor.stubs.start.KeyServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The page's certificate and signing calls through the "Login" bridge, from the app's start: SignSealUtils, the
 * e-seal SDK, the key SDK (its screens brought up and the PIN typed as a user would) and the server replacements.
 */
public class CertificateBridgeTest extends AppTest {
    /**
     * The same three values go to the KeyServers rule and to submitLogin in start, so the key
     * servers and the app agree on the logged-in user.
     */
    private static final String BUSINESS = "BC9", USER = "u1", TOKEN = "tok-1";
    @Rule
    public final KeyServers keys = new KeyServers(BUSINESS, USER, TOKEN);
    /**
     * Scripts gathered across the polling rounds of answer; it clears them once a match is taken,
     * so the next answer starts empty.
     */
    private final List<String> js = new ArrayList<>();
    /** What the user types where the key SDK asks for the PIN. */
    private String pin = PIN;
    private MainActivity main;
    private WebAppInterface login;

    @Before
    public void start() {
        // A fresh process: no e-seal service created (KeyServers: no key store opened).
        ReflectionHelpers.setStaticField(SignSealUtils.class, "esealService", null);
        // Granted up front so bridge calls don't stop at the permission prompt;
        // withoutThePhonePermissionItIsAskedAndThePageTold denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main = app.main(new Intent().putExtra("url", "/html/index.html#wxapp/appSign")).get();
        login = login(main);
        login.submitLogin("张三", TOKEN, "13800000000", USER, "110101199001011234", BUSINESS);
        // The scripts run while loading and logging in are read and dropped here, so answer only
        // matches calls made after setup.
        scripts(main);
    }

    /** The arguments of the page's function fn once the app has called it (the user types the PIN where asked). */
    private JSONArray answer(String fn) throws Exception {
        // The opening parenthesis keeps a longer function name that starts with fn from matching:
        // certificateCallBackMessage is never taken for certificateCallBack.
        String call = "javascript:" + fn + "(";
        // Each round appends the scripts read in that round to js, so a call seen in an earlier
        // round still counts when the condition is checked.
        drive(pin, () -> {
            js.addAll(scripts(main));
            return js.stream().anyMatch(s -> s.startsWith(call));
        });
        // The first matching call is used; if none exists, the failure lists every script
        // collected.
        String found = js.stream().filter(s -> s.startsWith(call)).findFirst().orElseThrow(() -> new AssertionError(js));
        js.clear();
        // The text between the parentheses is wrapped in brackets and parsed:
        // "javascript:getNewCertBack(1,\"x\")" yields [1,"x"], and a call with no arguments yields
        // [].
        return JSON.parseArray("[" + found.substring(call.length(), found.length() - 1) + "]");
    }

    /**
     * Applies for a certificate under the given seal tag, with the same person data that start
     * logged in, and requires the page to be told [true].
     */
    private void applyPerson(String tag) throws Exception {
        login.applyCertificate("", "", "13800000000", "张三", "110101199001011234", tag, "12", "a@example.com", "4", "");
        assertEquals("[true]", answer("certificateCallBack").toString());
    }

    /**
     * getNewCertBack's first argument must be 1 and its second, the Base64 DER, is returned;
     * before any application the first argument is 0.
     */
    private String cert(String tag) throws Exception {
        login.getCert(tag);
        JSONArray back = answer("getNewCertBack");
        assertEquals(1, back.getIntValue(0));
        return back.getString(1);
    }

    /** The certificate of the Base64 DER. */
    private static X509Certificate x509(String cert) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
    }

    /** Whether sign (Base64) is the SHA1withRSA signature of data by the key of cert (Base64 DER). */
    private static boolean verifies(String cert, byte[] data, String sign) throws Exception {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(x509(cert));
        verifier.update(data);
        return verifier.verify(Base64.getDecoder().decode(sign));
    }

    @Test
    public void getCertAnswersNoCertificateThenThePersonalCertificateAppliedFor() throws Exception {
        // A tag with nothing applied for answers 0. After applyPerson, the same tag yields a
        // certificate whose subject carries the applicant's name, and the e-seal server records it
        // as type 1 under that tag.
        login.getCert("seal1");
        assertEquals(0, answer("getNewCertBack").getIntValue(0));
        applyPerson("seal1");
        String cert = cert("seal1");
        assertTrue(x509(cert).getSubjectX500Principal().getName().contains("CN=张三"));
        ESealServer.SyncedCert synced = keys.synced(cert);
        assertEquals(1, synced.certType);
        assertEquals("seal1", synced.sealTag);
    }

    @Test
    public void enterpriseCertificateByRegistrationNumberOrCreditCode() throws Exception {
        // Both are enterprise applications; the last argument decides which identifier is
        // recorded: "1" goes with the registration number (seal1) and "2" with the credit code
        // (seal2), as the checks below show.
        login.applyCertificate("Acme", "110000001", "13800000000", "张三", "110101199001011234", "seal1", "12", "", "2", "1");
        assertEquals("[true]", answer("certificateCallBack").toString());
        login.applyCertificate("Acme", "91110000000000000X", "13800000000", "张三", "110101199001011234", "seal2", "12", "", "2", "2");
        assertEquals("[true]", answer("certificateCallBack").toString());
        // The serial number of the returned certificate, taken as a long, is the key for the
        // CertServer stub's record.
        CertServer.Cert byRegNo = keys.certs.cert(x509(cert("seal1")).getSerialNumber().longValue());
        String cert = cert("seal2");
        CertServer.Cert byCreditCode = keys.certs.cert(x509(cert).getSerialNumber().longValue());
        // Enterprise certificates are synced as type 2, against 1 for the personal one.
        assertEquals(2, keys.synced(cert).certType);
        assertEquals("110000001", byRegNo.enterprise.getString("entRegNo"));
        assertEquals("91110000000000000X", byCreditCode.enterprise.getString("entCreditCode"));
        assertTrue(byRegNo.cert.getSubject().toString().contains("CN=Acme"));
    }

    @Test
    public void getSignDataAnswersASignatureThatVerifiesWithTheCertificate() throws Exception {
        applyPerson("seal1");
        // The signature must verify over these raw bytes, not over their Base64 text, so the app
        // signs what it decodes.
        byte[] hash = {1, 2, 3, 4};
        login.getSignData(Base64.getEncoder().encodeToString(hash));
        JSONArray back = answer("getSignDataBack");
        assertEquals(true, back.get(0));
        assertTrue(verifies(cert("seal1"), hash, back.getString(1)));
    }

    @Test
    public void getNewSignDataAnswersBothSignaturesInOrder() throws Exception {
        // Each item's pdfHash is Base64; the loop below decodes it and verifies against it the
        // signature that carries the same id.
        String items = "[{\"id\":\"a\",\"pdfHash\":\"AQID\",\"pdfFileFlag\":\"f1\"},"
                + "{\"id\":\"b\",\"pdfHash\":\"BAUG\",\"pdfFileFlag\":\"f2\"}]";
        // The first call of a fresh process: the page is told that it failed.
        login.getNewSignData(items);
        assertEquals(false, answer("getNewSignDataBack").get(0));
        applyPerson("seal1");
        login.getNewSignData(items);
        JSONArray back = answer("getNewSignDataBack");
        assertEquals(true, back.get(0));
        // The second argument is an object holding appType and the sign array, whose entries keep
        // the order and ids of the items sent.
        JSONArray signs = back.getJSONObject(1).getJSONArray("sign");
        assertEquals("cgs", back.getJSONObject(1).getString("appType"));
        String cert = cert("seal1");
        String[] hashes = {"AQID", "BAUG"};
        for (int i = 0; i < 2; i++) {
            assertEquals(i == 0 ? "a" : "b", signs.getJSONObject(i).getString("id"));
            assertTrue(verifies(cert, Base64.getDecoder().decode(hashes[i]), signs.getJSONObject(i).getString("sign")));
        }
    }

    /** The user who forgot the PIN sets a new one for the reissued certificate, and signs with it. */
    @Test
    public void resetPinPasswordReissuesTheCertificateUnderANewPin() throws Exception {
        applyPerson("seal1");
        String old = cert("seal1");
        // The reset reuses applyPerson's data for the same tag and reissues the certificate, so
        // the cert read below differs from old.
        login.resetPinPassword("", "", "13800000000", "张三", "110101199001011234", "seal1", "12", "", "4", "");
        // The new PIN is set after the call but before answer, because the key SDK's screens are
        // driven, and the PIN typed, only inside answer; the signing below then also runs under
        // the new PIN.
        pin = "654321";
        assertTrue(answer("resetPinPasswordCallBack").getString(0).startsWith("重置pin结果：成功"));
        String cert = cert("seal1");
        assertNotEquals(old, cert);
        byte[] hash = {5, 6, 7, 8};
        login.getSignData(Base64.getEncoder().encodeToString(hash));
        JSONArray back = answer("getSignDataBack");
        assertEquals(true, back.get(0));
        assertTrue(verifies(cert, hash, back.getString(1)));
    }

    @Test
    public void withoutThePhonePermissionItIsAskedAndThePageTold() throws Exception {
        // Denied after start, so getCert meets a missing permission: the app requests it with code
        // 2, and the page gets -1 with a message.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        login.getCert("seal1");
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("[-1,\"用户取消操作\"]", answer("getNewCertBack").toString());

        // Without the permission, applyCertificate reports through certificateCallBackMessage;
        // confirming the dialog and granting the request then calls appSignPermission(true).
        login.applyCertificate("", "", "13800000000", "张三", "110101199001011234", "seal1", "12", "", "4", "");
        assertEquals("[\"用户取消操作\"]", answer("certificateCallBackMessage").toString());
        confirm("电话权限");
        assertEquals(Manifest.permission.READ_PHONE_STATE, answerPermissions(main, true).requestedPermissions[0]);
        assertEquals("[true]", answer("appSignPermission").toString());
    }
}
