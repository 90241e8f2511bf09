package com.ixderio.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * The file's MIME type from its extension, or the wildcard type that any viewer takes when the extension is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }
}
