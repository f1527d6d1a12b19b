package com.ralverex.sparklers.utils;

/**
 * A booking image that could not be uploaded; only reported to the crash log.
 */
public class ImageUploadException extends Exception {

    public ImageUploadException(String message) {
        super(message);
    }
}
