package com.belraren.mobile.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (a device service; the Robolectric device has none): the images
 * provider ("media" authority) answers with the photos in the device's Pictures and DCIM folders, newest
 * first. ProgramRunner registers it, as a phone has it.
 */
public class DeviceMediaStore extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub ignores the uri, selection, selectionArgs and sortOrder, unlike the device's
        // media provider, which filters and orders rows by them.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        List<File> photos = new ArrayList<>();
        for (String folder : new String[]{Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM}) {
            File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
            if (files == null) continue;
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) photos.add(f);
            }
        }
        photos.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < photos.size(); i++) {
            File f = photos.get(i);
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                switch (columns[c]) {
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = f.getAbsolutePath(); break;
                    case MediaStore.Images.Media.DISPLAY_NAME: row[c] = f.getName(); break;
                    default: row[c] = f.lastModified(); break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This stub adds nothing and returns null, unlike the device's media provider, which
        // stores the row and returns its uri.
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
