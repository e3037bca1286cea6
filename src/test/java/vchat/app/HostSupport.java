package vchat.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.function.BooleanSupplier;

/**
 * What the host (Robolectric) can't do alone: wait for background work to reach the main thread,
 * and a media store (the device's MediaStore provider) backed by an in-memory table.
 */
public final class HostSupport {

    private HostSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The "media" authority: rows of MediaStore.Files in SQLite, files opened by their _data path. */
    public static class MediaStoreProvider extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, mime_type TEXT, _data TEXT, duration INTEGER,"
                    + " media_type INTEGER, date_modified INTEGER)");
            return true;
        }

        public void add(String mimeType, File file, int mediaType, long modified) {
            ContentValues values = new ContentValues();
            values.put("mime_type", mimeType);
            values.put("_data", file.getAbsolutePath());
            values.put("media_type", mediaType);
            values.put("date_modified", modified);
            db.insert("files", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.getPathSegments().contains("file")) {
                return null;
            }
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = db.query("files", new String[]{"_data"}, "_id=?",
                    new String[]{uri.getLastPathSegment()}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
