package com.renlelio.eseal.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.service.ESealService;
import com.renlelio.mkey.sof.cert.apply.BaseSofImpl;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.eseal.ESealServer;
import com.symetor.stubs.start.AppStart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * The e-seal SDK's jobs as SignSealUtils calls them through ESealServiceImpl, with the key SDK, the certificate
 * server replacement and the e-seal server replacement. Each key operation starts ESMKeyServiceImpl, which the
 * test launches as Android would; PIN prompts are answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ESealServiceJobsTest {

    private static final String BUSINESS = "business1", USER = "user1", TOKEN = "token1", SCENE = "scene1", PIN = "123456";
    private static CertServer certServer;
    private static ESealServer esealServer;

    private final List<ESResultVo> results = new ArrayList<>();
    private Activity page;
    private ESealService service;
    private int pinScreens;

    @BeforeClass
    public static void startServers() throws Exception {
        certServer = new CertServer("http://localhost:0/mkey");
        ConstantPartOfConfig.cert_server_url = certServer.url();
        certServer.addApp(BUSINESS, USER, TOKEN);
        esealServer = new ESealServer(ConstantOfConfig.base_url);
    }

    @AfterClass
    public static void stopServers() {
        certServer.close();
        esealServer.close();
    }

    @Before
    public void setUp() throws Exception {
        Field instance = SofSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SQLiteOpenHelper) SofSingleton.getInstance().getCertDao()).close();
            instance.set(null, null);
        }
        page = Robolectric.buildActivity(Activity.class).setup().get();
        service = new ESealServiceImpl();
    }

    /** The next result: the started screens are brought up (PIN screens get the PIN) until it arrives. */
    private ESResultVo await() throws Exception {
        pinScreens += AppStart.drive(PIN, () -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private ESResultVo init() throws Exception {
        service.initSDK(page, BUSINESS, USER, TOKEN, SCENE, "RSA2048", "", "", results::add);
        return await();
    }

    private static ESUserInfo user() {
        ESUserInfo user = new ESUserInfo();
        user.setUserName("alice");
        user.setCardType(1);
        user.setCardNo("110101199001011234");
        user.setMobile("13800000000");
        user.setEmail("alice@example.com");
        return user;
    }

    private static ESEnterpriseInfo enterprise() {
        ESEnterpriseInfo ent = new ESEnterpriseInfo();
        ent.setEntName("Acme");
        ent.setEntCreditCode("91110000000000000X");
        ent.setContactMan("bob");
        ent.setContactCardType(1);
        ent.setContactCardNo("110101199001015678");
        return ent;
    }

    /** The e-seal server's 4000 record of the user, once it holds cert (synCert follows the apply's answer). */
    private ESealServer.SyncedCert synced(String cert) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ESealServer.SyncedCert synced = esealServer.cert(BUSINESS, USER);
            if (synced != null && Base64.getEncoder().encodeToString(synced.cert.getEncoded()).equals(cert)) {
                return synced;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not synchronised");
    }

    /** initSDK, then applyCert as SignSealUtils.applyUser does (the PIN cache cleared after it). */
    private String applyUser() throws Exception {
        assertEquals(0, init().getResultCode());
        service.applyCert(page, user(), 12, "", results::add);
        ESResultVo applied = await();
        assertEquals(applied.getResultDesc(), 0, applied.getResultCode());
        assertTrue(applied.isExsitCert());
        assertTrue(service.clearPinCache(""));
        return service.getCert("").getSignCert();
    }

    private ESResultVo sign(byte[] data) throws Exception {
        service.signData(page, data, "", results::add);
        return await();
    }

    @Test
    public void initSdkWithoutCertificate() throws Exception {
        ESResultVo vo = init();
        assertEquals(0, vo.getResultCode());
        assertFalse(vo.isExsitCert());
    }

    @Test
    public void initSdkRefusesAnEmptyUserScene() {
        service.initSDK(page, BUSINESS, USER, TOKEN, "", "RSA2048", "", "", results::add);
        assertEquals(-2, results.get(0).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void applyCertIssuesAPersonalCertificateAndSynchronisesIt() throws Exception {
        String cert = applyUser();
        assertTrue(x509(cert).getSubjectX500Principal().getName().contains("CN=alice"));
        ESealServer.SyncedCert synced = synced(cert);
        assertEquals(1, synced.certType);
        assertEquals(SCENE, synced.sealTag);
    }

    @Test
    public void applyEnterpriseCertIssuesAnEnterpriseCertificate() throws Exception {
        assertEquals(0, init().getResultCode());
        service.applyEnterpriseCert(page, enterprise(), 12, "", results::add);
        ESResultVo vo = await();
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        String cert = service.getCert("").getSignCert();
        assertTrue(x509(cert).getSubjectX500Principal().getName().contains("Acme"));
        assertEquals(2, synced(cert).certType);
    }

    @Test
    public void getCertReturnsTheCertificateAfterTheNextInit() throws Exception {
        String cert = applyUser();
        ESResultVo vo = init();
        assertEquals(0, vo.getResultCode());
        assertTrue(vo.isExsitCert());
        vo = service.getCert("");
        assertEquals(0, vo.getResultCode());
        assertEquals(cert, vo.getSignCert());
    }

    @Test
    public void signDataSignaturesVerifyWithTheCertificate() throws Exception {
        String cert = applyUser();
        byte[] hash = {1, 2, 3, 4};
        ESResultVo vo = sign(hash);
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        assertEquals(cert, vo.getSignCert());
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(x509(cert));
        verifier.update(hash);
        assertTrue(verifier.verify(Base64.getDecoder().decode(vo.getSignData())));
    }

    /** A PIN that the key SDK cached for the user signs without asking; clearPinCache drops it. */
    @Test
    public void clearPinCacheAsksForThePinAgain() throws Exception {
        applyUser();
        SofSingleton.getInstance().getCertDao().cacheContainerPin(USER, BaseSofImpl.hashPin(PIN, null));
        int asked = pinScreens;
        assertEquals(0, sign(new byte[] {1}).getResultCode());
        assertEquals(asked, pinScreens);
        assertTrue(service.clearPinCache(""));
        assertEquals(0, sign(new byte[] {2}).getResultCode());
        assertEquals(asked + 1, pinScreens);
    }

    /** As SignSealUtils.resetPin: initSDK finds the certificate, then forgetPassword applies again. */
    @Test
    public void forgetPasswordReissuesTheCertificate() throws Exception {
        String old = applyUser();
        assertTrue(init().isExsitCert());
        service.forgetPassword(page, RuntimeEnvironment.getApplication(), user(), null, 12, 1, "APPKEY", "", results::add);
        ESResultVo vo = await();
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        String cert = service.getCert("").getSignCert();
        assertNotEquals(old, cert);
        assertEquals(1, synced(cert).certType);
        // An enterprise reset after a personal one re-issues an enterprise certificate.
        service.forgetPassword(page, RuntimeEnvironment.getApplication(), null, enterprise(), 12, 1, "APPKEY", "", results::add);
        assertEquals(0, await().getResultCode());
        assertEquals(2, synced(service.getCert("").getSignCert()).certType);
    }

    private static X509Certificate x509(String cert) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(cert)));
    }
}
