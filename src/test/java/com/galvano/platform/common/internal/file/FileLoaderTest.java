/*
 * Checks FileLoader.loadFileWithUrl against local HTTP servers, where load collects the single
 * callback result in a queue and waits up to ten seconds for it. A download lands in the cache
 * directory's iaa folder, and later loads of the same URL return that copy. A missing URL, or a
 * body cut off mid-stream, gives error -500 and leaves no cache entry, and the next load then
 * fetches the file whole.
 */
package com.galvano.platform.common.internal.file;

import static org.junit.Assert.*;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {
    private static JoypleResult<File> load(UnityHost host, String url) throws InterruptedException {
        // Room for two lets an unexpected second callback be queued rather than thrown; poll gives
        // null after the timeout, so a missing answer fails the test instead of hanging it.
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
        // The server now sends different bytes at the same path, so reading first again proves the
        // second load came from the cache.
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

    @Test
    public void droppedDownloadLeavesNoCopyAndTheNextLoadFetchesItWhole() throws Exception {
        UnityHost host = UnityHost.start();
        AtomicBoolean drop = new AtomicBoolean(true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip2.mp4", exchange -> {
            // A length of 0 selects chunked encoding, so the client learns the body is complete
            // only when the stream ends properly.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("whole".getBytes());
            exchange.getResponseBody().flush();
            // Only on the first request does the handler throw after writing, leaving the response
            // unfinished; getAndSet(false) lets every later request close normally.
            if (drop.getAndSet(false)) throw new IOException("connection lost");
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip2.mp4";
            assertEquals(-500, load(host, url).getErrorCode());
            assertNull(DiskCache.openCache(host.activity, "iaa").getCacheFile(url));
            assertEquals("whole", new String(Files.readAllBytes(load(host, url).getContent().toPath())));
        } finally {
            server.stop(0);
            host.close();
        }
    }
}
