/*
 * Stores Value records in the SQLite file "Libra.db" at schema version 5, in a table keyed by a
 * millisecond timestamp. readValue turns a row into a Value for both getAllEntries and
 * getModifiedEntries. insertValues writes rows in one transaction and stamps each with the current
 * time in modified, which getModifiedEntries filters on. Schema upgrades run as a chain in
 * onUpgrade: a version-3 database has its timestamps rebuilt, then falls through to the version-4
 * step that appends modified.
 */
package net.cachapa.libra.business.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.libra.business.entity.Value;

public class ValuesDatabase extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 5;
	
	/**
	 * VALUES is an SQL keyword, so the table name is quoted for SQLite.
	 */
	protected static final String TABLE_VALUES = "'Values'";

	public ValuesDatabase(Context context) {
		super(context, "Libra.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// The column order here is the order readValue reads by index, 0 to 5.
		database.execSQL("CREATE TABLE " + TABLE_VALUES + " (timestamp TIMESTAMP PRIMARY KEY,weight REAL NOT NULL,weightTrend REAL NOT NULL,fat REAL,fatTrend REAL,comment TEXT,modified TIMESTAMP);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Incrementing oldVersion lets a version-3 database also pass the version-4 check below
		// within the same call.
		if (oldVersion == 3) {
			migrateTimestamps(db);
			oldVersion++;
		}
		if (oldVersion == 4) {
			addModifiedColumn(db);
			// No need to increase oldVersion as this is the last migration
		}
	}
	
	/**
	 * Reads columns by position, so it depends on SELECT * returning the onCreate order. fatTrend
	 * is read only when fat is not null, and comment stays unset when null.
	 */
	private Value readValue(Cursor cursor) {
		long time = cursor.getLong(0);
		float weight = cursor.getFloat(1);
		float weightTrend = cursor.getFloat(2);
		
		Value value = new Value(time, weight, weightTrend);
		if (!cursor.isNull(3)) value.setFat(cursor.getFloat(3), cursor.getFloat(4));
		if (!cursor.isNull(5)) value.setComment(cursor.getString(5));
		
		return value;
	}

	/**
	 * Rebuilds the table so its key becomes epoch milliseconds derived from an integer _id. For an
	 * _id of the form YYYYMMDD, _id/10000 gives the year, (_id%10000)/100 the month and _id%100
	 * the day. Month and day are each padded by taking the last two characters of '00' || n, so a
	 * month of 3 becomes '003' and then '03'. strftime('%s', ..., 'utc') treats that noon as local
	 * time, converts it to UTC epoch seconds, and the * 1000 turns them into milliseconds.
	 */
	private void migrateTimestamps(SQLiteDatabase database) {
		// Dropping any leftover Values_new first keeps the CREATE TABLE below from failing.
		database.execSQL("DROP TABLE IF EXISTS 'Values_new'");
		database.execSQL("CREATE TABLE Values_new (timestamp TIMESTAMP PRIMARY KEY,weight REAL NOT NULL,weightTrend REAL NOT NULL,fat REAL,fatTrend REAL,comment TEXT);");

		database.beginTransaction();
		database.execSQL("INSERT INTO 'Values_new' "
				+ "SELECT (strftime('%s', (_id / 10000) || '-' || substr('00' || ((_id % 10000) / 100), -2, 2) || '-' || substr('00' || (_id % 100), -2, 2) || 'T12:00', 'utc')) * 1000 AS timestamp, weight, weightTrend, fat, fatTrend, comment "
				+ "FROM 'Values'");
		database.setTransactionSuccessful();
		database.endTransaction();

		// The old table is dropped only after the copy, and the renamed table has no modified
		// column until addModifiedColumn runs.
		database.execSQL("DROP TABLE 'Values'");
		database.execSQL("ALTER TABLE 'Values_new' RENAME TO 'Values'");
	}

	private void addModifiedColumn(SQLiteDatabase db) {
		// The column is appended last, after comment, so readValue's indexes 0 to 5 stay valid.
		db.execSQL("ALTER TABLE 'Values' ADD COLUMN 'modified' TIMESTAMP");
	}

	public void delete(long timestamp) {
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL("DELETE FROM 'Values' WHERE timestamp = " + timestamp);
	}

	/**
	 * Dropping and recreating through onCreate leaves an empty table with the full current schema,
	 * including modified.
	 */
	public void deleteAllValues() {
		SQLiteDatabase database = getWritableDatabase();
		database.execSQL("DROP TABLE 'Values'");
		onCreate(database);
	}
	
	public List<Value> getAllEntries() {
		SQLiteDatabase database = getReadableDatabase();

		List<Value> values = new ArrayList<>();
		
		// On an empty table, moveToFirst fails and isAfterLast is already true, so the loop is
		// skipped and an empty list is returned.
		Cursor cursor = database.rawQuery("SELECT * FROM 'Values' ORDER BY timestamp ASC", null);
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
		// The first argument makes the query DISTINCT. NULL comments fail comment!='' in SQL, so
		// both NULL and empty comments are excluded.
		Cursor c = db.query(true, "'Values'", new String[]{"comment"}, "comment!=?", new String[] {""}, null, null, "comment ASC", null);
		// The array is sized from the row count and filled by cursor position, giving a sorted,
		// gap-free result.
		String[] comments = new String[c.getCount()];
		c.moveToFirst();
		while(!c.isAfterLast()) {
			comments[c.getPosition()] = c.getString(0);
			c.moveToNext();
		}
		c.close();
		return comments;
	}

	public List<Value> getModifiedEntries(long since) {
		SQLiteDatabase database = getReadableDatabase();

		// Rows whose modified is NULL never satisfy >=, so only rows written through insertValues
		// can be returned.
		String query = "SELECT * FROM 'Values' WHERE modified >= " + since + " ORDER BY timestamp ASC";

		List<Value> values = new ArrayList<>();

		Cursor cursor = database.rawQuery(query, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			values.add(readValue(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return values;
	}
	
	public boolean hasBodyFatValues() {
		SQLiteDatabase db = getReadableDatabase();
		// LIMIT 1 means the count is 0 or 1, which is all this check needs.
		Cursor c = db.rawQuery("SELECT fat FROM 'Values' WHERE fat > 0 LIMIT 1", null);
		boolean hasValues = c.getCount() != 0;
		c.close();
		return hasValues;
	}

	/**
	 * All values go into one transaction: if any row returns -1 or throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
	 * Exceptions are printed and not rethrown, so the caller gets no failure signal.
	 */
	public void insertValues(List<Value> values) {
		SQLiteDatabase database = getWritableDatabase();
		
		ContentValues databaseValues = new ContentValues();
		try {
			database.beginTransaction();

			boolean error = false;
			for (Value value : values) {
				// One ContentValues object is reused, so it is cleared each time to stop a
				// previous row's fields from carrying over.
				databaseValues.clear();
				databaseValues.put("timestamp", value.getTime());
				databaseValues.put("weight", value.getWeight());
				databaseValues.put("weightTrend", value.getWeightTrend());
				databaseValues.put("fat", value.getFat());
				databaseValues.put("fatTrend", value.getFatTrend());
				databaseValues.put("comment", value.getComment());
				databaseValues.put("modified", System.currentTimeMillis());

				// replaceOrThrow overwrites any existing row with the same timestamp primary key
				// instead of failing on the duplicate.
				long rowId = database.replaceOrThrow(TABLE_VALUES, null, databaseValues);
				if (rowId == -1) {
					error = true;
					break;
				}
			}
			
			if (!error) database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}

	}
}
