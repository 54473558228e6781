/*
 * Robolectric tests of the risk stub API and the device helpers behind it. They cover the env and
 * risk JSON built over the two result holders, and recovering an earlier device id from files
 * under external storage. They also cover deriving and keeping a udid in the "tmp_d2" preferences,
 * the message dispatcher's fan-out of a start_info batch, and the permission and usage-stats
 * prompts. The tests set the static ResultHolder, OfflineResultHolder and StorageStore fields they
 * depend on themselves. StorageStore.value is put back to empty at the end of the old-udid test.
 */
package com.misarel.everisk00.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.galnolio.device.FileCipher;
import com.galnolio.device.MessageDispatcher;
import com.galnolio.device.OfflineResultHolder;
import com.galnolio.device.ResultHolder;
import com.galnolio.device.StorageStore;
import com.galnolio.device.UdidManager;
import com.galnolio.device.ValueCodec;
import com.symetor.riskstublib.EsafeProbeOffline;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RiskSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the code under test writes: the assertions below read its keys
     * tmp_d3 and tmp_d4 back from here, and tmp_d5 is set here to steer UdidManager.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("tmp_d2", 0);

    /**
     * Creates any missing parent directories first, then replaces the file's whole content with
     * the text's UTF-8 bytes.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void appOpensTheProbeAndTheHoldersStartAtMinusOneThenTakeResults() throws Exception {
        // Fresh holders, so values put by another test cannot show through the defaults checked
        // below.
        ResultHolder.instance = new ResultHolder();
        OfflineResultHolder.instance = new OfflineResultHolder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As MainActivity calls it; the SDK's start is hidden (plain stand-in), so it reports not started.
        assertFalse(EsafeProbeOffline.getInstance().openRiskManger(activity));

        // Before any value is put, the env info holds nine keys, with udid as the string "-1" and
        // is_risk_env as -1.
        JSONObject env = RiskStubAPI.getEnvInfo();
        assertEquals("-1", env.getString("udid"));
        assertEquals(9, env.length());
        assertEquals(-1, env.getInt("is_risk_env"));
        // A value put after the first read appears in the next getEnvInfo, so the JSON is built
        // from the holder on every call.
        OfflineResultHolder.instance.putValue("is_root", 1);
        assertEquals(1, RiskStubAPI.getEnvInfo().getInt("is_root"));

        assertEquals(3, RiskStubAPI.getRiskInfo().length());
        ResultHolder.instance.putValue("udid", "u-1");
        // A value put as null leaves its key out of the risk JSON altogether, rather than present
        // with a null value.
        ResultHolder.instance.putValue("is_emulator", null);
        assertEquals("u-1", RiskStubAPI.getRiskInfo().getString("udid"));
        assertFalse(RiskStubAPI.getRiskInfo().has("is_emulator"));
    }

    @Test
    public void loadOldUdidFindsTheStoredIdAndWritesItBackEncodedOnce() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "android/everisk");
        String id = "6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b";
        // Clearing the cached uuid makes loadOldUdid search the files again instead of returning
        // the cached id.
        StorageStore.uuid = null;
        // An undecodable ver_sync must not end the search, because the id is still found in
        // ver_old.
        write(new File(dir, "ver_sync"), "not base64 !");
        write(new File(dir, "ver_old"), ValueCodec.encode(id));

        // The id that is found is written back ValueCodec-encoded to two places: the preference
        // tmp_d3 and the file .d01. For a ver_old id, StorageStore.value stays empty.
        assertEquals(id, RiskStubAPI.loadOldUdid(context));
        assertEquals(id, ValueCodec.decode(prefs.getString("tmp_d3", null)));
        File d01 = new File(dir, ".d01");
        assertEquals(id, ValueCodec.decode(new String(Files.readAllBytes(d01.toPath()), StandardCharsets.UTF_8)));
        assertEquals("", StorageStore.value);

        // Next the encrypted shared file; the .d01 already written keeps the first id.
        String other = "0a1b2c3d-4e5f-4a6b-8c7d-8e9f0a1b2c3d";
        StorageStore.uuid = null;
        // With ver_old gone, the id must come from the FileCipher-encrypted .e00, which sets
        // StorageStore.value to "file_v3".
        new File(dir, "ver_old").delete();
        write(new File(dir, ".e00"), FileCipher.getInstance(context).encrypt(other));
        assertEquals(other, RiskStubAPI.loadOldUdid(context));
        assertEquals("file_v3", StorageStore.value);
        assertEquals(id, ValueCodec.decode(new String(Files.readAllBytes(d01.toPath()), StandardCharsets.UTF_8)));

        StorageStore.uuid = null;
        write(new File(dir, ".e00"), "tampered");
        // A .e00 that does not decrypt gives null, even though .d01 still holds the first id.
        assertNull(RiskStubAPI.loadOldUdid(context));
        // Reset so a later test sees the empty source marker again.
        StorageStore.value = "";
    }

    @Test
    public void udidManagerDerivesAndKeepsTheIdAndSkipsBlockedOnes() {
        // With no ANDROID_ID and empty preferences, the id is a random one.
        UdidManager random = new UdidManager(context, false);
        assertEquals("random", random.udidSource);
        // Cleared so the random id kept here cannot be read back as a stored id by the next
        // instance.
        prefs.edit().clear().commit();

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        // The udid is the name-based UUID of the ANDROID_ID's bytes, and it is kept encoded under
        // tmp_d4. For example, "a1b2c3d4e5f6" gives UUID.nameUUIDFromBytes of those twelve bytes.
        prefs.edit().putString("tmp_d5", ValueCodec.encode("152d459f-09d3-3c16-b83e-e16144607802")).commit();
        UdidManager made = new UdidManager(context, false);
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4e5f6".getBytes()).toString(), made.udid);
        assertEquals("construction", made.udidSource);
        assertEquals(made.udid, ValueCodec.decode(prefs.getString("tmp_d4", null)));

        // Without tmp_d5, the id stored under tmp_d4 is reused unchanged, and the source reads
        // "share".
        prefs.edit().remove("tmp_d5").commit();
        UdidManager again = new UdidManager(context, false);
        assertEquals(made.udid, again.udid);
        assertEquals("share", again.udidSource);
        // A tmp_d5 value of "srv-1" makes the source "server".
        prefs.edit().putString("tmp_d5", ValueCodec.encode("srv-1")).commit();
        assertEquals("server", new UdidManager(context, false).udidSource);
    }

    @Test
    public void dispatcherExpandsStartInfoAndDeliversStartLast() throws Exception {
        MessageDispatcher dispatcher = new MessageDispatcher();
        Map<Object, JSONObject> got = new ConcurrentHashMap<>();
        // Three deliveries are expected: START and EMULATOR to the online callback, and
        // OfflineType.EMULATOR to the offline one. Dispatch runs off the test thread, so the test
        // waits on the latch.
        CountDownLatch latch = new CountDownLatch(3);
        CallBack online = (type, result) -> {
            got.put(type, (JSONObject) result);
            latch.countDown();
        };
        OfflineCallBack offline = (type, result) -> {
            got.put(type, (JSONObject) result);
            latch.countDown();
        };
        List<Object> onlineOnly = Collections.singletonList(online);
        dispatcher.waiters.put(Type.START, onlineOnly);
        dispatcher.waiters.put(Type.EMULATOR, onlineOnly);
        dispatcher.waiters.put(OfflineType.EMULATOR, Collections.singletonList(offline));
        // RUN has a waiter but no item in the batch, so it must get nothing.
        dispatcher.waiters.put(OfflineType.RUN, onlineOnly);
        // The "nope" item matches no type and is dropped. The "start" item has no sid of its own,
        // so it takes the batch's "s1". The "emulator" item keeps its own "own".
        dispatcher.dispatch(new JSONObject("{\"protol_type\":\"start_info\",\"sid\":\"s1\",\"data\":["
                + "{\"protol_type\":\"start\"},{\"protol_type\":\"emulator\",\"sid\":\"own\"},{\"protol_type\":\"nope\"}]}"));

        assertTrue(latch.await(5, TimeUnit.SECONDS));
        assertEquals("s1", got.get(Type.START).getString("sid"));
        assertEquals("start", got.get(Type.START).getString("protol_type"));
        assertEquals("own", got.get(Type.EMULATOR).getString("sid"));
        assertEquals("emulator", got.get(OfflineType.EMULATOR).getString("protol_type"));
        assertFalse(got.containsKey(OfflineType.RUN));
    }

    @Test
    public void permissionHelperAsksOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is already granted, so only READ_PHONE_STATE may be requested.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RiskStubAPI.initMisarelPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE});
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the permission request's own screen

        // Usage access is still in its default, allowed mode, so even with true no settings screen
        // opens.
        RiskStubAPI.initMisarelUsageStatsAlways(activity, true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Access is now ignored, but with false the helper still opens nothing.
        RiskStubAPI.initMisarelUsageStatsAlways(activity, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only with access missing and true does it open the usage access settings.
        RiskStubAPI.initMisarelUsageStatsAlways(activity, true);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
