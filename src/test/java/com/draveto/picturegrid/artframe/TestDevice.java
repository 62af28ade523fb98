package com.draveto.picturegrid.artframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import mediastore.MediaStoreProvider;

/** The host's part for tests: photos in the media store, permissions, the launcher, waiting. */
public final class TestDevice {
    private static File root;
    private static long age;

    private TestDevice() {
    }

    /** A fresh photo folder behind the media store, storage granted, the app's data dir made. */
    public static File setUp() {
        Application app = RuntimeEnvironment.getApplication();
        root = RuntimeEnvironment.getTempDirectory().create("photos").toFile();
        age = 0;
        MediaStoreProvider.register(root);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new File("/data/data/" + app.getPackageName()).mkdirs();
        return root;
    }

    public static void revokeStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A solid JPEG in root/bucket; each photo made is older than the one before. */
    public static File photo(String bucket, String name, int color, int w, int h) throws IOException {
        File file = new File(new File(root, bucket), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        file.setLastModified(1_700_000_000_000L - 10_000L * age++);
        return file;
    }

    /** The activity of the manifest's launcher intent, set up. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(intent);
        Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        assertEquals(MainActivity.class, launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** The activity that `from` started last, built from its intent and set up. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets AsyncTask work finish and runs the main looper until both are quiet. */
    public static void idle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the grid's item at position as a finger would, its view made if not on screen. */
    public static void tapGrid(GridView grid, int position) {
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (child == null) {
            child = grid.getAdapter().getView(position, null, grid);
        }
        grid.performItemClick(child, position, grid.getAdapter().getItemId(position));
        idle();
    }

    /**
     * The editor as a user reaches it: home, Collage or Scrapbook, the one album, a photo per
     * colour (one bucket, in the order given), Next.
     */
    public static CollageActivity openEditor(boolean scrapBook, int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            photo("Editor", "photo" + i + ".jpg", colors[i], 240, 180);
        }
        MainActivity main = launch();
        main.findViewById(scrapBook ? R.id.btnScrapbook : R.id.btnCollage).performClick();
        GalleryActivity gallery = next(main, GalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        tapGrid(grid, 0);
        for (int i = 0; i < colors.length; i++) {
            tapGrid(grid, i);
        }
        gallery.findViewById(R.id.llBtnNext).performClick();
        return next(gallery, CollageActivity.class);
    }
}
