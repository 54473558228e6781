/*
 * Exposes a static facade for a device-risk library: initialisation, user and login data, dialog
 * title, service callbacks, server URLs, result queries, permission requests and a persistent
 * device id. Most methods pass their arguments to JniLib1695611012.cZ or cL with a fixed integer
 * and return that result unchanged. The rest forward to helper singletons such as SwitchConfig,
 * ResultHolder, OfflineResultHolder, ProtocolRegistry and PermissionHelper. loadOldUdid carries
 * most of the Java logic. It resolves a UUID from StorageStore state or storage, then stores an
 * encoded copy in private preferences and in a .d01 file under several external-storage
 * directories.
 */
package com.misarel.everisk00.core;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galnolio.device.EveriskInitializer;
import com.galnolio.device.OfflineResultHolder;
import com.galnolio.device.PermissionHelper;
import com.galnolio.device.ProtocolRegistry;
import com.galnolio.device.ResultHolder;
import com.galnolio.device.StorageStore;
import com.galnolio.device.StringEncoder;
import com.galnolio.device.SwitchConfig;
import com.fort.andJni.JniLib1695611012;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 风险管理API调用类
 */
public class RiskStubAPI {

    /**
     * Keys for the map given to initMisarelEverisk(Map). The values are typed Object, so nothing
     * here checks what each key holds.
     */
    public enum Param {
        CONTEXT,
        KEY,
        START_DELAY
    }

    /**
     * 描述：初始化sdk
     *
     * @param param
     * @return 结果
     */
    public static boolean initMisarelEverisk(Map<Param, Object> param) {
        // The map is forwarded with two null arguments ahead of it, and EveriskInitializer's
        // boolean is returned as is.
        return EveriskInitializer.init(null, null, param);

    }

    /**
     * 描述：离线初始化sdk
     *
     * @param param
     * @return 结果
     */
    public static boolean initOfflineMisarelEverisk(Map<Param, Object> param) {
        return JniLib1695611012.cZ(param, 10);
    }

    /**
     * 描述：初始化sdk
     *
     * @param context 上下文
     * @param key     密钥
     * @return 结果
     */
    public static boolean initMisarelEverisk(Context context, String key) {
        return JniLib1695611012.cZ(context, key, 8);
    }


    /**
     * 描述：设置登录信息
     *
     * @param appUser 用户
     * @return 结果
     */
    public static synchronized boolean setLoginInfo(String appUser) {
        // The synchronized user-data methods all lock RiskStubAPI.class, so they never run at the
        // same time as each other. The unsynchronized methods do not take that lock.
        return JniLib1695611012.cZ(appUser, 16);
    }

    /**
     * 描述：设置对话框标题
     *
     * @param title 标题
     * @return 结果
     */
    public static boolean setDialogTitle(String title) {
        return JniLib1695611012.cZ(title, 13);
    }

    /**
     * 描述：离线初始化sdk
     *
     * @param context 上下文
     * @return 结果
     */
    public static boolean initOfflineMisarelEverisk(Context context) {
        return JniLib1695611012.cZ(context, 9);
    }

    /**
     * 描述：额外添加用户数据
     */
    public static synchronized boolean addExtraUserData(String userId, String newUserId) {
        return JniLib1695611012.cZ(userId, newUserId, 1);
    }

    /**
     * 描述：额外添加用户数据
     */
    public static synchronized boolean addExtraUserData(String userId, String newUserId, String loginToken) {
        return JniLib1695611012.cZ(userId, newUserId, loginToken, 2);
    }

    /**
     * 描述：额外添加用户数据
     *
     * @param jsonUserInfo 用户信息
     */
    public static synchronized boolean addExtraUserData(JSONObject jsonUserInfo) {
        return JniLib1695611012.cZ(jsonUserInfo, 3);
    }

    /**
     * 描述：额外添加用户ID
     *
     * @param userId 用户ID
     */
    public static synchronized boolean addExtraUserID(String userId) {
        return JniLib1695611012.cZ(userId, 4);
    }


