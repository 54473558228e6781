/*
 * Tests StatisticClient end to end against a local AnalyticsServer. Before each test, start points
 * a config at the server and calls init, which queues a $start event; the tests then track, flush
 * and read what arrives as JSON arrays of events named by et. The client's enabled flag, the event
 * maps and the Constants limits are static, so stop restores them after each test. batch, names
 * and await read and search incoming batches, with await skipping batches until one holds the
 * wanted event.
 */
package com.velnotra.platform.jump.analysis;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;
import android.widget.Button;

import com.symetor.stubs.analytics.AnalyticsServer;
import com.velnotra.platform.jump.analytics.stat.Constants;
import com.velnotra.platform.jump.analytics.utils.JAJSONObject;
import com.velnotra.platform.model.KeyModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticClientTest {
    private AnalyticsServer server;
    private StatisticsReporterConfig config;

    @Before
    public void start() throws Exception {
        server = new AnalyticsServer("http://localhost:0");
        config = new StatisticsReporterConfig();
        // The URL is given a trailing slash.
        config.setUrl(server.url() + "/");
        config.setAppId("cpc");
        StatisticClient.init(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void stop() {
        // Restores the defaults that tests change: 1000 local events, a 50 KiB (51,200 byte)
        // upload limit and a 15,000 ms flush interval.
        StatisticClient.setClientEnable(true);
        StatisticsReporterConfig.pageEventMap = null;
        StatisticsReporterConfig.clickEventMap = null;
        Constants.MAX_LOCAL_SIZE = 1000;
        Constants.UPLOAD_LIMIT_SIZE = 50 * 1024;
        Constants.FLUSH_INTERVAL = 15 * 1000;
        server.close();
    }

    private JSONArray batch() throws Exception {
        // Waits up to five seconds and fails with "nothing arrived" if no batch comes.
        AnalyticsServer.Batch batch = server.next(5000);
        assertNotNull("nothing arrived", batch);
        return new JSONArray(batch.data);
    }

    private static List<String> names(JSONArray events) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            names.add(events.getJSONObject(i).getString("et"));
        }
        return names;
    }

    /** The event of that name in the next batch that holds one. */
    private JSONObject await(String name) throws Exception {
        // Keeps reading until a batch holds the name; each read fails after five seconds without a
        // batch, so a missing event ends the test instead of hanging it.
        while (true) {
            JSONArray events = batch();
            int i = names(events).indexOf(name);
            if (i >= 0) {
                return events.getJSONObject(i);
            }
        }
    }

    @Test
    public void initStartsASessionForTheConfiguredApp() throws Exception {
        // Flushing sends the $start queued by init, which carries the app id and a positive sid.
        StatisticClient.flush();
        JSONObject start = await("$start");
        assertEquals("cpc", start.getString("app_id"));
        assertTrue(start.getInt("sid") > 0);
    }

    @Test
    public void trackSendsEachOverloadAndRefusesEmptyIdOrNullObject() throws Exception {
        JSONObject json = new JSONObject("{\"k\":\"v\"}");
        HashMap<String, Object> map = new HashMap<>();
        map.put("k", "m");
        StatisticClient.track(RuntimeEnvironment.getApplication(), "t1", json);
        StatisticClient.track(null, "t2", map);
        StatisticClient.track("t3", json);
        // An empty id and a null JSON object are dropped, so only t1 to t3 follow $start; the map
        // overload's event is at index 2, with k set to m.
        StatisticClient.track(null, "", json);
        StatisticClient.track(null, "t4", (JSONObject) null);
        StatisticClient.flush();
        JSONArray events = batch();
        assertEquals(List.of("$start", "t1", "t2", "t3"), names(events));
        assertEquals("m", events.getJSONObject(2).getJSONObject("properties").getString("k"));
    }

    @Test
    public void eventsCarryTheMergedHeaderPlatformAndSuperProperties() throws Exception {
        // Two header merges combine: user_id from the first and mobile_no from the second both
        // remain.
        StatisticClient.mergeHeader(StatisticEventHeader.builder().userId("u1").toJson());
        StatisticClient.mergeHeader(StatisticEventHeader.builder().mobile("138").toJson());
        // The key k is set by the platform, by the super properties and by the event itself; the
        // event's own value wins.
        StatisticClient.setPlatform(new JSONObject("{\"os\":\"android\",\"k\":\"p\"}"));
        StatisticClient.setSuperProperty(new JSONObject("{\"vip\":1,\"k\":\"s\"}"));
        StatisticClient.track("merged", new JSONObject("{\"k\":\"own\"}"));
        StatisticClient.flush();
        JSONObject event = await("merged");
        assertEquals("u1", event.getJSONObject("header").getString("user_id"));
        assertEquals("138", event.getJSONObject("header").getString("mobile_no"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("android", properties.getString("os"));
        assertEquals(1, properties.getInt("vip"));
        assertEquals("own", properties.getString("k"));
    }

    @Test
    public void flushPostsThroughICustom() throws Exception {
        // ICustom supplies the upload URL and encodes the body, so the server receives Base64 text
        // that is decoded here before parsing.
        ICustom custom = new ICustom() {
            public String getURL() {
                return server.url() + "/custom";
            }

            public String encode(String raw) {
                return Base64.encodeToString(raw.getBytes(), Base64.NO_WRAP);
            }
        };
        // With POST set and a custom supplier, flush posts to the custom URL's /custom path
        // instead of the config's URL.
        config.setType(StatisticsReporterConfig.POST);
        config.setCustom(custom);
        StatisticClient.track("posted", new JSONObject());
        StatisticClient.flush();
        AnalyticsServer.Batch batch = server.next(5000);
        assertEquals("POST", batch.method);
        assertEquals("/custom", batch.path);
        assertTrue(names(new JSONArray(new String(Base64.decode(batch.data, 0)))).contains("posted"));
    }

    @Test
    public void timerFlushesEveryFlushInterval() throws Exception {
        // A 50 ms interval followed by a new init runs the timer at that rate, so the event
        // arrives with no explicit flush.
        Constants.FLUSH_INTERVAL = 50;
        StatisticClient.init(RuntimeEnvironment.getApplication(), config);
        StatisticClient.track("timed", new JSONObject());
        await("timed");
    }

    @Test
    public void disabledClientKeepsEventsUntilEnabled() throws Exception {
        // While the client is disabled, a flush sends nothing for 300 ms, yet the event is kept
        // and sent once the client is enabled again.
        StatisticClient.setClientEnable(false);
        StatisticClient.track("a", new JSONObject());
        StatisticClient.flush();
        assertNull(server.next(300));
        StatisticClient.setClientEnable(true);
        StatisticClient.flush();
        await("a");
    }

    @Test
    public void unsentEventsStayForTheNextFlush() throws Exception {
        // The server is closed at once, leaving a URL nothing listens on; that flush fails, and
        // re-initialising with the live config sends the kept event.
        AnalyticsServer down = new AnalyticsServer("http://localhost:0");
        down.close();
        StatisticsReporterConfig downConfig = new StatisticsReporterConfig();
        downConfig.setUrl(down.url());
        StatisticClient.init(RuntimeEnvironment.getApplication(), downConfig);
        StatisticClient.track("kept", new JSONObject());
        StatisticClient.flush();
        StatisticClient.init(RuntimeEnvironment.getApplication(), config);
        StatisticClient.flush();
        await("kept");
    }

    @Test
    public void localStoreDropsTheOldestAndBatchesStayUnderTheUploadLimit() throws Exception {
        // With room for two local events, a is dropped when c arrives; a one-byte upload limit
        // still sends one event per batch, so b and c come in separate batches.
        Constants.MAX_LOCAL_SIZE = 2;
        Constants.UPLOAD_LIMIT_SIZE = 1;
        StatisticClient.track("a", new JSONObject());
        StatisticClient.track("b", new JSONObject());
        StatisticClient.track("c", new JSONObject());
        StatisticClient.flush();
        assertEquals(List.of("b"), names(batch()));
        assertEquals(List.of("c"), names(batch()));
    }

    @Test
    public void autoTrackReportsRegisteredPagesAndClicks() throws Exception {
        HashMap<String, JSONObject> pages = new HashMap<>();
        pages.put("Activity", new JSONObject("{\"page_id\":\"home\"}"));
        HashMap<KeyModel, JSONObject> clicks = new HashMap<>();
        // Clicks are keyed by the screen name Activity and view id 7, the id given to the button
        // below.
        clicks.put(new KeyModel("Activity", 7), new JSONObject("{\"event_name\":\"tap\"}"));
        config.registerPageEventMap(pages);
        config.registerClickEventMap(clicks);
        StatisticClient.openAutoTrack();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Button button = new Button(controller.get());
        button.setId(7);
        controller.get().setContentView(button);
        controller.start().resume();
        button.performClick();
        controller.pause();
        StatisticClient.flush();
        JSONArray events = batch();
        // The click is reported under its event_name tap and the page under the name Activity,
        // carrying page_id home.
        assertTrue(names(events).containsAll(List.of("tap", "Activity")));
        assertTrue(events.toString().contains("\"page_id\":\"home\""));
    }

    @Test
    public void uncaughtExceptionIsSent() throws Exception {
        // An exception left uncaught on another thread is reported as $exception with its message.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        assertTrue(await("$exception").getJSONObject("properties").getString("message").contains("boom"));
    }

    @Test
    public void eventsEqualOnTimeNameAndSessionOnly() throws Exception {
        // Equality looks only at ts, et and sid: the extra x is ignored, equal objects share a
        // hash code, a different ts and et make objects unequal, and a plain JSONObject with the
        // same fields is never equal.
        JAJSONObject a = new JAJSONObject();
        a.put("ts", 1).put("et", "2").put("sid", 3).put("x", 1);
        JAJSONObject b = new JAJSONObject();
        b.put("ts", 1).put("et", "2").put("sid", 3);
        JAJSONObject c = new JAJSONObject();
        c.put("ts", 12).put("et", "").put("sid", 3);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(b, c);
        assertNotEquals(b, new JSONObject("{\"ts\":1,\"et\":\"2\",\"sid\":3}"));
        assertNotEquals(b, null);
    }
}
