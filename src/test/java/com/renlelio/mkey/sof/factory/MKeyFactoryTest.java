package com.renlelio.mkey.sof.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlelio.mkey.sof.cert.apply.BaseSofImpl;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.start.AppStart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * The MKey facade as the e-seal SDK (ESMKeyServiceImpl) calls it: the cached instance of MKeyFactory,
 * bound to an Activity that takes the results, against the certificate server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MKeyFactoryTest {

    private static final String APP = "user1", KEY = "business1", TOKEN = "token1", PIN = "123456";
    private static CertServer server;

    /** Plays ESMKeyServiceImpl: the Context that the facade casts to its callbacks. */
    public static class Caller extends Activity implements InitializeCallBack, ApplyUserCertCallBack, SignDataCallBack {
        final List<ResultVo> results = new ArrayList<>();

        @Override
        public void initializeCallBack(ResultVo resultVo) {
            results.add(resultVo);
        }

        @Override
        public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
            results.add(resultVo);
        }

        @Override
        public void signDataCallBack(SignResultVo resultVo) {
            results.add(resultVo);
        }
    }

    private Caller caller;
    private MKeyWithoutPin mKey;
    private int pinScreens;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CertServer("http://localhost:0/mkey");
        ConstantPartOfConfig.cert_server_url = server.url();
        server.addApp(KEY, APP, TOKEN);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        Field instance = SofSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((SQLiteOpenHelper) SofSingleton.getInstance().getCertDao()).close();
            instance.set(null, null);
        }
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        mKey = MKeyFactory.getMKeyWithoutPinCacheInstance();
        mKey.setContext(caller).initialize(APP, KEY, TOKEN);
        assertEquals(0, await().getResultCode());
    }

    /** The next result, waiting for the server and the key generation; the user types the PIN where asked. */
    private ResultVo await() throws Exception {
        pinScreens += AppStart.drive(PIN, () -> !caller.results.isEmpty());
        assertEquals(1, caller.results.size());
        return caller.results.remove(0);
    }

    /** ESMKeyServiceImpl.applyUserCertFromIntent, then getUserCert: the exported certificate. */
    private String applyUserCert(String userCN) throws Exception {
        CertOperWithoutPin certOper = mKey.setContext(caller).getCertOperInstance(userCN, "RSA", 1024, false);
        User user = new User();
        user.setUserName("alice");
        certOper.setContext(caller).applyUserCert(user, 12, "ext");
        ApplyCertResultVo vo = (ApplyCertResultVo) await();
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        assertEquals(vo.getSignCert(), certOper.setContext(caller).exportUserCert());
        return vo.getSignCert();
    }

    /** ESMKeyServiceImpl.signDataFromIntent. */
    private void sign(String userCN, byte[] data) throws Exception {
        mKey.setContext(caller).getSignatureInstance(userCN, "RSA", "SHA256_RSA").setContext(caller).signDataWithByte(data);
    }

    @Test
    public void initializeAnswersThroughTheContext() throws Exception {
        mKey.setContext(caller).initialize(APP, KEY, "wrong");
        assertTrue(await().getResultCode() != 0);
    }

    @Test
    public void applyUserCertAndExportIt() throws Exception {
        String cert = applyUserCert("sceneA");
        assertTrue(CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64Util.decode(cert))).toString().contains("CN=alice"));
    }

    @Test
    public void signBytesVerifiesWithTheExportedCertificate() throws Exception {
        String cert = applyUserCert("sceneA");
        byte[] data = {1, 2, 3};
        sign("sceneA", data);
        SignResultVo vo = (SignResultVo) await();
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64Util.decode(cert))));
        verifier.update(data);
        assertTrue(verifier.verify(Base64Util.decode(vo.getSignData())));
    }

    @Test
    public void getLastErrorAfterAFailedExportIsNoCertificate() throws Exception {
        assertNull(mKey.setContext(caller).getCertOperInstance("nobody", "RSA", 1024, false).setContext(caller).exportUserCert());
        assertEquals(0x0B00001A, mKey.getLastError().getResultCode());
    }

    @Test
    public void clearPinCacheForgetsTheCachedPin() throws Exception {
        applyUserCert("sceneA");
        SofSingleton.getInstance().getCertDao().cacheContainerPin(APP, BaseSofImpl.hashPin(PIN, null));
        int asked = pinScreens;
        sign("sceneA", new byte[] {1});
        assertEquals(0, await().getResultCode());
        assertEquals(asked, pinScreens);
        assertTrue(mKey.clearPinCache(APP));
        sign("sceneA", new byte[] {1});
        assertEquals(0, await().getResultCode());
        assertEquals(asked + 1, pinScreens);
    }

    @Test
    public void deleteKeyRemovesTheKeySoExportFails() throws Exception {
        applyUserCert("sceneA");
        assertTrue(mKey.setContext(caller).deleteKey());
        assertNull(mKey.setContext(caller).getCertOperInstance("sceneA", "RSA", 1024, false).setContext(caller).exportUserCert());
        assertEquals(0x0B00001A, mKey.getLastError().getResultCode());
        assertNotNull(applyUserCert("sceneA"));
    }
}
