package com.symetor.stubs.start;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteOpenHelper;

import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.eseal.ESealServer;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Base64;
import java.util.List;

/**
 * For the tests of the key SDK and its callers: a fresh key SDK (see fresh), the certificate server replacement with
 * the app registered, and the e-seal server replacement, around each test. The user's PIN is PIN.
 */
public final class KeyServers extends ExternalResource {
    public static final String PIN = "123456";
    private final String business, user, token;
    public CertServer certs;
    public ESealServer seals;

    public KeyServers(String business, String user, String token) {
        this.business = business;
        this.user = user;
        this.token = token;
    }

    @Override
    protected void before() throws Exception {
        fresh();
        certs = new CertServer("http://localhost:0/mkey");
        ConstantPartOfConfig.cert_server_url = certs.url();
        certs.addApp(business, user, token);
        seals = new ESealServer(ConstantOfConfig.base_url);
    }

    @Override
    protected void after() {
        certs.close();
        seals.close();
    }

    /** As in a new process: no key store opened. */
    public static void fresh() {
        if (ReflectionHelpers.getStaticField(SofSingleton.class, "instance") != null) {
            ((SQLiteOpenHelper) SofSingleton.getInstance().getCertDao()).close();
            ReflectionHelpers.setStaticField(SofSingleton.class, "instance", null);
        }
    }

    /** The SDK's next (and only) result; meanwhile its screens are brought up and the PIN typed where asked. */
    public static <T> T next(List<T> results) throws InterruptedException {
        AppStart.drive(PIN, () -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.remove(0);
    }

    /** The e-seal server's record of the user, once it holds cert (the e-seal SDK synchronises it after an apply). */
    public ESealServer.SyncedCert synced(String cert) throws IOException {
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        AppStart.until(() -> seals.cert(business, user) != null && seals.cert(business, user).cert.equals(holder));
        return seals.cert(business, user);
    }
}
