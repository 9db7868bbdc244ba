/*
 * Runs the app with no device. main starts StandIns when that class is on the class path, then
 * runs the nested Robolectric test Run through JUnitCore. Run launches the manifest's launcher
 * activity and plays a script of user actions. Run keeps its own back stack of activity
 * controllers; after each action, settle drains the main looper, opens the activities the top one
 * started, and takes finished ones off the stack, delivering results to their callers. View
 * lookups search a dialog, then a popup, then the top activity; print and shot describe the
 * current screen as text or as a PNG. The process exits with 0 only when the run has no failure.
 */
package com.elvador.miconta.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.elvador.network.SunatSession;
import com.google.android.material.textfield.TextInputLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.net.ssl.SSLContext;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start command (README): starts the stand-ins of stubs/ when there are any, then the
 * launcher activity under Robolectric, and plays the user actions given as one argument
 * ("type ID TEXT; click ID; choose ID ITEM; back; allow; finger [wrong]; restart; wait [S]; later M; sunat-mensaje ASUNTO; print;
 * shot NAME"), following
 * the screens the app opens and closes; it prints screens and saves screenshots into -Dstart.out.
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        // All arguments are joined with spaces, so a script may come as one quoted argument or as
        // many words; parse splits it on ';' later.
        System.setProperty("start.actions", String.join(" ", args)); // the sandbox shares no statics
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a spinner reports a choice once, as on a phone
        try {
            // StandIns is looked up by name so that this launcher still runs when that class is
            // absent; start returns the port that is printed.
            Object port = Class.forName("standin.StandIns").getMethod("start").invoke(null);
            System.out.println("stand-ins of stubs/ answer the app's servers (proxy 127.0.0.1:" + port + ")");
            // their TLS side must set up the JDK's TLS before Robolectric puts Conscrypt first among the providers
            SSLContext.getDefault().createSSLEngine();
            Class.forName("standin.AndroidKeyStore").getMethod("install").invoke(null); // the key store the host lacks
        } catch (ClassNotFoundException e) {
            // Without StandIns the app still starts, but its network calls have nothing to answer
            // them.
            System.out.println("(stubs/ has no stand-ins yet: nothing answers the app's servers)");
        }
        // Run is a JUnit test so that RobolectricTestRunner sets up the Android sandbox around it.
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            // Assertion failures are the script's own errors and print as one line; any other
            // exception prints its full stack trace.
            if (f.getException() instanceof AssertionError) {
                System.out.println("FAILED: " + f.getMessage());
            } else {
                System.out.println("FAILED:");
                f.getException().printStackTrace(System.out);
            }
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A 360 by 740 dp screen at xhdpi (two pixels per dp) gives every layout and screenshot a
     * fixed 720 by 1480 pixel size.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public static class Run {
        /** One activity of the back stack and how it was started. */
        record Entry(ActivityController<? extends Activity> c, Intent intent, int requestCode, Entry caller) {
            boolean stopped() {
                // Reads Activity's private mStopped flag by reflection, because the controller
                // does not report whether the activity is stopped.
                return ReflectionHelpers.getField(c.get(), "mStopped");
            }
        }

        Application app;
        ShadowLooper looper;
        /**
         * Back stack with the top activity at the head, so push, pop and peek act on the visible
         * screen.
         */
        final Deque<Entry> stack = new ArrayDeque<>();
        /**
         * networkHeard holds the callbacks already told that the device is online;
         * permissionsAnswered holds permission requests already granted, so allow never answers
         * one twice.
         */
        final Set<Object> networkHeard = new HashSet<>(), permissionsAnswered = new HashSet<>();
        /**
         * Text of the last visible snackbar that settle saw, kept for print after the snackbar
         * disappears.
         */
        String snackbar;

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            looper = shadowOf(Looper.getMainLooper());
            ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true); // a phone with an enrolled fingerprint
            // An empty script defaults to printing the first screen and saving it as start.png.
            String all = System.getProperty("start.actions", "").trim();
            launcher();
            for (List<String> a : parse(all.isEmpty() ? "print; shot start" : all)) {
                System.out.println("> " + String.join(" ", a));
                try {
                    act(a);
                } catch (Throwable t) {
                    // When an action fails, the current screen is printed before the error so the
                    // failure can be read against it.
                    if (top() != null) print();
                    throw t;
                }
            }
        }

        void act(List<String> a) throws Exception {
            // The first word is the verb, the second the target, and the rest is joined back with
            // spaces; for example, "type campo hola mundo" gives verb type, id campo and rest
            // "hola mundo".
            String verb = a.get(0), id = a.size() > 1 ? a.get(1) : "";
            String rest = a.size() > 2 ? String.join(" ", a.subList(2, a.size())) : "";
            // Closes every activity from the top down, then starts the launcher again as a cold
            // start.
            if (verb.equals("restart")) {
                while (!stack.isEmpty()) close(stack.pop());
                launcher();
                return;
            }
            if (verb.equals("wait")) {
                // wait without a number waits at most 20 s.
                await(id.isEmpty() ? 20 : Double.parseDouble(id));
                return;
            }
            if (verb.equals("later")) { // the host's clock moves on a minute at a time, running what falls due
                for (int m = 0; m < Integer.parseInt(id); m++) {
                    looper.idleFor(Duration.ofMinutes(1));
                    settle();
                    // After each simulated minute the loop keeps idling, for up to 20 s of real
                    // time, while an app thread is working or the looper still has due tasks, so
                    // work started by that minute ends before the next one.
                    for (long end = System.currentTimeMillis() + 20_000; (working() || !looper.isIdle()) && System.currentTimeMillis() < end; ) {
                        Thread.sleep(50);
                        looper.idle();
                        settle();
                    }
                }
                System.out.println("(" + id + " min later)");
                return;
            }
            if (verb.equals("sunat-mensaje")) { // SUNAT adds a message to the signed-in taxpayer's mailbox
                String ruc = SunatSession.getInstance().getRuc();
                // The message goes to the mailbox of the RUC held by SunatSession, so a taxpayer
                // must have signed in first.
                if (ruc == null) throw new AssertionError("no taxpayer has signed in");
                // the stand-ins run outside Robolectric's sandbox: their data is reached through the JVM's class loader
                Object cod = ClassLoader.getSystemClassLoader().loadClass("standin.Data")
                        .getMethod("addMensaje", String.class, int.class, String.class, String.class, String.class)
                        .invoke(null, ruc, 1, id, null, null);
                // addMensaje returns the new message's code, which is printed with its subject.
                System.out.println("(the portal's mailbox of " + ruc + " has message " + cod + " \"" + id + "\")");
                return;
            }
            // Every action below needs an open screen.
            if (top() == null) throw new AssertionError("the app is closed (restart starts it again)");
            switch (verb) {
                case "type":
                    // Asking for an EditText lets a TextInputLayout's id stand for the field
                    // inside it.
                    TextView t = (TextView) view(id, EditText.class);
                    // The field takes focus before its text changes, as it would under a tap, so
                    // focus listeners run first.
                    t.requestFocus();
                    t.setText(rest);
                    break;
                case "click":
                    click(id);
                    break;
                case "choose":
                    choose(id, view(id, View.class), rest);
                    break;
                case "back": // as the device's key at the app's target SDK: the activity's onBackPressed
                    // A dialog of the top activity gets the back key first.
                    Dialog d = dialog();
                    if (d != null) d.onBackPressed();
                    else if (popup() != null) popup().dismiss(); // a focusable popup closes first, as a dialog does
                    else top().onBackPressed();
                    break;
                case "allow":
                    allow();
                    break;
                case "finger":
                    finger(id.equals("wrong"));
                    break;
                case "print":
                    print();
                    return;
                case "shot":
                    shot(id.isEmpty() ? "screen" : id);
                    return;
                default:
                    throw new AssertionError("unknown action " + verb
                            + " (type, click, choose, back, allow, finger, restart, wait, later, sunat-mensaje, print, shot)");
            }
            looper.idleFor(Duration.ofMillis(300)); // a user's pause: short animations end
            settle();
        }

        // ------------------------------------------------------------------ screens

        Activity top() {
            // The activity of the stack's head, or null when the app is closed.
            return stack.isEmpty() ? null : stack.peek().c.get();
        }

        void launcher() {
            // Resolves the launcher activity from the manifest and fails when none is declared.
            Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (i == null) throw new AssertionError("the manifest names no launcher activity");
            Class<? extends Activity> cls = load(i.getComponent().getClassName(), "the launcher activity ");
            // Request code -1 and no caller, so reap never delivers a result from the launcher
            // activity.
            stack.push(new Entry(Robolectric.buildActivity(cls, i).setup(), i, -1, null));
            System.out.println("started " + cls.getName());
            looper.idleFor(Duration.ofMillis(300));
            settle();
        }

        Class<? extends Activity> load(String name, String what) {
            try {
                // Loads through the test's class loader, which is the sandbox's, without running
                // static initialisers; asSubclass throws ClassCastException for a class that is
                // not an Activity.
                return Class.forName(name, false, getClass().getClassLoader()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(what + name + " is not compiled yet");
            }
        }

        /** Runs what is due on the main looper and follows the activities started and finished. */
        void settle() {
            // Runs at most 50 rounds. Each round tells new network callbacks the device is online,
            // runs due tasks, opens every activity the top one started, and, when it started none,
            // reaps one finished activity. It stops at the first round that neither opened nor
            // reaped anything.
            for (int round = 0; round < 50; round++) {
                online();
                looper.idle();
                List<IntentForResult> started = new ArrayList<>();
                // Only the top activity's started intents are read, because the top activity is
                // the one that runs and starts others.
                for (IntentForResult r; top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
                    started.add(0, r); // the shadow hands out the latest first
                }
                // Opened in the order they were started, so the last one ends on top as on a
                // device.
                for (IntentForResult r : started) open(r.intent, r.requestCode);
                if (started.isEmpty() && !reap()) break;
            }
            // Finds a visible snackbar anywhere under the top window and keeps its text for print.
            View s = top() == null ? null : find(top().getWindow().getDecorView(), v -> "snackbar_text".equals(idName(v)) && v.isShown());
            if (s != null) snackbar = ((TextView) s).getText().toString();
        }

        /** The device is online: each network callback the app's libraries register hears of the connected network. */
        void online() {
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            // The callback list is copied so that callbacks registered or removed while being
            // notified do not disturb the loop.
            List<ConnectivityManager.NetworkCallback> registered = List.copyOf(shadowOf(cm).getNetworkCallbacks());
            networkHeard.retainAll(registered); // one registered again hears it again
            for (ConnectivityManager.NetworkCallback cb : registered) {
                // add returns false for a callback already told, so each callback hears of the
                // network once per registration.
                if (!networkHeard.add(cb)) continue;
                Network n = cm.getActiveNetwork();
                NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
                shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                for (int c : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                        NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                        NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
                        NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING, NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED,
                        NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED}) {
                    shadowOf(caps).addCapability(c); // a connected Wi-Fi network
                }
                // The calls follow the order in which the system announces a network: available,
                // then its capabilities, then not blocked.
                cb.onAvailable(n);
                cb.onCapabilitiesChanged(n, caps);
                cb.onBlockedStatusChanged(n, false);
            }
        }

        /** The user allows what the system's permission dialog asks, which hands the result back to the activity. */
        void allow() {
            // Walks the stack from the top down and answers only the first request not yet
            // answered.
            for (Entry e : stack) {
                ShadowActivity.PermissionsRequest r = shadowOf(e.c.get()).getLastRequestedPermission();
                if (r == null || !permissionsAnswered.add(r)) continue;
                shadowOf(app).grantPermissions(r.requestedPermissions);
                int[] granted = new int[r.requestedPermissions.length]; // PERMISSION_GRANTED is 0
                // The result is delivered straight to the activity, as the system dialog would
                // deliver it.
                e.c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
                System.out.println("(allowed " + String.join(", ", r.requestedPermissions) + ")");
                return;
            }
            // Nothing to allow: no activity has an unanswered permission request.
            throw new AssertionError("the app asks for no permission");
        }

        void open(Intent intent, int requestCode) {
            ComponentName c = intent.getComponent();
            // An intent with no component is resolved through the package manager.
            ResolveInfo ri = c == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
            if (ri != null) c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            // An intent that resolves to no activity or to another package is only printed, as if
            // another app took it.
            if (c == null || !c.getPackageName().equals(app.getPackageName())) {
                Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class); // what a chooser offers
                System.out.println("(the app hands " + intent + (chosen == null ? "" : " of " + chosen) + " to another app)");
                return;
            }
            Class<? extends Activity> cls = load(c.getClassName(), "the activity ");
            int f = intent.getFlags();
            boolean clearTop = (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0, singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // CLEAR_TASK empties the stack only together with NEW_TASK, as Android requires.
            if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                while (!stack.isEmpty()) close(stack.pop());
            }
            Entry same = null;
            // With CLEAR_TOP any entry of that class matches, searched from the top; without it,
            // only a top entry of that class matches.
            for (Entry e : stack) {
                if (e.c.get().getClass() == cls && (clearTop || e == stack.peek())) {
                    same = e;
                    break;
                }
            }
            // For example, with stack A, B, C and an intent for B: C is closed; with SINGLE_TOP, B
            // gets the new intent; with only CLEAR_TOP, B is closed too and a new B is pushed.
            if (same != null && (clearTop || singleTop)) {
                while (stack.peek() != same) close(stack.pop());
                if (singleTop) { // the same activity gets the intent
                    // A stopped activity is restarted before it receives the intent and resumes.
                    if (same.stopped()) same.c.restart();
                    same.c.newIntent(intent).resume();
                    System.out.println("-> " + cls.getSimpleName() + " (again, new intent)");
                    return;
                }
                close(stack.pop());
            }
            Entry prev = stack.peek();
            // The old top pauses before the new activity is created and stops only after the new
            // one is set up, in the order of lifecycle calls Android uses.
            if (prev != null) prev.c.pause();
            stack.push(new Entry(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode, prev));
            if (prev != null) prev.c.stop();
            System.out.println("-> " + cls.getSimpleName());
        }

        /** Takes one finished activity off the stack, returning to the one below with its result. */
        boolean reap() {
            // Walks from the top down and handles only the first finishing activity; settle calls
            // again for the next one.
            for (Iterator<Entry> it = stack.iterator(); it.hasNext(); ) {
                Entry e = it.next();
                if (!e.c.get().isFinishing()) continue;
                boolean wasTop = e == stack.peek();
                it.remove();
                Entry back = stack.peek();
                // For a finishing top activity, the one below is restarted, gets the result only
                // when it started this one with a request code of 0 or more, and resumes before
                // the finished one is stopped and destroyed.
                if (wasTop && back != null) {
                    e.c.pause();
                    back.c.restart();
                    if (e.requestCode >= 0 && e.caller == back) {
                        shadowOf(back.c.get()).receiveResult(e.intent, shadowOf(e.c.get()).getResultCode(), shadowOf(e.c.get()).getResultIntent());
                    }
                    back.c.resume();
                    System.out.println("<- " + back.c.get().getClass().getSimpleName());
                    e.c.stop().destroy();
                } else {
                    // A finished activity below the top is closed without delivering a result.
                    close(e);
                    if (stack.isEmpty()) System.out.println("(the app is closed)");
                }
                return true;
            }
            return false;
        }

        void close(Entry e) {
            // An activity that is already stopped only needs destroying; one still running is
            // paused and stopped first.
            if (!e.stopped()) e.c.pause().stop();
            e.c.destroy();
        }

        Dialog dialog() {
            // Takes the newest shown dialog that either has no activity behind its context or
            // belongs to the top activity.
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                Context c = activity(d.getContext());
                if (d.isShowing() && (!(c instanceof Activity) || c == top())) return d;
            }
            return null;
        }

        /** The popup window the top activity shows, if any. */
        PopupWindow popup() {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            // A popup counts only while it is showing and its content belongs to the top activity.
            return p != null && p.isShowing() && activity(p.getContentView().getContext()) == top() ? p : null;
        }

        /**
         * Unwraps ContextWrappers until it reaches an Activity or a context that wraps nothing.
         */
        static Context activity(Context c) {
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return c;
        }

        /** Idles the main looper as time passes until background threads post nothing for ~1 s. */
        void await(double seconds) throws InterruptedException {
            long start = System.currentTimeMillis(), last = start, quiet = start;
            // Stops when the app closes, when the given seconds run out, or after 1 s with no
            // activity. For example, "wait 5" with a thread busy for 3 s ends after about 4 s.
            while (top() != null && last - start < seconds * 1000 && last - quiet < 1000) {
                Thread.sleep(50);
                long now = System.currentTimeMillis();
                boolean busy = !looper.isIdle() || working(); // posted since the last idle, or still at work
                Activity before = top();
                // The looper's clock advances by the real time that has passed, so delayed posts
                // fall due as they would on a phone.
                looper.idleFor(Duration.ofMillis(now - last));
                settle();
                // A change of top activity counts as activity, just as a busy looper or thread
                // does.
                if (busy || top() != before) quiet = now;
                last = now;
            }
            System.out.printf("(waited %.1f s)%n", (last - start) / 1000.0);
        }

        /** An app thread (one the sandbox started) that runs, sleeps or waits for a lock, not one parked idle. */
        boolean working() {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                StackTraceElement[] st = e.getValue();
                // Skips the calling thread, threads of other class loaders such as the JVM's and
                // the StandIns servers', and threads with no stack.
                if (t == Thread.currentThread() || t.getContextClassLoader() != getClass().getClassLoader() || st.length == 0) continue;
                // A thread counts as busy when it is running, blocked on a lock, or in
                // Thread.sleep; one waiting on a queue does not.
                if (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED
                        || (st[0].getClassName().equals("java.lang.Thread") && st[0].getMethodName().startsWith("sleep"))) {
                    return true;
                }
            }
            return false;
        }

        /** A finger on the sensor while the app's fingerprint prompt is open: recognised, or not ("finger wrong"). */
        void finger(boolean wrong) {
            // Fails the action when no prompt is open, instead of letting the finger go unnoticed.
            if (ShadowBiometricPrompt.getCurrentPrompt() == null) throw new AssertionError("no fingerprint prompt is open");
            if (wrong) ShadowBiometricPrompt.failCurrentSessionOnce(); // the prompt stays open
            else ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        }

        // ------------------------------------------------------------------ views

        List<View> roots() {
            // The roots are ordered front to back, so every lookup prefers what lies on top.
            List<View> r = new ArrayList<>();
            Dialog d = dialog();
            if (d != null) r.add(d.getWindow().getDecorView());
            if (popup() != null) r.add(popup().getContentView().getRootView());
            r.add(top().getWindow().getDecorView());
            return r;
        }

        /**
         * Depth-first, parent before children, returning the first view that matches.
         */
        static View find(View v, Predicate<View> p) {
            if (p.test(v)) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View f = find(((ViewGroup) v).getChildAt(i), p);
                    if (f != null) return f;
                }
            }
            return null;
        }

        /** The shown view with that id name, else the one showing that text; a hidden one last. */
        View find(String key) {
            // Three passes over all roots: a visible view with that id name, then a visible
            // TextView whose trimmed text equals the key ignoring case, then a view with that id
            // name even if hidden. A visible text match therefore wins over a hidden id match.
            List<Predicate<View>> tests = List.of(
                    v -> key.equals(idName(v)) && v.isShown(),
                    v -> v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim()) && v.isShown(),
                    v -> key.equals(idName(v)));
            for (Predicate<View> p : tests) {
                for (View root : roots()) {
                    View v = find(root, p);
                    if (v != null) return v;
                }
            }
            return null;
        }

        View view(String key, Class<?> type) {
            View v = find(key);
            if (v == null) throw new AssertionError("no view " + key + " on the screen");
            // A TextInputLayout is swapped for its EditText only when a text field is asked for.
            if (v instanceof TextInputLayout && type == EditText.class) v = ((TextInputLayout) v).getEditText();
            // Checks run in order: visible, right type, enabled; the first that fails names the
            // problem.
            if (!v.isShown()) throw new AssertionError(key + " is not visible");
            if (!type.isInstance(v)) throw new AssertionError(key + " is a " + cls(v) + ", not a text field");
            if (!v.isEnabled()) throw new AssertionError(key + " is disabled");
            return v;
        }

        StatusBarNotification[] notifications() {
            return shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications();
        }

        static String idName(View v) {
            try {
                // Ids whose top byte is zero are not resource ids, so they have no entry name; a
                // failed lookup also yields null.
                return v.getId() == View.NO_ID || v.getId() >>> 24 == 0 ? null : v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        static String cls(Object o) {
            String n = o.getClass().getName();
            // The part after the last dot; a nested class keeps its outer name and the $ sign.
            return n.substring(n.lastIndexOf('.') + 1);
        }

        void click(String key) {
            // When no view matches, the key is tried as an item, by id name or by title, of a
            // visible toolbar's menu or of the options menu.
            if (find(key) == null) { // an item (id name or title) of the toolbar's or the options menu
                // getIdentifier returns 0 when the key names no id, so then only titles can match.
                int res = app.getResources().getIdentifier(key, "id", app.getPackageName());
                List<Menu> menus = new ArrayList<>();
                for (View root : roots()) {
                    View tb = find(root, v -> v instanceof Toolbar && v.isShown());
                    if (tb != null) menus.add(((Toolbar) tb).getMenu());
                }
                if (shadowOf(top()).getOptionsMenu() != null) menus.add(shadowOf(top()).getOptionsMenu());
                for (Menu m : menus) {
                    for (int i = 0; i < m.size(); i++) {
                        MenuItem item = m.getItem(i);
                        if (item.isVisible() && (item.getItemId() == res || key.equalsIgnoreCase(String.valueOf(item.getTitle())))) {
                            m.performIdentifierAction(item.getItemId(), 0);
                            return;
                        }
                    }
                }
            }
            // When no view matches, the key is tried as the title of an active notification, then
            // as a view, and the last lookup fails with a message naming the key.
            if (find(key) == null) { // a notification with that title: the system sends its content intent
                for (StatusBarNotification sb : notifications()) {
                    Notification n = sb.getNotification();
                    if (!key.equalsIgnoreCase(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
                    try {
                        n.contentIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        throw new AssertionError("the notification's intent is cancelled");
                    }
                    // A notification with FLAG_AUTO_CANCEL is removed, as the system does when it
                    // is tapped.
                    if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) app.getSystemService(NotificationManager.class).cancel(sb.getTag(), sb.getId());
                    return;
                }
            }
            View v = view(key, View.class);
            View t = v; // a tap lands on the innermost clickable view
            while (!t.isClickable() && t.getParent() instanceof View) t = (View) t.getParent();
            (t.isClickable() ? t : v).performClick();
        }

        void choose(String key, View v, String item) throws Exception {
            if (v instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) v;
                int i = -1;
                // First looks among the rows on screen for a TextView with that text; otherwise
                // the item is read as an adapter position.
                for (int k = 0; k < rv.getChildCount() && i < 0; k++) {
                    if (find(rv.getChildAt(k), x -> x instanceof TextView && item.equalsIgnoreCase(((TextView) x).getText().toString().trim())) != null) {
                        i = rv.getChildAdapterPosition(rv.getChildAt(k));
                    }
                }
                if (i < 0) i = index(item, rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount());
                // Scrolls the row into view and idles so that its view holder is bound before it
                // is clicked.
                rv.scrollToPosition(i);
                looper.idle();
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (h == null) throw new AssertionError("row " + i + " of " + key + " is not shown");
                h.itemView.performClick();
            } else if (v instanceof AutoCompleteTextView) {
                AutoCompleteTextView a = (AutoCompleteTextView) v;
                int i = pick(a.getAdapter(), item);
                a.requestFocus();
                a.showDropDown();
                looper.idle();
                // ListPopupWindow has no public getter here, so the private mPopup field is read
                // to reach the dropdown's list.
                Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                ListView list = ((ListPopupWindow) popup.get(a)).getListView();
                if (!a.isPopupShowing() || list == null) throw new AssertionError("the dropdown of " + key + " does not open");
                // The click goes through the dropdown list, so the app's item listener runs as it
                // would for a tap.
                list.performItemClick(a.getAdapter().getView(i, null, list), i, a.getAdapter().getItemId(i));
            } else if (v instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) v;
                int i = pick(av.getAdapter(), item);
                // A spinner changes its selection; other lists receive an item click on the row
                // shown, or on a fresh view when the row is off screen.
                if (av instanceof AbsSpinner) {
                    av.setSelection(i);
                } else {
                    View row = av.getChildAt(i - av.getFirstVisiblePosition());
                    av.performItemClick(row != null ? row : av.getAdapter().getView(i, null, av), i, av.getAdapter().getItemId(i));
                }
            } else {
                throw new AssertionError(key + " is a " + cls(v) + ", not a list");
            }
        }

        /**
         * Matches the item's trimmed toString ignoring case; when nothing matches, the text is
         * read as a position.
         */
        static int pick(Adapter ad, String item) {
            int n = ad == null ? 0 : ad.getCount();
            for (int i = 0; i < n; i++) {
                if (item.equalsIgnoreCase(String.valueOf(ad.getItem(i)).trim())) return i;
            }
            return index(item, n);
        }

        /**
         * For example, "2" among 5 items gives 2, while "7" among 5 or a word that is not a number
         * fails the action.
         */
        static int index(String item, int n) {
            try {
                int i = Integer.parseInt(item);
                if (i >= 0 && i < n) return i;
            } catch (NumberFormatException e) {
                // not an index: no such item
            }
            throw new AssertionError("no item " + item + " among " + n);
        }

        // ------------------------------------------------------------------ output

        void print() {
            looper.idle();
            System.out.println("== " + top().getClass().getSimpleName() + " ==");
            // Prints the activity's content from android.R.id.content down, so window decor is
            // left out.
            tree(top().findViewById(android.R.id.content), "", "");
            Dialog d = dialog();
            if (d != null) {
                CharSequence title = shadowOf(d).getTitle();
                System.out.println("-- dialog " + cls(d) + (title == null ? "" : " \"" + title + "\""));
                tree(d.findViewById(android.R.id.content), "  ", "");
            }
            if (popup() != null) {
                System.out.println("-- popup");
                tree(popup().getContentView(), "  ", "");
            }
            for (StatusBarNotification sb : notifications()) {
                Notification n = sb.getNotification();
                System.out.println("notification [" + n.getChannelId() + "] \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            if (ShadowToast.getLatestToast() != null) System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
            if (snackbar != null) System.out.println("latest snackbar: " + snackbar);
        }

        static void tree(View v, String indent, String label) {
            StringBuilder b = new StringBuilder(indent).append(label).append(cls(v));
            String id = idName(v);
            if (id != null) b.append(" #").append(id);
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                CharSequence s = t.getText();
                // A password field prints one dot per character instead of its text.
                if (t.getTransformationMethod() instanceof PasswordTransformationMethod) s = "•".repeat(s.length());
                if (s.length() > 0) b.append(" \"").append(clip(s)).append('"');
                else if (t.getHint() != null) b.append(" hint=\"").append(clip(t.getHint())).append('"');
            } else if (v instanceof TextInputLayout && ((TextInputLayout) v).getError() != null) {
                b.append(" error=\"").append(clip(((TextInputLayout) v).getError())).append('"');
            } else if (v.getContentDescription() != null) {
                b.append(" desc=\"").append(clip(v.getContentDescription())).append('"');
            }
            if (v instanceof CompoundButton || v instanceof CheckedTextView) b.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            if (v.getVisibility() != View.VISIBLE) b.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
            else if (!v.isEnabled()) b.append(" (disabled)");
            System.out.println(b);
            // Children of hidden views are not printed, and neither are the children of views that
            // are not groups.
            if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return;
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                // Rows of a RecyclerView or AdapterView are labelled with their adapter position,
                // not their index among the children.
                String row = g instanceof RecyclerView ? "[" + ((RecyclerView) g).getChildAdapterPosition(c) + "] "
                        : g instanceof AdapterView ? "[" + (((AdapterView<?>) g).getFirstVisiblePosition() + i) + "] " : "";
                tree(c, indent + "  ", row);
            }
        }

        static String clip(CharSequence s) {
            String t = s.toString().replace("\n", "\\n");
            // Newlines are escaped, and text longer than 160 chars is cut to 157 plus three dots,
            // so it is 160 long.
            return t.length() > 160 ? t.substring(0, 157) + "..." : t;
        }

        /** Draws the screen for real (NATIVE graphics) with any dialog on top, as a PNG. */
        void shot(String name) throws Exception {
            looper.idle();
            View decor = top().getWindow().getDecorView();
            // A zero-sized window still gets a 1 by 1 bitmap, since createBitmap rejects zero
            // sizes.
            Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            decor.jumpDrawablesToCurrentState(); // drawable transitions (check marks, ripples) at their end
            decor.draw(canvas);
            Dialog d = dialog();
            if (d != null) {
                View dv = d.getWindow().getDecorView();
                dv.jumpDrawablesToCurrentState();
                // Covers the screen with a translucent colour, then draws the dialog centred on
                // top.
                canvas.drawColor(0x99000000);
                canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
            }
            // Screenshots go to the directory in start.out, by default target/start, which is
            // created if missing.
            File f = new File(System.getProperty("start.out", "target/start"), name + ".png");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot " + f.getPath());
        }

        /** Actions separated by ';', words by spaces; double quotes keep spaces and ';' in a word. */
        static List<List<String>> parse(String s) {
            List<List<String>> actions = new ArrayList<>();
            List<String> words = new ArrayList<>();
            StringBuilder w = null;
            boolean quoted = false;
            // The appended ';' closes the last action. For example, `type a "x; y"; click b` gives
            // [type, a, x; y] and [click, b]. A pair of quotes with nothing between them gives an
            // empty word, and empty actions are dropped.
            for (char ch : (s + ";").toCharArray()) {
                if (ch == '"') {
                    quoted = !quoted;
                    if (w == null) w = new StringBuilder();
                } else if (!quoted && (ch == ';' || Character.isWhitespace(ch))) {
                    if (w != null) words.add(w.toString());
                    w = null;
                    if (ch == ';' && !words.isEmpty()) {
                        actions.add(words);
                        words = new ArrayList<>();
                    }
                } else {
                    if (w == null) w = new StringBuilder();
                    w.append(ch);
                }
            }
            return actions;
        }
    }
}
