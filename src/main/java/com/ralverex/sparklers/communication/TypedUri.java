package com.ralverex.sparklers.communication;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Wraps a Uri so its content can be read as a TypedInput and also sent as a request body or
 * multipart part.
 */
public class TypedUri implements TypedInput, TypedOutput {

    /**
     * Buffer size used when copying the content to an output stream.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Projection for getting the display name column for a particular asset.
     */
    private static final String[] DISPLAY_NAME_PROJECTION = { OpenableColumns.DISPLAY_NAME };
    /**
     * Projection for getting the media file size column for a particular asset.
     */
    private static final String[] SIZE_PROJECTION = { OpenableColumns.SIZE };
    /**
     * Projection for getting the file path column for a particular asset.
     */
    private static final String[] DATA_PROJECTION = { MediaStore.MediaColumns.DATA };

    private final Uri uri;
    private final ContentResolver resolver;

    /**
     * Constructs an {@link TypedInput} for the specified {@link Uri}.  Methods on the
     * instance are invoked on the {@link ContentResolver} retrieved from the specified
     * {@code context}.
     *
     * @throws NullPointerException if {@code uri} is {@code null}.
     */
    public TypedUri(Context context, Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        // The application context's resolver is kept, so this instance holds no reference to the
        // caller's context.
        this.resolver = context.getApplicationContext().getContentResolver();
        this.uri = uri;
    }

    /** Returns the wrapped {@link Uri}. */
    public  Uri uri() {
        return uri;
    }

    @Override
    public String mimeType() {
        // Null when the resolver knows no type for the uri.
        return resolver.getType(uri);
    }

    /**
     * Tries three sources in turn: the uri path as a local file, the provider's SIZE column, then
     * the file named in the DATA column. Only the first row of each query is used.
     */
    @Override
    public long length() {
        // Try directly as a file.
        String uriPath = uri.getPath();
        if (uriPath != null) {
            File uriFile = new File(uriPath);
            if (uriFile.exists()) {
                return uriFile.length();
            }
        }

        // Try getting the size column.
        Cursor cursor = resolver.query(uri, SIZE_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE));
                }
            } finally {
                cursor.close();
            }
        }

        // Try getting the filename as the _data column and access it directly.
        cursor = resolver.query(uri, DATA_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    File uriActualFile = new File(cursor.getString(columnIndex));
                    return uriActualFile.length();
                }
            } finally {
                cursor.close();
            }
        }

        // 0 also stands for "size unknown", so an empty file and an unknown size look the same.
        return 0;
    }

    /**
     * Uses the same fallback order as length(). Returns null when no source gives a name.
     */
    @Override
    public String fileName() {
        // Try directly as a file.
        String uriPath = uri.getPath();
        if (uriPath != null) {
            File uriFile = new File(uriPath);
            if (uriFile.exists()) {
                return uriFile.getName();
            }
        }

        // Try getting the displayName of the uri, if it exists.
        Cursor cursor = resolver.query(uri, DISPLAY_NAME_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(
                            OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }

        // Try getting the filename as the _data column and access it directly.
        cursor = resolver.query(uri, DATA_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    File uriActualFile = new File(cursor.getString(columnIndex));
                    return uriActualFile.getName();
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public InputStream in() throws IOException {
        // Opens a new stream on every call, and the caller must close it.
        return resolver.openInputStream(uri);
    }

    /**
     * Opens a fresh stream on each call, so the content can be written more than once. Copies 4096
     * bytes at a time. Only the input stream is closed here; out stays open for the caller.
     */
    @Override public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = resolver.openInputStream(uri);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    @Override public String toString() {
        return TypedUri.class.getSimpleName() + '[' + uri + ']';
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the uri, so instances built from different contexts for
        // the same uri are equal.
        return this == o || (o instanceof TypedUri && this.uri.equals(((TypedUri) o).uri));
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
