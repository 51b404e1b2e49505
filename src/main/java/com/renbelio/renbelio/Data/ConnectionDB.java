/*
 * Stores a shopping cart in a local SQLite table, cart_data, where each row holds one product for
 * one user with its unit price, quantity, line total and unit, all kept as text. The constructor
 * creates the table, then switches to the handle from openHelper, which every other method uses.
 * addRemoveData writes a product as an update-or-insert keyed on user and product id, the getters
 * rebuild F_Product objects from rows, and uncheckItem and placeOrder delete rows. Only the upsert
 * and the id-filtered lookups apply u_id; the unfiltered list, getPackQty and both deletes ignore
 * it.
 */
package com.renbelio.renbelio.Data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renbelio.renbelio.Frame.F_Product;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class ConnectionDB   {

	SQLiteDatabase db;
	openHelper helper;
	Context context;
	/**
	 * User id stamped on every row written here and used, with the product id, as the key for
	 * updates and filtered lookups.
	 */
	String u_id;

	public ConnectionDB(Context mcontext, String u_id) {
		this.context = mcontext;
		this.u_id = u_id;

		try {
			db = context.openOrCreateDatabase("RenbeLio", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			String query = "CREATE TABLE IF NOT EXISTS cart_data"
					+ "      (ID   INTEGER PRIMARY KEY AUTOINCREMENT," +
					"u_id String," +
					"c_id String," +
					"d_id String," +
					"p_id String," +
					"p_name String," +
					"p_img String," +
					"p_price String," +
					"p_mrp String," +
					"qty String," +
					"total_price String," +
					"unit String)";

			// IF NOT EXISTS lets this run on every construction without error, and an existing
			// table keeps its rows and columns unchanged.
			db.execSQL(query);
			db.close();
			helper = new openHelper(context);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			// A failure anywhere above is only printed, and the object is still built with db
			// holding whatever handle was last assigned.
			System.out.println("Exception DB create " + e);
		}
	}

	public void addRemoveData(F_Product product) {

		ContentValues values = new ContentValues();

		values.put("u_id", "" + u_id);
		values.put("c_id", product.getCat_id());
		values.put("d_id", product.getDist_id());
		values.put("p_id", product.getId());
		values.put("p_name", product.getName());
		values.put("p_img", product.getImage());
		// The offer price is the unit price when offer_enable is "1" in any letter case; otherwise
		// the selling price is used.
		values.put("p_price",
				product.getOffer_enable().equalsIgnoreCase("1") ?
				product.getOffer_discount() :
						product.getSelling_price());
		values.put("p_mrp", product.getMrp());
		values.put("qty", "" + product.getQty());
		// The line total is the quantity times the stored unit price parsed as a double, so qty 3
		// at "40" stores "120.0". A price that is not numeric throws NumberFormatException, and
		// nothing is written.
		values.put("total_price", "" + product.getQty() * Double.parseDouble(values.getAsString("p_price")));
		values.put("unit", product.getUnit());


		// update returns the number of rows changed. Zero means this user has no row for the
		// product yet, so one is inserted, which keeps one row per user and product for writes
		// made here.
		if (db.update("cart_data", values, "u_id = ? AND p_id = ?", new String[]{u_id, String.valueOf(product.getId())}) == 0) {
			db.insert("cart_data", null, values);
		}
	}


	public ArrayList<F_Product> getcart_data() {
		return getcart_data(null);
	}

	public ArrayList<F_Product> getcart_data(String id) {

		ArrayList<F_Product> al_storage = new ArrayList<>();

		String query;
		String[] args;
		if (id != null) {
			query = "SELECT * FROM cart_data where p_id = ? and u_id = ?";
			args = new String[]{id, String.valueOf(u_id)};
		} else {
			query = "SELECT * FROM cart_data";
			args = null;
		}
		Cursor c = db.rawQuery(query, args);

		// An empty result gives an empty list, and rows are added in the order the query returns
		// them.
		if (c.moveToFirst()) {
			do {
				F_Product data = new F_Product();
				data.setCat_id(c.getString(c.getColumnIndex("c_id")));
				data.setDist_id(c.getString(c.getColumnIndex("d_id")));
				data.setId(c.getString(c.getColumnIndex("p_id")));
				data.setName(c.getString(c.getColumnIndex("p_name")));
				data.setImage(c.getString(c.getColumnIndex("p_img")));
				data.setSelling_price(c.getString(c.getColumnIndex("p_price")));
				data.setMrp(c.getString(c.getColumnIndex("p_mrp")));
				// qty is written as an integer string, so parsing it back as an int holds for rows
				// made by addRemoveData.
				data.setQty(Integer.parseInt(c.getString(c.getColumnIndex("qty"))));
				data.setTotal_price(c.getString(c.getColumnIndex("total_price")));
				data.setUnit(c.getString(c.getColumnIndex("unit")));

				al_storage.add(data);
			} while (c.moveToNext());
		}
		c.close();
		return al_storage;
	}


	public F_Product getCheckedItem(String id) {

		F_Product data = new F_Product();

		String query;
		String[] args;
		if (id != null) {
			query = "SELECT * FROM cart_data where p_id = ? and u_id = ?";
			args = new String[]{id, String.valueOf(u_id)};
		} else {
			query = "SELECT * FROM cart_data";
			args = null;
		}
		Cursor c = db.rawQuery(query, args);

		// With several matches the loop overwrites the same object, so the last row wins. No match
		// returns a new, unset F_Product, and a null id searches every row.
		if (c.moveToFirst()) {
			do {
				data.setCat_id(c.getString(c.getColumnIndex("c_id")));
				data.setDist_id(c.getString(c.getColumnIndex("d_id")));
				data.setId(c.getString(c.getColumnIndex("p_id")));
				data.setName(c.getString(c.getColumnIndex("p_name")));
				data.setImage(c.getString(c.getColumnIndex("p_img")));
				data.setSelling_price(c.getString(c.getColumnIndex("p_price")));
				data.setMrp(c.getString(c.getColumnIndex("p_mrp")));
				data.setQty(Integer.parseInt(c.getString(c.getColumnIndex("qty"))));
				data.setTotal_price(c.getString(c.getColumnIndex("total_price")));
				data.setUnit(c.getString(c.getColumnIndex("unit")));

			} while (c.moveToNext());
		}
		c.close();
		return data;
	}

	public String getPackQty(String id) {

		// "0" is returned when no row has this product id.
		String qty = "0";

		String query;
		// Matches on product id alone, across all users; with several rows the last one's quantity
		// is returned.
		query = "SELECT qty FROM cart_data where p_id = ?";
		Cursor c = db.rawQuery(query, new String[]{String.valueOf(id)});

		if (c.moveToFirst()) {
			do {
				qty = c.getString(c.getColumnIndex("qty"));

			} while (c.moveToNext());
		}
		c.close();
		return qty;
	}


	public int uncheckItem(String id) {
		// Returns the number of rows removed, and every user's row for this product is deleted.
		return db.delete("cart_data", "p_id=?", new String[]{String.valueOf(id)});
	}

	public int placeOrder() {
		// Deletes every row in the table, whatever the user, and returns how many were removed.
		return db.delete("cart_data", null, null);
	}

}
