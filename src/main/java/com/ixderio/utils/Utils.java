package com.ixderio.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class Utils {

    /**
     * Width and height of the thumbnails shown in the lists, in pixels.
     */
    private static final int THUMBNAIL_SIZE = 96;

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Builds strings of random upper-case letters followed by random digits, such as "KQX42" for
     * three letters and two digits.
     */
    public static class RandomString {
        private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        private static final String DIGITS = "0123456789";
        private final SecureRandom random = new SecureRandom();
        private final int letterCount;
        private final int digitCount;

        public RandomString(int letterCount, int digitCount) {
            this.letterCount = letterCount;
            this.digitCount = digitCount;
        }

        public String nextString() {
            StringBuilder builder = new StringBuilder(letterCount + digitCount);
            for (int i = 0; i < letterCount; i++) {
                builder.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
            }
            for (int i = 0; i < digitCount; i++) {
                builder.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
            }
            return builder.toString();
        }
    }

    /**
     * The form a signal takes on the wire: the hex MD5 digest of its text, the same on every
     * phone, so packets of other programs on the same port are not taken for signals.
     */
    public static String getSignature(String signal) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signal.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A size for people to read: "512 B", "1.5 KB", "3.2 MB".
     */
    public static String getFilesizeAsString(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return size + " B";
        }
        return String.format(Locale.US, "%.1f %s", value, SIZE_UNITS[unit]);
    }

    /**
     * A duration for people to read: "3:05" for 185000 ms, "1:02:03" past an hour.
     */
    public static String getDurationAsString(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A small bitmap of the image at that path, decoded at a reduced sample size so large photos
     * don't fill the memory. Null when the file is no image.
     */
    public static Bitmap getImageThumbnail(ContentResolver resolver, String path) throws IOException {
        Uri uri = Uri.fromFile(new File(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= THUMBNAIL_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap image = BitmapFactory.decodeStream(in, null, options);
            return ThumbnailUtils.extractThumbnail(image, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        }
    }

    /**
     * A small bitmap of a frame of the video at that path, or null when none can be read.
     */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }
}
