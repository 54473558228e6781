package com.symetor.stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlelio.eseal.bean.ConstantOfConfig;
import com.renlelio.mkey.sof.constant.ConstantPartOfConfig;
import com.symetor.cpc.BaseActivity;
import com.symetor.cpc.utils.LoginUtils;
import com.symetor.stubs.certserver.CertServer;
import com.symetor.stubs.eseal.ESealServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The start command (README, stubs/start.sh). It starts the server replacements (portal, analytics, certificate
 * server, e-seal server) and the app under Robolectric from its manifest: MyApplication, then the launcher. Then it
 * plays the web page's part from a script file: each line is a method of the object that the app registered as
 * "Login" and its arguments as a JSON array of strings (left out when there are none; a line starting with # is a
 * comment). It prints each return value and each page, javascript: URL, toast, dialog and started activity that
 * follows until the app is quiet for a second, and the requests that reach the portal. Three lines play the user
 * instead: typePin ["PIN"], allow and confirm ["TEXT"] (see user); publish ["VERSIONCODE","VERSIONNAME","NOTES",
 * "APK FILE"] publishes a release of the app at the portal's update service. A started screen of the app is brought
 * up as Android would; the last one with a "Login" bridge that has not finished since is the page that the next line
 * calls. The logged-in user's app (BUSINUSSCODE, USERID, APPTOKEN, as the e-seal path sends them) is registered at
 * the certificate server.
 */
public final class Start {

    public static void main(String[] args) {
        System.setProperty("start.script", args.length > 0 ? args[0] : "stubs/start-example.txt");
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run, in Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        private final Map<Activity, Boolean> screens = new HashMap<>();
        private final List<Activity> order = new ArrayList<>();
        private final Map<Activity, String> pages = new HashMap<>();
        private final Set<String> apps = new HashSet<>();
        private int toasts, dialogs;
        private AppStart app;

        @Test
        public void run() throws Exception {
            try (AppStart app = new AppStart(); CertServer certs = new CertServer(ConstantPartOfConfig.cert_server_url);
                 ESealServer eseal = new ESealServer(ConstantOfConfig.base_url)) {
                this.app = app;
                Application application = RuntimeEnvironment.getApplication();
                System.out.println("application: " + application.getClass().getName());
                Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
                System.out.println("launcher: " + launcher.getComponent().getClassName());
                bringUp(launcher);
                report();
                for (String line : Files.readAllLines(Paths.get(System.getProperty("start.script")))) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    System.out.println("> " + line);
                    call(line);
                    // What follows is shown until the app has been quiet for a second (at most a minute).
                    for (int quiet = 0, i = 0; quiet < 10 && i < 600; i++) {
                        AppStart.idle(100);
                        quiet = report() ? 0 : quiet + 1;
                    }
                    Map<String, String> user = LoginUtils.getUser(application);
                    String[] key = {user.get("BUSINUSSCODE"), user.get("USERID"), user.get("APPTOKEN")};
                    if (key[0] != null && key[1] != null && key[2] != null && apps.add(String.join("/", key))) {
                        certs.addApp(key[0], key[1], key[2]);
                        System.out.println("certificate server: app registered " + String.join(", ", key));
                    }
                }
            }
        }

        /** The page that the script talks to. */
        private Activity page() {
            for (int i = order.size() - 1; i >= 0; i--) {
                Activity screen = order.get(i);
                if (screen instanceof BaseActivity && AppStart.login(screen) != null
                        && screen.isFinishing() == screens.get(screen)) {
                    return screen;
                }
            }
            return null;
        }

