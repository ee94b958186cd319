package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aNewDeviceStartsOnTheInitializationScreen() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(InitializationActivity.class.getName(), next.getComponent().getClassName());

        InitializationActivity init = Robolectric.buildActivity(InitializationActivity.class, next).setup().get();
        assertNotNull(init.findViewById(R.id.txtKey));
        assertNotNull(init.findViewById(R.id.txtPIN));
        assertNotNull(init.findViewById(R.id.btnInitialize));
    }
}
