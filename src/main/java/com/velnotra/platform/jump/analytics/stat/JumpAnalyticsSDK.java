/*
 * Callers on any thread add events through methods synchronized on the one shared instance, which
 * guard the event store, header, start times and session fields. Every upload runs on the single
 * daemon thread sender, so flush, the timer and the crash path never send at the same time. upload
 * takes each batch under the lock but makes its network call outside it, and removes the batch
 * only after success, so events added meanwhile wait for a later batch. init should run first:
 * before it, app id and channel are null, the session is not persisted and no timer runs.
 */
package com.velnotra.platform.jump.analytics.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.velnotra.platform.jump.analysis.ICustom;
import com.velnotra.platform.jump.analysis.StatisticClient;
import com.velnotra.platform.jump.analysis.StatisticsReporterConfig;
import com.velnotra.platform.jump.analytics.utils.JAJSONObject;
import com.velnotra.platform.jump.analytics.utils.JALogger;
import com.velnotra.platform.jump.analytics.utils.ManifestUtils;
import com.velnotra.platform.model.KeyModel;
import com.velnotra.platform.net.JumpOkHttp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK behind StatisticClient. Each event is kept locally (at most Constants.MAX_LOCAL_SIZE, the oldest
 * dropped first) with its time (ts), name (et), session (sid), the common header and the platform and super
 * properties merged in. flush() and a timer every Constants.FLUSH_INTERVAL send them, in batches of at most
 * Constants.UPLOAD_LIMIT_SIZE bytes (a JSON array), to the config's url (or ICustom's url, the body through
 * ICustom.encode): by POST as the body, or by GET as the query parameter "data". A batch leaves the store once the
 * server answers 2xx.
 */
public class JumpAnalyticsSDK {
    private static final String TAG = "JumpAnalyticsSDK";
    private static final JumpAnalyticsSDK INSTANCE = new JumpAnalyticsSDK();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Iteration follows insertion order, oldest first, which both the trim in add and nextBatch
     * rely on.
     */
    private final LinkedHashSet<JAJSONObject> events = new LinkedHashSet<>();
    /**
     * Start time in ms by event name; a second startTrack of the same name overwrites the first.
     */
    private final Map<String, Long> starts = new HashMap<>();
    /**
     * setCcbHeader merges into this object, so header keys accumulate; platform and superProperty
     * are replaced whole by their setters.
     */
    private final JSONObject header = new JSONObject();
    private JSONObject platform = new JSONObject();
    private JSONObject superProperty = new JSONObject();
    /**
     * A single thread runs one upload after another, so no two uploads run at once; as a daemon it
     * does not keep the process alive.
     */
    private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private ScheduledFuture<?> timer;
    private Context context;
    private SharedPreferences prefs;
    private Application hooked;
    private String appId;
    private String channel;
    private String distinctId;
    /**
     * sid is the session id, the seconds since the epoch of the event that opened the session;
     * last is the ms time of the latest event. Both are saved in prefs.
     */
    private int sid;
    private long last;
    /**
     * enable and log are read on the sender thread without the lock.
     */
    private volatile boolean enable = true;
    private volatile boolean log;
    private boolean autoMethod;
    private boolean autoTrack;
    private boolean exceptionTrack;

    public static JumpAnalyticsSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again restarts the timer. If addAutoMethod ran before init, the hook is made
     * here, since context was null then.
     */
    public synchronized void init(Context ctx, String appId, String channel) {
        context = ctx.getApplicationContext();
        String[] manifest = ManifestUtils.getManifestInfo(context);
        this.appId = orManifest(appId, manifest[0]);
        this.channel = orManifest(channel, manifest[1]);
        prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        sid = prefs.getInt("sid", 0);
        last = prefs.getLong("last", 0);
        // A start more than SESSION_EXCEED after the last event opens a new session, with a "$start" event.
        if (System.currentTimeMillis() - last > Constants.SESSION_EXCEED) {
            // add sees the same gap, so this event also opens the new session: e.g. a last event
            // 40 s ago with SESSION_EXCEED 30 s gives "$start" with sid = now / 1000.
            add("$start", null, -1);
        }
        if (autoMethod) {
            addAutoMethod();
        }
        schedule();
    }

    // A value left "unknown" by the caller comes from the manifest's APPKEY / CHANNEL meta-data, when that is set.
    private static String orManifest(String given, String fromManifest) {
        // Example: given "unknown" with manifest "abc" gives "abc"; manifest "" or "null" keeps
        // "unknown"; any other given value wins.
        boolean set = !TextUtils.isEmpty(fromManifest) && !"null".equals(fromManifest);
        return "unknown".equals(given) && set ? fromManifest : given;
    }

