package com.renlelio.mkey.sof.core.service.api;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;

/**
 * The key SDK's local store: one row per application, per container and for the device.
 */
public interface CertDao {

    /** The container row, or null when there is none. */
    ContainerInfo getContainerInfo(String appName, String containerName);

    boolean existsContainer(String appName, String containerName);

    /** True when the container row says that it holds a certificate. */
    boolean hasCert(String appName, String containerName);

    /** Returns the row id, -1 when the row could not be written. */
    long insertContainer(ContainerInfo containerInfo);

    boolean deleteContainer(String appName, String containerName);

    /** Writes the certificate number, the certificate-exists state and the threshold number. */
    boolean updateCertInfo(String appName, String containerName, long certNo, int isCertExist, String thresholdNo);

    /** Marks whether the certificates are imported into the container. */
    boolean updateCertState(String appName, String containerName, int isCertImport);

    /** Writes the change flag (ParamConstant.SUCESS, UPDATE_CERT, UPDATE_CERT_INFO, DELAY_CERT). */
    boolean updateCertFlag(String appName, String containerName, int certChangeFlag);

    AppInfo getAppInfo(String appName);

    void saveAppInfo(AppInfo appInfo);

    boolean saveApplicationNo(String appName, int appIsUpload, String applicationNo);

    boolean updatePinState(String appName, int isPinSet);

    /** Keeps the PIN hash of the application for the PIN cache time. */
    void cacheContainerPin(String appName, String pinHash);

    /** The soft device's row: its id and whether it is uploaded. */
    MKeyInfo getDeviceInfo();

    MKeyInfo getMKeyInfo();

    boolean updateDeviceUploadState(String deviceId, int isUpload);
}
