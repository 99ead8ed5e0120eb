/*
 * Keeps coffee shops in a local SQLite table and returns those inside a latitude and longitude
 * box. open() sets the db field that getStarbucks and close use, so it must be called first. The
 * first open on a device creates starbucks.db through DatabaseHelper.onCreate, which loads every
 * line of R.raw.starbucks; later opens reuse the file. Coordinates are stored and returned as
 * text.
 */
package com.landetia.bus.mbtatracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The coffee shops database: one table, filled on first open from res/raw/starbucks (one shop a
 * line: name|address|lat|lon).
 */
public class StarbucksFeedDbAdapter {
	private static final String DATABASE_NAME = "starbucks.db";
	private static final String TABLE = "shops";
	private final Context context;
	private SQLiteDatabase db;

	public StarbucksFeedDbAdapter(Context ctx) {
		// Kept for reading the raw resource in DatabaseHelper.onCreate; open() builds the helper
		// with its own argument instead.
		context = ctx;
	}

	public StarbucksFeedDbAdapter open(Context ctx) {
		db = new DatabaseHelper(ctx).getWritableDatabase();
		return this;
	}

	public void close() {
		db.close();
	}

	/**
	 * The shops inside the box, as stored.
	 */
	public ArrayList<LocationFeed> getStarbucks(double southLat, double westLon, double northLat, double eastLon) {
		ArrayList<LocationFeed> shops = new ArrayList<LocationFeed>();
		// lat and lon are TEXT columns, so the casts make BETWEEN compare numbers, and text that
		// is not a number casts to 0. BETWEEN is inclusive, and the arguments are bound in
		// placeholder order: south, north, west, east. A box from 42.3 to 42.4 and -71.2 to -71.0
		// matches a row with lat "42.35" and lon "-71.1". If south exceeds north or west exceeds
		// east, no row matches.
		Cursor c = db.rawQuery("SELECT name, address, lat, lon FROM " + TABLE
				+ " WHERE CAST(lat AS REAL) BETWEEN ? AND ? AND CAST(lon AS REAL) BETWEEN ? AND ?",
				new String[] {String.valueOf(southLat), String.valueOf(northLat), String.valueOf(westLon), String.valueOf(eastLon)});
		while (c.moveToNext()) {
			shops.add(new LocationFeed(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		}
		c.close();
		return shops;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context ctx) {
			// The version stays 1, so SQLiteOpenHelper calls onCreate only when the file does not
			// exist yet and never calls onUpgrade.
			super(ctx, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, name TEXT, address TEXT, lat TEXT, lon TEXT)");
			// SQLiteOpenHelper runs onCreate inside a transaction, so rethrowing a read error
			// rolls back the table and its rows, and the load is tried again on the next open.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.starbucks), "UTF-8"))) {
				for (String line; (line = reader.readLine()) != null; ) {
					// split takes a regex, hence the escaped pipe. It drops trailing empty fields,
					// so each line needs four fields with a non-empty last one, or the index below
					// throws.
					String[] shop = line.split("\\|");
					ContentValues values = new ContentValues();
					values.put("name", shop[0]);
					values.put("address", shop[1]);
					values.put("lat", shop[2]);
					values.put("lon", shop[3]);
					db.insert(TABLE, null, values);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
