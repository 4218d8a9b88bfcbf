package com.belraren.mobile.ui.picker;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.config.StorageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture for the avatar: from the camera (result request 1) or the album (request 2),
 * then a square crop into a file of the image cache (result to the request code given). The
 * camera and the cropper get the files as FileProvider addresses; callers keep the file uris.
 */
public final class ImagePicker {
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_ALBUM = 2;
    private static final String AUTHORITY = "com.belraren.shortvideo.fileprovider";

    private ImagePicker() {
    }

    /** Starts the camera; the photo is written to the file of the returned uri. */
    public static Uri takePhoto(Fragment fragment) {
        Uri uri = Uri.fromFile(cacheFile("avatar_camera.jpg"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(fragment.requireContext(), uri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
        return uri;
    }

    public static void openAlbum(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public static Uri createCameraCropUri() {
        return Uri.fromFile(cacheFile("avatar_camera_crop.jpg"));
    }

    public static Uri createAlbumCropUri() {
        return Uri.fromFile(cacheFile("avatar_album_crop.jpg"));
    }

    /** Asks the system cropper for a 1:1 crop of source, written to output (both file uris). */
    public static void crop(Fragment fragment, Uri source, Uri output, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(contentUri(fragment.requireContext(), source), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("return-data", false);
        Uri target = contentUri(fragment.requireContext(), output);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        // The grant flags reach the output only through the clip data.
        intent.setClipData(ClipData.newRawUri(null, target));
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The FileProvider address of a file uri in the image cache, for another app to use. */
    private static Uri contentUri(Context context, Uri fileUri) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(fileUri.getPath()));
    }

    /**
     * A file uri as it is; any other (an album's content uri) copied into the image cache, so the
     * cropper gets a file. Null when it can't be read.
     */
    public static Uri resolveUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        File file = cacheFile("avatar_album.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        }
        return Uri.fromFile(file);
    }

    private static File cacheFile(String name) {
        File dir = StorageConfig.getInstance().getImageCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
