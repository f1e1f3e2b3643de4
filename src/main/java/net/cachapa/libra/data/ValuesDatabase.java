/*
 * SQLite helper for "Libra.db", which holds one 'Values' table keyed by _id (the value's date id).
 * Weight and weight trend are required, while fat, fat trend and comment may be NULL. Rows are
 * turned into Value objects by readValue. Writes go through insertValues, which replaces rows in
 * one transaction, and through the single-row and whole-table deletes. onUpgrade does nothing at
 * this version.
 */
package net.cachapa.libra.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.cachapa.libra.util.LDate;

public class ValuesDatabase extends SQLiteOpenHelper {
  public static final int DATABASE_VERSION = 3;
  /**
   * The quotes are part of the constant, so the name is spliced directly into SQL text.
   */
  protected static final String TABLE_VALUES = "'Values'";

  private static final String DATABASE_NAME = "Libra.db";

  protected ValuesDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_VALUES + " ("
        + "_id INTEGER PRIMARY KEY,"
        + "weight REAL NOT NULL,"
        + "weightTrend REAL NOT NULL,"
        + "fat REAL,"
        + "fatTrend REAL,"
        + "comment TEXT);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /**
   * Each row is converted by readValue, and the list follows ascending _id, which is date order.
   */
  public ArrayList<Value> getAllEntries() {
    SQLiteDatabase db = getReadableDatabase();
    String sql = "SELECT * FROM " + TABLE_VALUES
        + "ORDER BY _id ASC";

    ArrayList<Value> values = new ArrayList<Value>();
    Cursor cursor = db.rawQuery(sql, null);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      values.add(readValue(cursor));
      cursor.moveToNext();
    }
    cursor.close();

    return values;
  }

  public String[] getDistinctComments() {
    SQLiteDatabase db = getReadableDatabase();
    // The query returns distinct comments sorted A to Z. Under SQL rules a NULL comment fails
    // "comment != ''", so both empty and NULL comments are left out.
    Cursor cursor = db.query(true, TABLE_VALUES, new String[]{"comment"}, "comment!=?",
        new String[]{""}, null, null, "comment ASC", null);

    // The array is sized by the row count and filled at each cursor position, so index i holds row
    // i; with no rows it is empty.
    String[] comments = new String[cursor.getCount()];
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      comments[cursor.getPosition()] = cursor.getString(0);
      cursor.moveToNext();
    }
    cursor.close();

    return comments;
  }

  /**
   * replaceOrThrow overwrites any row with the same _id, so re-inserting a date updates it. The
   * transaction is committed only if every row succeeds. A -1 result or an exception makes
   * endTransaction roll back the whole batch, and the caller is not told.
   */
  public void insertValues(ArrayList<Value> values) {
    SQLiteDatabase db = getWritableDatabase();
    boolean failedInsert = false;
    ContentValues cv = new ContentValues();

    try {
      db.beginTransaction();
      for (Value value : values) {
        cv.clear();
        cv.put("_id", value.getId());
        cv.put("weight", value.getWeight());
        cv.put("weightTrend", value.getWeightTrend());
        // An unset fat is stored as -1 rather than NULL, and reads back as -1, so isFatSet stays
        // false.
        cv.put("fat", value.getFat());
        cv.put("fatTrend", value.getFatTrend());
        cv.put("comment", value.getComment());
        if (db.replaceOrThrow(TABLE_VALUES, null, cv) == -1) {
          failedInsert = true;
          break;
        }
      }

      if (!failedInsert) {
        db.setTransactionSuccessful();
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
    }
  }

  public void delete(long valueId) {
    SQLiteDatabase db = getWritableDatabase();
    // Deleting an id that has no row changes nothing.
    db.execSQL("DELETE FROM " + TABLE_VALUES + " WHERE _id = " + valueId);
  }

  public void deleteAllValues() {
    SQLiteDatabase db = getWritableDatabase();
    // Dropping and recreating leaves an empty table with the same schema.
    db.execSQL("DROP TABLE " + TABLE_VALUES);
    onCreate(db);
  }

  private Value readValue(Cursor cursor) {
    // Column positions follow onCreate: 0 is _id, 1 is weight and 2 is weight trend.
    LDate date = new LDate(cursor.getInt(0));
    float weight = cursor.getFloat(1);
    float trendWeight = cursor.getFloat(2);

    Value value = new Value(date, weight, trendWeight);

    // Fat and its trend are read only when fat is not NULL; otherwise both keep UNDEFINED from the
    // constructor.
    if (!cursor.isNull(3)) {
      float fat = cursor.getFloat(3);
      float trendFat = cursor.getFloat(4);
      value.setFat(fat, trendFat);
    }

    // Going through setComment trims the stored text.
    if (!cursor.isNull(5)) {
      String comment = cursor.getString(5);
      value.setComment(comment);
    }

    return value;
  }
}