        private void call(String line) throws IllegalAccessException, IOException {
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            List<String> args = space < 0 ? List.of() : JSON.parseArray(line.substring(space + 1), String.class);
            Activity page = page();
            if (name.equals("typePin") || name.equals("allow") || name.equals("confirm")) {
                user(name, args, page);
                return;
            }
            if (name.equals("publish")) {
                app.portal.update.publish(RuntimeEnvironment.getApplication().getPackageName(),
                        Integer.parseInt(args.get(0)), args.get(1), args.get(2), Files.readAllBytes(Paths.get(args.get(3))));
                System.out.println("< published " + args.get(3));
                return;
            }
            Object login = page == null ? null : AppStart.login(page);
            for (Method method : login == null ? new Method[0] : login.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.size()
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    try {
                        Object value = method.invoke(login, args.toArray());
                        System.out.println("< " + (method.getReturnType() == void.class ? "(no value)" : value));
                    } catch (InvocationTargetException e) {
                        System.out.println("< threw " + e.getCause());
                    }
                    return;
                }
            }
            System.out.println("< no bridge method " + name + " with " + args.size() + " arguments"
                    + (page == null ? " (no page)" : ""));
        }

        /**
         * The user's part: typePin types the PIN into the last screen that shows and asks for it (the key SDK's
         * PIN screen); allow answers the page's last request for permissions (the system's dialog) with allow; confirm
         * presses the positive button of the last dialog whose message holds the text.
         */
        private void user(String name, List<String> args, Activity page) {
            if (name.equals("confirm")) {
                try {
                    AppStart.confirm(args.get(0));
                    System.out.println("< confirmed");
                } catch (AssertionError e) {
                    System.out.println("< nothing to confirm");
                }
                return;
            }
            if (name.equals("allow")) {
                ShadowActivity.PermissionsRequest asked = page == null ? null : shadowOf(page).getLastRequestedPermission();
                if (asked != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
                    page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    System.out.println("< allowed " + String.join(", ", asked.requestedPermissions));
                    return;
                }
            }
            for (int i = order.size() - 1; i >= 0 && name.equals("typePin"); i--) {
                Activity screen = order.get(i);
                if (!screen.isFinishing() && AppStart.typePin(screen, args.get(0))) {
                    System.out.println("< typed into " + screen.getClass().getName());
                    return;
                }
            }
            System.out.println("< nothing to " + name);
        }

        private void bringUp(Intent intent) {
            try {
                Activity screen = app.start(intent).get();
                screens.put(screen, screen.isFinishing());
                order.add(screen);
            } catch (RuntimeException e) {
                System.out.println("  not brought up: " + e);
            }
        }

        /** Prints what happened since the last report, if anything (true); screens that were started are brought up. */
        private boolean report() throws InterruptedException {
            boolean more = true, heard = false;
            while (more) {
                more = false;
                for (String request; (request = app.portal.next(0)) != null; heard = true) {
                    System.out.println("portal: " + request);
                }
                for (Activity screen : new ArrayList<>(order)) {
                    if (!(screen instanceof BaseActivity)) {
                        continue;
                    }
                    String page = AppStart.page(screen);
                    if (page != null && !page.equals(pages.put(screen, page))) {
                        heard = true;
                        System.out.println("page: " + page + " (" + screen.getClass().getSimpleName() + ")");
                    }
                    for (String script : AppStart.scripts(screen)) {
                        heard = true;
                        System.out.println("js: " + script);
                    }
                }
                List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
                for (; toasts < shown.size(); toasts++, heard = true) {
                    System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
                }
                List<Dialog> opened = ShadowDialog.getShownDialogs();
                for (; dialogs < opened.size(); dialogs++, heard = true) {
                    Dialog dialog = opened.get(dialogs);
                    System.out.println("dialog: " + (dialog instanceof AlertDialog
                            ? Objects.toString(shadowOf((AlertDialog) dialog).getTitle(), "") + " "
                            + shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getName()));
                }
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    System.out.println("started: " + (started.getComponent() != null
                            ? started.getComponent().getClassName() : started));
                    if (started.getComponent() != null) {
                        bringUp(started);
                    }
                    more = heard = true;
                }
            }
            return heard;
        }
    }
}
