/*
 * Boots the app under Robolectric with native graphics, launches an entry activity, follows at
 * most one hand-off to a next activity, and then renders whatever ends up on screen into a single
 * PNG. The launch intent comes either from the package manager or from a system property. After
 * setup, one second of main-looper time lets delayed posts run. Only the activity chosen after
 * that hand-off is drawn, with any showing dialog composited on top. The dialog step must
 * therefore come after the hand-off, or it would overlay the wrong screen.
 */
package ixdevex.wadeleteforeveryone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: the Application named in the manifest,
 * then the manifest's launcher activity (or the activity that -Dactivity names), then the splash
 * delay. Prints what shows and writes target/start.png. Run by the README's start command, not
 * by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // -Dactivity=<class> starts that activity by an explicit intent instead of the launcher.
        String activity = System.getProperty("activity");
        // An unset or empty property falls back to the package's launch intent. If the manifest
        // declares no launcher, that intent is null and getComponent below throws.
        Intent launch = activity == null || activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, activity);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the main looper's clock by one second so that delayed posts, such as a splash
        // timer, fire before anything is inspected.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A started intent counts as a hand-off only when the first activity is finishing. An
        // activity that started something but stayed open remains the one drawn.
        if (next != null && shown.isFinishing()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(nextClass, next).setup().get();
            // Runs only what the second activity posted during setup, without advancing the clock
            // further.
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Activity shown: " + shown.getClass().getName());

        View decor = shown.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and draw fills it in place.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown: " + dialog.getClass().getName() + " over " + shown.getClass().getSimpleName());
            View dialogDecor = dialog.getWindow().getDecorView();
            // A translucent black layer dims the activity before the dialog is painted over it,
            // mimicking the dialog's scrim.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            canvas.save();
            // Centres the dialog by shifting the canvas by half the size difference. For example,
            // a 480x800 screen and a 400x300 dialog give an offset of (40, 250). save and restore
            // keep this shift from affecting later drawing.
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f, (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }

        File png = new File("target/start.png");
        // The relative path resolves against the working directory, and its target folder must
        // already exist. PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
