/*
 * Drives the cached MKeyWithoutPin facade from a Robolectric Activity that records every callback
 * result in a list. It runs against the KeyServers rule, built from the same user, business and
 * token strings. setUp initializes the facade and takes its first result. applyUserCert asks for a
 * certificate under a scene name and compares it with what that handle exports. The caller is
 * handed over again with setContext before each call, and results are read back with next from the
 * caller's list.
 */
package com.renlelio.mkey.sof.factory;

import static com.symetor.stubs.start.KeyServers.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithoutPin;
import com.symetor.stubs.start.KeyServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The MKey facade as the e-seal SDK (ESMKeyServiceImpl) calls it: the cached instance of MKeyFactory,
 * bound to an Activity that takes the results, against the certificate server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class MKeyFactoryTest {

    /**
     * The same three values go both to the KeyServers rule and to initialize.
     */
    private static final String APP = "user1", KEY = "business1", TOKEN = "token1";
    @Rule
    public final KeyServers keys = new KeyServers(KEY, APP, TOKEN);

    /** Plays ESMKeyServiceImpl: the Context that the facade casts to its callbacks. */
    public static class Caller extends Activity implements InitializeCallBack, ApplyUserCertCallBack {
        /**
         * Initialize and apply results are added here in the order the callbacks arrive.
         */
        final List<ResultVo> results = new ArrayList<>();

        @Override
        public void initializeCallBack(ResultVo resultVo) {
            results.add(resultVo);
        }

        @Override
        public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
            results.add(resultVo);
        }
    }

    private Caller caller;
    private MKeyWithoutPin mKey;

    @Before
    public void setUp() throws Exception {
        caller = Robolectric.buildActivity(Caller.class).setup().get();
        // initialize on the cached instance must report 0 before any test body runs.
        mKey = MKeyFactory.getMKeyWithoutPinCacheInstance();
        mKey.setContext(caller).initialize(APP, KEY, TOKEN);
        assertEquals(0, next(caller.results).getResultCode());
    }

    /** ESMKeyServiceImpl.applyUserCertFromIntent, then getUserCert: the exported certificate. */
    private String applyUserCert(String userCN) throws Exception {
        // A handle bound to userCN as its scene. The certificate delivered in the callback must
        // equal what this same handle then exports.
        CertOperWithoutPin certOper = mKey.setContext(caller).getCertOperInstance(userCN, "RSA", 1024, false);
        User user = new User();
        user.setUserName("alice");
        certOper.setContext(caller).applyUserCert(user, 12, "ext");
        ApplyCertResultVo vo = (ApplyCertResultVo) next(caller.results);
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        assertEquals(vo.getSignCert(), certOper.setContext(caller).exportUserCert());
        return vo.getSignCert();
    }

    @Test
    public void eachHandleExportsItsOwnCertificateAndDeleteKeyRemovesOnlyItsKey() throws Exception {
        String cert = applyUserCert("sceneA");
        CertOperWithoutPin sceneA = mKey.setContext(caller).getCertOperInstance("sceneA", "RSA", 1024, false);
        String other = applyUserCert("sceneB");
        // A handle taken before sceneB was applied still exports sceneA's certificate.
        assertEquals(cert, sceneA.setContext(caller).exportUserCert());
        assertTrue(mKey.setContext(caller).deleteKey());
        assertNull(mKey.setContext(caller).getCertOperInstance("sceneA", "RSA", 1024, false).setContext(caller).exportUserCert());
        assertEquals(0x0B00001A, mKey.getLastError().getResultCode());
        assertEquals(other, mKey.setContext(caller).getCertOperInstance("sceneB", "RSA", 1024, false).setContext(caller).exportUserCert());
        assertNotNull(applyUserCert("sceneA"));
    }
}
