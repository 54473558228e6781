/*
 * Runs a JDK HttpServer on loopback whose context is the given url's path with a trailing slash,
 * so the rest of each request path names the operation. answer parses the body with fastjson (an
 * empty body becomes an empty object) and runs handle under the lock on this, so the maps of apps,
 * applications, certificates, codes and logs and the serial counter change one request at a time.
 * Any exception, including an unknown key algorithm or a bad request signature, becomes a PARAM
 * result, and every answer goes out with HTTP status 200. Application numbers and certificate
 * serials come from the one counter, which starts at 1000: a first requestApplicationNo gives
 * AN1001, and a certificate issued after it gets serial 1002. Certificates are found by that
 * serial, or by user code, app name and container, taking the highest serial.
 */
package com.symetor.stubs.certserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the certificate platform that the key SDK (com.renlelio.mkey.sof, HttpCertNetClient) talks to. It
 * listens on loopback at the port and path of the url it is given (the setting cert_server_url,
 * http://localhost:8082/mkey; port 0 takes a free one). Each operation is a POST to url/operation with a JSON object of the client's parameter
 * names; the answer is a JSON NetResultVo, resultCode "0000" on success, else a code of NetResultConstant.
 * It keeps apps (registered with addApp; authenticate), application numbers and the certificates it issued (apps and
 * devices stay in the normal state: no operation changes it), and issues real X.509 certificates signed by its own
 * CAs (an RSA CA for RSA keys, an SM2 CA for keys on the sm2p256v1 curve) for the key sent: pubKeyBlobType 1 is a
 * Base64 DER SubjectPublicKeyInfo, type 2 a Base64 DER PKCS#10 request (its signature is checked). The subject is
 * built from the user or enterprise data.
 * Renew (requestCert), update of user/enterprise info, delay and reissue issue new certificates (a reissue replaces the
 * last certificate of the request's container in the app of the application number it names); queryUserCert answers
 * that container's last certificate, unless it is revoked; status changes are kept. The white list holds phone numbers
 * (addWhiteListPhone); sendVerificationCode makes a code that a run reads with smsCode, as an SMS would be read.
 * Uploaded operation logs are kept for logs().
 * Stand-ins: double certificates (an encryption key pair made by the server) and the two-party threshold operations
 * (requestThresholdP1, requestThresholdReapply, thresholdSign, changeThresholdPin) are answered "0002, not supported":
 * no served library does the threshold protocol.
 */
public final class CertServer implements AutoCloseable {
    public static final String DEFAULT_URL = "http://localhost:8082/mkey";

    private static final String OK = "0000", PARAM = "0001", FAILURE = "0002", TOKEN = "0003",
            APP_NOT_EXISTS = "0030", CERT_NOT_EXISTS = "0050", CERT_FREEZE = "0051", CERT_REVOKE = "0052",
            REISSUE_MISMATCH = "0053", APPLY_NO_NOT_EXISTS = "0070", APP_CHECK = "0090", WHITE_LIST = "0150";
    /** Certificate states, as updateCertStatus sends them. */
    public static final int REVOKED = 10, FROZEN = 20, NORMAL = 30;
    /** The normal app and device state, as queryAppState answers it. */
    public static final String STATE_NORMAL = "1";

    private static final class App {
        String appId, secret;
        boolean authenticated;
    }

    private static final class Application {
        String userCode, deviceId, appName;
    }

    /** An issued certificate and what it was issued to. */
    public static final class Cert {
        public X509CertificateHolder cert;
        public String userCode, appName, containerName;
        public JSONObject user, enterprise;
        public int status = NORMAL;
    }

    private final Provider bc = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsaCa, sm2Ca;
    private final X500Name rsaCaName = new X500Name("CN=Cert Server RSA CA,C=CN"),
            sm2CaName = new X500Name("CN=Cert Server SM2 CA,C=CN");
    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Application> applications = new HashMap<>();
    private final Map<Long, Cert> certs = new HashMap<>();
    private final Set<String> whiteList = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private long serial = 1000;
    private final HttpServer server;
    private final String url;

    /** Listens at url's port on loopback (0 takes a free one; url() tells which). */
    public CertServer(String url) throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", bc);
        rsa.initialize(2048);
        rsaCa = rsa.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", bc);
        ec.initialize(new ECGenParameterSpec("sm2p256v1"));
        sm2Ca = ec.generateKeyPair();
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
        final String path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        server.createContext(path, exchange -> answer(exchange, exchange.getRequestURI().getPath().substring(path.length())));
        server.start();
        this.url = "http://localhost:" + server.getAddress().getPort() + path.substring(0, path.length() - 1);
    }

    /** The url that the server listens at. */
    public String url() {
        return url;
    }

    /** Registers an app that may authenticate. */
    public synchronized void addApp(String appKey, String appId, String secret) {
        App app = new App();
        app.appId = appId;
        app.secret = secret;
        apps.put(appKey, app);
    }

    public synchronized void addWhiteListPhone(String phone) {
        whiteList.add(phone);
    }

    /** The last verification code sent to phone, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized Cert cert(long certNo) {
        return certs.get(certNo);
    }

    public synchronized List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String operation) throws IOException {
        JSONObject out;
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject req = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                out = handle(operation, req == null ? new JSONObject() : req);
            }
        } catch (Exception e) {
            out = result(PARAM, "参数错误(" + e.getMessage() + ")");
        }
        byte[] body = out.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static JSONObject result(String code, String desc) {
        JSONObject out = new JSONObject();
        out.put("resultCode", code);
        out.put("resultDesc", desc);
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private JSONObject handle(String op, JSONObject req) throws Exception {
        switch (op) {
            case "authenticateApp": {
                if (empty(req.getString("appKey")) || empty(req.getString("appId")) || empty(req.getString("secret"))) {
                    return result(PARAM, "参数错误");
                }
                App app = apps.get(req.getString("appKey"));
                if (app == null) {
                    return result(APP_NOT_EXISTS, "应用不存在");
                }
                if (!app.appId.equals(req.getString("appId")) || !app.secret.equals(req.getString("secret"))) {
                    return result(APP_CHECK, "App验证失败");
                }
                app.authenticated = true;
                return result(OK, "操作成功");
            }
            case "queryAppState": {
                App app = apps.get(req.getString("appKey"));
                if (app == null) {
                    return result(APP_NOT_EXISTS, "应用不存在");
                }
                if (!app.authenticated) {
                    return result(TOKEN, "token验证失败");
                }
                if (empty(req.getString("deviceId"))) {
                    return result(PARAM, "参数错误");
                }
                JSONObject out = result(OK, "操作成功");
                out.put("mkeyState", STATE_NORMAL);
                out.put("applicationState", STATE_NORMAL);
                return out;
            }
            case "uploadDevice": {
                if (empty(req.getString("userCode")) || empty(req.getString("deviceId"))) {
                    return result(PARAM, "参数错误");
                }
                return result(OK, "操作成功");
            }
            case "requestApplicationNo": {
                if (empty(req.getString("userCode")) || empty(req.getString("appName"))) {
                    return result(PARAM, "参数错误");
                }
                Application application = new Application();
                application.userCode = req.getString("userCode");
                application.deviceId = req.getString("deviceId");
                application.appName = req.getString("appName");
                String no = "AN" + (++serial);
                applications.put(no, application);
                JSONObject out = result(OK, "操作成功");
                out.put("applicationNo", no);
                return out;
            }
            case "submitUserInfo":
            case "submitEnterpriseInfo": {
                String refused = refuseSubject(req.getJSONObject("user"), req.getJSONObject("enterprise"));
                if (refused != null || empty(req.getString("containerName"))) {
                    return result(PARAM, refused == null ? "参数错误" : refused);
                }
                return result(OK, "操作成功");
            }
            case "queryPubKeyBlobType":
            case "requestReapply":
            case "queryUpdateInfo": {
                int alg = req.getIntValue("asyAlgType");
                if (alg < 1 || alg > 3) {
                    return result(PARAM, "参数错误(算法)");
                }
                JSONObject out = result(OK, "操作成功");
                // A new key is certified from its public key; a changed key (update, reissue) proves its possession.
                out.put("pubKeyBlobType", "queryPubKeyBlobType".equals(op) ? "1" : "2");
                return out;
            }
            case "querySubjectInfo": {
                Cert cert = certs.get(req.getLong("certNo"));
                if (cert == null || !cert.userCode.equals(req.getString("userCode"))) {
                    return result(CERT_NOT_EXISTS, "证书信息不存在");
                }
                JSONObject out = result(OK, "操作成功");
                out.put("user", cert.user);
                out.put("enterprise", cert.enterprise);
                return out;
            }
            case "applyUserCert":
            case "applyEnterpriseCert": {
                JSONObject user = req.getJSONObject("user"), enterprise = req.getJSONObject("enterprise");
                String refused = refuseSubject(user, enterprise);
                if (refused != null) {
                    return result(PARAM, refused);
                }
                if (req.getIntValue("keyUsage") == 2) {
                    return result(FAILURE, "不支持双证书");
                }
                return certAnswer(issue(req, user, enterprise, req.getString("pubKeyBlob"), null, req.getIntValue("months")));
            }
            case "queryUserCert": {
                Application a = applications.get(req.getString("applicationNo"));
                if (a == null || !a.userCode.equals(req.getString("userCode"))) {
                    return result(APPLY_NO_NOT_EXISTS, "证书申请不存在");
                }
                // The last certificate of the request's container; none, or a revoked one, answers without one.
                Cert last = latest(a.userCode, a.appName, req.getString("containerName"));
                return last == null || last.status == REVOKED ? result(OK, "操作成功") : certAnswer(last);
            }
            case "reissueUserCert":
            case "reissueEnterpriseCert": {
                JSONObject user = req.getJSONObject("user"), enterprise = req.getJSONObject("enterprise");
                String refused = refuseSubject(user, enterprise);
                if (refused != null || empty(req.getString("certApplyNo"))) {
                    return result(PARAM, refused == null ? "参数错误" : refused);
                }
                Application a = applications.get(req.getString("certApplyNo"));
                if (a == null || !a.userCode.equals(req.getString("userCode"))) {
                    return result(APPLY_NO_NOT_EXISTS, "证书申请不存在");
                }
                // A reissue replaces the last certificate of the application's container, whatever device it was on.
                Cert old = latest(a.userCode, a.appName, req.getString("containerName"));
                if (old == null || (user == null) != (old.user == null)) {
                    return result(REISSUE_MISMATCH, "不符合补办条件");
                }
                old.status = REVOKED;
                int months = monthsBetween(old.cert.getNotBefore(), old.cert.getNotAfter());
                return certAnswer(issue(req, user, enterprise, req.getString("pubKeyBlob"), null, months));
            }
            case "requestCert":
            case "updateUserCert":
            case "updateEntCert":
            case "requestDelayCert": {
                Cert old = certs.get(req.getLong("certNo"));
                if (old == null || !old.userCode.equals(req.getString("userCode"))) {
                    return result(CERT_NOT_EXISTS, "证书信息不存在");
                }
                if (old.status != NORMAL) {
                    return old.status == FROZEN ? result(CERT_FREEZE, "证书已冻结") : result(CERT_REVOKE, "证书已吊销");
                }
                JSONObject user = old.user, enterprise = old.enterprise;
                if (!"requestCert".equals(op) && !"requestDelayCert".equals(op)) {
                    user = req.getJSONObject("user");
                    enterprise = req.getJSONObject("enterprise");
                    String refused = refuseSubject(user, enterprise);
                    if (refused != null) {
                        return result(PARAM, refused);
                    }
                }
                req.put("containerName", old.containerName);
                req.put("appName", old.appName);
                Cert cert;
                if ("requestDelayCert".equals(op)) {
                    if (req.getIntValue("months") <= 0) {
                        return result(PARAM, "参数错误(延期月数)");
                    }
                    cert = issue(req, user, enterprise, null, old, req.getIntValue("months"));
                } else {
                    cert = issue(req, user, enterprise, req.getString("requestCert".equals(op) ? "publicKey" : "pubKeyBlob"),
                            null, "requestCert".equals(op) && req.getIntValue("months") > 0 ? req.getIntValue("months")
                                    : monthsBetween(old.cert.getNotBefore(), old.cert.getNotAfter()));
                }
                old.status = REVOKED;
                return certAnswer(cert);
            }
            case "uploadCert": {
                Cert cert = certs.get(req.getLong("certNo"));
                if (cert == null || empty(req.getString("signCert"))
                        || !Arrays.equals(cert.cert.getEncoded(), Base64.getMimeDecoder().decode(req.getString("signCert")))) {
                    return result(CERT_NOT_EXISTS, "证书信息不存在");
                }
                return result(OK, "操作成功");
            }
            case "updateCertStatus": {
                Cert cert = certs.get(req.getLong("certNo"));
                int status = req.getIntValue("status");
                if (cert == null || !cert.userCode.equals(req.getString("userCode"))) {
                    return result(CERT_NOT_EXISTS, "证书信息不存在");
                }
                if (status != REVOKED && status != FROZEN && status != NORMAL) {
                    return result(PARAM, "参数错误(状态)");
                }
                if (cert.status == REVOKED) {
                    return result(CERT_REVOKE, "证书已吊销");
                }
                cert.status = status;
                return result(OK, "操作成功");
            }
            case "sendVerificationCode": {
                String phone = req.getString("phone");
                if (empty(phone) || !whiteList.contains(phone)) {
                    return result(WHITE_LIST, "白名单审核失败");
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return result(OK, "操作成功");
            }
            case "checkVerificationCode": {
                String code = codes.get(req.getString("phone"));
                if (code == null) {
                    return result(WHITE_LIST, "白名单审核失败");
                }
                JSONObject out = result(OK, "操作成功");
                boolean adopted = code.equals(req.getString("code"));
                if (adopted) {
                    codes.remove(req.getString("phone"));
                }
                out.put("checkMark", adopted ? "1" : "0");
                return out;
            }
            case "uploadLog": {
                JSONArray records = req.getJSONArray("logs");
                if (records == null || records.isEmpty()) {
                    return result(PARAM, "参数错误");
                }
                for (int i = 0; i < records.size(); i++) {
                    logs.add(records.getJSONObject(i));
                }
                return result(OK, "操作成功");
            }
            case "requestThresholdP1":
            case "requestThresholdReapply":
            case "thresholdSign":
            case "changeThresholdPin":
                return result(FAILURE, "不支持门限算法");
            default:
                return result(PARAM, "未知操作 " + op);
        }
    }

    /** Why the subject data is refused, or null: a user needs a name, an enterprise a name. */
    private static String refuseSubject(JSONObject user, JSONObject enterprise) {
        if ((user == null) == (enterprise == null)) {
            return "参数错误(用户或企业信息)";
        }
        if (user != null && empty(user.getString("userName"))) {
            return "参数错误(用户名为空)";
        }
        if (enterprise != null && empty(enterprise.getString("entName"))) {
            return "参数错误(企业名称为空)";
        }
        return null;
    }

    private Cert latest(String userCode, String appName, String containerName) {
        Cert found = null;
        for (Cert c : certs.values()) {
            if (c.userCode.equals(userCode) && c.appName.equals(appName) && c.containerName.equals(containerName)
                    && (found == null || c.cert.getSerialNumber().compareTo(found.cert.getSerialNumber()) > 0)) {
                found = c;
            }
        }
        return found;
    }

    private static int monthsBetween(Date from, Date to) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(from);
        b.setTime(to);
        return Math.max(1, (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH));
    }

    private static X500Name subjectName(JSONObject user, JSONObject enterprise) {
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE);
        JSONObject s = user != null ? user : enterprise;
        name.addRDN(BCStyle.C, empty(s.getString("country")) ? "CN" : s.getString("country"));
        add(name, BCStyle.ST, s.getString("province"));
        add(name, BCStyle.L, s.getString("city"));
        if (user != null) {
            add(name, BCStyle.O, user.getString("org"));
            add(name, BCStyle.OU, user.getString("unit"));
        }
        name.addRDN(BCStyle.CN, user != null ? user.getString("userName") : enterprise.getString("entName"));
        return name.build();
    }

    private static void add(X500NameBuilder name, ASN1ObjectIdentifier type, String value) {
        if (!empty(value)) {
            name.addRDN(type, value);
        }
    }

    /** The public key of a type 1 or type 2 blob; a request must carry a valid signature. */
    private SubjectPublicKeyInfo publicKey(String blob) throws Exception {
        if (empty(blob)) {
            throw new IllegalArgumentException("公钥为空");
        }
        byte[] der = Base64.getDecoder().decode(blob.trim());
        PKCS10CertificationRequest csr;
        try {
            csr = new PKCS10CertificationRequest(der);
        } catch (Exception notRequest) {
            return SubjectPublicKeyInfo.getInstance(der);
        }
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(bc).build(csr.getSubjectPublicKeyInfo()))) {
            throw new IllegalArgumentException("证书请求签名无效");
        }
        return csr.getSubjectPublicKeyInfo();
    }

    /**
     * Issues a certificate for the key of blob (or, for a delay, old's key, validity extended from its end) to the
     * user or enterprise, valid for months, and keeps it.
     */
    private Cert issue(JSONObject req, JSONObject user, JSONObject enterprise, String blob, Cert old, int months) throws Exception {
        if (months <= 0 || empty(req.getString("userCode")) || empty(req.getString("appName"))) {
            throw new IllegalArgumentException("months/userCode/appName");
        }
        SubjectPublicKeyInfo key = old != null ? old.cert.getSubjectPublicKeyInfo() : publicKey(blob);
        boolean sm2 = GMObjectIdentifiers.sm2p256v1.equals(key.getAlgorithm().getParameters());
        if (!sm2 && !org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption.equals(key.getAlgorithm().getAlgorithm())) {
            throw new IllegalArgumentException("不支持的公钥算法");
        }
        Calendar end = Calendar.getInstance();
        Date start = end.getTime();
        if (old != null) {
            end.setTime(old.cert.getNotAfter());
        }
        end.add(Calendar.MONTH, months);
        long no = ++serial;
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(sm2 ? sm2CaName : rsaCaName,
                BigInteger.valueOf(no), start, end.getTime(), subjectName(user, enterprise), key);
        ContentSigner signer = new JcaContentSignerBuilder(sm2 ? "SM3WITHSM2" : "SHA256WITHRSA").setProvider(bc)
                .build((sm2 ? sm2Ca : rsaCa).getPrivate());
        Cert cert = new Cert();
        cert.cert = builder.build(signer);
        cert.userCode = req.getString("userCode");
        cert.appName = req.getString("appName");
        cert.containerName = req.getString("containerName") == null ? "" : req.getString("containerName");
        cert.user = user;
        cert.enterprise = enterprise;
        certs.put(no, cert);
        return cert;
    }

    private static JSONObject certAnswer(Cert cert) throws IOException {
        JSONObject out = result(OK, "操作成功");
        out.put("signCert", Base64.getEncoder().encodeToString(cert.cert.getEncoded()));
        out.put("certNo", cert.cert.getSerialNumber().toString());
        return out;
    }
}
