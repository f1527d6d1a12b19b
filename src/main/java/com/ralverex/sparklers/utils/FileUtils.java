package com.ralverex.sparklers.utils;

import android.content.Context;

import java.io.File;

/**
 * Removes the temporary image files that ImagePicker writes.
 */
public class FileUtils {

    /**
     * Deletes the camera captures in the external cache folder.
     */
    public static void deleteAllFiles(Context context) {
        deleteFiles(context.getExternalCacheDir());
    }

    /**
     * Deletes the copies in the cache's "images" folder.
     */
    public static void deleteImageCopies(Context context) {
        deleteFiles(new File(context.getCacheDir(), "images"));
    }

    private static void deleteFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
