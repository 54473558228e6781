/*
 * Keeps the SDK's local state in an SQLite database with three tables: app_info, container_info
 * and device_info. Container rows use a key of application and container name; insertContainer
 * replaces a row, and the update methods change only their own columns of an existing row.
 * Application rows are read into an AppRow, which keeps its name so saveAppInfo can write the
 * whole row back, so every application change is a read, a change, then a full replace. The device
 * row is keyed by the id from DeviceInfo and is created as not uploaded the first time
 * getDeviceInfo finds no row.
 */
package com.renlelio.mkey.sof.core.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlelio.mkey.sof.core.service.api.CertDao;
import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.ContainerInfo;
import com.renlelio.mkey.sof.entity.MKeyInfo;
import com.renlelio.mkey.sof.utils.DeviceInfo;
import com.renlelio.mkey.sof.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 本地存储：应用、容器与设备三张表（Android SQLite）。Times are yyyyMMddHHmmss, as TimeUtils reads
 * them.
 */
public class CertDaoImpl extends SQLiteOpenHelper implements CertDao {

    private static final String WHERE_APP = "app_name=?";
    /**
     * Both placeholders are bound in this order, so every caller passes {appName, containerName}.
     */
    private static final String WHERE_CONTAINER = "app_name=? AND container_name=?";

    /**
     * Used only to build DeviceInfo, which supplies this device's id for the device_info table.
     */
    private final Context context;

    /** The row of one application; saveAppInfo writes it back under the same name. */
    private static class AppRow extends AppInfo {
        /**
         * Primary key of the row; saveAppInfo casts its argument to AppRow to reach it, so an
         * AppInfo not made by getAppInfo fails there with a ClassCastException.
         */
        final String appName;

        AppRow(String appName) {
            this.appName = appName;
        }
    }

