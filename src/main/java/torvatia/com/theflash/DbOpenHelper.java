/*
 * Keeps the app's settings in a SQLite database with one table, time_level_mode, whose single row
 * holds timer seconds, strobe level and mode. getInstance hands out one shared helper built on the
 * application context. getWritableDatabase counts each open, and closeWritableDatabase counts it
 * back and only closes the database when the count returns to zero. Each getWritableDatabase must
 * be paired with exactly one closeWritableDatabase. Any change of schema version drops the table
 * and recreates it with its default row.
 */
package torvatia.com.theflash;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
    final String createTableSql = "create table time_level_mode (time integer DEFAULT 60, level integer DEFAULT 2, mode integer default 1)";
    private static DbOpenHelper instance = null;
    private int writableDatabaseCount = 0;

    public DbOpenHelper(Context context) {
        // Version 4; raising this number makes onUpgrade run, which discards the stored settings.
        super(context, "the_flash_db", null, 4);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Calls with a null database, or with no open recorded, change nothing.
     */
    public synchronized void closeWritableDatabase(SQLiteDatabase db) {
        if (0 < this.writableDatabaseCount) {
            if (null != db) {
                this.writableDatabaseCount--;
                if (0 == this.writableDatabaseCount) db.close();

            }
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        if (null != db) this.writableDatabaseCount++;
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);

        // Insert Default Record
        ContentValues values = new ContentValues();
        values.put("time", 60);
        values.put("level", 2);
        values.put("mode", 1);
        // The row is inserted here because readers and the update statement expect exactly one row
        // to exist.
        db.insert("time_level_mode", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS time_level_mode");
        onCreate(db);
    }
}
