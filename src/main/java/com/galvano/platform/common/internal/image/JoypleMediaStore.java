/*
 * Starts system activities to pick an image, pick a video or crop an image, and turns each
 * activity result into a JoypleResult for the caller's callback. Each flow registers a listener
 * with ActivityResultHelper under its own request code, and a missing handler activity is caught
 * and reported at once. requestCrop first uses copy to write the source into the app cache and
 * expose it through a FileProvider URI. It then asks the crop activity to write back to that same
 * URI and names the result with getDisplayName. Failures carry one of two codes, user cancel or
 * load failure, with a message naming the step that failed.
 */
package com.galvano.platform.common.internal.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.utils.CodecUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JoypleMediaStore {

    /**
     * Created lazily on the first GetInstance call and kept for the life of the process.
     */
    private static JoypleMediaStore instance;

    /**
     * Each flow gets its own request code so ActivityResultHelper can route a result to the
     * listener that asked for it.
     */
    private static final int PICK_IMAGE_REQUEST = 1123;
    private static final int CROP_IMAGE_REQUEST = 1124;
    private static final int PICK_VIDEO_REQUEST = 1125;

    public static JoypleMediaStore GetInstance() {
        if (instance == null) {
            instance = new JoypleMediaStore();
        }
        return instance;
    }

    /**
     * Opens the image picker over the external image store and passes back the picked content URI
     * unchanged. Any non-OK result counts as a user cancel, and a null intent and a null data URI
     * both give ERROR_PICK_NULL.
     */
    public void pickImage(final Activity activity, final IJoypleResultCallback<Uri> callback) {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            ActivityResultHelper.startActivityForResult(activity, PICK_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_PICK_NULL));
                        return;
                    }

                    Uri srcUri = data.getData();
                    if (srcUri == null) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_PICK_NULL));
                        return;
                    }

                    callback.onResult(JoypleResult.GetSuccessResult(srcUri));
                    return;
                }
            });
        } catch (ActivityNotFoundException exception) {
            callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_NO_HANDLE));
        }
    }

    /**
     * The source URI must be readable through the activity's content resolver. If copying it
     * fails, ERROR_COPY_FAIL is reported and no activity is started.
     */
    public void requestCrop(final Activity activity, final Uri uri, final IJoypleResultCallback<File> callback) {
        final Uri srcUri = copy(activity, uri);
        if (null == srcUri) {
            callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_COPY_FAIL));
            return;
        }

        // Grants read and write on the FileProvider URI to the camera package by name; the intent
        // flags below also grant them to whichever activity handles the intent.
        activity.grantUriPermission("com.android.camera",
                srcUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        final Intent intent = new Intent("com.android.camera.action.CROP", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(srcUri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Output goes to the same URI as the input, so the crop overwrites the cached copy in
        // place.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, srcUri);
        // Asks for a 150 by 150 square output with scaling on; the handling crop activity decides
        // whether it honours these extras.
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        try {
            ActivityResultHelper.startActivityForResult(activity, CROP_IMAGE_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_CROP_NULL));
                        return;
                    }

                    try {
                        // The result URI is looked for first in the data field; some handlers put
                        // a content URI in the action string instead, which is tried second.
                        Uri destinationUri = data.getData();
                        if (destinationUri != null) {
                            // The File is rebuilt from the cache dir plus the result's display
                            // name. If getDisplayName returns null, the File constructor throws
                            // NullPointerException, which the catch below turns into
                            // ERROR_CROP_FAIL.
                            File file = new File(activity.getCacheDir(), getDisplayName(activity, destinationUri));
                            callback.onResult(JoypleResult.GetSuccessResult(file));
                            return;
                        }

                        String actionData = data.getAction();
                        // contains rather than startsWith, so any action string that includes
                        // "content" anywhere is parsed as a URI.
                        if (actionData != null && actionData.contains("content")) {
                            Uri destination = Uri.parse(actionData);
                            File file = new File(activity.getCacheDir(), getDisplayName(activity, destination));
                            callback.onResult(JoypleResult.GetSuccessResult(file));
                            return;
                        }

                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_CROP_NULL));

                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_CROP_FAIL));
                    }
                }
            });
        } catch (ActivityNotFoundException exception) {
            callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_NO_HANDLE));
        }
    }

    /**
     * Uses GET_CONTENT with CATEGORY_OPENABLE, so only items that can be opened as a stream are
     * offered. setFlags replaces any earlier flags, and failures reuse the image-load code and
     * messages.
     */
    public void pickVideo(final Activity activity, final IJoypleResultCallback<Uri> callback) {
        final Intent intent =  new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            ActivityResultHelper.startActivityForResult(activity, PICK_VIDEO_REQUEST, intent, new ActivityResultHelper.ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode != Activity.RESULT_OK) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_USER_CANCEL, ERROR_USER_CANCEL));
                        return;
                    }

                    if (data == null) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_PICK_NULL));
                        return;
                    }

                    Uri srcUri = data.getData();
                    if (srcUri == null) {
                        callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_PICK_NULL));
                        return;
                    }

                    callback.onResult(JoypleResult.GetSuccessResult(srcUri));
                    return;
                }
            });
        } catch (ActivityNotFoundException exception) {
            callback.onResult(JoypleResult.GetFailResult(CODE_ERROR_FAIL_LOAD_IMAGE, ERROR_NO_HANDLE));
        }
    }

    /**
     * Copies the URI's bytes to cache/crop_<millis>.jpg, announces the file to the media scanner,
     * and returns a FileProvider URI under the authority packageName + ".joyplefileprovider". Each
     * exception type caught below ends in a null return, which requestCrop reports as a copy
     * failure.
     */
    private Uri copy(final Activity activity, Uri fileUri) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            String filename = new StringBuilder()
                    .append("crop_")
                    .append(System.currentTimeMillis())
                    .append(".jpg")
                    .toString();

            File file = new File(activity.getCacheDir(), filename);
            fos = new FileOutputStream(file);

            is = activity.getContentResolver().openInputStream(fileUri);
            byte[] buffer = new byte[4096];
            int readcount = 0;
            // read returns -1 only at end of stream; the >= 0 test keeps looping on a zero-length
            // read, which writes nothing.
            while((readcount = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, readcount);
            }

            Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            activity.sendBroadcast(mediaIntent);

            // The streams are closed before the URI is built; finally closes them again quietly,
            // which also covers every exception path.
            is.close();
            fos.close();

            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; that exception is caught below.
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".joyplefileprovider", file);

        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        } finally {
            CodecUtils.CloseQuietly(is);
            CodecUtils.CloseQuietly(fos);
        }
        return null;
    }

    /**
     * Reads DISPLAY_NAME from the first row of a content URI. Any other scheme gives null, and so
     * does any exception, such as a null scheme, a null cursor or a missing column.
     */
    private String getDisplayName(final Activity activity, Uri uri) {
        String result = null;
        Cursor cursor = null;

        try {
            String scheme = uri.getScheme();
            if (scheme.equals("content")) {
                ContentResolver contentResolver = activity.getContentResolver();
                cursor = contentResolver.query(uri, null, null, null, null);
                // On a fresh cursor moveToNext moves to the first row. Its result is not checked,
                // so an empty cursor makes getString throw, and the method returns null.
                cursor.moveToNext();

                String column = android.provider.MediaStore.Images.Media.DISPLAY_NAME;
                int columnIndex = cursor.getColumnIndex(column);
                result = cursor.getString(columnIndex);
            }

        } catch (Exception exception) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Every failure uses one of these two codes; the message strings below tell which step failed.
     */
    private static final int CODE_USER_CANCEL = -501;
    private static final int CODE_ERROR_FAIL_LOAD_IMAGE = -614;

    private static final String ERROR_USER_CANCEL = "USER_CANCELED";
    private static final String ERROR_NO_HANDLE = "No Activity found to handle Intent";
    private static final String ERROR_COPY_FAIL = "Failed to copy image";
    private static final String ERROR_CROP_FAIL = "Failed to crop image";
    private static final String ERROR_CROP_NULL = "Croped Image is Empty";
    private static final String ERROR_PICK_NULL = "Picked Image is Empty";

    private static final String ERROR_CONTEXT_NULL = "Context is empty";
    private static final String ERROR_MAKE_FAIL = "Failed to make file";
}
