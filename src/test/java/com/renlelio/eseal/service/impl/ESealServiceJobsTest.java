package com.renlelio.eseal.service.impl;

import static com.symetor.stubs.start.AppStart.drive;
import static com.symetor.stubs.start.KeyServers.PIN;
import static com.symetor.stubs.start.KeyServers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renlelio.eseal.bean.ESEnterpriseInfo;
import com.renlelio.eseal.bean.ESResultCodeConstant;
import com.renlelio.eseal.bean.ESResultVo;
import com.renlelio.eseal.bean.ESUserInfo;
import com.renlelio.eseal.service.ESealService;
import com.renlelio.mkey.sof.cert.apply.BaseSofImpl;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.symetor.stubs.start.KeyServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-seal SDK's rules as SignSealUtils calls it through ESealServiceImpl, with the key SDK, the certificate
 * server replacement and the e-seal server replacement (its jobs: CertificateBridgeTest). Each key operation starts
 * ESMKeyServiceImpl, which the test launches as Android would; PIN prompts are answered as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class ESealServiceJobsTest {

    private static final String BUSINESS = "business1", USER = "user1", TOKEN = "token1", SCENE = "scene1";
    @Rule
    public final KeyServers keys = new KeyServers(BUSINESS, USER, TOKEN);

    private final List<ESResultVo> results = new ArrayList<>();
    private Activity page;
    private ESealService service;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(Activity.class).setup().get();
        service = new ESealServiceImpl();
    }

    private ESResultVo init() throws Exception {
        service.initSDK(page, BUSINESS, USER, TOKEN, SCENE, "RSA2048", "", "", results::add);
        return next(results);
    }

    /** initSDK, a signature refused for want of a certificate, then applyCert as SignSealUtils.applyUser does (the PIN cache cleared after it). */
    private void applyUser() throws Exception {
        assertEquals(0, init().getResultCode());
        service.signData(page, new byte[] {0}, "", results::add);
        assertEquals(ESResultCodeConstant.ES_CERT_NOT_FOUND_RESULTCODE, next(results).getResultCode());
        ESUserInfo user = new ESUserInfo();
        user.setUserName("alice");
        user.setCardType(1);
        user.setCardNo("110101199001011234");
        service.applyCert(page, user, 12, "", results::add);
        ESResultVo applied = next(results);
        assertEquals(applied.getResultDesc(), 0, applied.getResultCode());
        assertTrue(applied.isExsitCert());
        assertTrue(service.clearPinCache(""));
    }

    /** Signs data; how many PIN screens it asked. */
    private int sign(byte[] data) throws Exception {
        service.signData(page, data, "", results::add);
        int asked = drive(PIN, () -> !results.isEmpty());
        assertEquals(0, next(results).getResultCode());
        return asked;
    }

    @Test
    public void initSdkRefusesAnEmptyUserScene() {
        service.initSDK(page, BUSINESS, USER, TOKEN, "", "RSA2048", "", "", results::add);
        assertEquals(-2, results.get(0).getResultCode());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A PIN that the key SDK cached for the user signs without asking; clearPinCache drops it. */
    @Test
    public void clearPinCacheAsksForThePinAgain() throws Exception {
        applyUser();
        SofSingleton.getInstance().getCertDao().cacheContainerPin(USER, BaseSofImpl.hashPin(PIN, null));
        assertEquals(0, sign(new byte[] {1}));
        assertTrue(service.clearPinCache(""));
        assertEquals(1, sign(new byte[] {2}));
    }

    /** As SignSealUtils.resetPin (initSDK finds the certificate), with the enterprise alone: after a personal one. */
    @Test
    public void forgetPasswordOfAnEnterpriseReissuesAnEnterpriseCertificate() throws Exception {
        applyUser();
        assertTrue(init().isExsitCert());
        ESEnterpriseInfo ent = new ESEnterpriseInfo();
        ent.setEntName("Acme");
        ent.setEntCreditCode("91110000000000000X");
        ent.setContactMan("bob");
        ent.setContactCardType(1);
        ent.setContactCardNo("110101199001015678");
        service.forgetPassword(page, RuntimeEnvironment.getApplication(), null, ent, 12, 1, "APPKEY", "", results::add);
        assertEquals(0, next(results).getResultCode());
        assertEquals(2, keys.synced(service.getCert("").getSignCert()).certType);
    }
}
