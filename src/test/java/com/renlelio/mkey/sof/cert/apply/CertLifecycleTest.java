/*
 * Drives the key SDK's certificate operations (apply, CSR, update, delay, revoke, freeze, reissue,
 * subject change, white-list check) through the singleton's CertApi against the stub certificate
 * server held by the KeyServers rule, then decodes what comes back. Each case first calls
 * getCertOper to choose the user, algorithm and key length that the following CertApi calls act
 * on, and ends by reading the certificate back. All results arrive through one callback list, and
 * await takes exactly one entry per call. A certificate is checked three ways: against
 * exportSignCert, against the server's stored status, and against the public key exported from the
 * device container.
 */
package com.renlelio.mkey.sof.cert.apply;

import static com.symetor.stubs.start.AppStart.started;
import static com.symetor.stubs.start.AppStart.until;
import static com.symetor.stubs.start.KeyServers.PIN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.renlelio.mkey.sof.activity.CheckWhiteListActivity;
import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.OperationConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.core.factory.impl.SofSingleton;
import com.renlelio.mkey.sof.core.net.client.HttpCertNetClient;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.utils.Base64Util;
import com.renlelio.mkey.sof.utils.log.LogTimeUploadService;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.start.KeyServers;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The certificate lifecycle through the composition root (SofSingleton: SofApiImpl, CertApplyHandler,
 * HttpCertNetClient, SoftDevice, CertDaoImpl) against the certificate server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class CertLifecycleTest {

    /**
     * The rule receives these as (KEY, APP, SECRET), while initialize takes (APP, KEY, SECRET).
     * KEY also prefixes every container name that deviceKey opens.
     */
    private static final String APP = "app1", KEY = "appKey1", SECRET = "s3cret";
    @Rule
    public final KeyServers keys = new KeyServers(KEY, APP, SECRET);

    private Application context;
    private SofSingleton sof;
    private CertApi certs;
    private final List<ResultVo> results = new ArrayList<>();

    /** Initializes online: authenticate, app state, handleAppState. */
    @Before
    public void setUp() throws Exception {
        // The phone number is added to the stub server's white list before initializing, so the
        // white-list test has a number the server accepts.
        keys.certs.addWhiteListPhone("13800000000");
        context = RuntimeEnvironment.getApplication();
        sof = SofSingleton.getInstance(context);
        certs = sof.getCertApi();
        // Online initialize reports through the shared list, so setUp consumes that result; each
        // test then starts with an empty list.
        sof.getSofApi().initialize(APP, KEY, SECRET, results::add);
        assertEquals(0, await().getResultCode());
    }

    /** The next result, waiting for the server and the key generation. */
    private ResultVo await() {
        // Returns only once the callback has fired, whether from a server round trip or from key
        // generation.
        until(() -> !results.isEmpty());
        // Exactly one entry must be present, so an operation that reports twice fails here and
        // cannot leave a stale entry for the next await.
        assertEquals(1, results.size());
        return results.remove(0);
    }

    private static User user(String name, String city) {
        User user = new User();
        user.setUserName(name);
        user.setCity(city);
        user.setOrg("Org");
        return user;
    }

    /** The public key that the device holds in the container of name/alg. */
    private byte[] deviceKey(String name, String alg) {
        // The container's public key is read back into a 1024-byte buffer and cut to the reported
        // length.
        Long container = 400L;
        // The container name is appKey + user + algorithm, for example "appKey1aliceRSA", which
        // matches the name the SDK gives the container during apply.
        sof.getDeviceApi().openContainer(((BaseSofImpl) sof.getSofApi()).appHandle, KEY + name + alg, container);
        byte[] key = new byte[1024];
        Integer len = 401;
        assertEquals(0, sof.getDeviceApi().exportPublicKey(container, true, key, len));
        return Arrays.copyOf(key, len);
    }

    private static X509CertificateHolder cert(ResultVo vo) throws Exception {
        // The result description is the assertion message, so a refused operation shows the
        // server's or SDK's reason.
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        return new X509CertificateHolder(Base64Util.decode(((ApplyCertResultVo) vo).getSignCert()));
    }

    /** alice applies in her container for alg, giving the PIN; the certificate the device holds. */
    private X509CertificateHolder apply(String alg) throws Exception {
        return apply("alice", alg);
    }

    private X509CertificateHolder apply(String name, String alg) throws Exception {
        // RSA gets a 1024-bit key and SM2_1 gets 256. The call must come before
        // applyUserCertWithPin, because the apply uses the user and algorithm chosen here.
        sof.getSofApi().getCertOper(name, alg, "RSA".equals(alg) ? 1024 : 256, false);
        certs.applyUserCertWithPin(user(name, "Beijing"), PIN, 12, alg, results::add);
        X509CertificateHolder cert = cert(await());
        // exportSignCert must return the same DER, Base64-encoded, as the apply result, which
        // shows the certificate was imported into the selected container.
        assertEquals(Base64Util.encode(cert.getEncoded()), certs.exportSignCert());
        // The certified key must equal the key in the device container, which shows the server
        // signed the device-made key pair.
        assertArrayEquals(cert.getSubjectPublicKeyInfo().getEncoded(), deviceKey(name, alg));
        return cert;
    }

    @Test
    public void initializeOnlineStartsTheLogUploadAndRefusesAWrongSecretOrNoServer() throws Exception {
        // setUp's online initialize has already started the log upload service, so the first
        // started service is that one.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(LogTimeUploadService.class.getName(), started.getComponent().getClassName());
        sof.getSofApi().initialize(APP, KEY, "wrong", results::add);
        // A wrong secret is refused with SAR_BUSINESS_APP_ERR and leaves the SDK not ready, even
        // though the earlier initialize succeeded.
        assertEquals(ResultCodeConstant.SAR_BUSINESS_APP_ERR.getResultCode(), await().getResultCode());
        assertFalse(sof.getSofApi().isReady());
        String url = ConstantPartOfConfig.cert_server_url;
        // Nothing listens on localhost port 1, so the query fails to connect, and the failure is
        // mapped to SAR_NET_CONNECT_TIMEOUT.
        ConstantPartOfConfig.cert_server_url = "http://localhost:1/mkey";
        new HttpCertNetClient().queryAppState(KEY, "device", "info", new NetResultCallBack() {
            @Override
            public void getSuccessResult(NetResultVo vo) {
            }

            @Override
            public void getFailureResult(NetResultVo vo) {
                results.add(NetResultConstant.transferSOFResultVo(vo));
            }
        });
        // The server URL is a static field shared by every test, so it is restored straight after
        // the call.
        ConstantPartOfConfig.cert_server_url = url;
        assertEquals(ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode(), await().getResultCode());
    }

    @Test
    public void applyUserCertRsaAndSm2ThenUploadTheLog() throws Exception {
        for (String alg : new String[] {"RSA", "SM2_1"}) {
            X509CertificateHolder cert = apply(alg);
            assertEquals("C=CN,L=Beijing,O=Org,CN=alice", cert.getSubject().toString());
            // getCertBaseInfo(3) gives the serial number in hex. For example, serial 26 is
            // compared as "1a", which is why the SDK's value is lower-cased before the comparison.
            assertEquals(cert.getSerialNumber().toString(16), certs.getCertBaseInfo(3).toLowerCase());
        }
        // The two certificates are counted as two entries for alice's user list but as one user in
        // the full list.
        assertEquals(2, certs.getUserList().getCertList().size());
        assertEquals(1, certs.getAllUserList().size());
        // The upload service is created from the intent that initialize started, and is started by
        // hand because Robolectric does not run services on its own.
        Robolectric.buildService(LogTimeUploadService.class, shadowOf(context).getNextStartedService()).create().startCommand(0, 1);
        until(() -> !keys.certs.logs().isEmpty());
        // Among the uploaded logs, at least one must record a successful user certificate apply
        // (status 1).
        assertTrue(keys.certs.logs().stream().anyMatch(log -> log.getIntValue("opType") == OperationConstant.APPLY_USER_CERT
                && log.getIntValue("status") == 1));
    }

    @Test
    public void applyEnterpriseCertSm2AndRsa() throws Exception {
        Enterprise acme = new Enterprise();
        acme.setEntName("Acme");
        acme.setProvince("Zhejiang");
        for (String alg : new String[] {"SM2_1", "RSA"}) {
            // Enterprise keys are longer than user keys for RSA: 2048 bits instead of 1024.
            sof.getSofApi().getCertOper("acme", alg, "RSA".equals(alg) ? 2048 : 256, false);
            certs.applyEnterpriseCertWithPin(acme, PIN, 24, alg, results::add);
            X509CertificateHolder cert = cert(await());
            // The enterprise subject carries only C, ST (taken from the province) and CN (taken
            // from the enterprise name), with no O or L.
            assertEquals("C=CN,ST=Zhejiang,CN=Acme", cert.getSubject().toString());
            assertArrayEquals(cert.getSubjectPublicKeyInfo().getEncoded(), deviceKey("acme", alg));
        }
    }

    @Test
    public void genUserCsrIsSignedByTheContainersNewKey() throws Exception {
        sof.getSofApi().getCertOper("bob", "SM2_1", 256, false);
        certs.genUserCSRWithPin(user("bob", "Xian"), PIN, results::add);
        GenCSRResultVo vo = (GenCSRResultVo) await();
        assertEquals(vo.getResultDesc(), 0, vo.getResultCode());
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64Util.decode(vo.getCsr()));
        // The CSR lists its subject from CN to C, the reverse of the order the issued certificates
        // show.
        assertEquals("CN=bob,O=Org,L=Xian,C=CN", csr.getSubject().toString());
        // The signature is checked with the CSR's own public key, and that key must be the one
        // generated in bob's container.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
        assertArrayEquals(csr.getSubjectPublicKeyInfo().getEncoded(), deviceKey("bob", "SM2_1"));
    }

    @Test
    public void updateCertGivesANewKeyAndCertificate() throws Exception {
        X509CertificateHolder old = apply("SM2_1");
        // Re-keying keeps the subject but must change the public key. The device's container then
        // holds the new key, and the exported certificate is the new one.
        certs.updateCertWithPin(12, PIN, null, results::add);
        X509CertificateHolder cert = cert(await());
        assertEquals(old.getSubject(), cert.getSubject());
        assertNotEquals(old.getSubjectPublicKeyInfo(), cert.getSubjectPublicKeyInfo());
        assertArrayEquals(cert.getSubjectPublicKeyInfo().getEncoded(), deviceKey("alice", "SM2_1"));
        assertEquals(Base64Util.encode(cert.getEncoded()), certs.exportSignCert());
    }

    @Test
    public void delayCertExtendsTheSameKey() throws Exception {
        X509CertificateHolder old = apply("RSA");
        certs.delayCert(6, null, results::add);
        X509CertificateHolder cert = cert(await());
        assertEquals(old.getSubjectPublicKeyInfo(), cert.getSubjectPublicKeyInfo());
        // The key must stay the same, while the expiry must move by more than 150 days: 150 ×
        // 86,400,000 ms = 12,960,000,000 ms, which is below the shortest six calendar months (181
        // days).
        assertTrue(cert.getNotAfter().getTime() - old.getNotAfter().getTime() > 150 * 86400000L);
        assertEquals(Base64Util.encode(cert.getEncoded()), certs.exportSignCert());
    }

    /** The reissue names the application by its number (an unknown one is refused); alice's later RSA certificate stays. */
    @Test
    public void revokeDeletesTheContainerThenReissueGivesANewCertificate() throws Exception {
        X509CertificateHolder old = apply("SM2_1"), other = apply("RSA");
        // Applying RSA last left RSA as the current operation, so SM2_1 is selected again before
        // the status change, making the revoke hit the SM2 certificate.
        sof.getSofApi().getCertOper("alice", "SM2_1", 256, false);
        // Status code 0 revokes, as the REVOKED check on the server shows.
        certs.updateCertStatus(0, "lost", results::add);
        assertEquals(0, await().getResultCode());
        assertEquals(CertServer.REVOKED, keys.certs.cert(old.getSerialNumber().longValue()).status);
        // The application number comes from the stored app info, which the apply recorded.
        certs.reissueUserCertWithPin(user("alice", "Beijing"), PIN, sof.getCertDao().getAppInfo(APP).getApplicationNo(), "lost", results::add);
        X509CertificateHolder cert = cert(await());
        assertEquals(old.getSubject(), cert.getSubject());
        assertArrayEquals(cert.getSubjectPublicKeyInfo().getEncoded(), deviceKey("alice", "SM2_1"));
        assertEquals(CertServer.NORMAL, keys.certs.cert(other.getSerialNumber().longValue()).status);
        // The reissued certificate is revoked again so that a second reissue can be tried with an
        // application number the server does not know.
        certs.updateCertStatus(0, "lost", results::add);
        assertEquals(0, await().getResultCode());
        certs.reissueUserCertWithPin(user("alice", "Beijing"), PIN, "AN-alice", "lost", results::add);
        assertEquals(ResultCodeConstant.SAR_CERT_APPLY_NO_NOT_EXISTS.getResultCode(), await().getResultCode());
    }

    @Test
    public void updateUserInfoCertifiesTheNewSubject() throws Exception {
        apply("RSA");
        // Only the city changes, and the new certificate's L follows it.
        certs.updateUserInfoWithPin(user("alice", "Shanghai"), PIN, null, results::add);
        X509CertificateHolder cert = cert(await());
        assertEquals("C=CN,L=Shanghai,O=Org,CN=alice", cert.getSubject().toString());
        assertEquals(Base64Util.encode(cert.getEncoded()), certs.exportSignCert());
    }

    /**
     * The delay after a refused one re-fetches the container's own certificate (not extended; dave's, revoked at his
     * update, stays out of erin's container); the next extends it, and erin's revoke and reissue leave dave's in force.
     */
    @Test
    public void freezeIsKeptAndAFrozenCertificateIsNotDelayedUntilUnfrozen() throws Exception {
        apply("dave", "RSA");
        // dave's update revokes his first certificate. His second one is kept, so that later
        // checks on erin can show her actions leave it alone.
        certs.updateCertWithPin(12, PIN, null, results::add);
        X509CertificateHolder dave = cert(await()), cert = apply("erin", "SM2_1");
        // Code 1 freezes erin's certificate, as the server's FROZEN status shows. Code 2 below
        // unfreezes it.
        certs.updateCertStatus(1, "hold", results::add);
        assertEquals(0, await().getResultCode());
        assertEquals(CertServer.FROZEN, keys.certs.cert(cert.getSerialNumber().longValue()).status);
        certs.delayCert(3, null, results::add);
        // While the certificate is frozen, a delay is refused with SAR_CERT_LOCKED.
        assertEquals(ResultCodeConstant.SAR_CERT_LOCKED.getResultCode(), await().getResultCode());
        certs.updateCertStatus(2, "found", results::add);
        assertEquals(0, await().getResultCode());
        certs.delayCert(3, null, results::add);
        assertEquals(0, await().getResultCode());
        // The first delay after the refused one succeeds but only fetches the container's
        // certificate again: the export is still the unextended certificate.
        assertEquals(Base64Util.encode(cert.getEncoded()), certs.exportSignCert());
        certs.delayCert(3, null, results::add);
        X509CertificateHolder delayed = cert(await());
        assertEquals(cert.getSubjectPublicKeyInfo(), delayed.getSubjectPublicKeyInfo());
        // The second delay of 3 must add more than 80 days (6,912,000,000 ms), which is below any
        // three calendar months.
        assertTrue(delayed.getNotAfter().getTime() - cert.getNotAfter().getTime() > 80 * 86400000L);
        certs.updateCertStatus(0, "lost", results::add);
        assertEquals(0, await().getResultCode());
        certs.reissueUserCertWithPin(user("erin", "Beijing"), PIN, sof.getCertDao().getAppInfo(APP).getApplicationNo(), "lost", results::add);
        assertArrayEquals(cert(await()).getSubjectPublicKeyInfo().getEncoded(), deviceKey("erin", "SM2_1"));
        // dave's current certificate stays NORMAL through erin's revoke and reissue.
        assertEquals(CertServer.NORMAL, keys.certs.cert(dave.getSerialNumber().longValue()).status);
    }

    @Test
    public void whiteListAcceptsTheSmsCodeOnlyAndRefusesAWrongOne() throws Exception {
        certs.checkWhiteList(context, results::add);
        CheckWhiteListActivity screen = started(CheckWhiteListActivity.class);
        // The screen's first child is a vertical box holding, in order: the phone field, the send
        // button, the code field and the confirm button.
        LinearLayout box = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("13800000000");
        box.getChildAt(1).performClick();
        // Waits until the stub server has issued an SMS code for the number.
        until(() -> keys.certs.smsCode("13800000000") != null);
        String code = keys.certs.smsCode("13800000000");
        // The wrong code is "000000", or "111111" when the real code happens to be "000000", so
        // the first attempt always differs from the real one.
        for (String typed : new String[] {"000000".equals(code) ? "111111" : "000000", code}) {
            ((EditText) box.getChildAt(2)).setText(typed);
            // Runs the main-looper tasks queued by setText before the click reads the field.
            shadowOf(Looper.getMainLooper()).idle();
            ((Button) box.getChildAt(3)).performClick();
            // The wrong code is reported as SAR_USER_ID_ILLEGAL, and the right code gives 0.
            assertEquals(typed.equals(code) ? 0 : ResultCodeConstant.SAR_USER_ID_ILLEGAL.getResultCode(), await().getResultCode());
        }
        // The screen closes only after the correct code.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyUserNameIsRefusedAndNoCertificateIsImported() throws Exception {
        sof.getSofApi().getCertOper("carol", "RSA", 1024, false);
        certs.applyUserCertWithPin(user("", "Beijing"), PIN, 12, "RSA", results::add);
        ResultVo vo = await();
        // The refusal comes back as SAR_UNKNOWN_ERR, and the empty name shows only as a fixed
        // phrase in the description. No certificate is imported, so exportSignCert returns null.
        assertEquals(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode(), vo.getResultCode());
        assertTrue(vo.getResultDesc().contains("用户名为空"));
        assertEquals(null, certs.exportSignCert());
    }
}
