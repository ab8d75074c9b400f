/*
 * Starts one Activity under Robolectric the way the launcher would, runs its main looper for a
 * while, then prints the texts AppTestSupport finds visible in its window and renders that window
 * into a PNG. The Activity is the target of the package's launch intent unless the start.activity
 * property names another class in the package. The picture goes to the path in start.picture, if
 * that property is set. Settings are reset before anything is launched.
 */
package com.renrinix.passwordsecure;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric (its host here): mvn -B test -Dtest=StartRunner
 * [-Dstart.activity=com.renrinix.passwordsecure.interaction.LoginActivity]. Launches the launcher
 * Activity (or the one named), lets it settle, prints the texts on the screen and saves a picture of
 * it to target/start-screen.png. Not part of the test suite (surefire leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        AppTestSupport.resetSettings();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = ApplicationProvider.getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage("com.renrinix.passwordsecure");
        } else {
            intent = new Intent().setComponent(new ComponentName("com.renrinix.passwordsecure", name));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the Activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of 100 ms advance the main looper's clock 3 seconds and run anything
        // posted to fall due in that time, such as postDelayed callbacks; each 10 ms real sleep
        // lets other threads make progress.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            SystemClock.sleep(10);
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("== Screen of " + activity.getClass().getName() + " ==");
        for (String text : AppTestSupport.visibleTexts(root)) System.out.println(text);

        // A fixed 1080x1920 px size, measured EXACTLY, so the picture does not depend on the
        // configured screen.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill makes transparent areas of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File out = new File(System.getProperty("start.picture", "target/start-screen.png"));
        // getAbsoluteFile gives a relative path like target/start-screen.png a parent directory
        // that can be created.
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== Picture: " + out.getAbsolutePath() + " ==");
    }
}
