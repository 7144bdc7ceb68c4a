/*
 * Fetches a file by URL inside a task run by JoypleThreadManager, handing back a disk-cached copy
 * when the cache already holds one and otherwise downloading it into the cache. loadFileWithUrl
 * opens the cache and looks the URL up, and it calls downloadFile only on a miss. Both paths
 * report through the same callback from inside that task, so the callback runs on whatever thread
 * runs the task, not the caller's.
 */
package com.galvano.platform.common.internal.file;

import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.CodecUtils;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoader {
    private static final String TAG = JoypleUtil.GetClassTagName(FileLoader.class);

    public static FileLoader GetInstance() {
        return FileLoaderHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when GetInstance first touches this class, and JVM class
     * initialization makes that creation happen once even under concurrent calls.
     */
    private static final class FileLoaderHolder {
        static final FileLoader INSTANCE = new FileLoader();
    }

    public void loadFileWithUrl(final Context context, final String url, final IJoypleResultCallback<File> callback) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                // The cache is opened anew on every call, inside the submitted task, so this disk
                // work does not run in loadFileWithUrl itself.
                DiskCache diskCache = DiskCache.openCache(context, "iaa");

                File cacheFile = diskCache.getCacheFile(url);
                // A null return is a cache miss; a hit returns at once with no network access.
                if(cacheFile != null) {
                    JoypleLogger.d(TAG + "get cache File ( %s ) ", cacheFile.getAbsolutePath());
                    callback.onResult(JoypleResult.GetSuccessResult(cacheFile));
                    return;
                }
                downloadFile(diskCache, url, callback);
            }
        });
    }

    private void downloadFile(DiskCache diskCache, String url, IJoypleResultCallback<File> callback) {
        JoypleLogger.d(TAG + "Download ( %s ) Start", url);
        // The download is written straight to the path the cache gives for this URL, so no
        // separate move into the cache is needed afterwards.
        String filePath = diskCache.createCacheFilePath(url);
        final File file = new File(filePath);

        HttpURLConnection conn = null;
        BufferedOutputStream out = null;
        try {
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            final InputStream in = new BufferedInputStream(conn.getInputStream());
            FileOutputStream fos = new FileOutputStream(file);
            out = new BufferedOutputStream(fos);
            int c;
            // Copies one byte per read call; the buffered streams on both sides keep this from
            // costing one I/O call per byte.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            conn.disconnect();
            // Closing out flushes its buffer; the success callback must come after it, or the file
            // could still be missing its tail bytes.
            CodecUtils.CloseQuietly(out);
            callback.onResult(JoypleResult.GetSuccessResult(file));
            return;
        } catch (IOException e) {
            // Every IOException lands here, including a malformed URL and an error HTTP status
            // raised by getInputStream; the caller gets code -500 with the exception's class name.
            JoypleLogger.d("File resource URL:%s, download Error:%s", url, e.getClass().getSimpleName());
            if (conn != null) {
                conn.disconnect();
            }
            CodecUtils.CloseQuietly(out);
            // A partly written file would later be taken as the cached copy.
            file.delete();
            callback.onResult(JoypleResult.GetFailResult(-500, e.getClass().getSimpleName()));
            return;
        }
    }

}
