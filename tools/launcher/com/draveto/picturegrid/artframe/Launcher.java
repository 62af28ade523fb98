/*
 * Runs the app once as a single JUnit test. It points the media store at a photo folder, grants
 * storage, then builds and sets up whichever activity the manifest names as launcher. The host
 * steps come first so that the activity's first media queries and permission checks already see
 * them. After the looper rounds, the decor view is drawn into a bitmap, saved as PNG, and walked
 * by printTexts.
 */
package com.draveto.picturegrid.artframe;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The start (see README): the host's part under Robolectric. The media store over the photo folder
 * named by -Dartframe.photos, the storage permissions granted, /data/data/<package> made, then the
 * manifest's launcher intent started; the screen goes to -Dartframe.screen (target/screen.png) and
 * the texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The relative default "photos" is resolved against the working directory, so the provider
        // gets absolute paths.
        MediaStoreProvider.register(new File(System.getProperty("artframe.photos", "photos")).getAbsoluteFile());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new File("/data/data/" + app.getPackageName()).mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A manifest without a launcher gives a null intent and a NullPointerException; a launcher
        // class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Twenty rounds of 100 ms give about two seconds; work that posts later misses the
        // capture.
        for (int i = 0; i < 20; i++) { // background loads (e.g. banners) land on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout done by setup(); a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("artframe.screen", "target/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        printTexts(decor);
    }

    /**
     * Walks depth-first in child order and prints a parent's text before its children's; buttons
     * count too, being TextViews.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
