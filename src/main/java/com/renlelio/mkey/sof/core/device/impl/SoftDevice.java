/*
 * Implements the key device in software, keeping an ordered JSON tree (application → containers →
 * "sign" and "enc" slots) in memory and mirroring it to a file through save() after each change. A
 * caller opens an application and gets a numeric handle, then uses it to create or open a
 * container and gets a container handle; with that handle it generates or imports keys, exports
 * public keys and certificates, signs and decrypts. For SM2 signing, initDigest and hashData first
 * produce SM3(Z || data), which signSm2 then signs. Handles map in memory to an application name,
 * a container path or a Digest. Every stateful entry point is synchronized, so the tree, the
 * handle map and the counter change under this object's lock.
 */
package com.renlelio.mkey.sof.core.device.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.renlelio.mkey.sof.constant.SecureResultConstant;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.utils.DeviceInfo;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECNamedDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * 软密码设备：the key device of the key SDK, in software on BouncyCastle.
 * <ul>
 * <li>State: applications (PIN hash, retry limit and count) and their containers, each with a sign
 * and an encryption slot (key pair, certificate), kept in files/mkey_softdevice.json of the app, so
 * a new SoftDevice on the same Context sees the same keys. Handles live in this object: open the
 * application or container again after a restart.</li>
 * <li>Out-values: a boxed Integer or Long out-value is written into the caller's box through its
 * {@code value} field (needs --add-opens java.base/java.lang=ALL-UNNAMED). A box is written only
 * when it is not the JDK's shared cached instance for its value: every box the SDK makes from a
 * literal above 127 qualifies, and so does a box this device already wrote (PinManagerImpl passes
 * the retry count it got from getPinInfo on to unlockPin). A null, cached or unwritable box makes
 * the call do nothing and return SAR_INVALIDPARAMERR.</li>
 * <li>Formats: public keys are DER SubjectPublicKeyInfo; certificates DER; SM2 signatures DER
 * (r, s) over e = SM3(Z || data), Z from the id (default "1234567812345678"); SM2 ciphertext
 * C1 || C3 || C2; RSA signatures PKCS#1 v1.5 over a SHA-1 (20-byte) or SHA-256 (32-byte) hash.
 * An out buffer of null asks for the length only.</li>
 * <li>PIN: a new application has no PIN; changePinHash sets the first one without checking the old
 * hash, verifyPinHash answers SAR_PIN_INVALID until then. changePin, with which the SDK sets the PIN
 * that the user chooses at a first apply (or after a key deletion), never checks it. A wrong hash counts
 * down the retries; the last one answers SAR_PIN_LOCKED, and so does every check until unlockPin.
 * Key calls take the PIN hash but do not check it: the SDK verifies the PIN before each use.</li>
 * <li>ENC_P7 (importEncKeyPair): CMS enveloped data for the container's sign key holding the
 * encryption private key as PKCS#8. ENC_GM (importEncKey): the GM/T 0016 enveloped key blob,
 * little-endian: version, symAlgId, bits, encrypted private key[64] (SM4-ECB, key in the last 32
 * bytes), public key (bitLen, x[64], y[64]), then the SM4 key SM2-encrypted for the sign key
 * (x[64], y[64], hash[32], cipherLen, cipher).</li>
 * <li>Stand-in: the two-party threshold signature has no served library, so genThresholdKeyPair,
 * genCsrByP1, partialThresholdSign, combineThresholdSign and the unused rsaOperation and
 * sm2Operation answer SAR_NOTSUPPORTYETERR.</li>
 * </ul>
 */
public class SoftDevice implements DeviceApi {

