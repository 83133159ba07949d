// Stand-in for the device that runs the app: Robolectric plays Android, and this class plays the
// launcher and the activity manager. It starts the stand-in server with stubs/server/inventory.json,
// launches SplashActivity as a launcher icon would, runs the main looper in step with the clock,
// starts each activity that the app asks for, and writes a PNG of each screen under
// target/screens/. It adds no behaviour of the app's own.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ps.theme.pro.ui.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// The server starts before the app does; with Conscrypt installed after that, the JDK's own TLS
// fails to initialise in its handshakes.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class Launcher {
    private static final File SCREENS = new File("target/screens");
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(new File("stubs/server/inventory.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Taps the app's icon twice, as a user would on two days: the first run fetches the ad policy,
     * so the second one's splash can request its ad.
     */
    @Test
    public void start() throws Exception {
        List<Activity> screens = new ArrayList<>();
        for (int launch = 0; launch < 2; launch++) {
            Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.ps.theme.pro", SplashActivity.class.getName());
            screens.add(Robolectric.buildActivity(SplashActivity.class, icon).setup().get());
            // Runs until no screen has been started for 5 s (the splash alone takes 5 s), 60 s at
            // most.
            long begin = System.currentTimeMillis();
            long lastStart = begin;
            while (System.currentTimeMillis() - lastStart < 5000 && System.currentTimeMillis() - begin < 60000) {
                run(100);
                // Robolectric hands the started intents back newest first.
                List<Intent> started = new ArrayList<>();
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    started.add(0, next);
                    lastStart = System.currentTimeMillis();
                }
                for (Intent intent : started) {
                    // Earlier screens are left resumed, whereas Android pauses and then stops the
                    // activity that a new one covers.
                    screens.add(start(intent));
                }
            }
        }
        SCREENS.mkdirs();
        for (int i = 0; i < screens.size(); i++) {
            shoot(screens.get(i), (i + 1) + "-" + screens.get(i).getClass().getSimpleName());
        }
    }

    /**
     * Lets the app's threads work for the given time while the main looper follows the clock.
     */
    private static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Only explicit intents to classes on this classpath start. An implicit one has no
        // component and throws NullPointerException, where Android would resolve it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("started " + type.getSimpleName());
        return controller.get();
    }

    private static void shoot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
