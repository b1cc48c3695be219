package com.drarevel.expresscash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.drarevel.expresscash.Activities.Home;
import com.drarevel.expresscash.PrinterBluetooth.PrinterUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stub.StubServer;

/** Shared by the job tests: the stand-in server, a stored session, typing, clicking and waiting. */
public final class Jobs {

    private Jobs() {
    }

    /** Starts the stand-in server and stores the agent's session the way SendCode does. */
    public static void signIn(String agentId) {
        StubServer.start();
        JsonObject a = agent(agentId);
        userinfo().edit()
                .putString("usertoken", a.get("SecretKey").getAsString())
                .putString("userid", agentId)
                .putString("userName", a.get("Name").getAsString())
                .putString("receivedMessage", "Yes")
                .putString("ConfirmCode", a.get("Code").getAsString())
                .commit();
    }

    /** The agent as the stand-in server holds it now (credit, password…). */
    public static JsonObject agent(String agentId) {
        StubServer.start();
        for (com.google.gson.JsonElement e : StubServer.data().getAsJsonArray("agents")) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(agentId)) return e.getAsJsonObject();
        }
        throw new AssertionError("no agent " + agentId);
    }

    public static double credit(String agentId) {
        return agent(agentId).get("Credit").getAsDouble();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the activity starts another one, and opens that one with the intent it was given. */
    public static Activity next(Activity from) {
        Intent[] got = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            return open(Class.forName(got[0].getComponent().getClassName()).asSubclass(Activity.class), got[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view out on a tall screen and gives the text of every TextView in it, a line each. */
    public static String text(android.view.View v) {
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return collect(v);
    }

    private static String collect(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(collect(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The session as SendCode stores it. */
    public static SharedPreferences userinfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** Stores a secret key the server doesn't know. */
    public static void staleKey() {
        userinfo().edit().putString("usertoken", "old").commit();
    }

    /** The built-in printer stand-in's file; a job's test deletes it first. */
    public static final File PRINTED = new File(System.getProperty("printer.file", "target/printer.txt"));

    /** What the built-in printer printed since PRINTED was deleted ("" if nothing). */
    public static String printed() {
        try {
            return PRINTED.exists() ? new String(Files.readAllBytes(PRINTED.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper's clock run on. */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like waitFor, but lets the main looper's clock run on, for the screens' postDelayed steps. */
    public static void until(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            later(100);
            return done.getAsBoolean();
        });
    }

    /** Like next, but lets the main looper's clock run on until the activity starts another one. */
    public static Activity after(Activity a) {
        until("the next screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** Clicks, then lets the 100 ms fade that the app's buttons run before their work go by. */
    public static void tap(Activity a, int id) {
        click(a, id);
        later(200);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Waits until the latest toast says the text. */
    public static void toast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void toast(int id) {
        toast(string(id));
    }

    /** Opens Home, clicks each id on the screen the click before opened, and gives the last screen. */
    public static Activity fromHome(int... ids) {
        Activity a = open(Home.class, new Intent());
        for (int id : ids) {
            click(a, id);
            a = next(a);
        }
        return a;
    }

    /**
     * Opens the screen, lets ask send its request, and has the agent leave (the screen is
     * destroyed) before the reply comes; the reply, delivered after, must not crash.
     */
    public static <T extends Activity> void leaveBeforeTheReply(Class<T> cls, Intent intent, Consumer<T> ask) {
        // Android refuses to unbind the printer connection that was never made, and the screens
        // catch that; Robolectric calls the connection back instead, so a screen left gets one.
        PrinterUtils.conn = UNBOUND;
        try {
            replyAfter(() -> {
                ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
                ask.accept(screen.get());
                screen.pause().stop().destroy();
            });
        } finally {
            PrinterUtils.conn = null;
        }
    }

    private static final ServiceConnection UNBOUND = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Runs the step while the stand-in server holds its replies, then delivers them. */
    public static void replyAfter(Runnable step) {
        // The stand-in server handles a request holding this lock, so it answers only after.
        synchronized (StubServer.class) {
            step.run();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the Home drawer item and gives the Navigation_List screen it opens. */
    public static Activity drawer(int item) {
        return fromHome(item);
    }

    /** The newest entry of a list the stand-in server keeps (operations, tickets, agents…). */
    public static JsonObject last(String list) {
        return last(list, 0);
    }

    /** The entry that many places before the newest. */
    public static JsonObject last(String list, int back) {
        JsonArray all = StubServer.data().getAsJsonArray(list);
        return all.get(all.size() - 1 - back).getAsJsonObject();
    }
}
