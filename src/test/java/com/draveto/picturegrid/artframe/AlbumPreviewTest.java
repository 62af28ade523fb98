/*
 * Drives the app under Robolectric from the home screen into the album list and on to the preview
 * of one saved picture. It checks the grid's order and columns, the hidden list when there is
 * nothing to show, the preview's image, folder label and rate dialog, the promo pager built from a
 * feed file, and the three share buttons. Fixtures are PNGs written straight into the album folder
 * with set modification times, so the expected order comes from those times. The helpers chain:
 * saved and threeSaved make files, openAlbum launches and waits for the scan, openPreview taps an
 * item, and until polls a condition between idle steps.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.draveto.mylibs.AppDataApplication;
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
import java.io.InputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewTest {
    /**
     * Built from the same expression as UtilLibs.getMyAlbum, so fixtures land where the album
     * screen reads; setUp does not create it, which lets a test start with no folder at all.
     */
    private File album;

    @Before
    public void setUp() {
        TestDevice.setUp();
        album = new File(Environment.getExternalStorageDirectory() + Config.PATH_FOLDER);
    }

    @After
    public void clearFeed() {
        // System properties outlive a single test in the same JVM, so the feed path set by the
        // pager test is removed after every test.
        System.clearProperty(AppDataApplication.ADS_FEED_SETTING);
    }

    /** A PNG of one colour in the album folder, modified at that second. */
    private File saved(String name, int color, long second) throws Exception {
        // The folder may not exist yet; when it already does, mkdirs returns false, which is
        // ignored here.
        album.mkdirs();
        File file = new File(album, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setLastModified takes milliseconds, so second 3_000_000 becomes 3_000_000_000 ms; the
        // newest-first assertions rest on these times, not on names.
        file.setLastModified(second * 1000);
        return file;
    }

    /** Three files of different ages; returns the middle one. */
    private File threeSaved() throws Exception {
        // Written out of age order, so neither write order (red, blue, green) nor name order (mid,
        // new, old, giving green, blue, red) matches the expected blue, green, red.
        saved("old.png", Color.RED, 1_000_000);
        saved("new.png", Color.BLUE, 3_000_000);
        return saved("mid.png", Color.GREEN, 2_000_000);
    }

    private static void until(BooleanSupplier done) {
        // Up to 300 idle passes, stopping as soon as the condition holds; the final check fails
        // with "timed out" if it never did.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            TestDevice.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int centre(View view) {
        // The view must already be laid out, since Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Home, My Album, the scan done. */
    private RecyclerView openAlbum() throws Exception {
        MainActivity main = TestDevice.launch();
        main.findViewById(R.id.btnAlbum).performClick();
        RecyclerView list = (RecyclerView) TestDevice.next(main, MyAlbumActivity.class).findViewById(R.id.recycler_view);
        // Either outcome means the scan is over: a hidden list for no pictures, or a list with
        // children.
        until(() -> list.getVisibility() == View.GONE || list.getChildCount() > 0);
        return list;
    }

    /** An album item tapped; the interstitial never fills. */
    private PreviewActivity openPreview(int position) throws Exception {
        RecyclerView list = openAlbum();
        // The child index matches the adapter position here because at most three items are shown,
        // all on screen.
        list.getChildAt(position).performClick();
        return TestDevice.next((Activity) list.getContext(), PreviewActivity.class);
    }

    @Test
    public void albumListsFilesNewestFirstInTwoColumns() throws Exception {
        threeSaved();
        RecyclerView list = openAlbum();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // With two columns the first two items share a row, so their tops are equal.
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(1).getTop());
        // Thumbnails load after layout, so this waits on the last item's image and then reads the
        // first two without waiting.
        until(() -> centre(list.getChildAt(2)) == Color.RED);
        assertEquals(Color.BLUE, centre(list.getChildAt(0)));
        assertEquals(Color.GREEN, centre(list.getChildAt(1)));
    }

    @Test
    public void missingOrEmptyAlbumHidesTheList() throws Exception {
        assertEquals(View.GONE, openAlbum().getVisibility());
        // mkdirs returning true shows the first openAlbum ran with no folder; the second run then
        // sees an existing but empty folder.
        assertTrue(album.mkdirs());
        assertEquals(View.GONE, openAlbum().getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsPreview() throws Exception {
        String mid = threeSaved().getAbsolutePath();
        // Position 1 is the middle-aged file: new.png at 0, mid.png at 1, old.png at 2.
        assertEquals(mid, openPreview(1).getIntent().getStringExtra(Config.URI_BURFER));
    }

    @Test
    public void previewShowsImageFolderAndRateDialogButNoAdArea() throws Exception {
        saved("new.png", Color.BLUE, 3_000_000);
        PreviewActivity preview = openPreview(0);
        // The preview image is decoded after the activity opens, so its centre colour is polled.
        until(() -> centre(preview.findViewById(R.id.imPreview)) == Color.BLUE);
        assertEquals(preview.getString(R.string.strFolder) + Config.PATH_FOLDER,
                ((TextView) preview.findViewById(R.id.tvPathSave)).getText().toString());
        // The rate dialog appears on opening the preview without any tap.
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(preview.getString(R.string.strRateTitle), rate.getTitleView().getText().toString());
        // With no feed property set, the ad area stays hidden.
        assertEquals(View.GONE, preview.findViewById(R.id.includeMain).getVisibility());
    }

    /** The feed is read once per app start, so it is set before the launch. */
    @Test
    public void previewPagerShowsOnlyOtherAppsOfTheFeed() throws Exception {
        // The saved PNG doubles as every feed entry's banner image.
        File banner = saved("new.png", Color.BLUE, 3_000_000);
        File feed = new File(album.getParentFile(), "feed.json");
        // Three entries share this prefix: package "a", the app's own package, and "b" marked
        // isapp false; only "a" should reach the pager, giving a count of 1.
        String entry = "{\"name\":\"n\",\"banner\":\"" + banner + "\",\"packagename\":";
        try (FileWriter out = new FileWriter(feed)) {
            out.write("[" + entry + "\"a\"}," + entry + "\"com.draveto.picturegrid.artframe\"},"
                    + entry + "\"b\",\"isapp\":false}]");
        }
        System.setProperty(AppDataApplication.ADS_FEED_SETTING, feed.getPath());
        PreviewActivity preview = openPreview(0);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.includeMain).getVisibility());
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpagerImagePreview);
        assertEquals(1, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        // Clicking the page opens the store link, ConfigLibs.linkApp followed by the entry's
        // package.
        assertEquals(ConfigLibs.linkApp + "a", shadowOf(preview).getNextStartedActivity().getDataString());
        // Once the preview is gone, nothing of its pager is left to run.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(preview);
        StringBuilder queued = new StringBuilder();
        // The main looper's queue is dumped as text; any message still tied to PreviewActivity
        // would name its class, and the dump doubles as the failure message.
        Looper.getMainLooper().dump(queued::append, "");
        assertFalse(queued.toString(), queued.toString().contains(PreviewActivity.class.getName()));
    }

    @Test
    public void sharesGoToInstagramFacebookAndTheChooser() throws Exception {
        saved("new.png", Color.BLUE, 3_000_000);
        PreviewActivity preview = openPreview(0);
        String link = ConfigLibs.linkApp + preview.getPackageName();
        // Instagram and Facebook follow the same flow and differ only in the target package.
        for (int id : new int[]{R.id.btnShareInsta, R.id.btnShareFace}) {
            preview.findViewById(id).performClick();
            // A loading dialog shows on the click and is closed once idle runs the queued work,
            // before the send intent is read.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            TestDevice.idle();
            assertFalse(loading.isShowing());
            Intent send = shadowOf(preview).getNextStartedActivity();
            assertEquals(id == R.id.btnShareInsta ? Config.INSTA : Config.FACE, send.getPackage());
            // These two shares carry the app name, a space and the store link; the chooser carries
            // the link alone.
            assertSharesImage(preview, send, preview.getString(R.string.app_name) + " " + link);
        }
        preview.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND in EXTRA_INTENT, which is unwrapped before
        // checking.
        assertSharesImage(preview, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), link);
    }

    /** An ACTION_SEND of the text and the image, through the app's FileProvider. */
    private static void assertSharesImage(Activity activity, Intent send, String text) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Reading through the content resolver proves the URI resolves to the file; (20, 20)
            // is the centre of the 40 x 40 fixture.
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(20, 20));
        }
    }
}
