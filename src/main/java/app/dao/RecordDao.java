/*
 * Reads one SQLite table as objects: a subclass supplies the open helper, the table name and a
 * parse method for the cursor's current row, and query collects the matching rows through parse.
 */
package app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The rows of one table of the app's database, as objects. */
public abstract class RecordDao<T> {
  public static final String TAG = "RecordDao";
  protected final SQLiteOpenHelper helper;
  protected final String table;

  protected RecordDao(SQLiteOpenHelper helper, String table) {
    this.helper = helper;
    this.table = table;
  }

  protected abstract T parse(Cursor cursor);

  public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                       String orderBy, String limit) {
    List<T> rows = new ArrayList<>();
    // Try-with-resources closes the cursor even when parse throws. A query that matches nothing
    // returns an empty list.
    try (Cursor cursor = helper.getReadableDatabase()
        .query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
      while (cursor.moveToNext()) rows.add(parse(cursor));
    }
    return rows;
  }
}
