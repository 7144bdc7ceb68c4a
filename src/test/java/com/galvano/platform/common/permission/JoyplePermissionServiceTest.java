/*
 * Checks JoyplePermissionService.requestPermission on a Robolectric activity. A permission not yet
 * held is requested through the activity under the caller's request code, and the callback waits
 * for onRequestPermissionsResult with that code. An empty answer is skipped, only the first real
 * answer is delivered, and a permission already granted succeeds without asking.
 */
package com.galvano.platform.common.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class JoyplePermissionServiceTest {
    private final List<JoypleResult<Void>> results = new ArrayList<>();

    @Test
    public void askedPermissionIsAnsweredThroughTheActivity() throws Exception {
        UnityHost host = UnityHost.start();
        JoyplePermissionService.GetInstance().requestPermission(host.activity, 7101, Manifest.permission.CAMERA, results::add);
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(7101, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertTrue(results.isEmpty());
        host.activity.onRequestPermissionsResult(7101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(results.get(0).isSuccess());
        host.close();
    }

    @Test
    public void deniedEmptyRepeatedAndGrantedAnswers() throws Exception {
        UnityHost host = UnityHost.start();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        JoyplePermissionService.GetInstance().requestPermission(host.activity, 7102, audio[0], results::add);
        // An empty answer, with no permissions and no results, delivers nothing, so the request
        // stays open.
        host.activity.onRequestPermissionsResult(7102, new String[0], new int[0]);
        assertTrue(results.isEmpty());
        host.activity.onRequestPermissionsResult(7102, audio, new int[]{PackageManager.PERMISSION_DENIED});
        // The denied answer settles the request; the granted answer right after it is not
        // delivered, leaving one result.
        host.activity.onRequestPermissionsResult(7102, audio, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertEquals(JoyplePermissionService.CODE_PERMISSION_DENIED, results.get(0).getErrorCode());

        // READ_CONTACTS is granted beforehand, so the request succeeds without reaching the
        // activity and the last requested code is still 7102.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        JoyplePermissionService.GetInstance().requestPermission(host.activity, 7103, Manifest.permission.READ_CONTACTS, results::add);
        assertTrue(results.get(1).isSuccess());
        assertEquals(7102, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        host.close();
    }
}
