package com.galvano.platform.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: launches the game (UnityHost) and makes the plugin calls listed one a line in the file named by the
 * system property "calls", printing each call, its return value and each message that reaches Unity.
 * -Dsdklog=true also prints the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("sdklog")) {
            ShadowLog.stream = System.out;
        }
        final String calls = System.getProperty("calls", "example/calls.txt");
        final UnityHost host = UnityHost.start();
        System.out.println("[host] JoypleUnityActivity started; game server at " + host.server.url());
        try {
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    final Object result = host.call(line);
                    if (result != UnityHost.VOID) {
                        System.out.println("= " + result);
                    }
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                host.pump(60000);
            }
        } finally {
            host.close();
        }
    }
}
