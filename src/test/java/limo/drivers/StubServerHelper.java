package limo.drivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts stubs/server once per test run as a child process of this JDK's java, and points the app
 * at it through the JVM's proxy settings: http.proxyHost/Port for Volley and PubNub,
 * socksProxyHost/Port for signup's DefaultHttpClient. Loopback stays direct.
 */
public final class StubServerHelper {

    private StubServerHelper() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("stub.http.port") != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", "0", "0", "stubs/server/seed.txt")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("http=")) {
            throw new IOException("stub server did not start: " + first);
        }
        String[] ports = first.replace("http=", "").replace("socks=", "").split(" ");
        final PrintWriter log = new PrintWriter(new FileWriter("target/stub-server.log"), true);
        Thread logger = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    log.println(line);
                }
            } catch (IOException e) {
                // the server ended
            }
        }, "stub-server-log");
        logger.setDaemon(true);
        logger.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", ports[0]);
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", ports[1]);
        System.setProperty("stub.http.port", ports[0]);
    }

    /** Starts the server if needed and puts its state back to the seed. */
    public static void reset() throws IOException {
        start();
        call("POST", "/stub/reset");
    }

    public static JSONObject state() throws Exception {
        return new JSONObject(call("GET", "/stub/state"));
    }

    public static String call(String method, String path) throws IOException {
        return call(method, path, "");
    }

    /** A request of the test's own, straight to the stub server (e.g. a login from another device). */
    public static String call(String method, String path, String form) throws IOException {
        URL url = new URL("http://127.0.0.1:" + System.getProperty("stub.http.port") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (!form.isEmpty()) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** Runs the main looper until the condition holds, for the work on other threads to land. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the progress dialog of a request is gone: its answer has been handled. */
    public static void waitForResponse() throws Exception {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** Waits for an alert (not a progress dialog) to show and returns it. */
    public static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert to show, closes it and returns its message. */
    public static String waitForAlert() throws Exception {
        Dialog dialog = waitForDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** The app's start as the host makes it: location allowed and known, then the launcher intent. */
    public static Activity startApp() throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(28.6139);
        location.setLongitude(77.2090);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Logs a driver in through the real Login and returns the screen it opens. */
    public static LandingActivity login(String phone, String password) throws Exception {
        return login((Login) startApp(), phone, password);
    }

    public static LandingActivity login(Login login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return waitForNext(login, LandingActivity.class);
    }

    /** The next service the app started of that type; those of other types before it are passed over. */
    public static Intent nextService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Waits until the activity starts another and returns that one, created and resumed. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
