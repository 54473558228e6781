/*
 * Builds and holds the SDK's components behind the SofFactory getters, plus a SignApi signer that
 * only this class exposes. The first getInstance(Context) stores the object in the static field
 * before it calls initialize(). Code that calls getInstance() while the components are being
 * constructed therefore already gets this object, but only with the fields assigned so far. Every
 * getter returns null until initialize() has run, and after that nothing here reassigns the
 * fields.
 */
package com.renlelio.mkey.sof.core.factory.impl;

import android.content.Context;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.api.SignApi;
import com.renlelio.mkey.sof.api.SofApi;
import com.renlelio.mkey.sof.cert.apply.CertApplyHandler;
import com.renlelio.mkey.sof.cert.apply.PinManagerImpl;
import com.renlelio.mkey.sof.cert.apply.SignatureProcessor;
import com.renlelio.mkey.sof.cert.apply.SofApiImpl;
import com.renlelio.mkey.sof.core.device.impl.SoftDevice;
import com.renlelio.mkey.sof.core.factory.SofFactory;
import com.renlelio.mkey.sof.core.net.client.HttpCertNetClient;
import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.core.service.api.CertParser;
import com.renlelio.mkey.sof.core.service.api.CertStorage;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.api.Pkcs7Api;
import com.renlelio.mkey.sof.core.service.api.SignPacker;
import com.renlelio.mkey.sof.core.service.impl.CertDaoImpl;
import com.renlelio.mkey.sof.core.service.impl.CertParserImpl;
import com.renlelio.mkey.sof.core.service.impl.CertStorageImpl;
import com.renlelio.mkey.sof.core.service.impl.Pkcs7ApiImpl;
import com.renlelio.mkey.sof.core.service.impl.SignPackerImpl;

/**
 * 移动证书框架的组件单例：one object of each component for the application. getInstance(Context)
 * makes it on the first call and keeps the application context; getInstance() returns the same
 * object afterwards.
 */
public class SofSingleton implements SofFactory {

    /**
     * Null until the first getInstance(Context); the no-argument getInstance() reads this field
     * without the lock and yields null if called before that.
     */
    private static SofSingleton instance;

    /**
     * Always the application context, since getInstance(Context) converts whatever it is given, so
     * the process-long singleton keeps no reference to a caller's Activity.
     */
    private final Context context;
    private DeviceApi deviceApi;
    private CertDao certDao;
    private CertParser certParser;
    private SignPacker signPacker;
    private Pkcs7Api pkcs7Api;
    private CertStorage certStorage;
    private CertNetClient netClient;
    private DeviceInfoStore deviceInfoStore;
    private SignApi signApi;
    private SofApi sofApi;
    private CertApi certApi;

    private SofSingleton(Context context) {
        this.context = context;
    }

    /**
     * The class-level lock makes the null check and creation one step, so threads calling at once
     * still get a single object; later calls ignore their argument and return the first instance.
     */
    public static synchronized SofSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new SofSingleton(context.getApplicationContext());
            instance.initialize();
        }
        return instance;
    }

    /** The object that getInstance(Context) made. */
    public static SofSingleton getInstance() {
        return instance;
    }

    /**
     * Creates the components once, services first: the later ones take theirs from this object
     * while they are built.
     */
    @Override
    public synchronized void initialize() {
        // deviceApi doubles as the "already built" marker because it is the first field set, so a
        // repeated initialize() returns without replacing components that callers already hold.
        if (deviceApi != null) {
            return;
        }
        // Order matters: certParser and pkcs7Api receive deviceApi, and pkcs7Api also receives
        // deviceInfoStore, so both must be assigned before those constructors run or they would be
        // handed null.
        deviceApi = new SoftDevice(context);
        certDao = new CertDaoImpl(context);
        certParser = new CertParserImpl(deviceApi);
        signPacker = new SignPackerImpl();
        certStorage = new CertStorageImpl();
        netClient = new HttpCertNetClient();
        deviceInfoStore = new PinManagerImpl(context);
        pkcs7Api = new Pkcs7ApiImpl(deviceApi, deviceInfoStore);
        // signApi, sofApi and certApi are constructed last, after every service field above has
        // been set.
        signApi = new SignatureProcessor(context);
        sofApi = new SofApiImpl(context);
        certApi = new CertApplyHandler(context);
    }

    @Override
    public DeviceApi getDeviceApi() {
        return deviceApi;
    }

    @Override
    public CertDao getCertDao() {
        return certDao;
    }

    @Override
    public CertParser getCertParser() {
        return certParser;
    }

    @Override
    public CertStorage getCertStorage() {
        return certStorage;
    }

    @Override
    public CertNetClient getNetClient() {
        return netClient;
    }

    @Override
    public SignPacker getSignPacker() {
        return signPacker;
    }

    @Override
    public Pkcs7Api getPkcs7Api() {
        return pkcs7Api;
    }

    @Override
    public DeviceInfoStore getDeviceInfoStore() {
        return deviceInfoStore;
    }

    /** The signer (SignatureProcessor) that the signature handles drive. */
    public SignApi getSignApi() {
        return signApi;
    }

    @Override
    public SofApi getSofApi() {
        return sofApi;
    }

    @Override
    public CertApi getCertApi() {
        return certApi;
    }
}
