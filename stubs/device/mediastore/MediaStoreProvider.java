/*
 * Stand-in for the device's media store (test side only): a ContentProvider for authority "media"
 * over a folder of photos, a bucket per sub-folder. Queries go through SQLiteQueryBuilder over a
 * table built from the folder as it stands, as the device answers them; openFile hands out a
 * photo's bytes by id (content://media/external/images/media/<id>).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static File root;

    /** Registers the media store over photoRoot: each sub-folder is a bucket of photos. */
    public static MediaStoreProvider register(File photoRoot) {
        root = photoRoot;
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The photos now in the buckets, in path order; a photo's id is its 1-based position. */
    private static List<File> photos() {
        List<File> photos = new ArrayList<>();
        File[] buckets = root.listFiles();
        if (buckets == null) {
            return photos;
        }
        Arrays.sort(buckets);
        for (File bucket : buckets) {
            File[] files = bucket.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    photos.add(file);
                }
            }
        }
        return photos;
    }

    /** The photo's EXIF orientation in degrees, 0 when it has none. */
    private static int orientation(File file) {
        try {
            int tag = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (tag) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every query reads the same images table; the device's store
        // answers by the uri's volume and media type.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)");
        List<File> photos = photos();
        for (int i = 0; i < photos.size(); i++) {
            File file = photos.get(i);
            File bucket = file.getParentFile();
            ContentValues values = new ContentValues();
            // Ids are rebuilt at each call from the sorted folder, so adding or removing a photo
            // shifts later ids; the device's store keeps a row's id.
            values.put(MediaStore.Images.Media._ID, i + 1);
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.BUCKET_ID, bucket.getAbsolutePath().toLowerCase().hashCode());
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket.getName());
            values.put(MediaStore.Images.Media.ORIENTATION, orientation(file));
            values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            db.insert("images", null, values);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        return new CursorWrapper(builder.query(db, projection, selection, selectionArgs, null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> photos = photos();
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > photos.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode is ignored and the photo always opens read-only, unlike the device, which opens
        // for writing when asked.
        return ParcelFileDescriptor.open(photos.get((int) id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored here, unlike the device's store, which adds rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
