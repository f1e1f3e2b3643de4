/*
 * SQLite helper for the legacy "WeightWatch" database at version 4, whose Weight and BodyFat
 * tables each hold an _id, a value and a trend. getInstance creates one shared instance and opens
 * it readable on every call, which runs onCreate or onUpgrade when needed. onUpgrade chains the
 * step upgrades. Step 1 to 2 converts pound weights to kilograms in the old 'Values' table, and
 * step 2 to 3 moves those rows into Weight and adds BodyFat. Step 3 to 4 hands every weight row to
 * ValuesManager and then recreates both tables empty.
 */
package net.cachapa.libra.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import net.cachapa.libra.util.LDate;
import net.cachapa.libra.util.UnitManager;

public class OldDatabase extends SQLiteOpenHelper {

  public static final String DATABASE_CHANGED = "net.cachapa.libra.DATABASE_CHANGED";

  /**
   * The quotes are part of the constants, so the names can be spliced directly into SQL text.
   */
  public static final String TABLE_WEIGHT = "'Weight'";
  public static final String TABLE_BODYFAT = "'BodyFat'";

  public static final String ORDER_ASC = "ASC";
  public static final String ORDER_DESC = "DESC";

  private static final String DATABASE_NAME = "WeightWatch";
  /**
   * Opening a file whose stored version is below this value runs onUpgrade from that version up to
   * 4.
   */
  private static final int DATABASE_VERSION = 4;

  /**
   * Kilograms per pound: for example, 150 lb times this factor gives about 68.04 kg.
   */
  private static final float LBS_IN_KG = 0.45359236f;

  /**
   * Built with the first context passed to getInstance; contexts passed on later calls are
   * ignored.
   */
  private static OldDatabase instance = null;

  private Context context;

  protected OldDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    this.context = context;
  }

  public static OldDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new OldDatabase(context);
    }

    // Opens the database and reads all values once; the result is discarded
    instance.getAllValues(instance.getReadableDatabase(), ORDER_ASC);

    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_WEIGHT + " (_id INTEGER PRIMARY KEY, value REAL, "
        + "trend REAL);");
    db.execSQL("CREATE TABLE " + TABLE_BODYFAT + " (_id INTEGER PRIMARY KEY, value REAL, "
        + "trend REAL);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each step raises oldVersion, so a version-1 file runs all three steps in order and a
    // version-3 file runs only the last one.
    if (oldVersion == 1) {
      upgradeDatabase1to2(db);
      oldVersion++;
    }
    if (oldVersion == 2) {
      upgradeDatabase2to3(db);
      oldVersion++;
    }
    if (oldVersion == 3) {
      upgradeDatabase3to4(db);
    }
  }

  /**
   * _id holds the date as an integer, so ascending order is date order. On an empty table,
   * moveToFirst fails, isAfterLast is already true and the list comes back empty.
   */
  private ArrayList<Value> getAllValues(SQLiteDatabase db, String order) {
    ArrayList<Value> values = new ArrayList<Value>();

    Cursor cursor = db.query(TABLE_WEIGHT, null, null, null, null, null, "_id " + order);
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      values.add(readValue(cursor));
      cursor.moveToNext();
    }
    cursor.close();

    return values;
  }

  private Value readValue(Cursor cursor) {
    // Column positions follow onCreate: 0 is _id (turned into an LDate), 1 is value and 2 is
    // trend.
    return new Value(new LDate(cursor.getInt(0)), cursor.getFloat(1), cursor.getFloat(2));
  }

  private void deleteDatabase(SQLiteDatabase db) {
    db.execSQL("DROP TABLE " + TABLE_WEIGHT);
    db.execSQL("DROP TABLE " + TABLE_BODYFAT);
    // Both tables are recreated with no rows.
    onCreate(db);
  }

  private void upgradeDatabase1to2(SQLiteDatabase db) {
    UnitManager unitManager = UnitManager.getInstance(context);
    // Only non-metric users stored pounds, so every weight is scaled to kilograms; metric rows are
    // left unchanged.
    if (!unitManager.isMetricWeight()) {
      // Before version 3 the weights are stored in the 'Values' table
      String sql = "UPDATE 'Values' SET weight = weight * " + LBS_IN_KG;
      db.beginTransaction();
      db.execSQL(sql);
      db.setTransactionSuccessful();
      db.endTransaction();
    }
  }

  private void upgradeDatabase2to3(SQLiteDatabase db) {
    // Move 'Values' table to 'Weight' table
    String oldTable = "'Values'";

    // Create 'Weight' table
    db.execSQL("CREATE TABLE " + TABLE_WEIGHT + " (_id INTEGER PRIMARY KEY, value REAL, "
        + "trend REAL);");

    // Move rows to 'Weight'
    db.beginTransaction();
    // Columns are copied by position, with old weight going into value, inside one transaction.
    db.execSQL("INSERT INTO " + TABLE_WEIGHT + " SELECT _id, weight, trend FROM " + oldTable);
    db.setTransactionSuccessful();
    db.endTransaction();

    // Drop old 'Values' table
    db.execSQL("DROP TABLE " + oldTable);
    // Create new BodyFat table
    db.execSQL("CREATE TABLE " + TABLE_BODYFAT + " (_id INTEGER PRIMARY KEY, value REAL, "
        + "trend REAL);");
  }

  private void upgradeDatabase3to4(SQLiteDatabase db) {
    // The rows must be read before deleteDatabase drops the tables, or the migrated data would be
    // lost.
    ArrayList<Value> values = getAllValues(db, ORDER_ASC);
    ValuesManager.getInstance(context).insert(values);
    deleteDatabase(db);
  }
}
