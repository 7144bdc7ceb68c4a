package com.galvano.platform.common.internal.file;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files kept by URL in a folder of the app's cache dir. A URL's file is named by the MD5 of the URL
 * plus the URL's file extension (players and web views go by it).
 */
public class DiskCache {
    private final File mDirectory;

    private DiskCache(File directory) {
        mDirectory = directory;
    }

    public static DiskCache openCache(Context context, String name) {
        final File directory = new File(context.getCacheDir(), name);
        directory.mkdirs();
        return new DiskCache(directory);
    }

    /** The cached file of the URL, or null when there is none. */
    public File getCacheFile(String url) {
        final File file = new File(createCacheFilePath(url));
        return file.exists() ? file : null;
    }

    /** Where the URL's file is (to be) kept. */
    public String createCacheFilePath(String url) {
        String name;
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            name = Integer.toHexString(url.hashCode());
        }
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null && !extension.isEmpty()) {
            name += "." + extension;
        }
        return new File(mDirectory, name).getAbsolutePath();
    }
}
