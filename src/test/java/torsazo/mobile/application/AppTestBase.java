package torsazo.mobile.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import mobileservice.MobileService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.AsyncTaskManager;
import torsazo.mobile.foundation.DataManager;

/**
 * Runs the app in Robolectric against the service replacement, started on a free loopback port,
 * and drives its screens the way a user and the Android host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MobileService service;
    protected static String url;

    @Before
    public void startFresh() throws Exception {
        if (service == null) {
            service = new MobileService(Paths.get("stubs/service/mobile-data.txt"));
            url = service.start(0);
        }
        DataManager.Singleton.clearData();
        ApplicationDataManager.Singleton.clearUserAndApplicationData();
        AsyncTaskManager.Singleton.setCurrentAsyncTask(null);
        ApplicationDataManager.Singleton.setSelectedServerUrl(url);
    }

    @AfterClass
    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    /** Lets the main looper run until the condition holds, as background tasks finish. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    /** Waits for the app's current background task to finish and be handled. */
    protected static void awaitTask() throws InterruptedException {
        await(() -> AsyncTaskManager.Singleton.getCurrentAsyncTask() == null);
    }

    /** Builds the activity that the given one started last, as the host does. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertTrue("started " + intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The message of the alert shown last. */
    protected static String alertMessage() {
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the alert shown last. */
    protected static void answer(int which) {
        ((AlertDialog)ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's options menu, created and prepared as the host does when it is opened. */
    protected static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }
}