    /**
     * 描述：额外添加用户ID
     *
     * @param jsonUserInfo 用户信息
     */
    public static synchronized boolean addExtraUserID(JSONObject jsonUserInfo) {
        return JniLib1695611012.cZ(jsonUserInfo, 5);
    }

    /**
     * 描述：注册离线服务
     *
     * @param callback    CallBack
     * @param serviceType Type
     * @return 结果
     */
    public static boolean registerOfflineService(OfflineCallBack callback,
                                                 OfflineType serviceType) {
        return JniLib1695611012.cZ(callback, serviceType, 11);
    }

    /**
     * 描述：注册服务
     *
     * @param callback    CallBack
     * @param serviceType Type
     * @return 结果
     */
    public static boolean registerService(CallBack callback, Type serviceType) {
        return JniLib1695611012.cZ(callback, serviceType, 12);
    }

    /**
     * 描述：设置插件URL
     *
     * @param hosts URL
     * @return 结果
     */
    public static boolean setEveriskPluginURL(String[] hosts) {
        return JniLib1695611012.cZ(hosts, 15);
    }

    /**
     * 描述：设置业务URL
     *
     * @param hosts URL
     * @return 结果
     */
    public static boolean setEveriskBusinessURL(String[] hosts) {
        return JniLib1695611012.cZ(hosts, 14);
    }

    /**
     * 描述：增加URL
     *
     * @param host URL
     * @return 结果
     */
    public static boolean addEveriskUrl(String host, int urlType) {
        // urlType is passed through unchanged, and true is returned regardless of what addItem
        // does. addPluginUrl makes the identical call.
        SwitchConfig.addItem(host, urlType);
        return true;
    }

    /**
     * 描述：增加插件URL
     *
     * @param host URL
     * @return 结果
     */
    public static boolean addPluginUrl(String host, int urlType) {
        SwitchConfig.addItem(host, urlType);
        return true;
    }

    /**
     * 描述：获取基础信息JSON
     *
     * @return JSONObject
     */
    public static JSONObject getEnvInfo() {
        // Reads through the shared singleton instance, so the result reflects whatever the holder
        // currently stores.
        return OfflineResultHolder.instance.getData();
    }

    /**
     * 描述：获取风险信息JSON
     *
     * @return JSONObject
     */
    public static JSONObject getRiskInfo() {
        return ResultHolder.instance.getData();
    }

    /**
     * 描述：获取bc_udid
     *
     * @return 数据
     */
    public static String getEveriskUdid() {
        return (String) JniLib1695611012.cL(6);
    }

    /**
     * 描述：获取当前的bc_udid
     *
     * @return 数据
     */
    public static String getNowEveriskUdid() {
        return (String) JniLib1695611012.cL(7);
    }

    /**
     * 描述：获取初始检查状态
     *
     * @return 结果
     */
    public static JSONObject checkerInitialStatus() {
        // Returns the keys field of the ProtocolRegistry singleton directly.
        return ProtocolRegistry.getInstance().keys;
    }

    public static void initMisarelUsageStatsAlways(Activity activity, Boolean alwaysRunning) {
        PermissionHelper.requestUsageStats(activity, alwaysRunning);
    }

    public static void initMisarelPermission(Activity activity, String[] requestList) {
        PermissionHelper.requestPermissions(activity, requestList);
    }

    /**
     * 描述：添加需监控的Activity
     *
     * @return 结果
     */
    public static synchronized boolean addActivityToMonitor(Activity caller) {
        return JniLib1695611012.cZ(caller, 0);
    }