    public CertDaoImpl(Context context) {
        // Database file mkey_sof.db at schema version 1; SQLiteOpenHelper opens it only on the
        // first getReadableDatabase or getWritableDatabase call, and runs onCreate then if the
        // file is new.
        super(context, "mkey_sof.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // app_name is the primary key, which is what lets saveAppInfo's CONFLICT_REPLACE insert
        // act as an upsert of one row per application.
        db.execSQL("CREATE TABLE app_info (app_name TEXT PRIMARY KEY, application_no TEXT, is_pin_set INTEGER DEFAULT 0,"
                + " app_is_upload INTEGER DEFAULT 0, business_user_name TEXT, business_no TEXT, pin TEXT,"
                + " pin_lock_time TEXT, pin_cache_time TEXT)");
        // The composite primary key (app_name, container_name) lets insertContainer replace a
        // same-named container; flag and number columns default to 0, so a missing value reads
        // back as 0.
        db.execSQL("CREATE TABLE container_info (app_name TEXT, container_name TEXT, cert_apply_no TEXT,"
                + " is_double INTEGER DEFAULT 0, algkey_len INTEGER DEFAULT 0, is_cert_exist INTEGER DEFAULT 0,"
                + " is_cert_import INTEGER DEFAULT 0, cert_no INTEGER DEFAULT 0, cert_change_flag INTEGER DEFAULT 0,"
                + " threshold_no TEXT, PRIMARY KEY (app_name, container_name))");
        // One row per device id; the is_upload default of 0 means a new row counts as not
        // uploaded.
        db.execSQL("CREATE TABLE device_info (mkey_id TEXT PRIMARY KEY, is_upload INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public ContainerInfo getContainerInfo(String appName, String containerName) {
        // Selects every column of the single row that the composite key can match.
        Cursor c = getReadableDatabase().query("container_info", null, WHERE_CONTAINER,
                new String[] {appName, containerName}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // The two names are set from the arguments rather than read from the cursor, since the
            // query already matched them.
            ContainerInfo info = new ContainerInfo();
            info.setAppName(appName);
            info.setContainerName(containerName);
            info.setCertApplyNo(c.getString(c.getColumnIndexOrThrow("cert_apply_no")));
            info.setIsDouble(c.getInt(c.getColumnIndexOrThrow("is_double")));
            info.setAlgkeyLen(c.getInt(c.getColumnIndexOrThrow("algkey_len")));
            info.setIsCertExist(c.getInt(c.getColumnIndexOrThrow("is_cert_exist")));
            info.setIsCertImport(c.getInt(c.getColumnIndexOrThrow("is_cert_import")));
            info.setCertNo(c.getLong(c.getColumnIndexOrThrow("cert_no")));
            info.setCertChangeFlag(c.getInt(c.getColumnIndexOrThrow("cert_change_flag")));
            info.setThresholdNo(c.getString(c.getColumnIndexOrThrow("threshold_no")));
            return info;
        } finally {
            // Runs on every path, including the null return and any exception from
            // getColumnIndexOrThrow.
            c.close();
        }
    }

    @Override
    public boolean existsContainer(String appName, String containerName) {
        return getContainerInfo(appName, containerName) != null;
    }

    @Override
    public boolean hasCert(String appName, String containerName) {
        ContainerInfo info = getContainerInfo(appName, containerName);
        // Only the value 1 counts; a missing row or any other value, such as 0 or 2, gives false.
        return info != null && info.getIsCertExist() == 1;
    }

    /** A container created again under the same name replaces its old row. */
    @Override
    public long insertContainer(ContainerInfo info) {
        ContentValues values = new ContentValues();
        values.put("app_name", info.getAppName());
        values.put("container_name", info.getContainerName());
        values.put("cert_apply_no", info.getCertApplyNo());
        values.put("is_double", info.getIsDouble());
        values.put("algkey_len", info.getAlgkeyLen());
        values.put("is_cert_exist", info.getIsCertExist());
        values.put("is_cert_import", info.getIsCertImport());
        values.put("cert_no", info.getCertNo());
        values.put("cert_change_flag", info.getCertChangeFlag());
        values.put("threshold_no", info.getThresholdNo());
        // Returns the new row id, or -1 when SQLite could not write the row.
        return getWritableDatabase().insertWithOnConflict("container_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean deleteContainer(String appName, String containerName) {
        // True only when a row was removed; a container with no row gives false.
        return getWritableDatabase().delete("container_info", WHERE_CONTAINER, new String[] {appName, containerName}) > 0;
    }

    @Override
    public boolean updateCertInfo(String appName, String containerName, long certNo, int isCertExist, String thresholdNo) {
        ContentValues values = new ContentValues();
        values.put("cert_no", certNo);
        values.put("is_cert_exist", isCertExist);
        values.put("threshold_no", thresholdNo);
        // A row that does not exist is not created: the update matches nothing and the method
        // returns false.
        return updateContainer(appName, containerName, values);
    }

    @Override
    public boolean updateCertState(String appName, String containerName, int isCertImport) {
        ContentValues values = new ContentValues();
        values.put("is_cert_import", isCertImport);
        return updateContainer(appName, containerName, values);
    }

    @Override
    public boolean updateCertFlag(String appName, String containerName, int certChangeFlag) {
        ContentValues values = new ContentValues();
        values.put("cert_change_flag", certChangeFlag);
        return updateContainer(appName, containerName, values);
    }

    private boolean updateContainer(String appName, String containerName, ContentValues values) {
        // Returns true when at least one row was changed; because the key is unique, that means
        // exactly one.
        return getWritableDatabase().update("container_info", values, WHERE_CONTAINER,
                new String[] {appName, containerName}) > 0;
    }

    /** Never null: an application without a row reads as a new one. */
    @Override
    public AppInfo getAppInfo(String appName) {
        AppRow info = new AppRow(appName);
        // When no row exists, the AppRow keeps AppInfo's initial field values, and a later
        // saveAppInfo creates the row from them.
        Cursor c = getReadableDatabase().query("app_info", null, WHERE_APP, new String[] {appName}, null, null, null);
        try {
            if (c.moveToFirst()) {
                info.setApplicationNo(c.getString(c.getColumnIndexOrThrow("application_no")));
                info.setIsPinSet(c.getInt(c.getColumnIndexOrThrow("is_pin_set")));
                info.setAppIsUpload(c.getInt(c.getColumnIndexOrThrow("app_is_upload")));
                info.setBusinessUserName(c.getString(c.getColumnIndexOrThrow("business_user_name")));
                info.setBusinessNo(c.getString(c.getColumnIndexOrThrow("business_no")));
                info.setPin(c.getString(c.getColumnIndexOrThrow("pin")));
                info.setPinLockTimeST(c.getString(c.getColumnIndexOrThrow("pin_lock_time")));
                info.setPinCacheTimeST(c.getString(c.getColumnIndexOrThrow("pin_cache_time")));
            }
        } finally {
            c.close();
        }
        return info;
    }

    /** Writes back an AppInfo that getAppInfo gave. */
    @Override
    public void saveAppInfo(AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put("app_name", ((AppRow) appInfo).appName);
        values.put("application_no", appInfo.getApplicationNo());
        values.put("is_pin_set", appInfo.getIsPinSet());
        values.put("app_is_upload", appInfo.getAppIsUpload());
        values.put("business_user_name", appInfo.getBusinessUserName());
        values.put("business_no", appInfo.getBusinessNo());
        values.put("pin", appInfo.getPin());
        values.put("pin_lock_time", appInfo.getPinLockTimeST());
        values.put("pin_cache_time", appInfo.getPinCacheTimeST());
        // The replace writes every column from the object, so a field left unset in it overwrites
        // the stored value; callers therefore read with getAppInfo, change fields, then save.
        getWritableDatabase().insertWithOnConflict("app_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean saveApplicationNo(String appName, int appIsUpload, String applicationNo) {
        AppInfo info = getAppInfo(appName);
        info.setAppIsUpload(appIsUpload);
        info.setApplicationNo(applicationNo);
        saveAppInfo(info);
        // Always true: saveAppInfo does not report whether the write succeeded.
        return true;
    }

    @Override
    public boolean updatePinState(String appName, int isPinSet) {
        AppInfo info = getAppInfo(appName);
        info.setIsPinSet(isPinSet);
        saveAppInfo(info);
        return true;
    }

    /** The cache time starts now; an empty hash clears the cache. */
    @Override
    public void cacheContainerPin(String appName, String pinHash) {
        AppInfo info = getAppInfo(appName);
        // Both the PIN and its cache time are cleared together, so a cached PIN never stays
        // without a start time.
        boolean clear = StringUtils.isEmpty(pinHash);
        info.setPin(clear ? null : pinHash);
        // Fourteen digits (year, month, day, hour, minute, second) in the device's default time
        // zone; Locale.US keeps the digits ASCII whatever the device language.
        info.setPinCacheTimeST(clear ? null : new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        saveAppInfo(info);
    }

    /** The row of this device (DeviceInfo's id), made on first use as not uploaded. */
    @Override
    public MKeyInfo getDeviceInfo() {
        // The device id is read again on each call, not cached in this object.
        String deviceId = new DeviceInfo(context).getDeviceId();
        MKeyInfo info = new MKeyInfo();
        info.setmKeyId(deviceId);
        Cursor c = getReadableDatabase().query("device_info", new String[] {"is_upload"}, "mkey_id=?",
                new String[] {deviceId}, null, null, null);
        try {
            if (c.moveToFirst()) {
                info.setIsUpload(c.getInt(0));
            } else {
                // On the first call the row is created with is_upload 0, while the returned info
                // keeps MKeyInfo's initial upload value.
                updateDeviceUploadState(deviceId, 0);
            }
        } finally {
            c.close();
        }
        return info;
    }

    @Override
    public MKeyInfo getMKeyInfo() {
        // Same row and same first-use insert as getDeviceInfo.
        return getDeviceInfo();
    }

    @Override
    public boolean updateDeviceUploadState(String deviceId, int isUpload) {
        ContentValues values = new ContentValues();
        values.put("mkey_id", deviceId);
        values.put("is_upload", isUpload);
        // The replace both creates the row and overwrites an existing upload state; only an insert
        // that returns -1 gives false.
        return getWritableDatabase().insertWithOnConflict("device_info", null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
