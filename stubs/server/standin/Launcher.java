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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(new File("stubs/server/inventory.json"));
        try {
            SCREENS.mkdirs();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.ps.theme.pro", SplashActivity.class.getName());
            Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            // The splash's progress runs for 5 s, and each screen gets 3 s before its picture.
            long deadline = System.currentTimeMillis() + 30000;
            long shotAt = System.currentTimeMillis() + 3000;
            boolean shot = false;
            while (System.currentTimeMillis() < deadline) {
                run(100);
                if (!shot && System.currentTimeMillis() >= shotAt) {
                    shoot(current);
                    shot = true;
                }
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(current.getApplication()).getNextStartedActivity();
                }
                if (next != null) {
                    if (!shot) {
                        shoot(current);
                    }
                    current = start(next);
                    shot = false;
                    shotAt = System.currentTimeMillis() + 3000;
                    deadline = Math.max(deadline, shotAt + 1000);
                }
            }
            if (!shot) {
                shoot(current);
            }
        } finally {
            server.stop();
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
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        System.out.println("started " + type.getSimpleName());
        return controller.get();
    }

    private static void shoot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(SCREENS, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
