/*
 * Drives the app through Robolectric from the splash screen: a new device is set up with a key and
 * PIN, a user then logs in against the test service, and each test checks the activity started
 * next, the alert shown or the state held in ApplicationDataManager.Singleton. The static helpers
 * build on one another (startNewDevice, initialize, initialized, enter, logIn), and other tests
 * reuse them to reach a logged-in dashboard. Each helper that clicks a button calls awaitTask
 * before it returns, so the work the click starts has finished before the caller asserts.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataPersistanceManager;

/** Start, initialize, log in, reset key and PIN, log out, restart. */
public class LoginTest extends AppTestBase {

    /**
     * A fresh install goes from the splash screen to initialization, and next is given the splash
     * activity and the class it must have started.
     */
    static InitializationActivity startNewDevice() {
        return next(start(SplashScreenActivity.class), InitializationActivity.class);
    }

    /**
     * Fills both fields and clicks Initialize but checks no outcome, so callers assert on the
     * alert or the next activity; an empty PIN, or a PIN such as 9999, leaves the user on this
     * screen.
     */
    static void initialize(InitializationActivity init, String key, String pin) throws Exception {
        ((EditText)init.findViewById(R.id.txtKey)).setText(key);
        ((EditText)init.findViewById(R.id.txtPIN)).setText(pin);
        init.findViewById(R.id.btnInitialize).performClick();
        awaitTask();
    }

    /**
     * Returns a login screen on a device set up with DEMO-KEY and PIN 1234, which the test service
     * accepts with a single server, so the server spinner stays hidden.
     */
    static LoginActivity initialized() throws Exception {
        InitializationActivity init = startNewDevice();
        initialize(init, "DEMO-KEY", "1234");
        return next(init, LoginActivity.class);
    }

