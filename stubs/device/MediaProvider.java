/*
 * Keeps an in-memory SQLite index of images, video and audio under the "media" authority, filled
 * by insert or the "scan_file" call and read through query.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's media index, the provider of authority "media": one SQLite table for
 * each of MediaStore's external images, video and audio, with the columns the app reads. It is
 * filled through insert() and queried through SQLiteQueryBuilder, which wraps the selection in
 * parentheses as the phone's provider does. The media scanner's "scan_file" call indexes an
 * image, video or audio file in its table, its folder being its bucket.
 */
public class MediaProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("images", "video", "audio");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " _data TEXT, _display_name TEXT, title TEXT, artist TEXT,"
                            + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
                            + " date_added INTEGER, duration INTEGER, _size INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table of a URI such as content://media/external/images/media.
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !TABLES.contains(segments.get(1))) {
            throw new IllegalArgumentException("Unknown media URI " + uri);
        }
        return segments.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only the table comes from the URI, so a row id such as .../media/5 is ignored and every
        // row matches, unlike the phone's provider, which limits the result to that row.
        builder.setTables(table(uri));
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, path, extras);
        }
        File file = new File(path);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Bundle out = new Bundle();
        if (type != null && type.matches("(image|video|audio)/.*")) {
            String kind = type.substring(0, type.indexOf('/'));
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("_display_name", file.getName());
            values.put("title", file.getName());
            values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("date_added", file.lastModified() / 1000);
            values.put("_size", file.length());
            String table = kind.equals("image") ? "images" : kind;
            out.putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/" + table + "/media"), values));
        }
        return out;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the phone's provider, which names a MIME type for its
        // media URIs.
        return null;
    }
}
