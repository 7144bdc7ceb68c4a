/*
 * Checks how SQLiteHelper sets up its database from a copy packed in the app's assets. Each test
 * builds a one-row SQLite file with table item, zips it under assets/ and adds the zip to the
 * activity's AssetManager. It then makes a helper for that asset name, calls initialize and reads
 * row 1 back. The cases are a first copy, a stored database kept at the asset's version 18 but
 * replaced once lowered to 17, and a second helper not taking over the first one's database.
 */
package com.galvano.platform.common.database;

import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvano.platform.example.UnityHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    /** A database at file holding one item, at version. */
    private static File database(File file, String item, int version) {
        // The parent can be missing, as the app's database directory is before anything is stored
        // there, and SQLite cannot create a file in a missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE item(name TEXT)");
        db.execSQL("INSERT INTO item VALUES(?)", new Object[]{item});
        db.setVersion(version);
        db.close();
        return file;
    }

    /** Puts a database as assets/name into the app's assets, as a game's apk holds it. */
    private static void asset(UnityHost host, String name, String item) throws Exception {
        File apk = new File(host.activity.getCacheDir(), name + ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(Files.readAllBytes(database(new File(host.activity.getCacheDir(), name), item, 18).toPath()));
        }
        // addAssetPath is hidden from the SDK's compile-time API, so it is reached by reflection;
        // after the call the asset manager can open assets/name from the new zip.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(host.activity.getAssets(), apk.getPath());
    }

    private static String item(SQLiteHelper helper) {
        try (Cursor cursor = helper.rawQuery("SELECT name FROM item WHERE rowid = ?", new String[]{"1"})) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        } finally {
            // Closing in finally releases the helper even when the read fails, and lets a second
            // initialize in the same test start from a closed helper.
            helper.close();
        }
    }

    @Test
    public void initializeCopiesTheAssetDatabase() throws Exception {
        UnityHost host = UnityHost.start();
        asset(host, "items1.db", "sword");
        SQLiteHelper helper = new SQLiteHelper(host.activity, "items1.db");
        helper.initialize();
        assertEquals("sword", item(helper));
        host.close();
    }

    @Test
    public void storedDatabaseIsReplacedOnlyWhenOlderThanDbVersion() throws Exception {
        UnityHost host = UnityHost.start();
        asset(host, "items2.db", "sword");
        // A stored copy at the same version 18 but holding shield must survive initialize, so the
        // first read gives shield and not the asset's sword.
        database(host.activity.getDatabasePath("items2.db"), "shield", 18);
        SQLiteHelper helper = new SQLiteHelper(host.activity, "items2.db");
        helper.initialize();
        assertEquals("shield", item(helper));
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(host.activity.getDatabasePath("items2.db").getPath(), null, 0);
        // Lowering the stored file's version to 17 puts it below the asset's 18, so the next
        // initialize replaces it and the read gives sword.
        stored.setVersion(17);
        stored.close();
        helper.initialize();
        assertEquals("sword", item(helper));
        host.close();
    }

    @Test
    public void eachHelperKeepsToItsOwnDatabase() throws Exception {
        UnityHost host = UnityHost.start();
        asset(host, "items3.db", "sword");
        asset(host, "items4.db", "shield");
        SQLiteHelper first = new SQLiteHelper(host.activity, "items3.db");
        // This second helper is only constructed; reading sword through the first shows that
        // constructing it did not point the first at items4.db.
        new SQLiteHelper(host.activity, "items4.db");
        first.initialize();
        assertEquals("sword", item(first));
        host.close();
    }
}
