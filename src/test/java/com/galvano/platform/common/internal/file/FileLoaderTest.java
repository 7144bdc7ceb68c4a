package com.galvano.platform.common.internal.file;

import static org.junit.Assert.*;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    private static JoypleResult<File> load(UnityHost host, String url) throws InterruptedException {
        BlockingQueue<JoypleResult<File>> results = new ArrayBlockingQueue<>(2);
        FileLoader.GetInstance().loadFileWithUrl(host.activity, url, results::add);
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadsIntoTheIaaCacheOnceThenHandsBackTheCopy() throws Exception {
        UnityHost host = UnityHost.start();
        host.server.serveFile("/media/clip1.mp4", "video/mp4", "first".getBytes());
        JoypleResult<File> first = load(host, host.server.url() + "/media/clip1.mp4");
        assertEquals(new File(host.activity.getCacheDir(), "iaa"), first.getContent().getParentFile());
        assertEquals("first", new String(Files.readAllBytes(first.getContent().toPath())));
        host.server.serveFile("/media/clip1.mp4", "video/mp4", "second".getBytes());
        JoypleResult<File> again = load(host, host.server.url() + "/media/clip1.mp4");
        assertEquals(first.getContent(), again.getContent());
        assertEquals("first", new String(Files.readAllBytes(again.getContent().toPath())));
        host.close();
    }

    @Test
    public void unreadableUrlFailsWith500AndCachesNothing() throws Exception {
        UnityHost host = UnityHost.start();
        String url = host.server.url() + "/media/missing.mp4";
        assertEquals(-500, load(host, url).getErrorCode());
        assertNull(DiskCache.openCache(host.activity, "iaa").getCacheFile(url));
        host.close();
    }
}