    /**
     * Uncaught exceptions become "$exception" events, sent before the previous handler runs.
     */
    public void openExceptionTrack() {
        // Check-and-set under the lock, so only the first call installs a handler.
        synchronized (this) {
            if (exceptionTrack) {
                return;
            }
            exceptionTrack = true;
        }
        // Kept so the crash still reaches the handler that was there before, e.g. the platform's
        // default.
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                add("$exception", new JSONObject(Collections.singletonMap("message", Log.getStackTraceString(e))), -1);
                final StatisticsReporterConfig config = target();
                try {
                    // Waits at most 5 s, which includes an upload already running on sender; a
                    // timeout or failure is swallowed so the previous handler still runs.
                    sender.submit(new Runnable() {
                        @Override
                        public void run() {
                            upload(config);
                        }
                    }).get(5, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
                if (next != null) {
                    next.uncaughtException(thread, e);
                }
            }
        });
    }

    public void openLog() {
        log = true;
    }

    public void setClientEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Same-named keys are overwritten, others kept: {a:1} then {b:2} gives {a:1,b:2}.
     */
    public synchronized void setCcbHeader(JSONObject json) {
        merge(header, json);
    }

    public synchronized void setPlatform(JSONObject json) {
        // merge copies only the top-level keys into the new object.
        platform = merge(new JSONObject(), json);
    }

    public synchronized void setSuperProperty(JSONObject json) {
        superProperty = merge(new JSONObject(), json);
    }

    /**
     * Hooks the activities' lifecycle of the application given to init (now or at init), for openAutoTrack.
     */
    public synchronized void addAutoMethod() {
        autoMethod = true;
        // context is the application context once init has run, and null before; hooked stops a
        // second registration for the same application.
        if (context instanceof Application && hooked != context) {
            hooked = (Application) context;
            hooked.registerActivityLifecycleCallbacks(new AutoTrack());
        }
    }

    public synchronized void openAutoTrack() {
        autoTrack = true;
    }

    /**
     * Later events carry the id as "distinct_id"; the properties go out as an "$identify" event.
     */
    public synchronized void identify(Context context, String id, JSONObject json) {
        // Set before add, so the "$identify" event itself carries the id.
        distinctId = id;
        add("$identify", json, -1);
    }

    public void track(Context context, String name, JSONObject json) {
        add(name, json, -1);
    }

    public synchronized void startTrack(String name) {
        starts.put(name, System.currentTimeMillis());
    }

    /**
     * The event carries "duration", the ms since startTrack of the same name, when there was one.
     */
    public synchronized void endTrack(String name, JSONObject json) {
        // Removing the start means a second endTrack without a new startTrack has no duration; -1
        // leaves "duration" out.
        Long start = starts.remove(name);
        add(name, json, start == null ? -1 : System.currentTimeMillis() - start);
    }

    /**
     * The config is taken now; while disabled it is null and the queued upload sends nothing.
     */
    public void flush() {
        final StatisticsReporterConfig config = target();
        sender.execute(new Runnable() {
            @Override
            public void run() {
                upload(config);
            }
        });
    }

    /**
     * A one-shot task that re-arms itself after its upload, so the next upload starts
     * FLUSH_INTERVAL after the previous one ends; cancel(false) does not interrupt a running
     * upload.
     */
    private synchronized void schedule() {
        if (timer != null) {
            timer.cancel(false);
        }
        timer = sender.schedule(new Runnable() {
            @Override
            public void run() {
                upload(target());
                schedule();
            }
        }, Constants.FLUSH_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private synchronized void add(String name, JSONObject json, long duration) {
        long now = System.currentTimeMillis();
        // Example: last 100000, now 140000, gap 40000 > 30000, so sid becomes 140; the very first
        // event, with last 0, always opens a session.
        if (now - last > Constants.SESSION_EXCEED) {
            sid = (int) (now / 1000);
        }
        last = now;
        // Before init the session lives only in memory.
        if (prefs != null) {
            prefs.edit().putInt("sid", sid).putLong("last", last).apply();
        }
        JAJSONObject event = new JAJSONObject();
        try {
            // The header is copied so later setCcbHeader calls do not change kept events;
            // properties are layered platform, then super properties, then the event's own json,
            // later keys winning.
            event.put("ts", now).put("et", name).put("sid", sid).put("app_id", appId).put("channel", channel)
                    .put("distinct_id", distinctId).put("header", merge(new JSONObject(), header))
                    .put("properties", merge(merge(merge(new JSONObject(), platform), superProperty), json));
            if (duration >= 0) {
                event.put("duration", duration);
            }
        } catch (JSONException e) {
            JALogger.handleException(TAG, "event " + name + " not kept", e);
            return;
        }
        // The trim starts at the oldest: with MAX_LOCAL_SIZE 1000, adding the 1001st event drops
        // the first.
        events.add(event);
        Iterator<JAJSONObject> oldest = events.iterator();
        while (events.size() > Constants.MAX_LOCAL_SIZE) {
            oldest.next();
            oldest.remove();
        }
        log("kept " + event);
    }

    /**
     * Returns to so calls nest; a null from leaves to unchanged.
     */
    private static JSONObject merge(JSONObject to, JSONObject from) {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    to.put(key, from.opt(key));
                } catch (JSONException ignored) {
                    // a value that a JSONObject already holds is valid
                }
            }
        }
        return to;
    }

    private synchronized List<JAJSONObject> nextBatch() {
        List<JAJSONObject> batch = new ArrayList<>();
        // 2 covers the array's brackets; each event adds its UTF-8 length plus 1 for a comma.
        int size = 2;
        for (JAJSONObject event : events) {
            size += event.toString().getBytes(StandardCharsets.UTF_8).length + 1;
            // The first event is always taken, so one event above the limit is sent alone instead
            // of blocking the store. Example: limit 51200 and 20000-byte events give 20003, 40004,
            // then 60005, so the batch holds 2.
            if (!batch.isEmpty() && size > Constants.UPLOAD_LIMIT_SIZE) {
                break;
            }
            batch.add(event);
        }
        return batch;
    }

    // Where a send asked for now goes: the current config, or none while the client is disabled.
    private StatisticsReporterConfig target() {
        // The config is read fresh at each send.
        return enable ? StatisticClient.getConfig() : null;
    }

    private void upload(StatisticsReporterConfig config) {
        OkHttpClient client = JumpOkHttp.getClient();
        // Sends batch after batch until the store is empty, a send fails, the client is disabled
        // or no HTTP client exists.
        while (enable && config != null && client != null) {
            List<JAJSONObject> batch = nextBatch();
            if (batch.isEmpty()) {
                return;
            }
            String url = config.getCustomIUrl();
            // ICustom's url wins over the config's url.
            url = TextUtils.isEmpty(url) ? config.getUrl() : url;
            String data = new JSONArray(batch).toString();
            ICustom custom = config.getCustom();
            try {
                if (custom != null) {
                    // encode works on the whole array string; a throw from it is caught below like
                    // a failed send.
                    data = custom.encode(data);
                }
                Request.Builder request = new Request.Builder();
                // Any type other than POST is sent as GET; HttpUrl encodes data as a query
                // parameter and throws on an invalid url, which is caught below.
                if (StatisticsReporterConfig.POST.equalsIgnoreCase(config.getType())) {
                    request.url(url).post(RequestBody.create(data, JSON));
                } else {
                    request.url(HttpUrl.get(url).newBuilder().addQueryParameter("data", data).build());
                }
                try (Response response = client.newCall(request.build()).execute()) {
                    // A non-2xx answer keeps the batch in the store for the next run.
                    if (!response.isSuccessful()) {
                        log("not sent, HTTP " + response.code());
                        return;
                    }
                }
            } catch (Exception e) {
                log("not sent: " + e);
                return;
            }
            synchronized (this) {
                // Only the sent events go; events added during the call stay for the next batch.
                events.removeAll(batch);
            }
            log("sent " + batch.size() + " events to " + url);
        }
    }

    private void log(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    private JSONObject registered(Map<?, JSONObject> map, Object key) {
        // Null unless openAutoTrack was called, so a hooked application tracks no pages or clicks
        // before that.
        return autoTrack && map != null ? map.get(key) : null;
    }

    // A registered view's click: View.performClick sends TYPE_VIEW_CLICKED through the view's accessibility delegate.
    private void hook(final String page, View view) {
        final JSONObject json = registered(StatisticsReporterConfig.clickEventMap, new KeyModel(page, view.getId()));
        if (json != null) {
            // This replaces any accessibility delegate the view already had.
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        // The name comes from "event_name", "$click" by default, and the whole
                        // registered json, event_name included, goes as properties.
                        track(host.getContext(), json.optString("event_name", "$click"), json);
                    }
                    // Keeps the view's normal accessibility events.
                    super.sendAccessibilityEvent(host, eventType);
                }
            });
        }
        // Walks the whole view tree; views added after resume are hooked on the next resume.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hook(page, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * With openAutoTrack: a page registered in StatisticsReporterConfig.pageEventMap (by the activity's simple class
     * name) is timed from resume to pause, and the views registered in clickEventMap report their clicks.
     */
    private class AutoTrack implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Pages are keyed by simple class name, so two activities with the same simple name
            // share one entry.
            String page = activity.getClass().getSimpleName();
            if (registered(StatisticsReporterConfig.pageEventMap, page) != null) {
                startTrack(page);
            }
            if (autoTrack && StatisticsReporterConfig.clickEventMap != null) {
                // Runs on every resume; a new delegate replaces the old one, so clicks are not
                // counted twice.
                hook(page, activity.getWindow().getDecorView());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String page = activity.getClass().getSimpleName();
            JSONObject json = registered(StatisticsReporterConfig.pageEventMap, page);
            if (json != null) {
                // The duration is pause time minus resume time, with the registered json as
                // properties.
                endTrack(page, json);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
