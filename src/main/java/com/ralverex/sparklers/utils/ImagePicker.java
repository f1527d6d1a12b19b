package com.ralverex.sparklers.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the camera or the gallery. Results come back in a Bundle with the keys
 * "image_bitmap" (scaled Bitmap), "selected_uri" (file Uri for the camera, content Uri otherwise)
 * and "is_camera".
 */
public class ImagePicker {

    /**
     * Longest side of the returned bitmap, roughly (it is scaled down by powers of two).
     */
    private static final int MAX_SIZE = 1024;

    /**
     * Output file of the last camera intent; one file per request code in the external cache.
     */
    private static File cameraFile;

    public static Intent getPickImageIntent(Context context, int requestCode) {
        return getPickImageIntent(context, requestCode, false);
    }

    /**
     * With cameraOnly the camera capture alone, or null when no camera app resolves; otherwise a
     * chooser of the gallery and, when available, the camera.
     */
    public static Intent getPickImageIntent(Context context, int requestCode, boolean cameraOnly) {
        cameraFile = new File(context.getExternalCacheDir(), "image_" + requestCode + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        boolean hasCamera = camera.resolveActivity(context.getPackageManager()) != null;
        if (cameraOnly) {
            return hasCamera ? camera : null;
        }

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        if (hasCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        return chooser;
    }

    /**
     * Never null; empty when the pick was cancelled. A result without a data Uri is the camera's.
     */
    public static Bundle getImageFromResult(Context context, int resultCode, Intent data) {
        Bundle bundle = new Bundle();
        if (resultCode != Activity.RESULT_OK) {
            return bundle;
        }
        boolean isCamera = data == null || data.getData() == null;
        Uri uri;
        if (isCamera) {
            uri = cameraFile == null ? null : Uri.fromFile(cameraFile);
        } else {
            uri = data.getData();
        }
        if (uri != null) {
            bundle.putParcelable("image_bitmap", decodeBitmap(context, uri));
        }
        bundle.putParcelable("selected_uri", uri);
        bundle.putBoolean("is_camera", isCamera);
        return bundle;
    }

    private static Bitmap decodeBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return decode(context, uri, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * A file path for uri: its own path for a file Uri, the media DATA column for a content Uri,
     * or else a copy of the content in the cache's images folder. Null when the copy fails.
     */
    public static String getPathFromURI(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                    return cursor.getString(column);
                }
            } finally {
                cursor.close();
            }
        }

        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        // Named after the Uri, so resolving the same Uri again reuses the file.
        File file = new File(dir, "image_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }
}
