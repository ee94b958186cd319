package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;

import torsazo.mobile.foundation.ApplicationDataManager;

public class LoginTest extends AppTestBase {

    /** Initializes the device and logs in, from the app's start, and returns the dashboard. */
    static DashboardActivity logIn(String userName) throws Exception {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        InitializationActivity init = next(splash, InitializationActivity.class);
        ((EditText)init.findViewById(R.id.txtKey)).setText("DEMO-KEY");
        ((EditText)init.findViewById(R.id.txtPIN)).setText("1234");
        init.findViewById(R.id.btnInitialize).performClick();
        awaitTask();
        LoginActivity login = next(init, LoginActivity.class);
        ((EditText)login.findViewById(R.id.txtUserName)).setText(userName);
        ((EditText)login.findViewById(R.id.txtPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        awaitTask();
        return next(login, DashboardActivity.class);
    }

    @Test
    public void initializeAndLogIn() throws Exception {
        DashboardActivity dashboard = logIn("manager");
        assertNotNull(dashboard);
        assertEquals("Company", ApplicationDataManager.Singleton.getUserData().currentLocation.name);
    }
}
