/*
 * Exercises the home screen: its buttons, navigation drawer, options menu, back dialog and
 * promoted-app pager, read back through the intents Robolectric records instead of real launches.
 * Each test starts from TestDevice.setUp(), whose returned directory also holds the files h8
 * writes. A promotion feed is named through the artframe.adsFeed system property; without it the
 * pager gets no adapter, and tearDown clears the property so one test's feed does not reach the
 * next. The helpers find views by their visible text, open the drawer before tapping its items,
 * and tell which pager dot is filled by counting drawn pixels.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.mylibs.ConfigLibs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Directory from TestDevice.setUp(); h8 writes its feed and banner files there.
     */
    private File photos;

    @Before
    public void setUp() {
        photos = TestDevice.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty("artframe.adsFeed");
    }

    private static Intent started(MainActivity main) {
        // Each call takes the next recorded started intent, so two calls in a row return two
        // different launches, or null once none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Taps the view showing text (or its clickable parent) below root. */
    private static boolean tap(View root, String text) {
        // Depth-first search: children are tried in order, and the first TextView whose whole text
        // equals text wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable()) v = (View) v.getParent();
            v.performClick();
            TestDevice.idle();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Opens the drawer, then taps the item showing the string title; the assertion fails when no
     * view under nav_view shows that text.
     */
    private static void tapDrawer(MainActivity main, int title) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        TestDevice.idle();
        assertTrue(tap(main.findViewById(R.id.nav_view), main.getString(title)));
    }

    private static View dialogView() {
        // Decor view of the most recently shown dialog, searched for its views and text.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void h1_homeScreen() throws Exception {
        MainActivity main = TestDevice.launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("1.0.8", ((TextView) nav.getHeaderView(0).findViewById(R.id.appVer)).getText().toString());
        // The four buttons and the banner container must each be shown on screen, not merely
        // present.
        for (int id : new int[]{R.id.btnScrapbook, R.id.btnCollage, R.id.btnAlbum, R.id.btnMore, R.id.llBanerAdmob}) {
            assertTrue(main.findViewById(id).isShown());
        }
        View top = main.findViewById(R.id.llTop);
        // llTop keeps a 1024 by 500 shape: at 320 pixels wide its height is 320 * 500 / 1024 = 156
        // in integer maths.
        assertEquals(320, top.getWidth());
        assertEquals(320 * 500 / 1024, top.getHeight());
        // no promotion feed: the pager gets no adapter
        assertNull(((ViewPager) main.findViewById(R.id.viewpagerImage)).getAdapter());
    }

    @Test
    public void h2_scrapbookAndCollageAskForStorageThenOpenThePicker() throws Exception {
        TestDevice.revokeStorage();
        MainActivity main = TestDevice.launch();
        File album = new File(Environment.getExternalStorageDirectory(), Config.PATH_FOLDER);
        main.findViewById(R.id.btnCollage).performClick();
        // With storage revoked, the first press asks for WRITE_EXTERNAL_STORAGE: the request shows
        // up as a started intent with the permission-request action, and no other launch follows
        // it.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(main).getAction());
        assertNull(started(main));
        // The app's folder is not created before permission is given.
        assertFalse(album.exists());

        // Once both storage permissions are granted, the button creates the folder under external
        // storage and opens the picker in scrapbook mode.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btnScrapbook).performClick();
        assertTrue(album.isDirectory());
        Intent intent = started(main);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MainActivity.IS_SCRAPBOOK, false));
        // Collage opens the same picker with IS_SCRAPBOOK false.
        main.findViewById(R.id.btnCollage).performClick();
        assertFalse(started(main).getBooleanExtra(MainActivity.IS_SCRAPBOOK, true));
    }

    @Test
    public void h3_myAlbumOpensTheAlbum() throws Exception {
        MainActivity main = TestDevice.launch();
        main.findViewById(R.id.btnAlbum).performClick();
        assertEquals(MyAlbumActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void h4_moreOpensTheMakersStorePage() throws Exception {
        MainActivity main = TestDevice.launch();
        // Both the More button and the drawer's More Apps item must open this store link.
        String store = "https://play.google.com/store/apps/developer?id=Draveto%20Studio";
        main.findViewById(R.id.btnMore).performClick();
        Intent intent = started(main);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getDataString());
        tapDrawer(main, R.string.strMoreApps);
        assertEquals(store, started(main).getDataString());
    }

    @Test
    public void h5_aboutAndShare() throws Exception {
        MainActivity main = TestDevice.launch();
        shadowOf(main).clickMenuItem(R.id.action_about);
        TestDevice.idle();
        // The about dialog puts a space in front of the version and the store name.
        assertEquals(" 1.0.8", ((TextView) dialogView().findViewById(R.id.verCode)).getText().toString());
        assertEquals(" " + ConfigLibs.NAME_STORE, ((TextView) dialogView().findViewById(R.id.nameStore)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser; the wrapped ACTION_SEND carries the app link followed by
        // this package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(ConfigLibs.linkApp + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void h6_drawerFeedbackRateAndHome() throws Exception {
        MainActivity main = TestDevice.launch();
        tapDrawer(main, R.string.strFeedback);
        Intent mail = started(main);
        // Feedback opens a SENDTO intent with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        tapDrawer(main, R.string.strRateApp);
        assertEquals(ConfigLibs.linkApp + main.getPackageName(), started(main).getDataString());

        tapDrawer(main, R.string.strHome);
        // Home only closes the drawer: after a second of looper time the drawer is shut, nothing
        // was started and the screen stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertNull(started(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void h7_backAsksBeforeLeaving() throws Exception {
        MainActivity main = TestDevice.launch();
        // Back asks first: Stay dismisses the dialog and keeps the screen; a second Back followed
        // by Exit finishes it.
        main.onBackPressed();
        TestDevice.idle();
        assertTrue(tap(dialogView(), main.getString(R.string.strStay)));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        TestDevice.idle();
        assertTrue(tap(dialogView(), main.getString(R.string.strExit)));
        assertTrue(main.isFinishing());
    }

    /**
     * Writes a one-colour 64 by 32 PNG named after pkg and returns one feed entry as JSON text
     * with name, package name, banner file path and isapp set.
     */
    private String entry(String pkg, int color) throws Exception {
        File banner = new File(photos, pkg + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(banner)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "{\"name\":\"" + pkg + "\",\"packagename\":\"" + pkg + "\",\"banner\":\"" + banner + "\",\"isapp\":true}";
    }

    /** The side (-1 left, 1 right) of the filled dot of a two-dot indicator. */
    private static int filledDot(View indicator) {
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        // Counts the non-transparent pixels in the left and right halves; Integer.compare(right,
        // left) then gives -1 when the left half has more, 1 when the right has more and 0 on a
        // tie.
        int left = 0, right = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    if (x < bitmap.getWidth() / 2) left++; else right++;
                }
            }
        }
        return Integer.compare(right, left);
    }

    @Test
    public void h8_promotedAppsSlideAndOpenTheirStorePages() throws Exception {
        File feed = new File(photos, "feed.json");
        try (FileWriter out = new FileWriter(feed)) {
            // Three entries, the middle one with this app's own package name.
            out.write("[" + entry("com.example.red", Color.RED) + "," + entry("com.draveto.picturegrid.artframe", Color.GREEN)
                    + "," + entry("com.example.blue", Color.BLUE) + "]");
        }
        System.setProperty("artframe.adsFeed", feed.getPath());
        MainActivity main = TestDevice.launch();
        ViewPager pager = main.findViewById(R.id.viewpagerImage);
        View indicator = main.findViewById(R.id.indicator);
        // Only two pages, so this app's own entry is left out; the first page shows and the left
        // dot is filled.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(-1, filledDot(indicator));

        // After six seconds of looper time the pager is on page 1, and six more bring it back to
        // page 0, with the filled dot following each move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, filledDot(indicator));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(-1, filledDot(indicator));

        HashSet<String> opened = new HashSet<>();
        // Each page is an ImageView; tapping it starts a view intent for that app's store link,
        // and the set gathers one link per page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            // the banner, loaded by Glide on its own threads
            for (int t = 0; t < 100 && page.getDrawable() == null; t++) TestDevice.idle();
            assertNotNull(page.getDrawable());
            pager.getChildAt(i).performClick();
            opened.add(started(main).getDataString());
        }
        // Exactly the red and blue apps, in either order, and not this app.
        assertEquals(new HashSet<>(Arrays.asList(ConfigLibs.linkApp + "com.example.red", ConfigLibs.linkApp + "com.example.blue")), opened);
        // Once the home screen is gone, the pager slides no more.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
    }
}
