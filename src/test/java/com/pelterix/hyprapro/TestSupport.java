package com.pelterix.hyprapro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.core.SettingsHolder;
import app.core.VolleyManager;

import com.pelterix.hyprapro.login.LoginActivity;
import com.pelterix.hyprapro.service.HTService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The stand-in server, the login through the login screen, and the waits and view look-ups of the tests. */
public final class TestSupport {

    /** The services that the test created; they are stopped as it ends. */
    private static final List<ServiceController<?>> services = new ArrayList<>();

    private TestSupport() {
    }

    /** Clears the process-wide snapshots that the previous test's application left. */
    public static void resetSnapshots() {
        AppSettings.reset();
        LoginPrefs.clearInstance();
        SettingsHolder.clearInstance();
    }

    /** Starts the stand-in as the app's dispatch server, on a device that has granted the app's permissions. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty(AppConfig.DISPATCH_URL, server.baseUrl(StandInServer.DISPATCH));
        resetSnapshots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // the device's back camera, which CameraX's preview binds to
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(camera);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // what CameraX needs to know of it: its level, orientation and stream sizes (JPEG, private, YUV);
        // CameraX keeps the cameras it found first for the whole process
        characteristics.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, new Size(320, 240)).addOutputSize(0x22, new Size(320, 240)).addOutputSize(0x23, new Size(320, 240)).build());
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        return server;
    }

    /** Types the credentials on a new login screen and taps the login button. */
    public static LoginActivity submitLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txt_username)).setText(user);
        ((TextView) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in on the login screen and returns the home intent it starts. */
    public static Intent logIn(String user, String password) {
        LoginActivity login = submitLogin(user, password);
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // the settings snapshot is read again by the next screen, as after a real start
        AppSettings.reset();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Starts the stand-in, logs driver1 in and lets the screens bind the background service. */
    public static StandInServer loggedIn() throws Exception {
        StandInServer server = startServer();
        logIn("driver1", "pass1234");
        bindableService();
        return server;
    }

    /** Lets the screens bind the background service, created as the system would on their bind. */
    public static HTService bindableService() {
        HTService service = created(Robolectric.buildService(HTService.class)).get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), HTService.class), service.onBind(null));
        return service;
    }

    /** Creates the service as the system does; it is stopped as the test ends (finish). */
    public static <T extends Service> ServiceController<T> created(ServiceController<T> service) {
        services.add(service.create());
        return service;
    }

    /**
     * Ends a test with nothing of its own in flight, so that no reply reaches the next test: the
     * app's requests answered, the services it created stopped, then the stand-in stopped.
     */
    public static void finish(StandInServer server) {
        idleUntil(TestSupport::answered);
        services.forEach(ServiceController::destroy);
        services.clear();
        server.stop();
    }

    /** Whether every request of the app's Volley queue has had its reply delivered (Volley keeps it until then). */
    public static boolean answered() {
        int[] inFlight = {0};
        VolleyManager.getInstance(RuntimeEnvironment.getApplication()).getQueue(RuntimeEnvironment.getApplication())
                .cancelAll(request -> inFlight[0]++ < 0); // counts them, cancels none
        return inFlight[0] == 0;
    }

    /** Runs the main looper until done, letting Volley's replies from the stand-in arrive. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the requests the stand-in received, in order; only those named, if any are. */
    public static List<String> requests(StandInServer server, String... only) {
        List<String> names = new ArrayList<>();
        for (StandInServer.Request request : server.received()) {
            if (only.length == 0 || Arrays.asList(only).contains(request.name)) {
                names.add(request.name);
            }
        }
        return names;
    }

    /** Lays a view out at a phone's size, as a frame would, so that a list's rows exist. */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The first view of that type under view, or null. */
    public static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view under view that shows text, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
