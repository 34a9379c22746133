/*
 * Gives access to a "Tracks" table held in an SQLite file that ships in the app's assets and is
 * copied into the app's databases directory on first use. Constructing TrackDatabase builds a
 * TrackDbHelper, whose constructor does the copy and opens a read-write handle of its own.
 * openDatabase() then stores the helper's writable handle in the database field, which the query
 * and update methods use. Rows become Track objects with id, name, url, file name, fav and state
 * read from their columns. The track list also reads the file name column as a download status
 * marker.
 */
package app.player;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.tortetra.gonahankabire.item.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Access to the bundled "Tracks" table. Callers call openDatabase() before a query and closeDatabase() after it,
 * and every query method needs database open.
 */
public class TrackDatabase {

    public Context context;

    public SQLiteDatabase database;
    public TrackDbHelper dbHelper;

    /**
     * Static, and set on each helper construction to the app data directory plus "/databases/",
     * the directory SQLiteOpenHelper uses for a database named "database".
     */
    public static String databasePath;

    // Database columns
    public String idColumn = "id";
    public String nameColumn = "name";
    public String urlColumn = "url";
    public String categoryColumn = "cat";
    public String fileNameColumn = "filename";
    public String favColumn = "fav";
    public String stateColumn = "state";

    public TrackDatabase(Context context) {
        this.context = context;
        // Version 1 with empty onCreate and onUpgrade: the schema and rows come only from the
        // bundled file.
        dbHelper = new TrackDbHelper(context, "database", null, 1);
    }

    public void openDatabase() {
        // SQLiteOpenHelper returns its cached handle while it is open and opens a new one after
        // close(), so this works again after closeDatabase().
        database = dbHelper.getWritableDatabase();
    }

