/*
 * Drives JoypleMediaStore's image pick, video pick and crop through Robolectric's activity shadow.
 * Each call starts an activity for result, answer hands a result code and data back for it, and
 * every callback appends to the shared results list. The tests check the intents sent and that a
 * crop works on a cache-directory copy reached through a file provider URI. They also check the
 * error codes for cancel, empty data, a missing file and no picker app.
 */
package com.galvano.platform.common.internal.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.example.UnityHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoypleMediaStoreTest {
    /**
     * As an instance field the list starts empty in each test, and results are appended in the
     * order the callbacks fire.
     */
    private final List<JoypleResult<?>> results = new ArrayList<>();

    /** The picker or crop app answers the latest request; the result reaches JoypleUnityActivity.onActivityResult. */
    private static Intent answer(UnityHost host, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so no
        // request is answered twice.
        Intent asked = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(asked, resultCode, data);
        return asked;
    }

    @Test
    public void pickImageAndPickVideoHandBackThePickedUri() throws Exception {
        UnityHost host = UnityHost.start();
        Uri image = Uri.parse("content://media/external/images/media/7");
        Uri video = Uri.parse("content://media/external/video/media/8");
        JoypleMediaStore.GetInstance().pickImage(host.activity, results::add);
        assertEquals(Intent.ACTION_PICK, answer(host, Activity.RESULT_OK, new Intent().setData(image)).getAction());
        JoypleMediaStore.GetInstance().pickVideo(host.activity, results::add);
        assertEquals("video/*", answer(host, Activity.RESULT_OK, new Intent().setData(video)).getType());
        assertEquals(image, results.get(0).getContent());
        assertEquals(video, results.get(1).getContent());
        host.close();
    }

    @Test
    public void requestCropCropsACacheCopyThroughTheFileProvider() throws Exception {
        UnityHost host = UnityHost.start();
        File photo = new File(host.activity.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "photo".getBytes());
        JoypleMediaStore.GetInstance().requestCrop(host.activity, Uri.fromFile(photo), results::add);
        // peek leaves the crop request queued, so answer can still take it once the copy has been
        // checked.
        Intent crop = shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        Uri copy = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.galvano.platform.joyplefileprovider", copy.getAuthority());
        // The URI's last path segment names the copy's file in the cache directory, which must
        // hold the photo's bytes.
        File copied = new File(host.activity.getCacheDir(), copy.getLastPathSegment());
        assertEquals("photo", new String(Files.readAllBytes(copied.toPath())));
        answer(host, Activity.RESULT_OK, new Intent().setData(crop.getData()));
        // The callback gets the cache copy as a File, not the URI that the crop app returned.
        assertEquals(copied, results.get(0).getContent());
        host.close();
    }

    @Test
    public void cancelEmptyResultUnreadableImageAndNoPicker() throws Exception {
        UnityHost host = UnityHost.start();
        JoypleMediaStore store = JoypleMediaStore.GetInstance();
        store.pickImage(host.activity, results::add);
        answer(host, Activity.RESULT_CANCELED, null);
        store.pickVideo(host.activity, results::add);
        answer(host, Activity.RESULT_OK, new Intent());
        store.requestCrop(host.activity, Uri.fromFile(new File(host.activity.getFilesDir(), "none.jpg")), results::add);
        // checkActivities(true) makes the shadow application refuse intents that no activity
        // resolves, so the pick below finds no picker.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        store.pickImage(host.activity, results::add);
        shadowOf(host.activity.getApplication()).checkActivities(false);
        assertEquals(4, results.size());
        // A canceled pick gives -501, while an OK answer without a data URI, a crop of a file that
        // does not exist and a pick with no activity to handle it each give -614.
        assertEquals(-501, results.get(0).getErrorCode());
        for (JoypleResult<?> result : results.subList(1, 4)) {
            assertEquals(result.getErrorMessage(), -614, result.getErrorCode());
        }
        host.close();
    }
}
