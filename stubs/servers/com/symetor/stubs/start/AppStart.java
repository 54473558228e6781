package com.symetor.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.symetor.cpc.BaseActivity;
import com.symetor.cpc.MainActivity;
import com.symetor.cpc.WebAppInterface;
import com.symetor.stubs.analytics.AnalyticsServer;
import com.symetor.stubs.portal.PortalServer;
import com.velnotra.platform.jump.analysis.StatisticClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the app's screens under Robolectric as the system does, for the tests and the start command (Start). It
 * runs the replacements of what every start of MainActivity reaches: the portal (port 443), which its pinned
 * request asks, and the analytics server (port 3000), to which MyApplication.initsdk's client sends. close() waits
 * for the client's events to arrive, so that none is left for another run, then stops both. drive and typePin play
 * the user at the key SDK's PIN screens; confirm, answerPermissions and stroke at dialogs, permissions and pads.
 */
public final class AppStart implements AutoCloseable {
    public final PortalServer portal;
    public final AnalyticsServer analytics;
    private boolean started;

    public AppStart() throws Exception {
        // Each run is a new process of the app: no file roots that the FileProvider cached in an earlier one (under
        // Robolectric, every test has other storage folders).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The public folders (Download, Pictures, ...) lie in the external storage, as on a phone (Robolectric keeps
        // them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        portal = new PortalServer();
        analytics = new AnalyticsServer(AnalyticsServer.DEFAULT_URL);
    }

    /** MainActivity started with the intent's extras; see start. */
    @SuppressWarnings("unchecked")
    public ActivityController<MainActivity> main(Intent intent) {
        return (ActivityController<MainActivity>) start(new Intent(intent)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Brings up the screen that the intent names (created, started, resumed) and idles the main looper; for
     * MainActivity until its pinned request is answered and the page is loaded, or the request failed (at most 10 s).
     */
    public ActivityController<? extends Activity> start(Intent intent) {
        started |= intent.getComponent().getClassName().equals(MainActivity.class.getName());
        ActivityController<? extends Activity> screen = launch(intent);
        Activity activity = screen.get();
        for (int i = 0; i < 500 && activity instanceof MainActivity && page(activity) == null
                && !ShadowToast.showedToast("服务器端证书校验失败"); i++) {
            idle(20);
        }
        idle(0);
        return screen;
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Plays Android and the user until done holds (at most 30 s): runs the main looper, brings up each screen of the
     * app that it starts (such as the e-seal SDK's ESMKeyServiceImpl) and types the PIN into each one that asks for
     * it (the key SDK's InputPinActivity). Returns how many screens asked for the PIN.
     */
    public static int drive(String pin, BooleanSupplier done) throws InterruptedException {
        int asked = 0;
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle(0);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(10);
            } else if (started.getComponent() != null && typePin(launch(started).get(), pin)) {
                asked++;
            }
        }
        return asked;
    }

    /** The user types the PIN into the screen's fields and presses its 确定; false if it has no field. */
    public static boolean typePin(Activity screen, String pin) {
        View root = screen.getWindow().getDecorView();
        List<EditText> fields = views(root, EditText.class, new ArrayList<>());
        for (EditText field : fields) {
            field.setText(pin);
        }
        for (Button button : views(root, Button.class, new ArrayList<>())) {
            if (!fields.isEmpty() && button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
        return !fields.isEmpty();
    }

    /** The user confirms the last dialog shown whose message holds the text (not the root warning, which exits). */
    public static void confirm(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) shown.get(i)).getMessage()).contains(text)) {
                ((AlertDialog) shown.get(i)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                return;
            }
        }
        throw new AssertionError("no dialog says " + text);
    }

    /** The user allows or denies the screen's last request for permissions; returns the request. */
    public static PermissionsRequest answerPermissions(Activity screen, boolean allow) {
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle(0);
        return asked;
    }

    /** The user draws a stroke on the view. */
    public static void stroke(View pad) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 40 + action * 30, 60 + action * 10, 0));
        }
    }

    /** Whether the picture holds the pen's black ink somewhere. */
    public static boolean inked(Bitmap picture) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK);
    }

    /** The views of the type in view's tree, in order, added to found. */
    public static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The page the screen's WebView has loaded, or null. */
    public static String page(Activity screen) {
        return shadowOf(((BaseActivity) screen).getWebView()).getLastLoadedUrl();
    }

    /** The object that the screen registered as "Login" in its WebView, or null. */
    public static WebAppInterface login(Activity screen) {
        return (WebAppInterface) shadowOf(((BaseActivity) screen).getWebView()).getJavascriptInterface("Login");
    }

    /** The javascript: URLs that ran in the screen's page since the last call. */
    public static List<String> scripts(Activity screen) {
        return ((PageWebView) Shadow.extract(((BaseActivity) screen).getWebView())).scripts();
    }

    /** The screen that the app started next, once it has (at most 30 s), brought up as Android would. */
    public static <T extends Activity> T started(Class<T> type) {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return type.cast(launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get());
    }

    /** Runs the main looper until done holds; fails after 30 s. */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); idle(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Runs what is due on the main looper, again and again for the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(millis > 0 ? 10 : 0);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() throws Exception {
        try {
            if (started) {
                StatisticClient.flush();
                analytics.next(5000);
            }
        } finally {
            portal.close();
            analytics.close();
        }
    }
}
