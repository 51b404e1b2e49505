/*
 * Opens the app's SQLite database "RenbeLio" at schema version 1. Neither the create hook nor the
 * upgrade hook runs any SQL, so this helper adds no tables of its own.
 */
package com.renbelio.renbelio.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class openHelper extends SQLiteOpenHelper {

	public openHelper(Context context) {
		super(context, "RenbeLio", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cart_data is created by ConnectionDB on the same database
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
