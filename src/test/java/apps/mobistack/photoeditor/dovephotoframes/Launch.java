/*
 * Drives the real screens under Robolectric's native graphics, so the saved PNGs show actual
 * drawing. The photos are copied after MainActivity exists, since its folder comes from that
 * activity. They are copied before the tap, since the button reads the folder only when clicked.
 */
package apps.mobistack.photoeditor.dovephotoframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: mvn test -Dtest=Launch -Dphotos=DIR puts the photos
 * of DIR into the app's pictures folder, starts MainActivity, taps its button, starts the activity
 * its intent names and saves a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Without -Dphotos the property is null and new File throws NullPointerException.
        // Files.copy throws if a photo of that name is already there.
        for (File photo : new File(System.getProperty("photos")).listFiles()) {
            Files.copy(photo.toPath(), new File(pictures, photo.getName()).toPath());
        }
        save(main, "main");
        ShareActivityTest.tapPhotosButton(main);
        // Robolectric records the start instead of launching, so the test builds the named
        // activity itself from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // lets the promo fetch and Glide's threads deliver, and the screen draw frames meanwhile
        for (int i = 0; i < 40; i++) {
            // The sleep gives background threads real time, and idleFor runs the main-looper tasks
            // that are due; 40 rounds give each about two seconds.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        save(next, "share");
    }

    static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // a second draw a second later shows the end of what the first one started (Glide's cross-fade)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or the
        // stream throws.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved target/" + name + ".png");
    }
}
