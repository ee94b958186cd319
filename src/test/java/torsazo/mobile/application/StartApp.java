/*
 * Runs the app by hand instead of checking it: a MobileService starts on the port and data folder
 * named in stubs/service/service.properties, and ApplicationDataManager is pointed at the URL it
 * returns. A launcher intent then opens the splash activity, and every activity it leads to is
 * built and drawn to a PNG until one starts nothing.
 */
package torsazo.mobile.application;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import mobileservice.MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import torsazo.mobile.foundation.ApplicationDataManager;

/**
 * The README's start command: starts the service replacement on the port of its settings, points
 * the app at it, launches the app from its launcher activity as the Android launcher does, follows
 * each activity it starts and saves a PNG of every screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/service/service.properties")) {
            settings.load(in);
        }
        // The data setting is resolved against stubs/service, so a value of x reads
        // stubs/service/x.
        MobileService service = new MobileService(Paths.get("stubs/service", settings.getProperty("data")));
        String url = service.start(Integer.parseInt(settings.getProperty("port")));
        ApplicationDataManager.Singleton.setSelectedServerUrl(url);
        System.out.println("service replacement at " + url);

        Path screens = Files.createDirectories(Paths.get("target/screens"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("torsazo.mobile.application", SplashScreenActivity.class.getName());
        int n = 0;
        // The loop ends once the activity just built has started no other; each pass builds the
        // class named by that intent, so extras passed during navigation reach the next screen.
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling the main looper runs the work the activity has posted before the screen is
            // drawn.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            // The decor view draws into an ARGB_8888 bitmap of its own size, and native graphics
            // mode makes those pixels real rendering.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Numbering from 01 keeps the files in visiting order, as 01-SplashScreenActivity.png,
            // then 02- for the screen after it.
            Path png = screens.resolve(String.format("%02d-%s.png", ++n, type.getSimpleName()));
            try (OutputStream out = new FileOutputStream(png.toFile())) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + png);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        service.stop();
    }
}
