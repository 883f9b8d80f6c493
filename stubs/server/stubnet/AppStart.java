package stubnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README): launches the app in its host, Robolectric, the way Android does from
 * the manifest's launcher, against the stub server (not started with -Dstub.off=true). Lets the
 * main looper and background work settle, following each started activity, then prints the
 * activity reached and the texts on its screen and saves a screenshot under target/. Run with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false (its name keeps it out of
 * surefire's default includes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        if (!Boolean.getBoolean("stub.off")) StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> controller = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long quiet = System.currentTimeMillis() + 4000, end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < Math.min(quiet, end)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = controller.pause();
                controller = launch(next);
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
                quiet = System.currentTimeMillis() + 4000;
            }
            Thread.sleep(50);
        }
        Activity activity = controller.get();
        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        if (!print(root)) System.out.println("  (no text on screen)");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogRoot != null) {
            System.out.println("Dialog (" + dialog.getClass().getSimpleName() + "):");
            print(dialogRoot);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogRoot != null) {
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
        }
        File file = new File("target", "start-screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Prints the texts of the shown TextViews and Buttons under view; false when there are none. */
    private static boolean print(View view) {
        boolean any = false;
        if (!view.isShown()) return false;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + (view instanceof Button ? "[Button] " : "") + ((TextView) view).getText());
            any = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) any |= print(((ViewGroup) view).getChildAt(i));
        }
        return any;
    }
}
