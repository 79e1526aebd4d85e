/*
 * Thin layer over one SQLite connection kept in a static field. Constructing an instance creates
 * the SQLiteOpenHelper, open() stores its writable database in that field, and after that the
 * static insert, delete, query, update and execute helpers all work on the same connection from
 * any class. The schema comes from createTables running its CREATE IF NOT EXISTS scripts, not from
 * the helper's onCreate, so the usual order is new DatabaseDPM(ctx).open(), then createTables(),
 * then the helpers. Most helpers call db.isOpen() without a null check and must not run before the
 * first open(). Returned cursors are already on their first row, and the caller closes them.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class DatabaseDPM {

    /**
     * In this class the value is only written to the log in open(); SQLiteOpenHelper picks the
     * real file location from DATABASE_NAME.
     */
    public static String DATABASE_PATH = "/data/data/dpo.mis.wdc.dtpl.dpoattandancewdc/databases/";
    public static String DATABASE_NEW_PATH = Environment.getExternalStorageDirectory() + File.separator + "DPM" + File.separator;
    public static String DATABASE_NAME = "dpmDatabase.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. That method only
     * calls the empty onCreate, so schema changes must go through createTables.
     */
    public static final int DATABASE_VERSION = 4;
    public static File sdcard = Environment.getExternalStorageDirectory();
    /**
     * External storage root plus a separator, computed at class load; copyDataBase writes its copy
     * here.
     */
    public static String dbfile = sdcard.getAbsolutePath() + File.separator;
    /**
     * Key column used by updateRow's WHERE clause. Tables declaring lowercase id still match,
     * because SQLite column names ignore case.
     */
    public static String ROWID = "ID";
    private static final String TAG = "DatabaseDPM";
    private Context context = null;
    private DatabaseHelper DBHelper;
    /**
     * Shared by every instance and every static helper. open() on any instance reuses it while it
     * is open, and close() on any instance closes it for all.
     */
    private static SQLiteDatabase db;

    //ALL CREATE TABLE SCRIPTS
    private static final String[] ALL_TABLE_CREATE =
            {
                    "CREATE TABLE IF NOT EXISTS  MonthMaster(ID INTEGER NOT NULL PRIMARY KEY, actualmnthid nvarchar(50), monthnamef nvarchar(50));",
                    "CREATE TABLE IF NOT EXISTS  transportMaster(id INTEGER NOT NULL PRIMARY KEY, transportname nvarchar(100) );",
                    "CREATE TABLE IF NOT EXISTS  AllowanceMaster(id INTEGER NOT NULL PRIMARY KEY, allowancen nvarchar(100) );",
                    "CREATE TABLE IF NOT EXISTS  LeaveMaster(id INTEGER NOT NULL PRIMARY KEY, leavename nvarchar(100) );",
                    "CREATE TABLE IF NOT EXISTS  FinYrsMaster(id INTEGER NOT NULL PRIMARY KEY, value nvarchar(100) );",
                    "CREATE TABLE IF NOT EXISTS  DistrictMaster(ID INTEGER NOT NULL PRIMARY KEY, DistrictName nvarchar(50) );",

                    "CREATE TABLE IF NOT EXISTS  UserDetails(ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userID nvarchar(50),  password nvarchar(50), UID nvarchar(50), DistrictId nvarchar(50), UserName nvarchar(50));",

                    "CREATE TABLE IF NOT EXISTS  UserLog(ID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userID nvarchar(50), Lat nvarchar(50), Lng nvarchar(50), DateTime nvarchar(50));",
            };


    /**
     * Statements that createTables runs after the CREATE scripts; the array is empty, so that loop
     * runs nothing.
     */
    private static final String[] ALL_TABLE_INSERT =
            {
            };

    /**
     * Streams the bundled asset named DATABASE_NAME in 1 KB chunks to dbfile + DATABASE_NAME,
     * overwriting any existing file. It throws IOException if the asset is missing or the target
     * cannot be written.
     */
    public static void copyDataBase(Context c) throws IOException {

        String outFileName = dbfile + DATABASE_NAME;
        try (InputStream assestDB = c.getAssets().open(DATABASE_NAME);
             OutputStream dbOut = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assestDB.read(buffer)) > 0) {
                dbOut.write(buffer, 0, length);
            }


            dbOut.flush();
        }
    }

    /**
     * onCreate is empty, so a new database file has no tables until createTables runs on the
     * opened connection.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }
    }

    /**
     * Reports only whether db has ever been assigned, not db.isOpen(), so it stays true after
     * close().
     */
    public boolean Isopen() {
        return (db == null) ? false : true;
    }

    public DatabaseDPM(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Opens a connection only when none exists or the shared one was closed, and returns this so
     * calls can chain, as in new DatabaseDPM(ctx).open().
     */
    public DatabaseDPM open() throws SQLException {
        Log.i("DATABASE_PATH", "DATABASE_PATH " + DATABASE_PATH);
        if (db == null || !db.isOpen())
            db = DBHelper.getWritableDatabase();
        return this;
    }

    /**
     * Exceptions are printed and swallowed, including the one raised when open() never ran.
     */
    public void close() {
        try {
            if (db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every script uses IF NOT EXISTS, so this can run on each start and existing tables and rows
     * are kept. The first failing statement ends the loop, leaving later scripts unrun, and the
     * error is only logged.
     */
    public void createTables() throws SQLException {

        if (!db.isOpen()) {
            return;
        }

        try {
            for (int i = 0; i < ALL_TABLE_CREATE.length; i++) {

                db.execSQL(ALL_TABLE_CREATE[i]);
            }

            for (int j = 0; j < ALL_TABLE_INSERT.length; j++) {
                db.execSQL(ALL_TABLE_INSERT[j]);
            }

        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Builds an INSERT OR REPLACE by hand, so a row with the same primary key is replaced. Keys
     * whose value is null or the text "null" are left out, and every value is quoted with embedded
     * quotes doubled; for example, O'Neil becomes 'O''Neil'. INTEGER columns still get numbers
     * through SQLite type affinity. It returns 1 on success and -1 for empty input, a failure, or
     * all-null values, which leave empty column lists. It does not check whether db is open.
     */
    public static long insertRow(String tblName, ContentValues recordData) {
        long i = -1;
        try {

            if (recordData.size() > 0) {
                ArrayList<String> finalKeyArr = new ArrayList<String>();

                Set<Map.Entry<String, Object>> s = recordData.valueSet();

                for (Map.Entry<String, Object> entry : s) {
                    finalKeyArr.add(entry.getKey());
                }

                String fkey = "";
                String fvalue = "";

                for (int j = 0; j < finalKeyArr.size(); j++) {
                    if (recordData.getAsString(finalKeyArr.get(j)) != null && !recordData.getAsString(finalKeyArr.get(j)).equals("null")) {
                        if (fkey != "" && fvalue != "") {
                            fkey += ", ";
                            fvalue += ", ";
                        }
                        fkey += finalKeyArr.get(j);
                        fvalue += "'" + recordData.getAsString(finalKeyArr.get(j)).replaceAll("'", "''") + "'";
                    }
                }

                String sql = "INSERT OR REPLACE INTO " + tblName + " ( " + fkey + " ) VALUES( " + fvalue + " );";
                db.execSQL(sql);
                i = 1;
            }

        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return i;
    }


    /**
     * condition is a raw WHERE clause with no bound arguments, and null deletes every row. It
     * returns true only if at least one row was removed.
     */
    public static boolean deleteRow(String tblName, String condition) {
        boolean flag = false;
        if (!db.isOpen())
            return flag;
        try {
            // 'db.delete' returns how many rows are deleted
            int i = db.delete(tblName, condition, null);
            if (i > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return flag;
    }


    /**
     * Runs raw SQL and returns the cursor already on its first row. It returns null when the
     * connection is closed or the query throws.
     */
    public static Cursor query(String sql) throws SQLException {
        Cursor mCursor = null;
        if (!db.isOpen()) {
            return null;
        }

        try {
            mCursor = db.rawQuery(sql, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return mCursor;
    }

    /**
     * Unlike the other helpers it also checks db for null. It fetches all columns, and a null
     * cndtn returns every row.
     */
    public static Cursor getAllRows(String tName, String cndtn) {
        Cursor curr = null;
        if (db == null) {
            return curr;
        }
        if (!db.isOpen()) {
            return curr;
        }
        try {
            curr = db.query(tName, null, cndtn, null, null, null, null);
            if (curr != null) {
                curr.moveToFirst();
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return curr;
    }


    /**
     * DISTINCT with limit "0, 1" (offset 0, count 1) returns at most one row; this is an instance
     * method, unlike the others.
     */
    public Cursor getRow(String tName, String cndtn) throws SQLException {

        Cursor mCursor = null;
        if (!db.isOpen())
            return mCursor;

        try {
            mCursor = db.query(true, tName, null, cndtn, null, null, null, null, "0, 1");
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return mCursor;
    }

    /**
     * rowID is bound as an argument against ROWID. A null rowID becomes the text "null", matches
     * nothing and returns false.
     */
    public static boolean updateRow(String tblName, String rowID, ContentValues newValue) {
        boolean flag = false;
        if (!db.isOpen())
            return flag;

        try {
            int i = db.update(tblName, newValue, ROWID + " = ?", new String[]{String.valueOf(rowID)});
            if (i > 0) {
                flag = true;
            }

        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return flag;
    }

    /**
     * cond is a raw WHERE clause, and null updates every row. It returns true if any row changed.
     */
    public static boolean updateAllRow(String tblName, ContentValues newValue, String cond) {
        boolean flag = false;
        if (!db.isOpen()) {
            return flag;
        }

        try {
            int i = db.update(tblName, newValue, cond, null);
            if (i > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        return flag;
    }

    /**
     * Runs one statement through execSQL; true means no exception was thrown, not that any row
     * changed.
     */
    public static boolean executeQuery(String sqlStr) {

        boolean flag = false;
        if (!db.isOpen())
            return flag;

        try {
            db.execSQL(sqlStr);
            flag = true;

        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return flag;
    }
}
