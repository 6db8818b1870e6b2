package com.dratavan.telrivia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.parse.ParseUser;
import com.pritelor.parsemodels.PFUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

/** What the tests share: waiting on the main looper, and the local Parse server seen as its admin. */
public final class TestSupport {
    public static final String PARSE = "http://127.0.0.1:1337/parse";
    static final String MASTER_KEY = "telriviaMasterKey";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 40 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 40000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Lets the main looper run for the given time (timers, delayed posts, network answers). */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** The activity the app started last from the given one. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** A request to the Parse server with the master key; body may be null. */
    public static JSONObject rest(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(PARSE + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("X-Parse-Application-Id", "telriviaAppId");
            c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
            c.setRequestProperty("Content-Type", "application/json");
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            if (c.getResponseCode() >= 400) {
                throw new AssertionError(method + " " + path + ": " + text);
            }
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** Rows of a class matching a JSON where clause. */
    public static JSONArray find(String className, String where) {
        try {
            return rest("GET", "/classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null)
                    .getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The lines of a file that a stand-in appends JSON lines to, oldest first; a last line still being written is left out. */
    public static List<JSONObject> jsonLines(File file) throws Exception {
        List<JSONObject> lines = new ArrayList<>();
        String text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        String whole = text.substring(0, text.lastIndexOf('\n') + 1);
        for (String line : whole.isEmpty() ? new String[0] : whole.split("\n")) {
            lines.add(new JSONObject(line));
        }
        return lines;
    }

    /** Makes an initialised app user "@name" on the server, as sign-up would, and returns its objectId. */
    public static String makeUser(String name, String password) {
        try {
            JSONObject user = new JSONObject().put("username", "@" + name).put("password", password)
                    .put("email", name + "@example.com").put("displayName", name)
                    .put("searchName", "@" + name.toLowerCase()).put("allowSearch", true)
                    .put("status", "Hi").put("initialized", true);
            return rest("POST", "/users", user).getString("objectId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a user and signs the app in as that user. */
    public static PFUser signIn(String name) {
        makeUser(name, "secret");
        try {
            return (PFUser) ParseUser.logIn("@" + name, "secret");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
