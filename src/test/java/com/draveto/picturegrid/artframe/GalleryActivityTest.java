/*
 * Checks the photo picker against storage holding three photos in two albums, Forest and Beach,
 * created before each test. The picker starts on a two-column album grid; tapping an album
 * switches the same GridView to a three-column photo grid, and tapping photos adds them to a
 * footer strip with a running count out of nine. Back and the up arrow return from photos to
 * albums, and Back on the album grid finishes the screen. Next starts the collage editor with the
 * chosen photo ids and orientations, or shows a toast when nothing is chosen.
 */
package com.draveto.picturegrid.artframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The photo picker (jobs G1-G5), opened from the home screen over two albums. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * Directory returned by TestDevice.setUp(); g3 writes an extra file into its Beach album.
     */
    private File root;
    private GalleryActivity gallery;
    /**
     * Set by open(); this one GridView shows the albums first and then one album's photos.
     */
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        root = TestDevice.setUp();
        // Forest's photo is 240 by 120, landscape, before its orientation tag is applied.
        File forest = TestDevice.photo("Forest", "f1.jpg", Color.GREEN, 240, 120);
        ExifInterface exif = new ExifInterface(forest.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6"); // turned 90 degrees
        exif.saveAttributes(); // rewritten now: the newest photo, so Forest is the first album
        TestDevice.photo("Beach", "b1.jpg", Color.BLUE, 240, 180);
        TestDevice.photo("Beach", "b2.jpg", Color.RED, 240, 180);
    }

    /**
     * Starts the home screen, taps the given button and takes the activity it starts; the button
     * picks collage or scrapbook mode.
     */
    private void open(int button) throws Exception {
        MainActivity main = TestDevice.launch();
        main.findViewById(button).performClick();
        gallery = TestDevice.next(main, GalleryActivity.class);
        grid = (GridView) gallery.findViewById(R.id.gridView);
    }

    /**
     * Reads the grid's current child views, so index i is the i-th tile only while all tiles are
     * on screen.
     */
    private View tile(int i) {
        return grid.getChildAt(i);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the centre pixel of the image in view id matches color within 8 per channel, so
     * small changes from decoding and scaling still pass, and returns that bitmap for size checks.
     */
    private static Bitmap assertImage(int color, View v, int id) {
        Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        assertEquals(Color.red(color), Color.red(p), 8);
        assertEquals(Color.green(color), Color.green(p), 8);
        assertEquals(Color.blue(color), Color.blue(p), 8);
        return b;
    }

    private ViewGroup footer() {
        return (ViewGroup) gallery.findViewById(R.id.llListImageSelect);
    }

    @Test
    public void g1_albumTiles() throws Exception {
        open(R.id.btnCollage);
        // Albums: two columns, both tiles on one row, Forest first, each tile with its photo
        // count.
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getChildCount());
        assertEquals(tile(0).getTop(), tile(1).getTop());
        assertEquals("Forest", text(tile(0), R.id.tvFolderName));
        assertEquals("1", text(tile(0), R.id.tvFolderCount));
        assertEquals("Beach", text(tile(1), R.id.tvFolderName));
        assertEquals("2", text(tile(1), R.id.tvFolderCount));
        Bitmap turned = assertImage(Color.GREEN, tile(0), R.id.imgThumb);
        // Orientation 6 is a 90 degree turn, so the 240 by 120 photo's thumbnail comes out taller
        // than wide.
        assertTrue(turned.getHeight() > turned.getWidth());
        assertImage(Color.BLUE, tile(1), R.id.imgThumb);
    }

    @Test
    public void g2_albumPhotosAndBack() throws Exception {
        open(R.id.btnCollage);
        TextView title = (TextView) gallery.getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
        // On the album grid a tap opens an album; from then on each tap acts on a photo.
        TestDevice.tapGrid(grid, 1);
        assertEquals(3, grid.getNumColumns());
        assertEquals("Beach", title.getText().toString());
        // Photo tiles use the album tile layout with the folder name and count block hidden.
        assertEquals(View.GONE, tile(0).findViewById(R.id.llFolderInfo).getVisibility());
        assertImage(Color.RED, tile(1), R.id.imgThumb);

        gallery.onBackPressed();
        TestDevice.idle();
        assertEquals(2, grid.getNumColumns());
        // Back from an album restores two columns and the album-select title, and the screen stays
        // open.
        assertEquals(gallery.getString(R.string.strAlbumSelect), title.getText().toString());
        assertFalse(gallery.isFinishing());

        TestDevice.tapGrid(grid, 0);
        assertEquals("Forest", title.getText().toString());
        Toolbar bar = (Toolbar) gallery.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Every ImageButton child of the toolbar is clicked; the up arrow is such a child.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick(); // the up arrow
            }
        }
        TestDevice.idle();
        assertEquals(2, grid.getNumColumns());
        assertFalse(gallery.isFinishing());

        // Back on the album grid, unlike Back inside an album, finishes the picker.
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void g3_selectPhotos() throws Exception {
        // A file with a jpg name that holds plain text and cannot decode as an image.
        File broken = new File(root, "Beach/zz.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("no image here".getBytes());
        }
        broken.setLastModified(1000); // the oldest: last in its album
        open(R.id.btnCollage);
        // Opens Beach, then taps the unreadable photo at index 2: a toast appears and nothing
        // joins the footer.
        TestDevice.tapGrid(grid, 1);
        TestDevice.tapGrid(grid, 2);
        assertEquals(gallery.getString(R.string.strImageNotAvailable), ShadowToast.getTextOfLatestToast());
        assertEquals(0, footer().getChildCount());

        // Tile 0 is Beach's blue photo; choosing it adds a footer entry, sets the count to (1/9)
        // and shows a badge of 1 on the tile.
        TestDevice.tapGrid(grid, 0);
        assertEquals(1, footer().getChildCount());
        assertImage(Color.BLUE, footer().getChildAt(0), R.id.imgSelect);
        assertEquals("(1/9)", text(gallery.findViewById(R.id.footer), R.id.txtCount));
        assertEquals(View.VISIBLE, tile(0).findViewById(R.id.tvSelectedItemCount).getVisibility());
        assertEquals("1", text(tile(0), R.id.tvSelectedItemCount));

        // Nine more taps on the same photo: the photo may be chosen again, but the footer stops at
        // nine and the tenth tap gives the maximum toast with 9 filled in.
        for (int i = 0; i < 9; i++) {
            TestDevice.tapGrid(grid, 0);
        }
        assertEquals(9, footer().getChildCount());
        assertEquals("9", text(tile(0), R.id.tvSelectedItemCount));
        assertEquals(String.format(gallery.getString(R.string.strMaxPhotoCount), 9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void g4_footerCrossRemoves() throws Exception {
        open(R.id.btnCollage);
        // Opens Beach and chooses blue, blue, red, so the footer reads (3/9) with the two blue
        // entries in front.
        TestDevice.tapGrid(grid, 1);
        TestDevice.tapGrid(grid, 0);
        TestDevice.tapGrid(grid, 0);
        TestDevice.tapGrid(grid, 1);
        TextView count = (TextView) gallery.findViewById(R.id.txtCount);
        assertEquals("(3/9)", count.getText().toString());

        // The cross on the first footer entry removes one blue choice: the count drops to 2 and
        // tile 0's badge to 1.
        footer().getChildAt(0).findViewById(R.id.imgeDel).performClick();
        assertEquals("(2/9)", count.getText().toString());
        assertEquals("1", text(tile(0), R.id.tvSelectedItemCount));

        // Removing the second blue hides tile 0's badge as INVISIBLE, not GONE, and leaves only
        // red in the footer.
        footer().getChildAt(0).findViewById(R.id.imgeDel).performClick();
        assertEquals("(1/9)", count.getText().toString());
        assertEquals(View.INVISIBLE, tile(0).findViewById(R.id.tvSelectedItemCount).getVisibility());
        assertEquals(1, footer().getChildCount());
        assertImage(Color.RED, footer().getChildAt(0), R.id.imgSelect);
    }

    @Test
    public void g5_nextOpensEditor() throws Exception {
        open(R.id.btnCollage);
        // Next with nothing chosen gives a toast and starts no activity.
        gallery.findViewById(R.id.llBtnNext).performClick();
        assertEquals(gallery.getString(R.string.strMinPhotoCount), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());

        // Opens Beach and picks tile 1 (red), then returns to albums, opens Forest and picks tile
        // 0: one photo from each album.
        TestDevice.tapGrid(grid, 1);
        TestDevice.tapGrid(grid, 1);
        gallery.onBackPressed();
        TestDevice.tapGrid(grid, 0);
        TestDevice.tapGrid(grid, 0);
        gallery.findViewById(R.id.llBtnNext).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        // Ids and orientations follow selection order; Forest's orientation tag 6 arrives as 90
        // degrees and the Beach photo as 0.
        assertArrayEquals(new long[]{2, 3}, intent.getLongArrayExtra(GalleryActivity.GALLERY_PHOTO_ID_LIST));
        assertArrayEquals(new int[]{0, 90}, intent.getIntArrayExtra(GalleryActivity.GALLERY_PHOTO_ORIENTATION_LIST));
        assertFalse(intent.getBooleanExtra(GalleryActivity.IS_SCRAP_BOOK, true));

        // Opened from the scrapbook button, the same picker passes IS_SCRAP_BOOK as true to the
        // editor.
        open(R.id.btnScrapbook);
        TestDevice.tapGrid(grid, 0);
        TestDevice.tapGrid(grid, 0);
        gallery.findViewById(R.id.llBtnNext).performClick();
        assertTrue(shadowOf(gallery).getNextStartedActivity().getBooleanExtra(GalleryActivity.IS_SCRAP_BOOK, false));
    }
}