    /**
     * Like initialize, it reports nothing itself, so callers read the alert or the started
     * activity.
     */
    static void enter(LoginActivity login, String userName, String password) throws Exception {
        ((EditText)login.findViewById(R.id.txtUserName)).setText(userName);
        ((EditText)login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        awaitTask();
    }

    /** Initializes the device and logs the user in, from the app's start; returns the dashboard. */
    static DashboardActivity logIn(String userName) throws Exception {
        return logIn(initialized(), userName);
    }

    /** Logs the user in on the login screen; returns the dashboard. */
    static DashboardActivity logIn(LoginActivity login, String userName) throws Exception {
        // Every test user logs in with the password secret, and the second awaitTask lets the
        // tasks the dashboard starts on opening finish before the caller reads it.
        enter(login, userName, "secret");
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        awaitTask();
        return dashboard;
    }

    @Test
    public void aNewDeviceStartsOnTheInitializationScreen() {
        InitializationActivity init = startNewDevice();
        assertTrue(init.findViewById(R.id.txtKey) instanceof EditText);
        assertTrue(init.findViewById(R.id.txtPIN) instanceof EditText);
    }

    @Test
    public void initializingSavesTheDeviceAndAnInitializedDeviceStartsOnLogin() throws Exception {
        LoginActivity login = initialized();
        assertEquals("DEMO-KEY", ApplicationDataManager.Singleton.getApplicationData().getKey());
        assertEquals(View.GONE, login.findViewById(R.id.spAvailableServers).getVisibility());

        // Clearing the in-memory data and restarting from the splash screen still leads to login,
        // which shows the device settings were saved and not only held in memory.
        ApplicationDataManager.Singleton.clearUserAndApplicationData();
        next(start(SplashScreenActivity.class), LoginActivity.class);
    }

    @Test
    public void initializationErrors() throws Exception {
        InitializationActivity init = startNewDevice();
        // A blank PIN is caught before any request is made, so the alert is blank_key_or_pin and
        // no activity starts.
        initialize(init, "DEMO-KEY", "");
        assertEquals(init.getString(R.string.blank_key_or_pin), alertMessage());
        assertNull(shadowOf(init).getNextStartedActivity());

        // The service rejects PIN 9999, and the key field is enabled again afterwards, so the form
        // can be used for another try.
        initialize(init, "DEMO-KEY", "9999");
        assertEquals(init.getString(R.string.unable_to_retrieve_url), alertMessage());
        assertTrue(init.findViewById(R.id.txtKey).isEnabled());
        assertNull(shadowOf(init).getNextStartedActivity());
    }

    @Test
    public void aDeviceWithTwoServersPicksOneOnLogin() throws Exception {
        InitializationActivity init = startNewDevice();
        // MULTI-KEY with 5678 yields two servers, so the spinner is shown; choosing position 1,
        // Backup, makes the login use url plus /backup.
        initialize(init, "MULTI-KEY", "5678");
        LoginActivity login = next(init, LoginActivity.class);
        Spinner servers = (Spinner)login.findViewById(R.id.spAvailableServers);
        assertEquals(View.VISIBLE, servers.getVisibility());
        assertEquals(2, servers.getCount());
        assertEquals("Backup", servers.getItemAtPosition(1).toString());
        servers.setSelection(1);
        enter(login, "manager", "secret");
        next(login, DashboardActivity.class);
        assertEquals(url + "/backup", ApplicationDataManager.Singleton.getSelectedServerUrl());
    }

    @Test
    public void aLastServerWithNoNameIsLeftOut() throws Exception {
        InitializationActivity init = startNewDevice();
        // ODD-KEY's server list ends with an entry that has no name, and that entry is dropped,
        // leaving only Head office.
        initialize(init, "ODD-KEY", "2468");
        next(init, LoginActivity.class);
        assertEquals(1, ApplicationDataManager.Singleton.getAvailableServers().length);
        assertEquals("Head office", ApplicationDataManager.Singleton.getAvailableServers()[0].toString());
    }

    @Test
    public void logInLoadsTheUserAndOpensTheDashboard() throws Exception {
        logIn("manager");
        assertEquals("Company", ApplicationDataManager.Singleton.getUserData().currentLocation.name);
        assertTrue(ApplicationDataManager.Singleton.isUserLoggedIn());
    }

    @Test
    public void loginErrors() throws Exception {
        LoginActivity login = initialized();
        // Every case reuses the same screen, which shows it stays usable after an alert: blank
        // password, wrong password, unknown user, a user with no password set and one with no
        // location; the last two messages are formatted with the user name.
        enter(login, "manager", "");
        assertEquals(login.getString(R.string.blank_username_or_password), alertMessage());
        enter(login, "manager", "wrong");
        assertEquals(login.getString(R.string.invalid_credentials), alertMessage());
        enter(login, "nobody", "secret");
        assertEquals(login.getString(R.string.invalid_credentials), alertMessage());
        enter(login, "newuser", "secret");
        assertEquals(String.format(login.getString(R.string.password_not_set), "newuser"), alertMessage());
        enter(login, "nolocation", "secret");
        assertEquals(String.format(login.getString(R.string.location_not_set), "nolocation"), alertMessage());

        // ServerSocket(0) binds a free port chosen by the system, and closing it leaves nothing
        // listening there, so the login request cannot connect; the failure alert appears, the
        // button is enabled again and no activity starts.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ApplicationDataManager.Singleton.setSelectedServerUrl("http://127.0.0.1:" + closedPort + "/mobileservice.svc");
        enter(login, "manager", "secret");
        assertEquals(login.getString(R.string.failure_connecting_to_web_server), alertMessage());
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void userDataThatCannotBeSavedIsReported() throws Exception {
        LoginActivity login = initialized();
        // A directory made at the user data file's path means the file cannot be written, so the
        // login shows a dialog titled user_data_not_saved.
        assertTrue(login.getFileStreamPath(DataPersistanceManager.USER_DATA_FILE_NAME).mkdir());
        enter(login, "manager", "secret");
        assertEquals(login.getString(R.string.user_data_not_saved), shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void resetKeyAndPINAsksFirst() throws Exception {
        LoginActivity login = initialized();
        shadowOf(login).clickMenuItem(R.id.mnuResetKeyAndPIN);
        // Declining the confirmation keeps the device initialized and stays on login; accepting it
        // clears initialization and opens the initialization screen, and a restart from the splash
        // goes there too.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(ApplicationDataManager.Singleton.isUserInitialized());

        shadowOf(login).clickMenuItem(R.id.mnuResetKeyAndPIN);
        answer(DialogInterface.BUTTON_POSITIVE);
        next(login, InitializationActivity.class);
        assertFalse(ApplicationDataManager.Singleton.isUserInitialized());
        ApplicationDataManager.Singleton.clearUserAndApplicationData();
        next(start(SplashScreenActivity.class), InitializationActivity.class);
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        DashboardActivity dashboard = logIn("manager");
        // Logging out clears the user and leads back to login rather than to initialization.
        shadowOf(dashboard).clickMenuItem(R.id.mnuLogOut);
        next(dashboard, LoginActivity.class);
        assertFalse(ApplicationDataManager.Singleton.isUserLoggedIn());
        assertNull(ApplicationDataManager.Singleton.getUserData().user);
    }

    @Test
    public void aRestartTheSameDayGoesStraightToTheDashboard() throws Exception {
        logIn("regional");
        // After memory is cleared, a restart opens the dashboard directly with the saved user
        // regional, so the same-day login is restored from saved data.
        ApplicationDataManager.Singleton.clearUserAndApplicationData();
        next(start(SplashScreenActivity.class), DashboardActivity.class);
        assertEquals("regional", ApplicationDataManager.Singleton.getUserData().user.userName);
    }
}
