/*
 * Checks how DbOpenHelper treats a database file that an older schema version already wrote under
 * the same name. A throwaway version-3 helper first creates the time_level_mode table with two
 * rows of its own. DbOpenHelper then opens that file, and the test expects it to hold exactly one
 * row, (60, 2, 1).
 */
package torvatia.com.theflash;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbOpenHelperTest {
    @Test
    public void olderVersionIsRecreatedWithItsDefaultRow() {
        final Context context = RuntimeEnvironment.getApplication();
        // Version 3 and the database name are the fixture: the file must exist at this version
        // before DbOpenHelper opens it.
        SQLiteOpenHelper older = new SQLiteOpenHelper(context, "the_flash_db", null, 3) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table time_level_mode (time integer, level integer, mode integer)");
                db.execSQL("insert into time_level_mode values (5, 9, 2)");
                db.execSQL("insert into time_level_mode values (6, 8, 2)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // onCreate runs only when the database is first opened, so this call is what writes the
        // two old rows to disk; close frees the file for the next helper.
        older.getWritableDatabase();
        older.close();

        DbOpenHelper helper = new DbOpenHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select time, level, mode from time_level_mode", null);
        // The array is sized from the cursor's row count, so any extra or missing row changes its
        // length and fails the assertion.
        int[][] rows = new int[cursor.getCount()][];
        for (int i = 0; cursor.moveToNext(); i++) {
            rows[i] = new int[] {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)};
        }
        cursor.close();
        // The database is handed back through the helper's own close method, which the other tests
        // also use.
        helper.closeWritableDatabase(db);
        assertArrayEquals(new int[][] {{60, 2, 1}}, rows);
    }
}