    /**
     * 加载oldUdid 给Everisk用
     *
     * @param context
     * @return udid
     */
    public static String loadOldUdid(Context context) {
        // The returned instance is discarded. Everything below works on StorageStore's static
        // fields uuid, value and context.
        StorageStore.getInstance(context);
        // emptyLength is 0, so every "length() > emptyLength" check below just means "non-empty".
        int emptyLength = 0;
        String foundUdid = null;
        String udid = null;
        FileOutputStream out = null;


        // Lookup order is the cached uuid, then "/ver_sync", then "/ver_old", then
        // readFromStorage(). The first value that is a UUID wins.
        try {
            // isUuid(null) is false, so a missing "/ver_sync" entry falls through to "/ver_old"
            // the same way as a malformed one.
            if (StorageStore.uuid == null) {
                foundUdid = StorageStore.loadValue("/ver_sync");
                if (!isUuid(foundUdid)) {
                    foundUdid = StorageStore.loadValue("/ver_old");
                }
                if (isUuid(foundUdid)) {
                    StorageStore.uuid = UUID.fromString(foundUdid);
                    udid = StorageStore.uuid.toString();
                } else {
                    // This value is only checked for emptiness. A non-UUID string makes fromString
                    // throw, and control goes to the catch.
                    foundUdid = StorageStore.readFromStorage();
                    if (!TextUtils.isEmpty(foundUdid)) {
                        StorageStore.uuid = UUID.fromString(foundUdid);
                        // value is marked only when the id came from readFromStorage(), not
                        // from the two keys.
                        StorageStore.value = "file_v3";
                        udid = StorageStore.uuid.toString();
                    }
                }
            } else {
                udid = StorageStore.uuid.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the cached uuid is used if one was set. Otherwise the result is null
            // and no storing happens below.
            UUID uuid = StorageStore.uuid;
            if (uuid != null) {
                udid = uuid.toString();
            } else {
                udid = null;
            }
        }

        // 1 sharepreferences

        if (udid != null && udid.length() > emptyLength) {
            try {
                Context storeContext = StorageStore.context;
                if (storeContext != null) {
                    // The id is encoded before storing under "tmp_d3" in the private "tmp_d2"
                    // file. apply writes asynchronously, and each call overwrites the earlier
                    // entry.
                    storeContext.getSharedPreferences("tmp_d2", Context.MODE_PRIVATE).edit().putString("tmp_d3", StringEncoder.encode(udid)).apply();
                }
            } catch (Exception e) {
            }
        }


        // 2 位于公共目录下 /sdcard/ 目录下
        if (udid != null && udid.length() > emptyLength) {
            String encodedUdid = null;
            try {
                encodedUdid = StringEncoder.encode(udid);
            } catch (Exception e) {
                e.printStackTrace();
                // If encoding fails, the id is returned without any file writes.
                return udid;
            }

            ArrayList<String> dirList = new ArrayList<String>();

            // 分列各个成为一个临时lsit 列表按先后顺序决定存储的先后顺序
            dirList.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/everisk");
            dirList.add("/sdcard/app");
            dirList.add("/sdcard/Android/data");
            dirList.add("/sdcard/data");
            dirList.add("/sdcard");
            for (String dirPath : dirList) {

                try {
                    boolean createdDir = false;
                    // When external storage is not mounted, the directory checks are skipped, but
                    // the write below is still attempted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File dir = new File(dirPath);
                        if (!dir.exists()) {
                            createdDir = true;
                            if (!dir.mkdirs()) {
                                continue;
                            }
                        }


                        if ((!createdDir) && !dir.isDirectory()) {
                            continue;

                        }
                    }
                    if (new File(dirPath + "/" + ".d01").exists()) {
                        // 已经存在不能写入 此后只有删除才能重新写入
                        continue;
                    }
                    out = new FileOutputStream(dirPath + "/" + ".d01");
                    // The bytes use the platform default charset. Any failure in this iteration is
                    // swallowed and the loop moves to the next directory.
                    out.write(encodedUdid.getBytes());
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } catch (Exception e) {
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        // The returned id does not depend on whether any preference or file write succeeded, and
        // it is null when no UUID was found.
        return udid;
    }

    /**
     * UUID.fromString throws NullPointerException for null and IllegalArgumentException for
     * malformed text. Both are caught here and mapped to false.
     */
    private static boolean isUuid(String value) {
        try {
            UUID.fromString(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
