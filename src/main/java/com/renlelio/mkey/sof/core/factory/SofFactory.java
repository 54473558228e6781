package com.renlelio.mkey.sof.core.factory;

import com.renlelio.mkey.sof.api.CertApi;
import com.renlelio.mkey.sof.api.DeviceInfoStore;
import com.renlelio.mkey.sof.api.SofApi;
import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.core.service.api.CertNetClient;
import com.renlelio.mkey.sof.core.service.api.CertParser;
import com.renlelio.mkey.sof.core.service.api.CertStorage;
import com.renlelio.mkey.sof.core.service.api.DeviceApi;
import com.renlelio.mkey.sof.core.service.api.Pkcs7Api;
import com.renlelio.mkey.sof.core.service.api.SignPacker;

/**
 * The key SDK's composition root: hands out the one instance of each component.
 */
public interface SofFactory {

    /** Makes the components ready; runs before the first component is fetched. */
    void initialize();

    DeviceApi getDeviceApi();

    CertDao getCertDao();

    CertParser getCertParser();

    CertStorage getCertStorage();

    CertNetClient getNetClient();

    SignPacker getSignPacker();

    Pkcs7Api getPkcs7Api();

    DeviceInfoStore getDeviceInfoStore();

    SofApi getSofApi();

    CertApi getCertApi();
}
