package com.galvano.platform.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String TAG = JoypleUtil.GetClassTagName(SQLiteHelper.class);

    //The Android's default system path of your application database.
    private final String DB_PATH;
    /**
     * Kept per instance, so each helper works on its own file.
     */
    private final String DB_NAME;

    private SQLiteDatabase mDataBase;

    private final Context mContext;

    /// Attributes.
    /// This variable represents the database version used when its database is created.
    /// onUpgrade is called only if there is other database version in apk
    private static final int DB_VERSION = 18;

    /// This variable has true value when database is updated.
    private boolean mbIsUpdated = false;

    /**
     * Constructor.
     * Takes and keeps a reference of the passed context in order to access
     * to the application assets and resources.
     *
     * @param context : context.
     * @param databaseName : database file name, also the asset name.
     */
    public SQLiteHelper(final Context context, final String databaseName) {
        super(context, databaseName, null, DB_VERSION);
        // Must match the folder where SQLiteOpenHelper keeps databases by name, because copy and
        // delete work on this path while the helper opens by name.
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        this.mContext = context;
        DB_NAME = databaseName;
    }

    /**
     * Initialize SQLiteHelper.
     */
    public void initialize() {
        // Order matters. Copy from assets if missing, open through the helper so onUpgrade can
        // flag a version change, replace the file if flagged, then open directly and close.
        copyDataBase();
        updateDataBase();
        openDataBase();
        close();
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        JoypleLogger.d(TAG + " onCreate");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Only sets a flag; updateDataBase deletes the file after the helper is closed. Runs when
        // the stored version is below DB_VERSION, including a file just copied from an asset with
        // a lower version.
        if (newVersion > oldVersion) {
            JoypleLogger.d(TAG + "dbChanged. oldVersion : " + oldVersion + ", newVersion : " + newVersion);
            mbIsUpdated = true;
        }
    }

    /*
     * Select Function Call
     */
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        final SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Kept so close() also closes this handle. The returned cursor belongs to the caller and
        // stays usable until close.
        mDataBase = sqLiteDatabase;

        return sqLiteDatabase.rawQuery(sql, selectionArgs);
    }

    /**
     * Update Database
     */
    private void updateDataBase() {
        // Opening through the helper is what triggers onUpgrade and sets mbIsUpdated.
        this.getReadableDatabase();
        this.close();

        if(mbIsUpdated) {
            JoypleLogger.d(TAG + "createDatabase database update.");
            //////// Delete Database File ////////
            final File file = new File(DB_PATH + DB_NAME);
            if (file.exists()) {
                file.delete();
            }
            //////// Copy Database ////////
            copyDataBase();

            mbIsUpdated = false;
        }
    }

    /**
     * Copies the database from the local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring a ByteStream.
     */
    private void copyDataBase() {
        final File dbFile = new File(DB_PATH + DB_NAME);
        if (!dbFile.exists()) {
            JoypleLogger.d(TAG + "createDatabase database create.");
            // Creating and closing an empty database first makes the databases folder exist. Its
            // contents are then overwritten by the asset.
            this.getReadableDatabase();
            this.close();

            /// Path of the database file to write
            final String outFileName = DB_PATH + DB_NAME;

            ///	Open the empty db as the output stream
            OutputStream myOutput = null;

            try {
                ///	Open your local db asset as the input stream
                final InputStream myInput = mContext.getAssets().open(DB_NAME);
                myOutput = new FileOutputStream(outFileName);

                ///	transfer byte to inputfile to outputfile
                final byte[] buffer = new byte[1024];
                int length;
                // Copies 1024 bytes at a time. read returns -1 at the end of the asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                ///	Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (IOException e) {
                final StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                final String exceptionAsString = sw.toString();
                JoypleLogger.d(TAG + "copyDataBase IOException:::" + exceptionAsString);
            }
        }
    }

    /**
     * Open Database
     *
     * @return : whether Database is opened successfully.
     */
    private boolean openDataBase() {
        final String myPath = DB_PATH + DB_NAME;
        JoypleLogger.d(TAG + "openDataBase DB path:::" + myPath);
        // Opens the file directly, skipping the helper's version check. NO_LOCALIZED_COLLATORS
        // lets a file without locale metadata open.
        mDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        // Closes the direct handle from openDataBase or rawQuery as well as the helper's own.
        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();
    }
}