    public void closeDatabase() {
        // Closing the helper also closes its own handle. The database field keeps the closed
        // handle until the next openDatabase().
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public class TrackDbHelper extends SQLiteOpenHelper {

        /**
         * The helper's own read-write handle, opened in the constructor alongside the one
         * SQLiteOpenHelper manages; close() shuts both.
         */
        public SQLiteDatabase database;

        public TrackDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, dbName, cursorFactory, version);
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
            String dbPath = databasePath + "database";

            // This field has no initializer and the constructor has not yet set it, so the block
            // runs on every construction.
            if (database == null) {
                File file = new File(databasePath + "database");
                // On first start the bundled database is copied from the assets
                if (!file.exists()) {
                    // Opening and closing an empty database first makes SQLiteOpenHelper create
                    // the databases directory and file, so the FileOutputStream below has a
                    // directory to write into; onCreate adds nothing, and the copy then overwrites
                    // the file.
                    this.getReadableDatabase();
                    this.close();
                    try {
                        InputStream inputStream = TrackDatabase.this.context.getAssets()
                                .open("dbs/database");
                        String outFileName = databasePath + "database";
                        OutputStream outputStream = new FileOutputStream(outFileName);
                        byte[] buffer = new byte[1024];
                        int len;
                        // read() returns -1 at end of stream, which ends the loop; each pass
                        // writes only the len bytes actually read into the 1 KB buffer.
                        while((len = inputStream.read(buffer)) > 0){
                            outputStream.write(buffer, 0, len);
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Opened after the copy, so this handle sees the bundled tables rather than the
                // empty file created above.
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
        }


        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        @Override
        public synchronized void close() {
            // super.close() closes the handle handed out by getWritableDatabase(); the extra
            // handle from the constructor needs its own close.
            super.close();
            if (database != null)
                database.close();
        }
    }

    /**
     * Reads every row of Tracks in the order SQLite returns them, since no sort is given;
     * distinct=true drops rows that are identical in every column. On an empty table moveToFirst()
     * fails, isAfterLast() is already true, and an empty list comes back.
     */
    public ArrayList<Track> getAllTracks() {
        ArrayList<Track> trackList = new ArrayList<>();
        String[] projection = {"*"};
        @SuppressLint("Recycle") Cursor cursor = database.query(true,
                "Tracks", projection, null, null, null, null, null, null);
        if (cursor != null) {
            int id = cursor.getColumnIndex(idColumn);
            int name = cursor.getColumnIndex(nameColumn);
            int url = cursor.getColumnIndex(urlColumn);
            @SuppressLint
                    ("Recycle") int category = cursor.getColumnIndex(categoryColumn);
            int fileName = cursor.getColumnIndex(fileNameColumn);
            int fav = cursor.getColumnIndex(favColumn);
            int state = cursor.getColumnIndex(stateColumn);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Track track = new Track();
                track.setId(cursor.getInt(id));
                track.setName(cursor.getString(name));
                track.setUrl(cursor.getString(url));
                // Category is set to the same fixed string for every track rather than read from
                // the row.
                track.setCategory("گناهان کبیره");
                track.setFileName(cursor.getString(fileName));
                track.setFav(cursor.getInt(fav));
                track.setState(cursor.getInt(state));
                trackList.add(track);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return trackList;
    }

    /**
     * Returns null when no row has this id.
     */
    public Track getTrackById(int trackId) {
        // The id is bound through the ? placeholder as a string argument, and only the first
        // matching row is read.
        Track track = new Track();
        String[] projection = {"*"};
        Cursor cursor = database.query(true, "Tracks", projection, idColumn + "=?", new
                String[]{String.valueOf(trackId)}, null, null, null, null);
        if (cursor != null) {
            int id = cursor.getColumnIndex(idColumn);
            int name = cursor.getColumnIndex(nameColumn);
            int url = cursor.getColumnIndex(urlColumn);
            @SuppressLint
                    ("Recycle") int category = cursor.getColumnIndex(categoryColumn);
            int fileName = cursor.getColumnIndex(fileNameColumn);
            int fav = cursor.getColumnIndex(favColumn);
            int state = cursor.getColumnIndex(stateColumn);
            // The cursor is closed before the early return, so a missing id leaves no cursor open.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            track.setId(cursor.getInt(id));
            track.setName(cursor.getString(name));
            track.setUrl(cursor.getString(url));
            track.setCategory("گناهان کبیره");
            track.setFileName(cursor.getString(fileName));
            track.setFav(cursor.getInt(fav));
            track.setState(cursor.getInt(state));
            cursor.close();
        }
        return track;
    }

    /**
     * Finds the track whose id is one more than currentTrackId. The first query only confirms that
     * the current id exists; for 5 it reads back 5 and then fetches row 6. If either row is
     * missing, the result is a blank new Track() rather than null.
     */
    public Track getNextTrack(int currentTrackId) {
        Track newTrack = new Track();
        Cursor cursor = database.query("Tracks", new String[]{idColumn},
                idColumn + "=?", new String[]{String.valueOf(currentTrackId)}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int newTrackId = cursor.getInt(cursor.getColumnIndex(idColumn));
            cursor.close();

            Cursor newCursor = database.query("Tracks", new String[]{"*"},
                    idColumn + "=?", new String[]{String.valueOf(newTrackId + 1)}, null, null, null, null);
            if (newCursor != null && newCursor.getCount() > 0) {
                newCursor.moveToFirst();
                // If several rows share the id, each one overwrites newTrack and the last one
                // wins; unlike the other readers, category here comes from the cat column.
                while (!newCursor.isAfterLast()) {
                    int id = newCursor.getColumnIndex(idColumn);
                    int name = newCursor.getColumnIndex(nameColumn);
                    int url = newCursor.getColumnIndex(urlColumn);
                    int category = newCursor.getColumnIndex(categoryColumn);
                    int fileName = newCursor.getColumnIndex(fileNameColumn);
                    int fav = newCursor.getColumnIndex(favColumn);
                    int state = newCursor.getColumnIndex(stateColumn);
                    newTrack.setId(newCursor.getInt(id));
                    newTrack.setName(newCursor.getString(name));
                    newTrack.setUrl(newCursor.getString(url));
                    newTrack.setCategory(newCursor.getString(category));
                    newTrack.setFileName(newCursor.getString(fileName));
                    newTrack.setFav(newCursor.getInt(fav));
                    newTrack.setState(newCursor.getInt(state));
                    newCursor.moveToNext();
                }
            }
            // The first cursor is already closed in this branch; the else below closes it when the
            // current id was not found.
            if (newCursor != null)
                newCursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return newTrack;
    }

    /**
     * Overwrites the filename column of the row with this id; an id with no row updates nothing.
     * TracksFragment treats the exact value "Download Complete" as downloaded, and
     * TrackLongClickListener writes "Download Not Complete" after deleting a file.
     */
    public void setFileName(int trackId, String text) {
        String whereClause = idColumn + "=?";
        String[] whereArgs = new String[] { String.valueOf(trackId) };
        ContentValues values = new ContentValues();
        values.put(fileNameColumn, text);
        database.update("Tracks", values, whereClause, whereArgs);
    }
}