    /**
     * The SecureResultConstant codes are cached as ints because every DeviceApi method returns a
     * raw int.
     */
    private static final int OK = SecureResultConstant.SAR_OK.getResultCode();
    private static final int FAIL = SecureResultConstant.SAR_FAIL.getResultCode();
    private static final int PARAM = SecureResultConstant.SAR_INVALIDPARAMERR.getResultCode();
    private static final int HANDLE = SecureResultConstant.SAR_INVALIDHANDLEERR.getResultCode();
    private static final int NO_KEY = SecureResultConstant.SAR_KEYNOTFOUNTERR.getResultCode();
    private static final int NOT_SUPPORTED = SecureResultConstant.SAR_NOTSUPPORTYETERR.getResultCode();
    /**
     * This is the 16-byte default SM2 user id; z() hashes its bit length, 128, as the two bytes
     * 0x00 0x80.
     */
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);
    /**
     * The named domain carries the curve OID, so the PKCS#8 and SubjectPublicKeyInfo encodings
     * made from these keys name sm2p256v1 and can be parsed back into SM2 keys.
     */
    private static final ECNamedDomainParameters SM2 =
            new ECNamedDomainParameters(GMObjectIdentifiers.sm2p256v1, GMNamedCurves.getByName("sm2p256v1"));
    /**
     * When reflection fails, this field is null. fillable() then rejects every box of that type,
     * so each call that has such an out-value answers SAR_INVALIDPARAMERR.
     */
    private static final Field INT_VALUE = valueField(Integer.class);
    private static final Field LONG_VALUE = valueField(Long.class);
    /**
     * One shared SecureRandom serves RSA key generation, SM2 key generation, the SM2 nonce k and
     * RSA blinding and padding.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final File file;
    /**
     * Each application entry holds "max", "remain", an optional "pin" and a "containers" map. A
     * container holds "sign" and "enc" slots with Base64 "key" (PKCS#8), "pub"
     * (SubjectPublicKeyInfo) and "cert" (DER). Enumeration follows insertion order.
     */
    private final JSONObject apps;
    /**
     * Handles are never persisted: this map starts empty in each new SoftDevice, while the JSON
     * tree is reloaded from the file.
     */
    private final Map<Long, Object> handles = new HashMap<>();
    /**
     * Handles count up from 0x1000 and are never reused within one object. For example, the first
     * openApplication yields 4096 and a following openContainer yields 4097.
     */
    private long nextHandle = 0x1000;

    public SoftDevice(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), "mkey_softdevice.json");
        JSONObject loaded = null;
        try {
            if (file.exists()) {
                // OrderedField keeps the saved key order, so enumApplication and enumContainer
                // list names in creation order after a reload as well.
                loaded = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                        Feature.OrderedField);
            }
        } catch (Exception e) {
            // An unreadable or malformed file is treated as an empty device. The first save()
            // afterwards replaces the file with the new, smaller tree.
            loaded = null;
        }
        apps = loaded != null ? loaded : new JSONObject(true);
    }

    // ---- out-values ----

    private static Field valueField(Class<?> type) {
        try {
            // This reaches the private final value field of Integer or Long so that fill() can
            // change a caller's box in place.
            Field field = type.getDeclaredField("value");
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    /** True when box may be written: not null and not the shared cached instance of its value. */
    static boolean fillable(Object box) {
        if (box instanceof Integer) {
            // Integer.valueOf returns the shared cached instance for -128..127 and a new object
            // above that range. For example, a box holding 300 is never identical to valueOf(300)
            // and passes, while an autoboxed 0 is the cached instance and fails.
            return INT_VALUE != null && box != Integer.valueOf((Integer) box);
        }
        // Anything that is neither an Integer nor a Long, null included, is reported as not
        // fillable.
        return box instanceof Long && LONG_VALUE != null && box != Long.valueOf((Long) box);
    }

    private static void fill(Object box, long value) {
        try {
            if (box instanceof Integer) {
                // Integer boxes take the value truncated to int; they receive lengths, counts and
                // the lock state.
                INT_VALUE.setInt(box, (int) value);
            } else {
                LONG_VALUE.setLong(box, value);
            }
        } catch (IllegalAccessException e) {
            // The checked reflection exception is rethrown unchecked, so callers of fill need no
            // try block.
            throw new IllegalStateException(e);
        }
    }

    private static int output(byte[] data, byte[] out, Integer outLen) {
        // The length is written before the buffer is checked. A null buffer therefore still learns
        // the size, and so does a short one: 70 bytes of data with a 64-byte buffer sets outLen to
        // 70 and answers SAR_BUFFER_TOO_SMALL. Callers check fillable(outLen) first.
        fill(outLen, data.length);
        if (out == null) {
            return OK;
        }
        if (out.length < data.length) {
            return SecureResultConstant.SAR_BUFFER_TOO_SMALL.getResultCode();
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return OK;
    }

    private static byte[] prefix(byte[] data, Integer len) {
        // A null length, or one at least the array's length, returns the array itself without
        // copying. Otherwise the first len bytes are returned, and a negative len gives an empty
        // array. For example, a 40-byte buffer with len 32 yields its first 32 bytes.
        return len == null || len >= data.length ? data : Arrays.copyOf(data, Math.max(len, 0));
    }

    // ---- state ----

    private void save() {
        try {
            // The tree is written to a side file and then renamed over the real one, so the real
            // file is replaced only by a complete write. A failure throws IllegalStateException.
            // Calls that save inside their own try block turn this into FAIL; the others let it
            // escape.
            File tmp = new File(file.getPath() + ".tmp");
            Files.write(tmp.toPath(), apps.toJSONString().getBytes(StandardCharsets.UTF_8));
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("cannot write " + file);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private long newHandle(Object target) {
        // Post-increment hands out the current value and advances the counter for the next handle.
        long handle = nextHandle++;
        handles.put(handle, target);
        return handle;
    }

    private JSONObject app(Long handle) {
        Object target = handle == null ? null : handles.get(handle);
        // Only application handles map to a String. A container handle, digest handle or unknown
        // handle gives null here, and the caller answers SAR_INVALIDHANDLEERR.
        return target instanceof String ? apps.getJSONObject((String) target) : null;
    }

    private JSONObject container(Long handle) {
        Object target = handle == null ? null : handles.get(handle);
        // Container handles map to {application name, container name}, so they resolve by name
        // each time rather than holding a JSON object.
        if (!(target instanceof String[])) {
            return null;
        }
        String[] names = (String[]) target;
        JSONObject app = apps.getJSONObject(names[0]);
        // If the container was removed, getJSONObject returns null and the caller answers
        // SAR_INVALIDHANDLEERR.
        return app == null ? null : app.getJSONObject("containers").getJSONObject(names[1]);
    }

    private static JSONObject slot(JSONObject container, boolean sign) {
        // A missing slot is created empty and attached to the container but is not saved here. It
        // reaches the file with the next save(), for example from storeKey.
        JSONObject slot = container.getJSONObject(sign ? "sign" : "enc");
        if (slot == null) {
            slot = new JSONObject(true);
            container.put(sign ? "sign" : "enc", slot);
        }
        return slot;
    }

    private static byte[] bytes(JSONObject slot, String name) {
        String value = slot.getString(name);
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    private static void put(JSONObject slot, String name, byte[] value) {
        slot.put(name, Base64.getEncoder().encodeToString(value));
    }

    private static AsymmetricKeyParameter privateKey(JSONObject container, boolean sign) throws java.io.IOException {
        // The stored key is PKCS#8 DER. PrivateKeyFactory turns it into RSAKeyParameters or
        // ECPrivateKeyParameters, and later code branches on that type.
        byte[] key = bytes(slot(container, sign), "key");
        return key == null ? null : PrivateKeyFactory.createKey(key);
    }

    private static int defaultRetries() {
        // pin_retry_times must be a decimal number in the configuration; if it is missing or not a
        // number, parseInt throws and openApplication fails before creating anything.
        return Integer.parseInt(ConstantPartOfConfig.pin_retry_times);
    }

    // ---- device, applications, containers ----

    /** Accepts exactly the identity that utils.DeviceInfo gives for this app's Context. */
    @Override
    public synchronized int authDevice(String devicePassword, String deviceId, String taIdentity) {
        // A fresh DeviceInfo is built for each call, and all three values must match for SAR_OK;
        // any one mismatch gives SAR_FAIL.
        DeviceInfo info = new DeviceInfo(context);
        return info.getDeviceId().equals(deviceId) && info.getDevicePassword().equals(devicePassword)
                && info.getTaIdentity().equals(taIdentity) ? OK : FAIL;
    }

    @Override
    public synchronized int enumApplication(String[] appNames) {
        return names(apps, appNames);
    }

    /**
     * A null array answers PARAM, and an array shorter than the name count answers
     * BUFFER_TOO_SMALL. A longer array receives the names in order, and by the Collection.toArray
     * contract the slot just after the last name is set to null. For example, two applications in
     * a String[5] give {a, b, null, …}.
     */
    private static int names(JSONObject map, String[] out) {
        if (out == null) {
            return PARAM;
        }
        if (map.size() > out.length) {
            return SecureResultConstant.SAR_BUFFER_TOO_SMALL.getResultCode();
        }
        map.keySet().toArray(out);
        return OK;
    }

    /** Opens the application, creating it (no PIN yet) the first time. */
    @Override
    public synchronized int openApplication(String appName, Long appHandle) {
        // The handle box is checked first, so a bad box creates no application and writes no file.
        if (appName == null || appName.isEmpty() || !fillable(appHandle)) {
            return PARAM;
        }
        if (!apps.containsKey(appName)) {
            JSONObject app = new JSONObject(true);
            // A new application starts with both the retry limit and the remaining count taken
            // from the configuration.
            app.put("max", defaultRetries());
            app.put("remain", defaultRetries());
            app.put("containers", new JSONObject(true));
            apps.put(appName, app);
            save();
        }
        // Every open issues a fresh handle; earlier handles for the same application keep working.
        fill(appHandle, newHandle(appName));
        return OK;
    }

    @Override
    public synchronized int enumContainer(Long appHandle, String[] containerNames) {
        JSONObject app = app(appHandle);
        return app == null ? HANDLE : names(app.getJSONObject("containers"), containerNames);
    }

    /** Creates the container, or opens it when it exists. */
    @Override
    public synchronized int createContainer(Long appHandle, String containerName, Long containerHandle) {
        return container(appHandle, containerName, containerHandle, true, false);
    }

    @Override
    public synchronized int openContainer(Long appHandle, String containerName, Long containerHandle) {
        return container(appHandle, containerName, containerHandle, false, false);
    }

    /** Creates or opens the container and empties it (no keys, no certificates). */
    @Override
    public synchronized int initContainer(Long appHandle, String containerName, Long containerHandle) {
        return container(appHandle, containerName, containerHandle, true, true);
    }

    /** Opens the container for key generation; the key pair comes from genSm2KeyPair or genRsaKeyPair. */
    @Override
    public synchronized int genKeyPair(Long appHandle, String containerName, Long keyHandle) {
        return container(appHandle, containerName, keyHandle, false, false);
    }

    /**
     * The flags select the behaviour: createContainer (create), openContainer and genKeyPair
     * (neither, so a missing name gives FAIL), and initContainer (create and empty). When empty is
     * set, the existing container object is replaced with a blank one, which drops both slots.
     */
    private int container(Long appHandle, String name, Long out, boolean create, boolean empty) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (name == null || name.isEmpty() || !fillable(out)) {
            return PARAM;
        }
        JSONObject containers = app.getJSONObject("containers");
        // Opening a container that does not exist gives FAIL, not a handle error, because the
        // application handle itself was valid.
        if (!containers.containsKey(name) && !create) {
            return FAIL;
        }
        if (!containers.containsKey(name) || empty) {
            containers.put(name, new JSONObject(true));
            save();
        }
        // The stored path is built from the application name, so the new handle keeps resolving
        // after the container is emptied or re-created under the same name.
        fill(out, newHandle(new String[]{(String) handles.get(appHandle), name}));
        return OK;
    }

    @Override
    public synchronized int deleteContainer(Long appHandle, String containerName) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        // Removing a name that is not there changes nothing, and the call still answers OK.
        app.getJSONObject("containers").remove(containerName);
        String[] names = {(String) handles.get(appHandle), containerName};
        // Every container handle whose path matches is dropped, including those issued by other
        // open calls. Application and digest handles are left in place.
        handles.values().removeIf(target -> target instanceof String[] && java.util.Arrays.equals((String[]) target, names));
        save();
        return OK;
    }

    // ---- keys and certificates ----

    @Override
    public synchronized int genRsaKeyPair(Long containerHandle, String pinHash, int keyBits, byte[] pubKey, Integer pubKeyLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        // Only 1024- and 2048-bit keys are accepted. The length box is checked before any key is
        // generated.
        if ((keyBits != 1024 && keyBits != 2048) || !fillable(pubKeyLen)) {
            return PARAM;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keyBits, RANDOM);
            KeyPair pair = generator.generateKeyPair();
            // getEncoded() of a JCA RSA key pair gives PKCS#8 for the private key and X.509
            // SubjectPublicKeyInfo for the public key, which are the formats every reader in this
            // class expects.
            return storeKey(container, true, pair.getPrivate().getEncoded(), pair.getPublic().getEncoded(), pubKey, pubKeyLen);
        } catch (Exception e) {
            return FAIL;
        }
    }

    @Override
    public synchronized int genSm2KeyPair(Long containerHandle, String pinHash, byte[] pubKey, Integer pubKeyLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        if (!fillable(pubKeyLen)) {
            return PARAM;
        }
        try {
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(SM2, RANDOM));
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();
            // Generated keys always go into the sign slot. The encryption slot is filled only by
            // importEncKeyPair or importEncKey.
            return storeKey(container, true, PrivateKeyInfoFactory.createPrivateKeyInfo(pair.getPrivate()).getEncoded(),
                    SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(pair.getPublic()).getEncoded(), pubKey, pubKeyLen);
        } catch (Exception e) {
            return FAIL;
        }
    }

    private int storeKey(JSONObject container, boolean sign, byte[] privateKey, byte[] publicKey, byte[] out, Integer outLen) {
        JSONObject slot = slot(container, sign);
        put(slot, "key", privateKey);
        put(slot, "pub", publicKey);
        save();
        // The imports pass both out-values as null and skip output. Generation passes a checked
        // box, so the key is already replaced and saved even when output answers BUFFER_TOO_SMALL.
        // exportPublicKey reads that stored key back without generating again.
        return out == null && outLen == null ? OK : output(publicKey, out, outLen);
    }

    @Override
    public synchronized int exportCert(Long containerHandle, boolean sign, byte[] cert, Integer certLen) {
        return export(containerHandle, sign, "cert", null, cert, certLen);
    }

    @Override
    public synchronized int exportPublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen) {
        return export(containerHandle, sign, "pub", null, pubKey, pubKeyLen);
    }

    @Override
    public synchronized int exportSm2PublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen) {
        return export(containerHandle, sign, "pub", ECPublicKeyParameters.class, pubKey, pubKeyLen);
    }

    @Override
    public synchronized int exportRsaPublicKey(Long containerHandle, boolean sign, byte[] pubKey, Integer pubKeyLen) {
        return export(containerHandle, sign, "pub", RSAKeyParameters.class, pubKey, pubKeyLen);
    }

    /**
     * When keyType is null the stored bytes go out unchanged. Otherwise the SubjectPublicKeyInfo
     * must parse to that class, so an RSA key requested through exportSm2PublicKey answers
     * SAR_KEYNOTFOUNTERR.
     */
    private int export(Long containerHandle, boolean sign, String item, Class<?> keyType, byte[] out, Integer outLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        if (!fillable(outLen)) {
            return PARAM;
        }
        byte[] value = bytes(slot(container, sign), item);
        try {
            if (value == null || (keyType != null && !keyType.isInstance(PublicKeyFactory.createKey(value)))) {
                // A missing certificate answers SAR_CERTNOTFOUNTERR. A missing or mismatched
                // public key answers SAR_KEYNOTFOUNTERR.
                return "cert".equals(item) ? SecureResultConstant.SAR_CERTNOTFOUNTERR.getResultCode() : NO_KEY;
            }
        } catch (java.io.IOException e) {
            return NO_KEY;
        }
        return output(value, out, outLen);
    }

    @Override
    public synchronized int importCert(Long containerHandle, boolean sign, byte[] cert, int certLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        try {
            // Only the first certLen bytes are parsed, and the certificate is re-encoded, so the
            // slot holds the parsed certificate's DER. A negative certLen, or bytes that are not a
            // certificate, throw here and the call answers PARAM.
            byte[] der = Certificate.getInstance(ASN1Primitive.fromByteArray(Arrays.copyOf(cert, certLen))).getEncoded();
            put(slot(container, sign), "cert", der);
            save();
            return OK;
        } catch (Exception e) {
            return PARAM;
        }
    }

    /** ENC_P7: opens the envelope with the sign key; the key is PKCS#8, its public key from encCert. */
    @Override
    public synchronized int importEncKeyPair(Long containerHandle, String pinHash, byte[] encCert, int encCertLen,
            byte[] encKey, int encKeyLen, int symAlg) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        try {
            // The envelope can be opened only with the container's sign private key, so that key
            // must already be present.
            AsymmetricKeyParameter signKey = privateKey(container, true);
            if (signKey == null) {
                return NO_KEY;
            }
            // The function passed to open decrypts with the sign private key through the static
            // decrypt below, which yields null on any failure.
            byte[] pkcs8 = Pkcs7ApiImpl.open(Arrays.copyOf(encKey, encKeyLen), encrypted -> decrypt(signKey, encrypted));
            Certificate cert = Certificate.getInstance(ASN1Primitive.fromByteArray(Arrays.copyOf(encCert, encCertLen)));
            // The certificate is parsed before the null check, so a malformed certificate also
            // ends in FAIL through the catch.
            if (pkcs8 == null) {
                return FAIL;
            }
            // The result is discarded: this call only proves the bytes are a PKCS#8 key, throwing
            // before anything is stored if they are not.
            PrivateKeyFactory.createKey(pkcs8);
            JSONObject slot = slot(container, false);
            put(slot, "cert", cert.getEncoded());
            // The stored public key is the certificate's SubjectPublicKeyInfo. The certificate put
            // in the slot just above is saved together with the key by the save() inside storeKey.
            return storeKey(container, false, pkcs8, cert.getSubjectPublicKeyInfo().getEncoded(), null, null);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /** ENC_GM: the GM/T 0016 enveloped key blob described at the top, for an SM2 sign key. */
    @Override
    public synchronized int importEncKey(Long containerHandle, String pinHash, byte[] encKey, int encKeyLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        try {
            AsymmetricKeyParameter signKey = privateKey(container, true);
            if (!(signKey instanceof ECPrivateKeyParameters)) {
                return NO_KEY;
            }
            // The buffer serves only the little-endian cipherLen read; the other fields are read
            // by absolute offsets into encKey. A blob shorter than 372 bytes makes this read
            // throw, and the call answers FAIL.
            ByteBuffer blob = ByteBuffer.wrap(encKey, 0, encKeyLen).order(ByteOrder.LITTLE_ENDIAN);
            // The offsets follow from the layout: version 0–3, symAlgId 4–7, bits 8–11, encrypted
            // private key 12–75, bitLen 76–79, x 80–143, y 144–207, cipher x 208–271, cipher y
            // 272–335, hash 336–367, cipherLen 368–371 and the cipher from 372.
            int cipherLen = blob.getInt(368);
            // C1 is 0x04, then x from 240–271 (the last 32 bytes of 208–271), then 304–367. That
            // last range is y's last 32 bytes followed directly by the 32-byte hash, which is C3,
            // giving 04 || x || y || C3.
            byte[] c1c3c2 = Arrays.concatenate(new byte[]{4}, Arrays.copyOfRange(encKey, 240, 272),
                    Arrays.copyOfRange(encKey, 304, 368));
            // C2 is cipherLen bytes from offset 372, and it decrypts to the SM4 key. If decryption
            // fails it returns null, which makes the SM4 key setup throw and the call answer FAIL.
            byte[] symKey = decrypt(signKey, Arrays.concatenate(c1c3c2, Arrays.copyOfRange(encKey, 372, 372 + cipherLen)));
            SM4Engine sm4 = new SM4Engine();
            sm4.init(false, new KeyParameter(symKey));
            byte[] d = new byte[32];
            // The last 32 bytes of the 64-byte encrypted field, 44–59 and 60–75, are two SM4-ECB
            // blocks that together form the private scalar d.
            sm4.processBlock(encKey, 44, d, 0);
            sm4.processBlock(encKey, 60, d, 16);
            // The point is built from the last 32 bytes of the 64-byte x field (112–143) and of
            // the 64-byte y field (176–207).
            ECPoint q = SM2.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(encKey, 112, 144)),
                    new BigInteger(1, Arrays.copyOfRange(encKey, 176, 208)));
            ECPrivateKeyParameters key = new ECPrivateKeyParameters(new BigInteger(1, d), SM2);
            // d·G must equal the public point in the blob. A wrong SM4 key or a corrupt blob
            // therefore gives FAIL instead of storing an unusable key.
            if (!new FixedPointCombMultiplier().multiply(SM2.getG(), key.getD()).equals(q)) {
                return FAIL;
            }
            return storeKey(container, false, PrivateKeyInfoFactory.createPrivateKeyInfo(key).getEncoded(),
                    SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(new ECPublicKeyParameters(q, SM2)).getEncoded(),
                    null, null);
        } catch (Exception e) {
            return FAIL;
        }
    }

    // ---- digests, signatures, decryption ----

    @Override
    public synchronized int initDigest(int hashAlg, byte[] pubKey, Integer pubKeyLen, byte[] userId, int userIdLen, Long hashHandle) {
        if (!fillable(hashHandle)) {
            return PARAM;
        }
        // Any hashAlg other than SM3, SHA-1 or SHA-256 answers PARAM before a handle is issued.
        Digest digest = hashAlg == AlgorithmConstants.SGD_SM3 ? new SM3Digest() : hashAlg == AlgorithmConstants.SGD_SHA1 ? new SHA1Digest()
                : hashAlg == AlgorithmConstants.SGD_SHA256 ? new SHA256Digest() : null;
        if (digest == null) {
            return PARAM;
        }
        // Z is absorbed only for SM3 when a key is supplied, and the id falls back to the default
        // when userId is null or userIdLen ≤ 0. A key that is not an SM2 SubjectPublicKeyInfo
        // fails the cast or the parse and answers PARAM.
        if (hashAlg == AlgorithmConstants.SGD_SM3 && pubKey != null) {
            try {
                byte[] z = z((ECPublicKeyParameters) PublicKeyFactory.createKey(prefix(pubKey, pubKeyLen)),
                        userId != null && userIdLen > 0 ? Arrays.copyOf(userId, userIdLen) : DEFAULT_ID);
                digest.update(z, 0, z.length);
            } catch (Exception e) {
                return PARAM;
            }
        }
        fill(hashHandle, newHandle(digest));
        return OK;
    }

    /** Z = SM3(ENTL || id || a || b || xG || yG || xA || yA) of GM/T 0003. */
    private static byte[] z(ECPublicKeyParameters key, byte[] id) {
        ECDomainParameters params = key.getParameters();
        ECPoint q = key.getQ().normalize();
        SM3Digest digest = new SM3Digest();
        // ENTL is the id length in bits as two big-endian bytes; for the 16-byte default id that
        // is 128, written as 0x00 and 0x80.
        digest.update((byte) (id.length * 8 >> 8));
        digest.update((byte) (id.length * 8));
        digest.update(id, 0, id.length);
        for (ECFieldElement element : new ECFieldElement[]{params.getCurve().getA(), params.getCurve().getB(),
                params.getG().getAffineXCoord(), params.getG().getAffineYCoord(), q.getAffineXCoord(), q.getAffineYCoord()}) {
            // Each field element of sm2p256v1 encodes to 32 bytes, so Z covers 2 + id + 6×32
            // bytes.
            byte[] encoded = element.getEncoded();
            digest.update(encoded, 0, encoded.length);
        }
        byte[] z = new byte[32];
        digest.doFinal(z, 0);
        return z;
    }

    /** Digests Z (when initDigest had a key) and the data; the handle can be used again until closeHash. */
    @Override
    public synchronized int hashData(Long hashHandle, byte[] data, int dataLen, byte[] hash, Integer hashLen) {
        Object target = hashHandle == null ? null : handles.get(hashHandle);
        if (!(target instanceof Digest)) {
            return HANDLE;
        }
        if (data == null || !fillable(hashLen)) {
            return PARAM;
        }
        // The digest under the handle holds only the Z prefix and is copied for each call. Each
        // hashData therefore yields SM3(Z || this data): two calls with two halves of a message
        // give two separate digests, not one digest of the whole.
        Digest digest = (Digest) ((org.bouncycastle.util.Memoable) target).copy();
        digest.update(data, 0, dataLen);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return output(result, hash, hashLen);
    }

    @Override
    public synchronized int closeHash(Long hashHandle) {
        // Only digest handles are removed here; an application or container handle answers
        // SAR_INVALIDHANDLEERR and stays open.
        return hashHandle != null && handles.get(hashHandle) instanceof Digest && handles.remove(hashHandle) != null ? OK : HANDLE;
    }

    @Override
    public synchronized int signSm2(Long containerHandle, String pinHash, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen) {
        return sign(containerHandle, hash, hashLen, signature, signatureLen, true);
    }

    @Override
    public synchronized int signRsa(Long containerHandle, String pinHash, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen) {
        return sign(containerHandle, hash, hashLen, signature, signatureLen, false);
    }

    private int sign(Long containerHandle, byte[] hash, Integer hashLen, byte[] out, Integer outLen, boolean sm2) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        if (hash == null || !fillable(outLen)) {
            return PARAM;
        }
        try {
            AsymmetricKeyParameter key = privateKey(container, true);
            // hashLen can shorten the hash. For SM2 the bytes are signed as given, so the caller
            // supplies e = SM3(Z || data) from hashData.
            byte[] e = prefix(hash, hashLen);
            if (sm2 && key instanceof ECPrivateKeyParameters) {
                return output(sm2Sign((ECPrivateKeyParameters) key, e), out, outLen);
            }
            // The RSA path needs an RSA sign key and a 20- or 32-byte hash. A key of the other
            // type, or any other hash length, answers SAR_KEYNOTFOUNTERR.
            if (!sm2 && key instanceof RSAKeyParameters && (e.length == 20 || e.length == 32)) {
                PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
                rsa.init(true, new ParametersWithRandom(key, RANDOM));
                byte[] digestInfo = digestInfo(e);
                return output(rsa.processBlock(digestInfo, 0, digestInfo.length), out, outLen);
            }
            return NO_KEY;
        } catch (Exception ex) {
            return FAIL;
        }
    }

    private static byte[] digestInfo(byte[] hash) throws java.io.IOException {
        // The hash length chooses the OID: 20 bytes means SHA-1 and anything else reaching here
        // (32 bytes) means SHA-256. Both use NULL parameters in the DigestInfo.
        return new DigestInfo(new AlgorithmIdentifier(hash.length == 20 ? OIWObjectIdentifiers.idSHA1
                : NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
    }

    private static byte[] sm2Sign(ECPrivateKeyParameters key, byte[] hash) throws java.io.IOException {
        BigInteger n = key.getParameters().getN();
        BigInteger d = key.getD();
        BigInteger e = new BigInteger(1, hash);
        // This is GM/T 0003 signing: r = (e + x1) mod n and s = (1 + d)⁻¹·(k − r·d) mod n, with k
        // drawn from [1, n−1]. A draw is discarded and repeated when r = 0, r + k = n or s = 0.
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = new FixedPointCombMultiplier().multiply(key.getParameters().getG(), k).normalize()
                    .getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                // The output is a DER SEQUENCE of the two INTEGERs r and s, usually 70 to 72
                // bytes.
                return StandardDSAEncoding.INSTANCE.encode(n, r, s);
            }
        }
    }

    private static boolean sm2Verify(ECPublicKeyParameters key, byte[] hash, byte[] signature) throws java.io.IOException {
        BigInteger n = key.getParameters().getN();
        // decode rejects malformed DER or out-of-range values by throwing, which verify turns into
        // FAIL.
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, signature);
        // t = (r + s) mod n, and t = 0 rejects the signature. Acceptance requires (e + x1) mod n =
        // r, where x1 is the x-coordinate of s·G + t·Q.
        BigInteger t = rs[0].add(rs[1]).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = ECAlgorithms.sumOfTwoMultiplies(key.getParameters().getG(), rs[1], key.getQ(), t).normalize();
        return !point.isInfinity()
                && new BigInteger(1, hash).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(rs[0]);
    }

    @Override
    public synchronized int verifySm2(byte[] pubKey, Integer pubKeyLen, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen) {
        return verify(pubKey, pubKeyLen, hash, hashLen, signature, signatureLen, true);
    }

    @Override
    public synchronized int verifyRsa(byte[] pubKey, Integer pubKeyLen, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen) {
        return verify(pubKey, pubKeyLen, hash, hashLen, signature, signatureLen, false);
    }

    private static int verify(byte[] pubKey, Integer pubKeyLen, byte[] hash, Integer hashLen, byte[] signature, Integer signatureLen, boolean sm2) {
        if (pubKey == null || hash == null || signature == null) {
            return PARAM;
        }
        try {
            // Verification needs no container: the key comes from the caller's
            // SubjectPublicKeyInfo, and each length may shorten its buffer.
            AsymmetricKeyParameter key = PublicKeyFactory.createKey(prefix(pubKey, pubKeyLen));
            byte[] e = prefix(hash, hashLen);
            byte[] sig = prefix(signature, signatureLen);
            if (sm2 && key instanceof ECPublicKeyParameters) {
                return sm2Verify((ECPublicKeyParameters) key, e, sig) ? OK : FAIL;
            }
            if (!sm2 && key instanceof RSAKeyParameters && (e.length == 20 || e.length == 32)) {
                PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
                rsa.init(false, key);
                // The public-key operation recovers the signed DigestInfo, which is compared with
                // one rebuilt from the given hash. A padding error throws and answers FAIL.
                return Arrays.constantTimeAreEqual(rsa.processBlock(sig, 0, sig.length), digestInfo(e)) ? OK : FAIL;
            }
            // A key that does not match the algorithm, or an RSA hash that is neither 20 nor 32
            // bytes, answers PARAM here. sign() answers SAR_KEYNOTFOUNTERR in the same cases.
            return PARAM;
        } catch (Exception ex) {
            return FAIL;
        }
    }

    /** RSA PKCS#1 v1.5 or SM2 (C1 || C3 || C2) decryption with the sign or encryption key. */
    @Override
    public synchronized int decrypt(Long containerHandle, String pinHash, boolean sign, byte[] data, int dataLen, byte[] plain, Integer plainLen) {
        JSONObject container = container(containerHandle);
        if (container == null) {
            return HANDLE;
        }
        if (data == null || !fillable(plainLen)) {
            return PARAM;
        }
        try {
            // The sign flag picks the slot, so data can be decrypted with the sign key as well as
            // the encryption key.
            AsymmetricKeyParameter key = privateKey(container, sign);
            if (key == null) {
                return NO_KEY;
            }
            byte[] result = decrypt(key, Arrays.copyOf(data, dataLen));
            return result == null ? FAIL : output(result, plain, plainLen);
        } catch (Exception e) {
            return FAIL;
        }
    }

    /**
     * The key type alone chooses the algorithm: an EC key means SM2 with C1 || C3 || C2, and any
     * other key is treated as RSA PKCS#1. Any failure yields null, and each caller maps that to
     * its own code.
     */
    private static byte[] decrypt(AsymmetricKeyParameter key, byte[] data) {
        try {
            if (key instanceof ECPrivateKeyParameters) {
                SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
                sm2.init(false, key);
                return sm2.processBlock(data, 0, data.length);
            }
            PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());
            rsa.init(false, new ParametersWithRandom(key, RANDOM));
            return rsa.processBlock(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- PIN ----

    /** Checks hash against a set PIN: a match restores the retries, a miss counts one down. */
    private int checkPin(JSONObject app, String hash) {
        // The lock is checked before anything else, so a locked application answers SAR_PIN_LOCKED
        // without using a retry or comparing the hash.
        int remain = app.getIntValue("remain");
        if (remain <= 0) {
            return SecureResultConstant.SAR_PIN_LOCKED.getResultCode();
        }
        // With no PIN set, the retry count is left untouched and nothing is saved.
        if (!app.containsKey("pin")) {
            return SecureResultConstant.SAR_PIN_INVALID.getResultCode();
        }
        // The comparison is an exact string match, so a null hash is a miss and costs a retry.
        boolean match = app.getString("pin").equals(hash);
        // For example, with max 5: a miss at remain 5 stores 4 and answers PIN_INCORRECT, and a
        // miss at remain 1 stores 0 and answers PIN_LOCKED. A match at any point resets remain to
        // 5.
        app.put("remain", match ? app.getIntValue("max") : remain - 1);
        save();
        return match ? OK : remain == 1 ? SecureResultConstant.SAR_PIN_LOCKED.getResultCode()
                : SecureResultConstant.SAR_PIN_INCORRECT.getResultCode();
    }

    private int setPin(JSONObject app, String oldPinHash, String newPinHash, int retries) {
        // When a PIN exists, the old hash must match and a miss costs a retry. When there is none,
        // the new PIN is set directly.
        int result = app.containsKey("pin") ? checkPin(app, oldPinHash) : OK;
        if (result == OK) {
            app.put("pin", newPinHash);
            // The given retry count becomes both the new limit and the remaining count.
            app.put("max", retries);
            app.put("remain", retries);
            save();
        }
        return result;
    }

    @Override
    public synchronized int changePin(Long appHandle, String oldPinHash, String newPinHash, int retryTimes) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (newPinHash == null || retryTimes <= 0) {
            return PARAM;
        }
        // With the stored PIN removed first, setPin takes its no-PIN path, and retryTimes replaces
        // the limit.
        app.remove("pin");
        return setPin(app, oldPinHash, newPinHash, retryTimes);
    }

    @Override
    public synchronized int changePinHash(Long appHandle, String oldPinHash, String newPinHash, Integer remainRetryCount) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (newPinHash == null || !fillable(remainRetryCount)) {
            return PARAM;
        }
        // The current limit is kept. For example, with max 6 and remain 2, a correct old hash sets
        // the new PIN and remain returns to 6.
        int result = setPin(app, oldPinHash, newPinHash, app.getIntValue("max"));
        // The remaining count is written even on failure, so the caller learns how many tries are
        // left after a miss.
        fill(remainRetryCount, app.getIntValue("remain"));
        return result;
    }

    @Override
    public synchronized int verifyPinHash(Long appHandle, String pinHash, Integer remainRetryCount) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (!fillable(remainRetryCount)) {
            return PARAM;
        }
        int result = checkPin(app, pinHash);
        fill(remainRetryCount, app.getIntValue("remain"));
        return result;
    }

    /** lockState 1 when no retries are left, else 0. */
    @Override
    public synchronized int getPinInfo(Long appHandle, Integer lockState, Integer remainRetryCount) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (!fillable(lockState) || !fillable(remainRetryCount)) {
            return PARAM;
        }
        // The lock state is 1 when remain ≤ 0, the same test that checkPin uses to answer
        // SAR_PIN_LOCKED.
        fill(lockState, app.getIntValue("remain") <= 0 ? 1 : 0);
        fill(remainRetryCount, app.getIntValue("remain"));
        return OK;
    }

    @Override
    public synchronized int unlockPin(Long appHandle, Integer remainRetryCount) {
        JSONObject app = app(appHandle);
        if (app == null) {
            return HANDLE;
        }
        if (!fillable(remainRetryCount)) {
            return PARAM;
        }
        // The PIN is kept, and only the remaining count is reset to the stored limit and saved.
        app.put("remain", app.getIntValue("max"));
        save();
        fill(remainRetryCount, app.getIntValue("remain"));
        return OK;
    }

    // ---- stand-in: two-party threshold signature (no served library) ----

    @Override
    public int genThresholdKeyPair(Long containerHandle, String pinHash, byte[] p1, int p1Len, byte[] pubKey, Integer pubKeyLen) {
        // These threshold operations answer SAR_NOTSUPPORTYETERR without touching the tree, the
        // handles or any out-value; unlike the stateful methods they are not synchronized.
        return NOT_SUPPORTED;
    }

    @Override
    public int genCsrByP1(Long keyHandle, String pinHash, byte[] p1, int p1Len, byte[] csr, Integer csrLen) {
        return NOT_SUPPORTED;
    }

    @Override
    public int partialThresholdSign(Long containerHandle, String pinHash, byte[] data, int dataLen, byte[] partialSign, Integer partialSignLen) {
        return NOT_SUPPORTED;
    }

    @Override
    public int combineThresholdSign(Long containerHandle, String pinHash, byte[] s2, int s2Len, byte[] s3, int s3Len,
            byte[] r, int rLen, byte[] signature, Integer signatureLen) {
        return NOT_SUPPORTED;
    }

    @Override
    public int rsaOperation(Long containerHandle, String type, int inLen, byte[] out, int outLen, byte[] blob, int blobLen) {
        // The in and out arrays are left unchanged, and only the result code is returned.
        return NOT_SUPPORTED;
    }

    @Override
    public int sm2Operation(Long containerHandle, String type, byte[] in, int bitLen) {
        return NOT_SUPPORTED;
    }
}
