/*
 * Keeps the app's local SQLite store: recordings, favorite stations with ordered positions and
 * push flags, recently visited stations, cached song-preview links, cached artist data, seen poll
 * ids, and one JSON array of followed stations held in a single row. getInstance hands out one
 * process-wide helper. Most methods work on the shared db field, so openDB, or
 * copyStationTableIntoJsonFile (which assigns db from its argument), has to run first;
 * getAllRecordings and deleteVisitStation get their own handles instead. Most operations run in
 * their own short transaction and report failure as false, 0, null or an empty result instead of
 * throwing. Reordering and deleting favorites depend on a named SQL trigger that is created just
 * before the change and dropped right after it.
 */
package com.dorvanix.listen2myradio.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.RecordingModel;
import com.dorvanix.listen2myradio.utilities.DateUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHandler extends SQLiteOpenHelper {

    public static final String TABLE_SIZE             = "table size";
    /**
     * Log tag used by the Log.i calls in the song-preview, visited-station and favorites-JSON
     * methods.
     */
    public static final String SQL_TAG                = "sqlite operation";
    /**
     * Single process-wide instance handed out by getInstance; it is set once and never cleared in
     * this class.
     */
    private static DatabaseHandler dInstance;
    /**
     * Connection shared by nearly all instance methods; it stays null until openDB or
     * copyStationTableIntoJsonFile assigns it, and insertRadioRecordings and closeDB close it.
     */
    private SQLiteDatabase db;

    // Database Name
    public final static String  DATABASE_NAME                    = "ListenToMyRadioDB";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older file,
     * and onUpgrade here only adds tables that do not exist yet.
     */
    private static final int    DATABASE_VERSION                 = 8;

    /*********************
     ***** RECORDING *****
     *********************/

    private static final String TABLE_MY_RECORDINGS              = "MyRecordings";
    public static final String  KEY_RECORDING_ID                 = "id";
    public static final String  KEY_RECORDING_NAME               = "name";
    public static final String  KEY_RECORDING_DURATION           = "duration";
    /**
     * Holds the creation instant as epoch milliseconds in text form, written by
     * insertRadioRecordings.
     */
    public static final String  KEY_RECORDING_TIMESTAMP          = "timestamp";
    /**
     * Stored exactly as the caller passes it; removeRecordings deletes only the row, not the file
     * at this path.
     */
    public static final String  KEY_RECORDING_FILE_PATH          = "filePath";
    /**
     * Filled by the column default CURRENT_TIMESTAMP; no method in this class writes it.
     */
    public static final String  KEY_RECORDING_DATE               = "date_time";

    /***********************
     ***** AMAZON SONG *****
     ***********************/

    private static final String TABLE_AMAZON                     = "AMAZONE";
    public static final String  KEY_AMAZON_ID                    = "id";
    /**
     * Declared UNIQUE in the schema, and every song-preview method uses it as the lookup key.
     */
    public static final String  KEY_AMAZON_SONG                  = "amazon_song";
    public static final String  KEY_AMAZON_URL                   = "amazon_url";
    /**
     * Stored as UTC 'yyyy-MM-dd HH:mm:ss' text, both by the column default and by the update
     * methods, so comparing the text gives time order and min() finds the earliest entry.
     */
    public static final String  KEY_AMAZON_DATE                  = "amazone_date";

    /****************************
     ***** FAVORITE STATION *****
     ****************************/

    private static final String TABLE_FAVORITES_STATIONS         = "FavoritesStations";
    private static final String KEY_FAVORITE_STATION_ID          = "id";
    /**
     * Every favorite-station update and delete matches on this column; the schema does not make it
     * unique, so all rows that share an id are changed together.
     */
    private static final String KEY_FAVORITE_STATION_RADIO_ID    = "favorite_station_id";
    public static final String  KEY_FAVORITE_STATION_JSON        = "favorite_station_json";
    /**
     * Holds 1 or 0; getFavoriteStation turns it back into a boolean.
     */
    public static final String  KEY_FAVORITE_STATION_PUSH        = "favorite_station_push";
    /**
     * Sort key for getFavoriteStation; the triggers created around swaps and deletes shift the
     * other rows' values so they make room or close the gap.
     */
    private static final String KEY_FAVORITE_STATION_POSITION    = "favorite_station_pos";

    /**********************
     ***** RECENT ARTIST *****
     **********************/

    private static final String ARTIST_TABLE                     = "Artist";
    /**
     * Primary key of the Artist table, so saveArtist fails when the name is already stored.
     */
    private static final String ARTIST_NAME                      = "artist_name";
    private static final String ARTIST_JSON                      = "artist_json";
    /**
     * Gets CURRENT_TIMESTAMP on insert and is refreshed in UTC by updateArtist; getOldestArtist
     * sorts on it.
     */
    private static final String ARTIST_DATE                      = "artist_date";

    /**************************
     ***** VISITED STATION *****
     **************************/

    private static final String TABLE_VISITED                   = "Visited";
    private static final String KEY_VISITED_ID                  = "id";
    /**
     * Declared UNIQUE in the schema, so a repeat visit has to be recorded with
     * upadteVisitedStation and cannot be inserted as a second row.
     */
    private static final String KEY_VISITED_RADIO_ID            = "station_id";
    private static final String KEY_VISITED_JSON                = "station_json";
    /**
     * Written in UTC with the same layout as CURRENT_TIMESTAMP; getTenMostVisited sorts on this
     * text.
     */
    private static final String KEY_VISITED_DATE                = "station_date";

    /************************
     ***** ALL STATIONS *****
     ************************/

    private static final String TABLE_STATIONS                   = "Stations";
    private static final String KEY_STATION_ID                   = "id";
    private static final String KEY_STATION_JSON                 = "station_json";
    /**
     * 1 means liked; getAllStationFromDatabase maps it to the radio_like flag.
     */
    private static final String KEY_STATION_LIKE                 = "station_like";
    private static final String KEY_STATION_DATE                 = "station_date";

    /************************
     ***** FAVORITE SEP *****
     ************************/

    private static final String TABLE_FAVORITES                  = "Favorites";
    /**
     * The favorites JSON lives in the single row whose id is 1.
     */
    static final String         KEY_FAVORITE_ID          = "id";
    /**
     * Holds the whole followed-station list as one JSON array string.
     */
    static final String KEY_FAVORITE_JSON                 = "favorite_json";

    /********************
     ***** UTILITIES ****
     ********************/

    private static final String KEY_RADIO_ID                     = "station_id";
    public static final String TABLE_POLLS                       = "Polls";
    /**
     * Primary key of Polls, so each poll id can be stored only once.
     */
    private static final String KEY_POLL_ID                      = "poll_id";


    /**
     * Constructor
     *
     * @param context
     * @param name
     * @param factory
     * @param version
     */
    public DatabaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Opening is lazy: the file is only created or upgraded on the first getWritableDatabase
        // or getReadableDatabase call.
        super(context, name, factory, version);
    }

    /**
     * Static way to instantiate an instance of DatabaseHandler
     *
     * @param context
     * @return The Database handler instance
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        // if no instance of DatabaseHandler create one
        if(dInstance == null) {
            // Later calls ignore their context and return this first instance, so the name and
            // version stay fixed for the life of the process.
            dInstance = new DatabaseHandler(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return dInstance;
    }

    /*************************
     ***** Tables methods ****
     *************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, which lets onUpgrade call this method again without
        // touching tables or data that already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"Artist\" (\"artist_name\" VARCHAR PRIMARY KEY  NOT NULL , \"artist_json\" VARCHAR, \"artist_date\" DATETIME NOT NULL  DEFAULT CURRENT_TIMESTAMP);");
        // station_id is UNIQUE here; datetime('now') gives the same UTC text layout as
        // CURRENT_TIMESTAMP.
        db.execSQL("CREATE TABLE IF NOT EXISTS Stations (id INTEGER  PRIMARY KEY  NOT NULL  UNIQUE, station_id TEXT  UNIQUE, station_json TEXT, station_date DATETIME DEFAULT (datetime('now')), station_like INTEGER NOT NULL  DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Favorites (id INTEGER  PRIMARY KEY  NOT NULL  UNIQUE, favorite_json TEXT);");
        // favorite_station_push defaults to 1 and favorite_station_pos has no default, so rows
        // inserted without a position hold null there.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"FavoritesStations\" (\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , \"favorite_station_id\" VARCHAR NOT NULL , \"favorite_station_json\" VARCHAR NOT NULL , \"favorite_station_push\" BOOL NOT NULL  DEFAULT 1, \"favorite_station_pos\" INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS Visited ( id INTEGER PRIMARY KEY NOT NULL  UNIQUE, station_id TEXT UNIQUE, station_json TEXT, station_date DATETIME DEFAULT CURRENT_TIMESTAMP);");
        db.execSQL("CREATE TABLE IF NOT EXISTS AMAZONE ( id INTEGER PRIMARY KEY NOT NULL  UNIQUE, amazon_song TEXT UNIQUE, amazon_url TEXT, amazone_date DATETIME DEFAULT CURRENT_TIMESTAMP);");
        db.execSQL("CREATE TABLE IF NOT EXISTS MyRecordings ( id INTEGER PRIMARY KEY AUTOINCREMENT , name TEXT , duration TEXT, filePath TEXT, timestamp TEXT, date_time DATETIME DEFAULT CURRENT_TIMESTAMP);");
        // Built from the constants so the table and column names match the ones
        // insertPollIdToPollsTable and isPollInTable use.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s( %s INTEGER PRIMARY KEY  NOT NULL  UNIQUE);", TABLE_POLLS, KEY_POLL_ID));
    }

    /**
     * Because onCreate skips existing tables, a version bump keeps all stored data but applies no
     * column changes to tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // creates any missing tables
        onCreate(db);
    }


    /********************************
     ***** METHODS FOR RECORDINGS *****
     ********************************/

    /**
     * Save a recording in SQLITE
     *
     * @param stationName
     * @param recordingName
     * @param duration
     * @param path
     * @return
     */
    public boolean insertRadioRecordings(String stationName, String recordingName, String path, String duration) {
        boolean status = false;
        try {
            // Initialize db
            db.beginTransaction();

            // DateFormat
            Date now = new Date();
            // DateUtility decides the text of the date part, and the same Date supplies the
            // millisecond timestamp below, so both record one instant.
            String formattedDate = DateUtility.getPrintingFormatForDateFlowTones(now);

            // Init Content Values
            ContentValues values = new ContentValues();

            if (recordingName != null){
                recordingName.isEmpty();
            }

            // Null or empty names fall back to a fixed label, which also gives the substring calls
            // below at least one character to work on.
            if (stationName == null || stationName.isEmpty()){
                stationName = "Unknown";
            }

            // Use station name as a part of the title
            stationName = stationName.substring(0, 1).toUpperCase() + stationName.substring(1);
            // Example: station "jazz" becomes "Jazz_" followed by the formatted date; the
            // recordingName argument never reaches the stored row.
            values.put(KEY_RECORDING_NAME, stationName + "_" + formattedDate);

            // Store the duration
            values.put(KEY_RECORDING_DURATION, duration);

            // Store the timestamp
            values.put(KEY_RECORDING_TIMESTAMP, Long.toString(now.getTime()));

            // Store the file path
            values.put(KEY_RECORDING_FILE_PATH, path);

            // Insert recording in the DataBase
            long rowInserted = db.insert(TABLE_MY_RECORDINGS, null, values);

            // Commit transactions
            db.setTransactionSuccessful();

            // insert reports failure as -1 and does not throw; the transaction is still marked
            // successful, so a failed insert shows only in the returned flag.
            if (rowInserted != -1) {
                // Transaction successful
                status = true;
            }
        } catch (Exception e) {

            // Error
            status = false;
            e.printStackTrace();
        } finally {

            // Close transaction and DB
            try {
                // This ends the shared connection held in db, so any later method that uses db
                // needs openDB to run again first.
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Retrieving all the recordings
     *
     * @return
     */
    public ArrayList<RecordingModel> getAllRecordings() {
        // Crate a ArrayList to hold recordings
        ArrayList<RecordingModel> recordingModels = new ArrayList<>();

        // Uses getReadableDatabase, not the db field, so this works even before openDB or after
        // insertRadioRecordings has closed db.
        try {
            // Retrieve data
            Cursor cursor = getReadableDatabase().query(TABLE_MY_RECORDINGS, new String[]{"*"}, null, null, null, null, KEY_RECORDING_ID + " DESC");
            // Sorting by id DESC puts the newest recording first because ids come from
            // AUTOINCREMENT. On an empty result isAfterLast is already true, the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();

            // Loop to get all data
            while (!cursor.isAfterLast()) {

                // Create RecordingModel with Cursor
                RecordingModel model = new RecordingModel(cursor);

                // Add recording in list
                recordingModels.add(model);

                // Move to next item
                cursor.moveToNext();
            }

            // Close Cursor
            cursor.close();
        } catch (SQLException e) {
            // Only SQLException is caught here; other runtime errors reach the caller.
            e.printStackTrace();
        }

        return recordingModels;
    }

    /**
     * Remove a recording
     *
     * @return
     */
    public boolean removeRecordings(RecordingModel recordingModel) {
        // Init recordings status
        boolean status = true;

        // Initialize DB
        db.beginTransaction();
        // status stays true even when no row has that id, because the count of deleted rows is not
        // checked; unlike insertRadioRecordings, this leaves the connection open.
        try {
            // Delete recording
            db.delete("MyRecordings", "id = ?", new String[]{recordingModel.ID});

            // Commit transactions
            db.setTransactionSuccessful();
        } catch (Exception e) {

            // Error
            status = false;
        } finally {

            // Close transaction
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Rename a recording
     *
     * @return
     */
    public boolean renameRecordings(RecordingModel recordingModel, String newName) {

        db.beginTransaction();
        // An id that matches no row still returns true; only an exception gives false. The finally
        // block also runs after return false, so the transaction is ended on both paths.
        try {
            // Insert new name
            ContentValues values = new ContentValues();
            values.put(KEY_RECORDING_NAME, newName);

            // Update recording
            db.update("MyRecordings", values, "id = ?", new String[]{recordingModel.ID});

            // Commit transactions
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();

            // Error
            return false;
        } finally {

            // Close transaction
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Get the value of a specific column
     *
     * @param cursor
     * @param Column the name of the column you want the information
     * @return
     */
    public static String getValueForColumn(Cursor cursor, String Column) {
        // getColumnIndex gives -1 for an unknown column, and getString with -1 then throws, so
        // Column must be one of the query's result columns.
        return cursor.getString(cursor.getColumnIndex(Column));
    }



    /******************************
     ***** METHODS FOR STATIONS *****
     ******************************/

    /**
     * Copy the station table in the favorites json
     *
     * @return
     */
    public boolean copyStationTableIntoJsonFile(SQLiteDatabase sqLiteDatabase) {
        // Takes over the caller's connection as the shared db, so the helpers called below and any
        // later method all use it.
        this.db = sqLiteDatabase;
        try {
            // retrieves all the station which is in the database
            JSONArray allStations = getAllStationFromDatabase();
            // getAllStationFromDatabase returns null on a read error; allStations.length() then
            // throws, and the catch below turns that into false.
            JSONArray stationArray = new JSONArray();
            StringBuilder radioIds = new StringBuilder();
            for (int i = 0; i < allStations.length(); i++) {
                JSONObject radioObject = allStations.getJSONObject(i);

                // sets push notification option
                radioObject.put("radio_push", true);
                // Each Stations row is copied with radio_push forced to true, so every station
                // starts with notifications on in the JSON list.
                stationArray.put(radioObject);

                // A row without radio_id makes getString throw, which stops the whole copy with
                // false before anything is written.
                radioIds.append(radioObject.getString("radio_id") + ",");
            }
            String stationArrayContent = stationArray.toString();
            // The boolean results of the update and insert below are not checked, so true from
            // this method only means that no exception escaped.
            if (isJsonInDatabase()) {
                // updates the json array
                updateJsonInDatabase(stationArrayContent);
            } else {
                // insert a new json array
                insertJsonInDatabase(stationArrayContent);
            }
            // The flag is saved as the string "true" in the AUTHENTICATION preferences, and commit
            // writes it before the method returns.
            SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences("AUTHENTICATION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("PUSH_NOTIFICATION_ENABLE", "true");
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*************************
     ***** Polls Tables ******
     *************************/

    public boolean insertPollIdToPollsTable(String poll_id) {
        // Unlike insert, insertOrThrow raises SQLException on a constraint failure, so a poll id
        // that is already stored returns false.
        try {
            // Initialize db
            db.beginTransaction();

            // Init Content Values
            ContentValues values = new ContentValues();
            values.put(KEY_POLL_ID, poll_id);

            // Insert poll in the DataBase
            db.insertOrThrow(TABLE_POLLS, null, values);

            // Commit transactions
            db.setTransactionSuccessful();

            // Log that data is insert
            Log.d(DatabaseHandler.class.getSimpleName(), "savePoll");

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction is not wrapped in its own try here, so an exception from it would
            // reach the caller.
            db.endTransaction();
        }

        return true;
    }

    /**
     * Counts the matching rows with a compiled statement; poll_id is the primary key, so the count
     * is 0 or 1.
     */
    public boolean isPollInTable(String poll_id) {
        final String QUERY = String.format("SELECT count(*) FROM \"%s\" WHERE \"%s\"=?",
                TABLE_POLLS, KEY_POLL_ID);
        try {
            // Initialize db
            db.beginTransaction();

            // Compile query and execute it
            SQLiteStatement compileStatement = db.compileStatement(QUERY);
            compileStatement.bindString(1, poll_id);

            // Parse output of the query
            boolean isPollExist = ((int) compileStatement.simpleQueryForLong() != 0);
            compileStatement.close();

            // Commit transactions
            db.setTransactionSuccessful();

            // Log the operation
            Log.d(DatabaseHandler.class.getSimpleName(), "isPollExist");

            // Every failure, a missing table included, is reported the same way as "not present".
            return isPollExist;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }



    /***************************************
     ***** MANAGE FAVORITE STATION LIST *****
     *****************************************/

    /**
     * Updates a boolean value representing Enable
     * or Disable push notification for a radio station
     *
     * @param radio_id
     * @param enabled
     * @return
     */
    public boolean updateFavoriteStationPush(String radio_id, boolean enabled) {
        boolean status = false;
        db.beginTransaction();

        try {
            // Create Values and insert a boolean according to radio push
            // notification state
            ContentValues values = new ContentValues();
            // ContentValues stores the boolean as 1 or 0 in the BOOL column, and
            // getFavoriteStation compares that value with 1.
            values.put(KEY_FAVORITE_STATION_PUSH, enabled);

            // Update value in db
            db.update(TABLE_FAVORITES_STATIONS, values, KEY_FAVORITE_STATION_RADIO_ID + " = ?", new String[]{radio_id});
            db.setTransactionSuccessful();
            // true even when no row has that radio_id, because the number of updated rows is
            // ignored.
            status = true;
        } catch (SQLException e) {
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Enables or Disables push notification for all the radio stations
     *
     * @param enabled
     * @return
     */
    public boolean updateAllFavoriteStationPush(boolean enabled) {
        boolean status = false;
        db.beginTransaction();

        try {
            // Create Values and insert a boolean according to radio push
            // notification state
            ContentValues values = new ContentValues();
            // The update below has no where clause, so this value is written to every
            // favorite-station row.
            values.put(KEY_FAVORITE_STATION_PUSH, enabled);

            // Update value in db
            db.update(TABLE_FAVORITES_STATIONS, values, null, null);
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Updates a radio station in database
     *
     * @param radio_id
     * @param radio_json
     * @return
     */
    public boolean updateFavoriteStation(String radio_id, String radio_json) {
        boolean status = false;
        db.beginTransaction();

        try {
            // Create Values and insert the json corresponding
            // to the radio station
            ContentValues values = new ContentValues();
            // Only the stored JSON changes; the push flag and the position keep their values.
            values.put(KEY_FAVORITE_STATION_JSON, radio_json);

            // Update value in db
            db.update(TABLE_FAVORITES_STATIONS, values, KEY_FAVORITE_STATION_RADIO_ID + " = ?", new String[]{radio_id});
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Moves a radio station in databse
     *
     * @param radio_id
     * @param from
     * @param dest
     * @return
     */
    public boolean swapFavoriteStation(String radio_id, int from, int dest) {

        // get what's going on (go up or down ?)
        int res = from - dest;

        // create a trigger that shifts the positions of the other elements
        if( res > 0) {
            // Moving up, for example from 5 to 2: res is 3, and the trigger adds 1 to positions 2,
            // 3 and 4, so they become 3, 4 and 5 and slot 2 is free; the moved row's own position
            // 5 is outside the range.
            createIncrementTrigger(from, dest);
        } else if (res < 0) {
            // Moving down, for example from 2 to 5: res is -3, and the trigger subtracts 1 from
            // positions 3, 4 and 5, so they become 2, 3 and 4. When from equals dest no trigger is
            // made and the update just rewrites the same value.
            createDecrementTrigger(from, dest);
        }

        // boolean to return
        boolean status = false;

        // The trigger is created before this transaction and dropped after it, so it is a real
        // schema object for that time. The BEFORE UPDATE trigger fires once for each row this
        // update changes, before the new position is written.
        db.beginTransaction();

        try {
            // Create Values and insert the new position
            // of the radio station
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_STATION_POSITION, dest);

            // Update value in db
            db.update(TABLE_FAVORITES_STATIONS, values, KEY_FAVORITE_STATION_RADIO_ID + " = ?", new String[]{radio_id});
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // delete created trigger
        if( res > 0) {
            // Both triggers use IF NOT EXISTS, so a trigger left in place would keep its old
            // bounds and would also fire on the next position update.
            deleteIncrementTrigger();
        } else if (res < 0) {
            deleteDecrementTrigger();
        }

        return status;
    }

    /**
     * Deletes a favorite station, using a temporary trigger to decrement
     * the position of the following records
     *
     * @param radio_id
     * @param from
     * @return always false
     */
    public boolean deleteFavoriteStation(String radio_id, int from){

        // Example with positions 1 to 5 and from 3: the BEFORE DELETE trigger lowers 4 and 5 to 3
        // and 4, which closes the gap left by the removed row.
        createDecrementTrigger(from);

        db.beginTransaction();

        try {
            // Every row with this radio_id is deleted, and the trigger fires once per deleted row,
            // so the rows after from are shifted once for each.
            db.delete(TABLE_FAVORITES_STATIONS, KEY_FAVORITE_STATION_RADIO_ID + " = ?", new String[]{radio_id});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // ignored, the result is always false
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dropped so that later deletes from this table do not shift positions.
        deleteDecrementTrigger();

        return false;
    }

    /**
     * Create a temporary trigger to increment the position on a table
     *
     * @param to
     */
    public void createIncrementTrigger(int from, int to){
        // The trigger body is UPDATE ... SET pos = pos + 1 WHERE pos >= to AND pos < from, a
        // half-open range that includes the target slot and leaves out the moved row's old slot.
        // It watches only updates of favorite_station_pos, so changes to the JSON or push columns
        // do not fire it.
        String TRIGGER = String.format(
                "CREATE TRIGGER IF NOT EXISTS increment " +
                        "BEFORE UPDATE OF %s ON %s " +
                        "BEGIN " +
                        " UPDATE %s SET %s = %s + 1 WHERE %s>=%d AND %s<%d;" +
                        " END;",
                KEY_FAVORITE_STATION_POSITION, TABLE_FAVORITES_STATIONS,
                TABLE_FAVORITES_STATIONS, KEY_FAVORITE_STATION_POSITION,
                KEY_FAVORITE_STATION_POSITION, KEY_FAVORITE_STATION_POSITION,
                to,
                KEY_FAVORITE_STATION_POSITION, from
        );
        db.execSQL(TRIGGER);
    }

    /**
     * Delete the temporary trigger
     */
    public void deleteIncrementTrigger(){;
        // DROP ... IF EXISTS makes this a no-op when no increment trigger is present.
        db.execSQL("DROP TRIGGER IF EXISTS increment");
    }

    /**
     * Create a temporary trigger to decrement the position on a table
     *
     * @param to
     */
    public void createDecrementTrigger(int from, int to){
        // The range is pos > from AND pos <= to, the mirror of the increment trigger: the moved
        // row's old slot is left out and the target slot is included.
        String TRIGGER = String.format(
                "CREATE TRIGGER IF NOT EXISTS decrement " +
                        "BEFORE UPDATE OF %s ON %s " +
                        "BEGIN " +
                        " UPDATE %s SET %s = %s - 1 WHERE %s>%d AND %s<=%d;" +
                        " END;",
                KEY_FAVORITE_STATION_POSITION, TABLE_FAVORITES_STATIONS,
                TABLE_FAVORITES_STATIONS, KEY_FAVORITE_STATION_POSITION,
                KEY_FAVORITE_STATION_POSITION, KEY_FAVORITE_STATION_POSITION,
                from,
                KEY_FAVORITE_STATION_POSITION, to
        );
        db.execSQL(TRIGGER);
    }

    /**
     * Create a temporary trigger to decrement the position on a table
     *
     * @param from
     */
    public void createDecrementTrigger(int from){

        // Unlike the two-argument form, this one fires on DELETE and lowers every position above
        // from. It has the same name, decrement, so only one of the two can exist at a time.
        String TRIGGER = String.format(
                "CREATE TRIGGER IF NOT EXISTS decrement " +
                        "BEFORE DELETE ON %s " +
                        "BEGIN " +
                        " UPDATE %s SET %s = %s - 1 WHERE %s>%d;" +
                        " END;",
                TABLE_FAVORITES_STATIONS,
                TABLE_FAVORITES_STATIONS, KEY_FAVORITE_STATION_POSITION, KEY_FAVORITE_STATION_POSITION,
                KEY_FAVORITE_STATION_POSITION, from
        );
        db.execSQL(TRIGGER);
    }

    /**
     * Delete the temporary trigger
     */
    public void deleteDecrementTrigger(){;
        // Drops whichever decrement trigger is present, the update form or the delete form, since
        // both use this name.
        db.execSQL("DROP TRIGGER IF EXISTS decrement");
    }

    /**************************************
     ***** METHODS FOR FAVORITE STATION *****
     **************************************/

    /**
     * retrieves the ten most recent visited stations
     *
     * @return
     */
    public JSONArray getTenMostVisited() {
        JSONArray jsonArray = new JSONArray();
        try{
            db.beginTransaction();
            // station_date is stored as UTC 'yyyy-MM-dd HH:mm:ss' text, so sorting the strings in
            // descending order gives newest first.
            Cursor cursor = db.rawQuery("SELECT * FROM Visited ORDER BY Visited.station_date DESC limit 10", null);
            cursor.moveToFirst();

            JSONObject object;
            while (!cursor.isAfterLast()) {
                try {
                    // Index 2 is station_json by the column order of the Visited schema (id,
                    // station_id, station_json, station_date); a schema change would shift it.
                    object = new JSONObject(cursor.getString(2));
                    // Rows without radio_subdomain, and rows with JSON that does not parse, are
                    // dropped after the limit has been applied, so fewer than ten entries can come
                    // back.
                    if(object.has("radio_subdomain")) {
                        jsonArray.put(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a query error, any partly filled array is replaced with an empty one.
            jsonArray = new JSONArray();
        } finally {
            try{
                db.endTransaction();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Retrieves all the favorite radio stations which are in the database
     *
     * @return
     */
    public ArrayList<ContentValues> getFavoriteStation() {
        ArrayList<ContentValues> stations = new ArrayList<>();
        try{
            db.beginTransaction();
            // Sorted by favorite_station_pos ascending; SQLite places null positions before all
            // numbers.
            Cursor cursor = db.rawQuery("SELECT * FROM FavoritesStations ORDER BY FavoritesStations.favorite_station_pos", null);
            cursor.moveToFirst();

            JSONObject object;
            String json;
            ContentValues values;
            while (!cursor.isAfterLast()) { // loop over all the favorite stations
                json = cursor.getString(cursor.getColumnIndex(KEY_FAVORITE_STATION_JSON));
                try {
                    object = new JSONObject(json);
                    int enabled = cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE_STATION_PUSH));

                    values = new ContentValues();
                    values.put(KEY_FAVORITE_STATION_JSON, json);
                    // getString throws JSONException when radio_subdomain or radio_id is missing,
                    // so that row is skipped and never returned half-filled.
                    values.put("radio_subdomain", object.getString("radio_subdomain"));
                    values.put("radio_id", object.getString("radio_id"));
                    // Each entry is keyed by the JSON column name, radio_subdomain, radio_id and
                    // the push column name, and has to be read back with exactly those keys.
                    values.put(KEY_FAVORITE_STATION_PUSH, enabled == 1 ? true : false);
                    stations.add(values);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            stations = new ArrayList<>();
        } finally {
            try{
                db.endTransaction();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return stations;
    }

    /**
     * Inserts a new record for the station favorite
     *
     * @param jsonObject
     * @return
     */
    public boolean insertFavoriteStation(JSONObject jsonObject, int pos) throws JSONException {
        boolean status = false;
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            // getString throws here when radio_id is missing, but the catch below turns that into
            // false, so the declared JSONException does not escape from this path.
            values.put(KEY_FAVORITE_STATION_RADIO_ID, jsonObject.getString("radio_id"));
            values.put(KEY_FAVORITE_STATION_JSON, jsonObject.toString());
            // New favorites start with push on. pos is stored as given, and no trigger shifts the
            // other rows on insert.
            values.put(KEY_FAVORITE_STATION_PUSH, true);
            values.put(KEY_FAVORITE_STATION_POSITION, pos);
            // insert signals a failed row with -1, not an exception, so status can be true even
            // when nothing was added.
            db.insert(TABLE_FAVORITES_STATIONS, null, values);
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * check if a station is a favorite station
     *
     * @param stationId
     * @return
     */
    public boolean isFavoriteStation(String stationId) {
        boolean status = false;
        String QUERY = String.format("SELECT count(*) FROM %s WHERE %s=?", TABLE_FAVORITES_STATIONS,
                KEY_FAVORITE_STATION_RADIO_ID); //$NON-NLS-1$
        try {
            db.beginTransaction();
            Cursor C = db.rawQuery(QUERY, new String[]{stationId});
            int count = 0;
            // Any number of matching rows counts as a favorite, since radio_id is not unique in
            // this table.
            if (C.moveToFirst()) {
                count = C.getInt(0);
                C.close();
            }
            status = (count > 0) ? true : false;
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * get the favorite station table size
     *
     * @return
     */
    public int getFavoriteTableSize(){

        // Counts every row whatever its position; errors are reported as 0, which looks the same
        // as an empty table.
        String QUERY = String.format("SELECT count(*) FROM %s", TABLE_FAVORITES_STATIONS); //$NON-NLS-1$
        try {
            db.beginTransaction();
            Cursor C = db.rawQuery(QUERY, null);
            int count = 0;
            if (C.moveToFirst()) {
                count = C.getInt(0);
                C.close();
            }
            db.setTransactionSuccessful();
            return count;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /************************************************
     ***** METHODS FOR AMAZON SONG (PREVIEW FEAUTRE *****
     ************************************************/

    /**
     * insert song preview in sqlite database
     * @param song_name
     */
    public boolean insertAmazonSong(String song_name, String song_url) {
        // song_name is UNIQUE, and insert returns -1 on a conflict instead of throwing, so a
        // repeated name still leaves status true and keeps the first row. The date comes from the
        // column default.
        boolean status = false;
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_AMAZON_SONG, song_name);
            values.put(KEY_AMAZON_URL, song_url);
            db.insert(TABLE_AMAZON, null, values);
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "amazon url insert in db");
        return status;
    }

    /**
     * refresh the date of a song
     * @param song_name
     * @return
     */
    public boolean updateAmazonSong(String song_name){
        boolean status = true;
        // Formatted in UTC with the same layout as CURRENT_TIMESTAMP, so refreshed rows compare
        // correctly with rows that still have their default date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(KEY_AMAZON_DATE, dateFormat.format(now));

            // song_name is unique, so at most one row is updated.
            db.update(TABLE_AMAZON, values, KEY_AMAZON_SONG + " = ?", new String[]{song_name});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "amamzon song updates in db " + dateFormat.format(now));
        return status;
    }

    /**
     * replace a song in sqlite and refresh its date
     * @param old_song
     * @param new_song
     * @param song_url
     * @return
     */
    public boolean replaceAmazonSong(String old_song, String new_song, String song_url){
        // Renames the row for old_song to new_song, replaces its URL and refreshes its date in one
        // update. If new_song already belongs to another row, the UNIQUE constraint makes update
        // throw and status becomes false.
        boolean status = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        try {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(KEY_AMAZON_DATE, dateFormat.format(now));
            values.put(KEY_AMAZON_SONG, new_song);
            values.put(KEY_AMAZON_URL, song_url);

            db.update(TABLE_AMAZON, values, KEY_AMAZON_SONG + " = ?", new String[]{old_song});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "amamzon song updates in db " + dateFormat.format(now));
        return status;
    }

    /**
     * The table counts as full at 5000 rows or more; on error the answer is false, which treats
     * the table as having room.
     */
    public boolean isAmazonTableFull(){

        String QUERY = String.format("SELECT count(*) FROM %s", TABLE_AMAZON); //$NON-NLS-1$
        try {
            db.beginTransaction();
            Cursor C = db.rawQuery(QUERY, null);
            int count = 0;
            if (C.moveToFirst()) {
                count = C.getInt(0);
            }
            C.close();
            db.setTransactionSuccessful();
            return count >= 5000;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * SELECT EXISTS yields exactly one row holding 0 or 1, so getInt(0) always has a value to
     * read.
     */
    public boolean isAmazonSongInside(String song_name){

        boolean status = false;
        int count;

        String QUERY = "SELECT EXISTS (SELECT * FROM AMAZONE WHERE AMAZONE.amazon_song=?);";
        try {

            db.beginTransaction();
            Cursor C = db.rawQuery(QUERY, new String[]{song_name});

            C.moveToFirst();
            count = C.getInt(0);
            C.close();

            status = (count != 0);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return status;

    }

    /**
     * Picks a row whose date equals the smallest date; when several tie, the first row the cursor
     * returns wins. An empty table or any error gives the empty string.
     */
    public String getAmazonOldestSong(){

        String res = "";

        String QUERY = String.format("SELECT * FROM %s WHERE %s = (SELECT min(%s) FROM %s)", TABLE_AMAZON, KEY_AMAZON_DATE, KEY_AMAZON_DATE, TABLE_AMAZON); //$NON-NLS-1$
        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery(QUERY, null);

            if (cursor.moveToFirst()) {
                res = cursor.getString(cursor.getColumnIndex(KEY_AMAZON_SONG));
            }

            cursor.close();

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Returns the stored URL, or the literal "unfound" when the song has no row or the query
     * fails, so a caller has to compare with that text to tell the cases apart.
     */
    public String getAmazonSongUrl(String song_name){

        String url;
        String UNFOUND = "unfound";

        String QUERY = "SELECT * FROM AMAZONE WHERE AMAZONE.amazon_song =?;";
        try {
            db.beginTransaction();

            Cursor cursor = db.rawQuery(QUERY, new String[]{song_name});

            if (cursor.moveToFirst()) {
                url = cursor.getString(cursor.getColumnIndex(KEY_AMAZON_URL));
            } else {
                url = UNFOUND;
            }
            cursor.close();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return UNFOUND;
        } catch (Exception e) {
            e.printStackTrace();
            return UNFOUND;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**********************************************
     ***** METHODS FOR RECENTLY VISITED STATION *****
     **********************************************/

    /**
     * insert recently visited station in sqlite database
     * @param stationId
     */
    public boolean insertVisitedStation(String stationId, String radio_json) {
        // station_id is UNIQUE, and insert returns -1 on a conflict instead of throwing, so
        // inserting a station twice still reports true and keeps the old row. The date comes from
        // the column default.
        boolean status = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_VISITED_RADIO_ID, stationId);
            values.put(KEY_VISITED_JSON, radio_json);
            db.insert(TABLE_VISITED, null, values);
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "visited station insert in db");
        return status;
    }

    /**
     * update a date line for the visited station
     * @param stationId
     */
    public boolean upadteVisitedStation(String stationId, String radio_json){

        // Refreshes both the date and the stored JSON, so the row moves to the front of
        // getTenMostVisited and holds the latest station data.
        boolean status = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_VISITED_DATE, dateFormat.format(now));
            values.put(KEY_VISITED_JSON, radio_json);

            db.update(TABLE_VISITED, values, KEY_VISITED_RADIO_ID + " = ?", new String[]{stationId});
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "visited station updates in db " + dateFormat.format(now));
        return status;
    }

    /**
     * check if a station is already inserted in db visited station table
     * @param stationId
     * @return
     */
    public boolean isStationVisited(String stationId){
        boolean status = false;
        String QUERY;
        int count;

        QUERY = "SELECT EXISTS (SELECT * FROM Visited WHERE Visited.station_id=?);";
        try {

            db.beginTransaction();
            // String.valueOf turns a null id into the text "null", so the query runs with that
            // text as its bind argument.
            Cursor C = db.rawQuery(QUERY, new String[]{String.valueOf(stationId)});

            C.moveToFirst();
            count = C.getInt(0);
            C.close();

            db.setTransactionSuccessful();

            // EXISTS returns exactly 0 or 1, so comparing with 1 works the same as a non-zero
            // check.
            if (count == 1) {
                Log.i(SQL_TAG, "station: " + stationId + " exist");
                status = true;
            } else {
                Log.i(SQL_TAG, "station: " + stationId + " don't exist");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    public void deleteVisitStation(){
        // Gets its own writable handle instead of using db, and closes it at the end; that handle
        // is the helper's cached connection, so the object db points to may be closed too.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // Deletes only the row whose station_id equals the fixed value written here. There is no
        // try block, so an error reaches the caller.
        db.delete(TABLE_VISITED,  KEY_VISITED_RADIO_ID + "=?", new String[]{"2420009"});
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /***********************************************
     ***** METHODS FOR STATION SUBSCRIBE / FOLLOW *****
     ***********************************************/

    /**
     * Check if the favorites json is stored in the database
     *
     * @return
     */
    public boolean isJsonInDatabase() {
        // Only exactly one row counts as present; zero rows, several rows and any query error all
        // give false.
        boolean status = false;
        db.beginTransaction();
        try {
            String query = "SELECT count(*) FROM Favorites;";
            Cursor cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            status = (count == 1);
            db.setTransactionSuccessful();
            Log.i(SQL_TAG, "stations in database: " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * update the json file in the database
     *
     * @param array
     * @return
     */
    public boolean updateJsonInDatabase(String array) {
        boolean status = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_JSON, array);
            // Always targets id 1: SQLite gives the first row inserted into an empty Favorites
            // table rowid 1, because it assigns the highest rowid plus one and starts at 1.
            db.update(TABLE_FAVORITES, values, KEY_FAVORITE_ID + " = ?", new String[]{"1"});
            db.setTransactionSuccessful();
            // true even when no row with id 1 exists, because the number of updated rows is not
            // read.
            status = true;
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "json updated in db");
        return status;
    }

    /**
     * insert json file in sqlite database
     * @param array
     */
    public boolean insertJsonInDatabase(String array) {
        boolean status = false;
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FAVORITE_JSON, array);
            // id is left out so SQLite assigns it; in an empty table the new row gets 1, the id
            // the other favorites-JSON methods look up.
            db.insert(TABLE_FAVORITES, null, values);
            db.setTransactionSuccessful();
            status = true;
        } catch (SQLException e) {
            e.printStackTrace();
            status = false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "json insert in db");
        return status;
    }

    /**
     * Reads from the database passed in, not from the field; the methods in this class pass db.
     * Returns null when there is no row with id 1 or the query fails.
     */
    public String getJsonFromDatabase(SQLiteDatabase db) {
        Cursor cursor = null;
        String value = null;
        try {
            cursor = db.query(TABLE_FAVORITES, new String[]{KEY_FAVORITE_JSON}, KEY_FAVORITE_ID + "=?", new String[]{"1"}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // An empty result leaves value null, which the JSON helpers treat as "no stored list".
            if (cursor.getCount() != 0 && cursor.getColumnCount() != 0) {
                value = cursor.getString(0);
            }
            cursor.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Log.i(SQL_TAG, "json extracted from db");
        return value;
    }

    /**
     * Compares radio_id strings one entry at a time and stops at the first match. A missing
     * radio_id on either side throws JSONException, which ends the search with false.
     */
    public boolean isStationInJsonFile(JSONObject jsonObject) {
        boolean status = false;
        try {
            if (isJsonInDatabase()) {
                String jsonString = getJsonFromDatabase(db);
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < (jsonArray.length()); i++) {
                    JSONObject stationObject = jsonArray.getJSONObject(i);
                    if (stationObject.getString("radio_id").equals(jsonObject.getString("radio_id"))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Changes the passed object by setting radio_push to true before storing it. An existing list
     * gets the station appended with no check for a duplicate radio_id; when no list exists yet, a
     * one-element array is inserted.
     */
    public boolean saveStationInJsonFile(JSONObject jsonObject) {
        try {
            jsonObject.put("radio_push", true);
            if (isJsonInDatabase()) {
                String jsonString = getJsonFromDatabase(db);
                if (jsonString == null) {
                    return false;
                } else {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    jsonArray.put(jsonObject);
                    return updateJsonInDatabase(jsonArray.toString());
                }
            } else {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                return insertJsonInDatabase(jsonArray.toString());
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Finds the entry with the same radio_id and overwrites fourteen string fields plus radio_push
     * from jsonObject. Each getString or getBoolean throws if jsonObject lacks that key, which
     * stops the method before the database write and returns false.
     */
    public boolean updateStationInJson(JSONObject jsonObject) {
        boolean status = false;
        try {
            String jsonString = getJsonFromDatabase(db);
            if (jsonString == null) {
                return false;
            } else {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < (jsonArray.length()); i++) {
                    JSONObject stationObject = jsonArray.getJSONObject(i);
                    if (stationObject.getString("radio_id").equals(jsonObject.getString("radio_id"))) {
                        stationObject.put("radio_id", jsonObject.getString("radio_id"));
                        stationObject.put("radio_ip", jsonObject.getString("radio_ip"));
                        stationObject.put("radio_port", jsonObject.getString("radio_port"));
                        stationObject.put("radio_subdomain", jsonObject.getString("radio_subdomain"));
                        stationObject.put("radio_url", jsonObject.getString("radio_url"));
                        stationObject.put("radio_title", jsonObject.getString("radio_title"));
                        stationObject.put("radio_text1", jsonObject.getString("radio_text1"));
                        stationObject.put("radio_text2", jsonObject.getString("radio_text2"));
                        stationObject.put("server_type", jsonObject.getString("server_type"));
                        stationObject.put("radio_chat_url", jsonObject.getString("radio_chat_url"));
                        stationObject.put("radio_premium_ads", jsonObject.getString("radio_premium_ads"));
                        stationObject.put("radio_premium_chat", jsonObject.getString("radio_premium_chat"));
                        stationObject.put("radio_icecast_mount_point", jsonObject.getString("radio_icecast_mount_point"));
                        stationObject.put("banner_url", jsonObject.getString("banner_url"));
                        stationObject.put("radio_push", jsonObject.getBoolean("radio_push"));
                        jsonArray.put(i, stationObject);
                        break;
                    }
                }
                // Runs whether or not a match was found, so an unknown radio_id rewrites the list
                // unchanged and still returns the update result.
                return updateJsonInDatabase(jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Get all the Favorite Station From Json File
     *
     * @param db
     * @return
     */
    public JSONArray getAllStationFromJson(SQLiteDatabase db) {
        // Returns an empty array both when no list is stored and when the stored text is not a
        // valid JSON array, so these two cases cannot be told apart from the result.
        try {
            String jsonString = getJsonFromDatabase(db);
            if (jsonString == null) {
                return new JSONArray();
            } else {
                return new JSONArray(jsonString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Get all the stations stored in the Stations table
     *
     * @return the stations, or null on error
     */
    public JSONArray getAllStationFromDatabase() {
        JSONArray allStationFromDatabase = new JSONArray();
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM Stations;", null);
            if (cursor.moveToFirst()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (!cursor.isAfterLast()) {
                    String jsonStation = cursor.getString(cursor
                            .getColumnIndex(KEY_STATION_JSON));
                    String jsonStationID = cursor.getString(cursor
                            .getColumnIndex(KEY_RADIO_ID));
                    String jsonStationDate = cursor.getString(cursor
                            .getColumnIndex(KEY_STATION_DATE));
                    int like = cursor.getInt(cursor
                            .getColumnIndex(KEY_STATION_LIKE));
                    // station_like is 1 for liked; every other value maps to false.
                    boolean liked = (like == 1) ? true : false;
                    // Each station's stored JSON gets radio_date and radio_like added. A row whose
                    // station_json is not valid JSON throws, and then the whole method returns
                    // null.
                    JSONObject stationObject = new JSONObject(jsonStation);
                    stationObject.put("radio_date", jsonStationDate);
                    stationObject.put("radio_like", liked);
                    allStationFromDatabase.put(stationObject);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            allStationFromDatabase = null;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(SQL_TAG, "stations list extracted");
        return allStationFromDatabase;
    }



    /**************************************
     ***** METHODS FOR RECENT ARTIST *****
     **************************************/

    /**
     *
     * @param ID
     * @param artistObject
     * @return
     */
    public boolean saveArtist(String ID, String artistObject) {
        // artist_name is the primary key, so insertOrThrow raises on a repeated name and the
        // method returns false; artist_date is filled by its default.
        try {
            // Initialize db
            db.beginTransaction();

            // Init Content Values
            ContentValues values = new ContentValues();
            values.put(ARTIST_NAME, ID);
            values.put(ARTIST_JSON, artistObject);

            // Insert artist in the DataBase
            db.insertOrThrow(ARTIST_TABLE, null, values);

            // Commit transactions
            db.setTransactionSuccessful();

            // Log that data is insert
            Log.d(DatabaseHandler.class.getSimpleName(), "saveArtist");

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Update the date of a given artist
     *
     * @param ID
     */
    public boolean updateArtist(String ID) {

        // date format to save precise requested time
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();

        try {
            // Initialize db
            db.beginTransaction();

            // Init Content Values
            ContentValues values = new ContentValues();
            // Written in UTC with the same layout as the column default, so sorting the text in
            // getOldestArtist matches time order.
            values.put(ARTIST_DATE, dateFormat.format(date));

            // Update artist in the DataBase
            db.update(ARTIST_TABLE, values, ARTIST_NAME + " = ?", new String[] { ID});

            // Commit transactions
            db.setTransactionSuccessful();

            // Log that data is updated
            Log.d(DatabaseHandler.class.getSimpleName(), "updateArtist");

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // true also when no artist has that name, because the number of updated rows is not read.
        return true;
    }

    /**
     * Check if artist is in database
     *
     * @param ID
     * @return
     */
    public boolean isArtistExist(String ID) {
        String QUERY = String.format("SELECT count(*) FROM \"%s\" WHERE \"%s\"=?", ARTIST_TABLE, ARTIST_NAME);
        try {
            // Initialize db
            db.beginTransaction();

            // Execute query
            Cursor cursor = db.rawQuery(QUERY, new String[]{ID});

            // Parse output of the query
            boolean isArtistExit = false;
            // count(*) always returns one row, and artist_name being the primary key limits the
            // count to 0 or 1, so the answer is whether it is non-zero.
            if (cursor.moveToFirst()){
                isArtistExit = (cursor.getInt(0) != 0);
                cursor.close();
            }

            // Commit transactions
            db.setTransactionSuccessful();

            // Log the operation
            Log.d(DatabaseHandler.class.getSimpleName(), "isArtistExist");

            return isArtistExit;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieve artist information stored in database
     *
     * @param artist_name
     * @return
     */
    public String getArtistFromDatabase(String artist_name) {

        String result = null;

        String QUERY = String.format("SELECT * FROM \"%s\" WHERE \"%s\"=?", ARTIST_TABLE, ARTIST_NAME); //$NON-NLS-1$
        try {

            // Initialize db
            db.beginTransaction();

            // Execute query
            Cursor cursor = db.rawQuery(QUERY, new String[]{artist_name});

            // Parse output of the query
            if (cursor.moveToFirst()) {
                // The stored JSON text is returned, or null when the artist has no row or the
                // query fails.
                result = cursor.getString(cursor.getColumnIndex(ARTIST_JSON));
            }
            cursor.close();

            // Commit transactions
            db.setTransactionSuccessful();

            // Log the operation
            Log.d(DatabaseHandler.class.getSimpleName(), "getArtistFromDatabase");

            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return result;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get the artist count
     *
     * @return
     */
    public int getArtistCount(){

        String QUERY = String.format("SELECT count(*) FROM %s", ARTIST_TABLE); //$NON-NLS-1$
        try {

            // Initialize db
            db.beginTransaction();

            // Execute query
            Cursor cursor = db.rawQuery(QUERY, null);

            // Parse output of the query
            int count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
                cursor.close();
            }

            // Commit transactions
            db.setTransactionSuccessful();

            // Log the operation
            Log.d(DatabaseHandler.class.getSimpleName(), "getArtistCount");

            return count;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check if the table contains too many artist.
     *
     * @return
     */
    public boolean isArtistTableFull() {
        int count = getArtistCount();

        // The limit is 10000 rows; getArtistCount reports 0 on error, so a failed count reads as
        // "not full".
        int MAX_ARTIST_COUNT = 10000;
        return count >= MAX_ARTIST_COUNT;
    }

    /**
     * delete an artist from the table
     *
     * @param artist_name
     * @return
     */
    public boolean deleteArtist(String artist_name) {

        try {

            // Initialize db
            db.beginTransaction();

            // Delete artist
            db.delete(ARTIST_TABLE, ARTIST_NAME + "=?", new String[] { artist_name }); //$NON-NLS-1$

            // Commit transactions
            db.setTransactionSuccessful();

            // Log that data is deleted
            Log.d(DatabaseHandler.class.getSimpleName(), "deleteArtist");

            // true even when no row matched artist_name, since the number of deleted rows is
            // ignored.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retrieve the oldest artist in database
     *
     * @return
     */
    public String getOldestArtist(){

        String artist_name = null;

        // ORDER BY artist_date ascending with limit 1 picks the artist saved or refreshed longest
        // ago; when dates are equal, SQLite may return either row.
        String QUERY = String.format("SELECT * FROM \"%s\"  ORDER BY \"%s\" limit 1", ARTIST_TABLE, (ARTIST_DATE)); //$NON-NLS-1$
        try {

            // Initialize db
            db.beginTransaction();

            // Execute query
            Cursor cursor = db.rawQuery(QUERY, null);

            // Parse output of the query
            if (cursor.moveToFirst()) {
                artist_name = cursor.getString(cursor.getColumnIndex(ARTIST_NAME));
            }
            cursor.close();

            // Commit transactions
            db.setTransactionSuccessful();

            // Log the operation
            Log.d(DatabaseHandler.class.getSimpleName(), "getOldestArtist");

            return artist_name;
        } catch (SQLException e) {
            e.printStackTrace();
            return artist_name;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return artist_name;
        } catch (Exception e) {
            e.printStackTrace();
            return artist_name;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*************************
     ***** Database Utility ******
     *************************/

    /**
     * This method set the database to writable
     *
     * @return true if open database
     */
    public boolean openDB() {
        try {
            // This is also the connection every db-based method uses, so it has to be set again
            // after insertRadioRecordings, deleteVisitStation or closeDB has closed it. If the
            // file cannot be opened, getWritableDatabase throws a subclass of SQLException and
            // this returns false.
            db = getWritableDatabase();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Method to save the database file in the external storage
     */
    public void saveDatabaseFile() {

        // Source database file of the application
        File from = new File(Environment.getDataDirectory() + "/data/" + AppController.getInstance().getPackageName() + "/databases/" + getDatabaseName());

        // Destination location of the backup of the database
        File to_dir = new File(Environment.getExternalStorageDirectory(), AppController.getInstance().getString(R.string.app_name) + "/backup");
        // mkdirs creates the app-named folder and its backup subfolder in one step; its result is
        // not checked.
        if (!to_dir.exists()) {
            to_dir.mkdirs();
        }

        // If the database file exist do backup
        if (from.exists()) {
            // The backup keeps the database's own file name, so each run replaces the previous
            // copy.
            File to = new File(to_dir, getDatabaseName());
            try {
                // createNewFile does nothing when the file already exists, and the
                // FileOutputStream below truncates it either way.
                to.createNewFile();
                // This copies the whole file in one transfer; both channels are closed however it
                // ends. Any failure here is swallowed and leaves the backup partial or absent.
                try (FileChannel src = new FileInputStream(from).getChannel();
                     FileChannel dst = new FileOutputStream(to).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Close database
     */
    public void closeDB() {
        // db still refers to the closed object afterwards, so openDB has to run before any further
        // db-based call.
        db.close();
    }

}
