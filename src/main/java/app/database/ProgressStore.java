/*
 * Keeps download progress in the download table of floattime.db, one row per tag. saveProgress
 * writes a Progress with replace, and parse, called by the inherited query, rebuilds a Progress
 * from a row. The constructor is private, so other classes reach the store through
 * StoreHolder.instance. The open helper it wraps creates the table the first time the database is
 * opened.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.model.Progress;
import com.ralbetra.floattime.App;

import app.dao.RecordDao;

/** The download progress rows, one per tag, in the app's SQLite database. */
public final class ProgressStore extends RecordDao<Progress> {
  private ProgressStore() {
    super(new SQLiteOpenHelper(App.instance, "floattime.db", null, 1) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // tag is the primary key, so replace in saveProgress overwrites a task's earlier row
        // instead of adding a second one.
        db.execSQL("CREATE TABLE download (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, filePath TEXT, fileName TEXT,"
            + " fraction REAL, totalSize INTEGER, currentSize INTEGER, status INTEGER, priority INTEGER)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
    }, "download");
  }

  /** Inserts the task's row or replaces it. */
  public void saveProgress(Progress progress) {
    ContentValues values = new ContentValues();
    values.put("tag", progress.tag);
    values.put("url", progress.url);
    values.put("folder", progress.folder);
    values.put("filePath", progress.filePath);
    values.put("fileName", progress.fileName);
    values.put("fraction", progress.fraction);
    values.put("totalSize", progress.totalSize);
    values.put("currentSize", progress.currentSize);
    values.put("status", progress.status);
    values.put("priority", progress.priority);
    // replace deletes any row with the same tag and inserts this one, so every column is rewritten
    // from the Progress. Speed is not among the stored columns.
    helper.getWritableDatabase().replace(table, null, values);
  }

  @Override
  protected Progress parse(Cursor cursor) {
    Progress progress = new Progress();
    // Columns are looked up by name, so getColumnIndexOrThrow throws if a query's column list
    // leaves out any of these ten.
    progress.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
    progress.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
    progress.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
    progress.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
    progress.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
    progress.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
    progress.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
    progress.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
    progress.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
    progress.priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
    return progress;
  }

  public static final class StoreHolder {
    public static final ProgressStore instance = new ProgressStore();
  }
}
