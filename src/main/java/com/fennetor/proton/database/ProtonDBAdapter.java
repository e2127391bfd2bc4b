package com.fennetor.proton.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ProtonDBAdapter {

	public ProtonApp app;

	// Database names
	private static final String DB_NAME = "proton.db";

	// Database version
	private static final int DB_VERSION = 429;

	// Transfer MEGGER table name
	private static final String DB_TRANFERS_MEGGER = "transfer_megger";

	// Kinds table name.
	private static final String DB_KINDS_TABLE = "p_kind";

	// m values table name.
	private static final String DB_M_VALUES_TABLE = "m_values";
	private static final String DM_M_VALUES_TABLE_UPG_424_TO_425 = "ALTER TABLE "
			+ DB_M_VALUES_TABLE + " ADD COLUMN description TEXT(255);";

	// Protocols table name.
	private static final String DB_PROT_TABLE = "prot";

	// Norms table name.
	private static final String DB_OSW_NORMS_TABLE = "osw_norms";

	// Groups table name.
	private static final String DB_OSW_GROUPS_TABLE = "osw_groups";

	// Values table name.
	private static final String DB_OSW_VALUES_TABLE = "osw_values";

	// Manufacturers table name.
	private static final String DB_PROTECTIONS_MANUFACTURERS_TABLE = "protectons_manufacturers";

	// Protections table name.
	private static final String DB_PROTECTIONS_PROTECTIONS_TABLE = "protections_protections";

	// Ia table name.
	private static final String DB_PROTECTIONS_IA_TABLE = "protections_ia";

	// Circuits table name.
	private static final String DB_CIRCUITS_TABLE = "circuits";

	// Pv Panels table name.
	private static final String DB_PV_PANELS_TABLE = "pv_panels";

	// Common database columns names.
	public static final String KEY_ID = "_id";
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final int ID_COLUMN = 0;

	// Database helper fields.
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	// Common ia columns names.
	public static final String KEY_IN = "curr_in";
	public static final String IN_OPTIONS = "REAL";
	/**
	 * Indexes chain from ID_COLUMN: curr_in 1, ia_0100 2, ia_0200 3, ia_0400 4, ia_0500 5, ia_1000
	 * 6, ia_5000 7. Inserting a column in between shifts every later index.
	 */
	public static final int IN_COLUMN = ID_COLUMN + 1;

	public static final String KEY_IA_0100 = "ia_0100";
	public static final String IA_0100_OPTIONS = "REAL";
	public static final int IA_0100_COLUMN = IN_COLUMN + 1;

	public static final String KEY_IA_0200 = "ia_0200";
	public static final String IA_0200_OPTIONS = "REAL";
	public static final int IA_0200_COLUMN = IA_0100_COLUMN + 1;

	public static final String KEY_IA_0400 = "ia_0400";
	public static final String IA_0400_OPTIONS = "REAL";
	public static final int IA_0400_COLUMN = IA_0200_COLUMN + 1;

	public static final String KEY_IA_0500 = "ia_0500";
	public static final String IA_0500_OPTIONS = "REAL";
	public static final int IA_0500_COLUMN = IA_0400_COLUMN + 1;

	public static final String KEY_IA_1000 = "ia_1000";
	public static final String IA_1000_OPTIONS = "REAL";
	public static final int IA_1000_COLUMN = IA_0500_COLUMN + 1;

	public static final String KEY_IA_5000 = "ia_5000";
	public static final String IA_5000_OPTIONS = "REAL";
	public static final int IA_5000_COLUMN = IA_1000_COLUMN + 1;

	// Drop statements.
	private static final String DROP_OSW_NORMS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_OSW_NORMS_TABLE;
	private static final String DROP_OSW_GROUPS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_OSW_GROUPS_TABLE;
	private static final String DROP_OSW_VALUES_TABLE = "DROP TABLE IF EXISTS "
			+ DB_OSW_VALUES_TABLE;
	private static final String DROP_PROTECTIONS_MANUFACTURERS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_PROTECTIONS_MANUFACTURERS_TABLE;
	private static final String DROP_PROTECTIONS_PROTECTIONS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_PROTECTIONS_PROTECTIONS_TABLE;
	private static final String DROP_PROTECTIONS_IA_TABLE = "DROP TABLE IF EXISTS "
			+ DB_PROTECTIONS_IA_TABLE;
	private static final String DROP_KINDS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_KINDS_TABLE;
	private static final String DROP_CIRCUITS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_CIRCUITS_TABLE;
	private static final String DROP_TRINSFER_MEGGER = "DROP TABLE IF EXISTS "
			+ DB_TRANFERS_MEGGER;
	private static final String DROP_PV_PANELS_TABLE = "DROP TABLE IF EXISTS "
			+ DB_PV_PANELS_TABLE;

	// Logger debug tag
	private static final String DEBUG_TAG = "SqLiteProtonManager";

	// Protocol columns names.
	public static final String KEY_CURVE_ID = "curve_id";
	public static final String CURVE_ID_OPTIONS = "INTEGER";
	/**
	 * These indexes are fixed numbers, not chained. They are correct only for a cursor whose
	 * projection lists the columns in that order.
	 */
	public static final int CURVE_ID_COLUMN = 0;

	public static final String KEY_CURVE = "curve";
	public static final String CURVE_OPTIONS = "INTEGER DEFAULT 0";
	public static final int CURVE_COLUMN = 3;

	// Common protections columns names.
	public static final String KEY_TYPE = "type";
	public static final String TYPE_OPTIONS = "INTEGER DEFAULT 1";
	public static final int TYPE_COLUMN = 2;

	public static final String KEY_DESCRIPTION = "description";
	public static final String DESCRIPTION_OPTIONS = "TEXT NOT NULL";
	public static final int DESCRIPTION_COLUMN = 1;

	/**
	 * Database helper class.
	 * 
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Database tables creation routine.
		 * 
		 */
		@Override
		public void onCreate(SQLiteDatabase _db) {

			Log.d(DEBUG_TAG, "Tworzenie bazy danych...");

			// id INTEGER PRIMARY KEY aliases SQLite's rowid, so insert() returns this id. Without
			// AUTOINCREMENT, the id of a deleted highest row can be handed out again.
			_db.execSQL("CREATE TABLE "
					+ DB_OSW_NORMS_TABLE
					+ " (id INTEGER PRIMARY KEY, description TEXT, reference TEXT, licdate DATE);");
			Log.d(DEBUG_TAG, "Tabela " + DB_OSW_NORMS_TABLE + " wer."
					+ DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_OSW_GROUPS_TABLE
					+ " (id INTEGER PRIMARY KEY, description TEXT, reference TEXT, norm_id INTEGER);");
			Log.d(DEBUG_TAG, "Tabela " + DB_OSW_GROUPS_TABLE + " wer."
					+ DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_OSW_VALUES_TABLE
					+ " (id INTEGER PRIMARY KEY, group_id INTEGER, description TEXT, value_E REAL, value_UGRL REAL, value_RA REAL, value_UY REAL, reference TEXT, notes TEXT);");
			Log.d(DEBUG_TAG, "Tabela " + DB_OSW_VALUES_TABLE + " wer."
					+ DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_PROTECTIONS_MANUFACTURERS_TABLE
					+ " (id INTEGER PRIMARY KEY, description TEXT(64));");
			Log.d(DEBUG_TAG, "Tabela " + DB_PROTECTIONS_MANUFACTURERS_TABLE
					+ " wer." + DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_PROTECTIONS_PROTECTIONS_TABLE
					+ " (id INTEGER PRIMARY KEY, manufacturer_id INTEGER, type INTEGER, description TEXT(128), c_in REAL);");
			Log.d(DEBUG_TAG, "Tabela " + DB_PROTECTIONS_PROTECTIONS_TABLE
					+ " wer." + DB_VERSION + " utworzona");

			Log.d(DEBUG_TAG, "Tabela " + DB_PROTECTIONS_IA_TABLE + " wer."
					+ DB_VERSION + " utworzona");
			_db.execSQL("CREATE TABLE "
					+ DB_PROTECTIONS_IA_TABLE
					+ " (id INTEGER PRIMARY KEY, protection_id INTEGER, c_in REAL, t_01 REAL, t_02 REAL, t_04 REAL, t_1 REAL, t_4 REAL, t_5 REAL);");

			Log.d(DEBUG_TAG, "Tabela " + DB_PROT_TABLE + " wer." + DB_VERSION
					+ " utworzona");
			_db.execSQL("CREATE TABLE "
					+ DB_PROT_TABLE
					+ " (id INTEGER PRIMARY KEY, number_text TEXT(255), meas_date DATE, customer_firm TEXT(128), customer_address TEXT(255),object_description TEXT(128), object_address TEXT(128), object_voltage TEXT(16), notes TEXT(255), decision TEXT(255), type TEXT(128));");

			Log.d(DEBUG_TAG, "Tabela " + DB_M_VALUES_TABLE + " wer."
					+ DB_VERSION + " utworzona");
			// The generic columns value1..16, ref1, string1..4 and vinteger1..2 take their meaning
			// from type_id and isgroup. calcOSWMvalue and insertMvalue read and set specific ones
			// by name.
			_db.execSQL("CREATE TABLE "
					+ DB_M_VALUES_TABLE
					+ " (id INTEGER PRIMARY KEY, lp INTEGER, type_id INTEGER, p_id INTEGER, isgroup INTEGER, symbol TEXT(64), circuit TEXT(255), notes TEXT(255), "
					+ "value1 REAL, value2 REAL, value3 REAL, value4 REAL, value5 REAL, value6 REAL, value7 REAL, value8 REAL, "
					+ "value9 REAL, value10 REAL, value11 REAL, value12 REAL, value13 REAL, value14 REAL, value15 REAL, value16 REAL, "
					+ "ref1 INTEGER, string1 TEXT(64), string2 TEXT(64), string3 TEXT(64), string4 TEXT(64), "
					+ "vinteger1 INTEGER, vinteger2 INTEGER, description TEXT(255), result TEXT(10));");

			_db.execSQL("CREATE TABLE "
					+ DB_CIRCUITS_TABLE
					+ " (id INTEGER PRIMARY KEY, kind_id INTEGER, description TEXT(255), symbol TEXT(64));");
			Log.d(DEBUG_TAG, "Tabela " + DB_CIRCUITS_TABLE + " wer."
					+ DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_KINDS_TABLE
					+ " (id INTEGER PRIMARY KEY, reference INTEGER, pos INTEGER,  description TEXT(255), symbol TEXT(64));");
			Log.d(DEBUG_TAG, "Tabela " + DB_KINDS_TABLE + " wer." + DB_VERSION
					+ " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_TRANFERS_MEGGER
					+ " (id INTEGER PRIMARY KEY, transfer_date INTEGER, used INTEGER, tester_mac TEXT(32), tester_name TEXT(64), blobvalues TEXT, "
					+ "value_r REAL, value_riso REAL, value_uiso REAL, value_zs REAL, value_ik REAL, value_idn REAL, value_id REAL, value_td REAL, value_re REAL);");
			Log.d(DEBUG_TAG, "Tabela " + DB_TRANFERS_MEGGER + " wer."
					+ DB_VERSION + " utworzona");

			_db.execSQL("CREATE TABLE "
					+ DB_PV_PANELS_TABLE
					+ " (id INTEGER PRIMARY KEY, manufacturer TEXT(64), type TEXT(64), description TEXT(255), "
					+ "value_isc REAL, value_voc REAL, value_pmax REAL, value_imax REAL, value_vmax REAL);");
			Log.d(DEBUG_TAG, "Tabela " + DB_PV_PANELS_TABLE + " wer."
					+ DB_VERSION + " utworzona");

			// Seeding is part of onCreate, so it also runs after every upgrade. SQLiteOpenHelper
			// wraps onCreate in a transaction, so a failure here leaves no half-built schema.
			InitKindTable(_db);

		}

		/**
		 * Database tables recreation routine.
		 * 
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Protocols and measurements are the user's own: they are set aside here and copied
			// back below, column by column as far as both versions have them.
			if (oldVersion < 425)
				_db.execSQL(DM_M_VALUES_TABLE_UPG_424_TO_425);
			final String[] userTables = { DB_PROT_TABLE, DB_M_VALUES_TABLE };
			for (String table : userTables)
				_db.execSQL("ALTER TABLE " + table + " RENAME TO old_" + table);

			// Drop previous tables if any exists.
			_db.execSQL(DROP_OSW_NORMS_TABLE);
			_db.execSQL(DROP_OSW_GROUPS_TABLE);
			_db.execSQL(DROP_OSW_VALUES_TABLE);
			_db.execSQL(DROP_PROTECTIONS_MANUFACTURERS_TABLE);
			_db.execSQL(DROP_PROTECTIONS_PROTECTIONS_TABLE);
			_db.execSQL(DROP_PROTECTIONS_IA_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_PROT_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_M_VALUES_TABLE);
			_db.execSQL(DROP_CIRCUITS_TABLE);
			_db.execSQL(DROP_KINDS_TABLE);
			_db.execSQL("DROP TABLE IF EXISTS " + DB_TRANFERS_MEGGER);
			_db.execSQL(DROP_PV_PANELS_TABLE);

			Log.d(DEBUG_TAG, "Database updating...");

			// Any increase of DB_VERSION ends here. Every other table is dropped, and onCreate
			// rebuilds the schema and reseeds the kinds.
			Log.d(DEBUG_TAG, "All data deleted.");

			// Create the tables.
			onCreate(_db);

			for (String table : userTables) {
				Cursor now = _db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
				List<String> columns = new ArrayList<String>(Arrays.asList(now.getColumnNames()));
				now.close();
				Cursor old = _db.rawQuery("SELECT * FROM old_" + table + " LIMIT 0", null);
				columns.retainAll(Arrays.asList(old.getColumnNames()));
				old.close();
				String list = TextUtils.join(", ", columns);
				_db.execSQL("INSERT INTO " + table + " (" + list + ") SELECT " + list + " FROM old_" + table);
				_db.execSQL("DROP TABLE old_" + table);
			}
		}

		/**
		 * Insertion order does not decide display order, because getAllKinds sorts by pos. OGL
		 * (pos 10) is listed first although it is inserted fifth. Reference 1 (UNI) is filtered
		 * out there.
		 */
		public void InitKindTable(SQLiteDatabase _db) {

			ContentValues cv = new ContentValues();
			cv.put("reference", 1);
			cv.put("description", "Pomiary elektryczne");
			cv.put("symbol", "UNI");
			cv.put("pos", 0);

			_db.insert(DB_KINDS_TABLE, null, cv);

			cv.clear();
			cv.put("reference", 2);
			cv.put("description",
					"Badanie stanu rezystancji izolacji w obwodach instalacji elektrycznej TNC");
			cv.put("symbol", "RI-TNC");
			cv.put("pos", 30);

			_db.insert(DB_KINDS_TABLE, null, cv);

			cv.clear();
			cv.put("reference", 3);
			cv.put("description",
					"Badanie stanu rezystancji izolacji w obwodach instalacji elektrycznej TNS");
			cv.put("symbol", "RI-TNS");
			cv.put("pos", 40);

			_db.insert(DB_KINDS_TABLE, null, cv);

			cv.clear();
			cv.put("reference", 4);
			cv.put("description",
					"Badanie skuteczności ochrony przeciwporażeniowej przez samoczynne wyłączenie zasilania");
			cv.put("symbol", "SWZ");
			cv.put("pos", 70);

			_db.insert(DB_KINDS_TABLE, null, cv);

			cv.clear();
			cv.put("reference", 15);
			cv.put("description",
					"Oględziny instalacji elektrycznej");
			cv.put("symbol", "OGL");
			cv.put("pos", 10);

			_db.insert(DB_KINDS_TABLE, null, cv);

			cv.clear();
			cv.put("reference", 5);
			cv.put("description",
					"Badanie wyłączników różnicowoprądowych");
			cv.put("symbol", "RCD");
			cv.put("pos", 80);

			_db.insert(DB_KINDS_TABLE, null, cv);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Parent context.
	 */
	public ProtonDBAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Open database.
	 * 
	 * @return Database adapter.
	 */
	public ProtonDBAdapter open() {
		// open() must run before any other method, because db stays null until then. Each call
		// builds a new helper; an earlier helper is not closed here.
		dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException ex) {
			// If the writable open throws SQLException, a read-only handle is kept instead. Reads
			// work, but inserts, updates and deletes through it fail.
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Close database.
	 * 
	 */
	public void close() {
		// Closing the helper also closes db. open() has to be called again before further use.
		dbHelper.close();
	}

	/**
	 * Delete all light standards.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllLightStandards() {
		// false also means the table was already empty, not only that something failed.
		return (db.delete(DB_OSW_NORMS_TABLE, null, null) > 0) ? true : false;
	}

	/**
	 * Get all light standards.
	 * 
	 * @return Cursor with all light standards records.
	 */
	public Cursor getAllLightStandards() {
		final String[] columns = new String[] { "id", "description",
				"reference" };
		final String orderBy = "id ASC";
		return (db.query(DB_OSW_NORMS_TABLE, columns, null, null, null, null,
				orderBy));
	}

	/**
	 * Delete all light groups.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllLightGroups() {
		return (db.delete(DB_OSW_GROUPS_TABLE, null, null) > 0) ? true : false;
	}

	/**
	 * Delete all light values.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllLightValues() {
		return (db.delete(DB_OSW_VALUES_TABLE, null, null) > 0) ? true : false;
	}

	/**
	 * Get all light groups in specified standard.
	 * 
	 * @param id
	 *            Standard identifier.
	 * @return Cursor with all light groups records from selected standard.
	 */
	public Cursor getAllLightGroups(long id) {
		final String[] columns = new String[] { "id", "description",
				"reference", "norm_id" };
		final String selection = "norm_id=" + id;
		final String orderBy = "id ASC";

		return (db.query(DB_OSW_GROUPS_TABLE, columns, selection, null, null,
				null, orderBy));
	}

	/**
	 * Get all light values in specified group.
	 * 
	 * @param id
	 *            Group identifier.
	 * @return Cursor with all light values records from selected group.
	 */
	public Cursor getAllLightValues(long id) {
		final String[] columns = new String[] { "id", "group_id",
				"description", "value_E", "value_UGRL", "value_UY",
				"value_RA", "reference" };
		final String selection = "group_id=" + id;
		final String orderBy = "id ASC";

		return (db.query(DB_OSW_VALUES_TABLE, columns, selection, null, null,
				null, orderBy));
	}

	/**
	 * Delete all circuits.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllCircuits() {
		return (db.delete(DB_CIRCUITS_TABLE, null, null) > 0) ? true : false;
	}

	/**
	 * Get circuit.
	 * 
	 * @param id
	 *            Circuit identifier.
	 * @return Queried entity.
	 */
	public Circuit getCircuit(long id) {
		final String[] columns = new String[] { "id", "kind_id",
				"description", "symbol" };

		String where = "id =" + id;
		Cursor value = db.query(DB_CIRCUITS_TABLE, columns, where, null, null,
				null, null);

		// Stays null when no row has this id, so callers must handle null.
		Circuit result = null;

		if (value != null) {
			if (value.moveToFirst()) {

				long _id = value.getLong(value.getColumnIndex("id"));
				long _kind_id = value.getLong(value.getColumnIndex("kind_id"));
				String _description = value.getString(value
						.getColumnIndex("description"));
				String _symbol = value.getString(value
						.getColumnIndex("symbol"));

				result = new Circuit(_id, _kind_id, _description, _symbol);
			}
			value.close();
		}

		return result;
	}

	/**
	 * Insert new circuit.
	 * 
	 * @param kind_id
	 *            Circuit kind identifier.
	 * @param description
	 *            Circuit description.
	 * @param symbol
	 *            Circuit symbol.
	 * @return Identifier of inserted record.
	 */
	public long insertCircuit(long kind_id, String description, String symbol) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("kind_id", kind_id);
		initialValues.put("description", description);
		initialValues.put("symbol", symbol);

		// Insert the row into the database.
		return db.insert(DB_CIRCUITS_TABLE, null, initialValues);
	}

	/**
	 * Get all circuits.
	 * 
	 * @return Cursor with all circuits records from selected kind/group.
	 */
	public Cursor getAllCircuits(long kind_id) {
		final String[] columns = new String[] { "id", "kind_id",
				"description", "symbol" };

		String selection = "";
		// A kind_id of 0 or less returns all circuits.
		if (kind_id > 0) {
			selection = "kind_id=" + kind_id;
		}
		final String orderBy = "description ASC";

		return (db.query(DB_CIRCUITS_TABLE, columns, selection, null, null,
				null, orderBy));
	}

	/**
	 * Get circuits of specified kind, filtered by description.
	 * 
	 * @param kind_id
	 *            Circuit kind identifier.
	 * @param description
	 *            Text the description has to contain.
	 * @return Cursor with matching circuits.
	 */
	public Cursor getCircuits(long kind_id, String description) {
		final String[] columns = new String[] { "id", "kind_id",
				"description", "symbol" };

		String selection = "";
		String[] selectionArgs = null;
		// A negative kind_id leaves the selection empty, so every circuit is returned and
		// description is ignored. Kind 0 is a real filter here, unlike in getAllCircuits.
		if (kind_id >= 0) {

			selection += "kind_id=" + kind_id;
			// description must be non-null whenever kind_id is zero or more.
			if (description.isEmpty() == false) {
				// The text is bound as a parameter wrapped in %. Any % or _ it contains still acts
				// as a LIKE wildcard, and SQLite LIKE ignores case for ASCII letters.
				selection += " AND description like ?";
				selectionArgs = new String[] { "%" + description + "%" };
			}

		}
		final String orderBy = "description ASC";

		return (db.query(DB_CIRCUITS_TABLE, columns, selection, selectionArgs,
				null, null, orderBy));
	}

	/**
	 * Check if circuit with provided description exist.
	 * 
	 * @param kind_id
	 *            Identifier of circuit kind.
	 * @param description
	 *            Circuit desctiption to check.
	 * @return <b>True</b> if circuit with provided description exists, otherwise
	 *         <b>False</b>.
	 */
	public boolean circuitExist(long kind_id, String description) {
		final String[] columns = new String[] { "id", "kind_id",
				"description", "symbol" };

		String selection = "kind_id=" + kind_id + " AND description =?";

		// Exact, case-sensitive match. String.valueOf turns a null description into the text
		// "null", which then matches a circuit literally named so.
		Cursor cur = db.query(DB_CIRCUITS_TABLE, columns, selection,
				new String[] { String.valueOf(description) }, null, null, null);

		int count = cur.getCount();
		cur.close();

		return (count > 0) ? true : false;
	}

	/**
	 * Delete circuit.
	 * 
	 * @param id
	 *            Circuit identifier.
	 * @return <b>True</b> if record was deleted, otherwise <b>False</b>.
	 */
	public boolean deleteCircuit(long id) {
		String where = "id=" + id;
		return (db.delete(DB_CIRCUITS_TABLE, where, null) > 0) ? true : false;
	}

	/**
	 * Get list of posible kinds of protcols.
	 * 
	 */
	public Cursor getAllKinds() {
		final String[] columns = new String[] { "id", "reference",
				"description", "symbol" };

		// reference > 1 hides the seeded UNI kind. With the seed, pos ordering gives OGL 10,
		// RI-TNC 30, RI-TNS 40, SWZ 70, RCD 80.
		String selection = "reference > 1";

		final String orderBy = "pos ASC";

		return (db.query(DB_KINDS_TABLE, columns, selection, null, null, null,
				orderBy));
	}

	/**
	 * Delete all protections manufacturers.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllProtectionsManufacturers() {
		return (db.delete(DB_PROTECTIONS_MANUFACTURERS_TABLE, null, null) > 0) ? true
				: false;
	}

	/**
	 * Delete all protections.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllProtectionsProtections() {
		return (db.delete(DB_PROTECTIONS_PROTECTIONS_TABLE, null, null) > 0) ? true
				: false;
	}

	/**
	 * Get protection.
	 * 
	 * @param id
	 *            Protection identifier.
	 * @return Queried entity.
	 */
	public ProtectionsProtection getProtectionsProtection(long id) {
		final String[] columns = new String[] { "id", "manufacturer_id",
				"type", "description", "c_in" };

		String where = "id =" + id;
		Cursor value = db.query(DB_PROTECTIONS_PROTECTIONS_TABLE, columns,
				where, null, null, null, null);

		ProtectionsProtection result = null;

		if (value != null) {
			if (value.moveToFirst()) {

				long _id = value.getLong(value.getColumnIndex("id"));
				long _manufacturer_id = value.getLong(value
						.getColumnIndex("manufacturer_id"));
				int _type = value.getInt(value.getColumnIndex("type"));
				String _description = value.getString(value
						.getColumnIndex("description"));
				double _c_in = value.getDouble(value.getColumnIndex("c_in"));

				result = new ProtectionsProtection(_id, _manufacturer_id,
						_type, _description, _c_in);
			}
		}

		return result;
	}

	/**
	 * Delete all protections ia.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllProtectionsIa() {
		return (db.delete(DB_PROTECTIONS_IA_TABLE, null, null) > 0) ? true
				: false;
	}

	/**
	 * Get all protections manufacturers.
	 * 
	 * @return Cursor with all protections manufacturers.
	 */
	public Cursor getAllProtectionsManufacturers() {
		final String[] columns = new String[] { "id", "description" };
		final String orderBy = "id ASC";
		return (db.query(DB_PROTECTIONS_MANUFACTURERS_TABLE, columns, null,
				null, null, null, orderBy));
	}

	/**
	 * Get all protections of specified manufacturer and type.
	 * 
	 * @param manufacturer_id
	 *            Manufacturer identifier.
	 * @param type
	 *            Protection type.
	 * @return Cursor with all protections records with selected manufacturer
	 *         and type.
	 */
	public Cursor getAllProtectionsProtections(long manufacturer_id, int type) {

		final String[] columns = new String[] { "id", "manufacturer_id",
				"type", "description", "c_in", };

		String selection = "";
		// A negative manufacturer_id or type drops that filter. (3, -1) gives "manufacturer_id=3"
		// and (-1, 2) gives "type=2". (3, 2) joins both with AND, and (-1, -1) returns every
		// protection.
		if (manufacturer_id >= 0) {
			selection = "manufacturer_id=" + manufacturer_id;
		}
		if (type >= 0) {
			if (selection.length() == 0)
				selection = "type=" + type;
			else
				selection += " AND type=" + type;
		}

		final String orderBy = "description ASC";

		return (db.query(DB_PROTECTIONS_PROTECTIONS_TABLE, columns, selection,
				null, null, null, orderBy));
	}

	/**
	 * Get all protections ia in specified protection.
	 * 
	 * @param protection_id
	 *            Protection identifier.
	 * @return Cursor with all protections ia records from selected protection.
	 */
	public Cursor getAllProtectionsIa(long protection_id) {

		final String[] columns = new String[] { "id", "protection_id",
				"c_in", "t_01", "t_02", "t_04", "t_1", "t_4", "t_5", };

		final String selection = "protection_id=" + protection_id;
		final String orderBy = "id ASC";

		return (db.query(DB_PROTECTIONS_IA_TABLE, columns, selection, null,
				null, null, orderBy));
	}

	/**
	 * Get protection Ia values for specified rated current.
	 * 
	 * @param protection_id
	 *            Protection identifier.
	 * @param type
	 *            0 reads values from DB, 1 uses rated current for all values.
	 * @param c_in
	 *            Rated current.
	 * @return Ia values, or <b>null</b> if none found.
	 */
	public ProtectionsIa getProtectionsIa(long protection_id, int type,
			double c_in) {
		final String[] columns = new String[] { "id", "protection_id",
				"c_in", "t_01", "t_02", "t_04", "t_1", "t_4", "t_5", };

		// c_in is matched by exact equality on a REAL column, using Java's text form of the
		// double: 16.0 becomes "c_in=16.0". Only a stored value equal to the same double matches.
		final String selection = "protection_id=" + protection_id + " AND "
				+ "c_in=" + c_in;

		Cursor value = null;
		ProtectionsIa result = null;

		// type 0 reads the table and returns null if no row matches. type 1 builds the values
		// without touching the database. Any other type returns null.
		if (type == 0) {
			value = db.query(DB_PROTECTIONS_IA_TABLE, columns, selection, null,
					null, null, null);

			if (value != null) {
				if (value.moveToFirst()) {

					long _id = value.getLong(value.getColumnIndex("id"));
					double _t_01 = value.getDouble(value
							.getColumnIndex("t_01"));
					double _t_02 = value.getDouble(value
							.getColumnIndex("t_02"));
					double _t_04 = value.getDouble(value
							.getColumnIndex("t_04"));
					double _t_1 = value.getDouble(value
							.getColumnIndex("t_1"));
					double _t_4 = value.getDouble(value
							.getColumnIndex("t_4"));
					double _t_5 = value.getDouble(value
							.getColumnIndex("t_5"));

					result = new ProtectionsIa(_id, protection_id, c_in, _t_01,
							_t_02, _t_04, _t_1, _t_4, _t_5);
				}
			}
		} else if (type == 1) {
			// id -1 marks values that are not stored. Every threshold equals the rated current, so
			// c_in 10 gives 10 for t_01 through t_5.
			result = new ProtectionsIa(-1, protection_id, c_in, c_in, c_in,
					c_in, c_in, c_in, c_in);
		}

		return result;

	}

	/**
	 * Get all protocols.
	 * 
	 * @return Cursor with all protocols records.
	 */
	public Cursor getAllProtocols() {
		final String[] columns = new String[] { "id", "number_text",
				"meas_date", "customer_firm", "customer_address",
				"customer_address", "object_description", "object_address",
				"object_voltage", "notes", "decision", "type" };
		// Newest protocols first.
		final String orderBy = "id DESC";
		return (db.query(DB_PROT_TABLE, columns, null, null, null, null, orderBy));
	}

	/**
	 * Insert a new blank protocol.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertProtocol(Date lastDate) {
		// meas_date is stored as text: four-digit year, then two-digit month and day, joined by
		// dashes. Only meas_date is set, so every other column starts as NULL.
		SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");

		// Generate date for parameters.
		String currDay = date_formatter.format(lastDate);

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("meas_date", currDay);

		// Insert the row into the database.
		return db.insert(DB_PROT_TABLE, null, initialValues);
	}

	/**
	 * Update an existing protocol in the database.
	 * 
	 * @param _protocol
	 *            Protocol to be updated.
	 * @return <b>True</b> if record was successfuly updated, otherwise <b>
	 *         False</b>.
	 */
	public boolean updateProtocol(Protocol _protocol) {
		return updateProtocol(_protocol.getId(), _protocol.getNumberText(),
				_protocol.getMeasDate(), _protocol.getCustomerFirm(),
				_protocol.getCustomerAddress(),
				_protocol.getObjectDescription(), _protocol.getObjectAddress(),
				_protocol.getObjectVoltage(), _protocol.getNotes(),
				_protocol.getDecision(), _protocol.getType());
	}

	/**
	 * Get protocol.
	 * 
	 * @param id
	 *            Protocol identifier.
	 * @return Queried entity.
	 */
	public Protocol getProtocol(long id) {

		final String[] columns = new String[] { "id", "number_text",
				"meas_date", "customer_firm", "customer_address",
				"customer_address", "object_description", "object_address",
				"object_voltage", "notes", "decision", "type" };

		final String where = "id =" + id;

		Cursor value = db.query(DB_PROT_TABLE, columns, where, null, null,
				null, null);

		Protocol result = null;

		if (value != null) {
			if (value.moveToFirst()) {

				String _number_text = value.getString(value
						.getColumnIndex("number_text"));
				String _meas_date = value.getString(value
						.getColumnIndex("meas_date"));
				String _customer_firm = value.getString(value
						.getColumnIndex("customer_firm"));
				String _customer_address = value.getString(value
						.getColumnIndex("customer_address"));
				String _object_description = value.getString(value
						.getColumnIndex("object_description"));
				String _object_address = value.getString(value
						.getColumnIndex("object_address"));
				String _object_voltage = value.getString(value
						.getColumnIndex("object_voltage"));
				String _notes = value.getString(value.getColumnIndex("notes"));
				String _decision = value.getString(value
						.getColumnIndex("decision"));
				String _type = value.getString(value.getColumnIndex("type"));

				result = new Protocol(id, _number_text, _meas_date,
						_customer_firm, _customer_address,
						_object_description, _object_address,
						_object_voltage, _notes, _decision, _type);
			}
			value.close();
		}

		return result;
	}

	/**
	 * Update an existing protocol in the database.
	 * 
	 * @param row_id
	 *            Protocol identifier
	 * @param col_name_number_text
	 *            Protocol's number text.
	 * @param col_name_meas_date
	 *            Protocol's measurement date.
	 * @param col_name_customer_firm
	 *            Protocol's customer's firm.
	 * @param col_name_customer_address
	 *            Protocol's customer's address.
	 * @param col_name_object_description
	 *            Protocol's object description.
	 * @param col_name_object_address
	 *            Protocol's object address.
	 * @param col_name_object_voltage
	 *            Protocol's object voltage.
	 * @param col_name_notes
	 *            Protocol's notes.
	 * @param col_name_decision
	 *            Protocol's decision.
	 * @param col_name_type
	 *            Protocol's type.
	 * @return <b>True</b> if record was successfuly updated, otherwise <b>
	 *         False</b>.
	 */
	public boolean updateProtocol(long row_id, String col_name_number_text,
			String col_name_meas_date, String col_name_customer_firm,
			String col_name_customer_address,
			String col_name_object_description,
			String col_name_object_address, String col_name_object_voltage,
			String col_name_notes, String col_name_decision, String col_name_type) {

		// Generate where phrase to select needed record.
		String where = "id=" + row_id;

		// Create updated data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("number_text", col_name_number_text);

		initialValues.put("meas_date", col_name_meas_date);

		initialValues.put("customer_firm", col_name_customer_firm);

		initialValues.put("customer_address", col_name_customer_address);

		initialValues.put("object_description", col_name_object_description);

		initialValues.put("object_address", col_name_object_address);

		initialValues.put("object_voltage", col_name_object_voltage);

		if (col_name_notes == null) {
			initialValues.putNull("notes");
		} else {
			initialValues.put("notes", col_name_notes);
		}

		initialValues.put("decision", col_name_decision);

		initialValues.put("type", col_name_type);

		// Update record with provided value.
		return (db.update(DB_PROT_TABLE, initialValues, where, null) > 0);
	}

	/**
	 * Delete an existing protocol from the database.
	 * 
	 * @param row_id
	 *            Protocol identifier
	 * @return <b>True</b> if record was successfuly deleted, otherwise <b>
	 *         False</b>.
	 */
	public boolean deleteProtocol(long row_id) {
		// Measurement values go first. type -1 makes deleteAllMvalues remove every type for this
		// protocol. The two deletes are not wrapped in one transaction.
		deleteAllMvalues(row_id, -1);

		String where = "id=" + row_id;
		return (db.delete(DB_PROT_TABLE, where, null) > 0);
	}

	/**
	 * Delete all existing protocols from the database.
	 * 
	 *
	 * @return <b>True</b> if records were successfuly deleted, otherwise <b>
	 *         False</b>.
	 */

	public boolean deleteAllProtocols() {

		// Measurement rows go first, then every protocol, whether or not any measurement existed.
		db.delete(DB_M_VALUES_TABLE, null, null);

		return (db.delete(DB_PROT_TABLE, null, null) > 0) ? true : false;

	}

	/**
	 * Get number for the next row.
	 * 
	 * @param col_name
	 *            Name of the column for value to be returned.
	 * @param p_id
	 *            Protocol identifier.
	 * @param type_id
	 *            Type identifier.
	 * @param isGroup
	 *            Specifies if measurement value is a 'group' type.
	 * @return 'Predicted' value for the next row.
	 */
	String getNextColumnNumber(String col_name, long p_id, long type_id,
			long isGroup) {
		String result = "";

		// The template is the newest row (highest id) of the same protocol, type and group flag,
		// not the row with the highest lp. After a swap the two can differ.
		String selectTemp = "SELECT * FROM " + DB_M_VALUES_TABLE + " where "
				+ "isgroup =" + Long.toString(isGroup) + " AND "
				+ "p_id=" + Long.toString(p_id) + " AND "
				+ "type_id=" + Long.toString(type_id) + " order by "
				+ "id desc limit 1";

		Cursor cmValue = db.rawQuery(selectTemp, null);

		if (cmValue != null && cmValue.moveToFirst()) {

			// The column of the newest matching row must hold a non-null string, because the regex
			// calls below work on it directly.
			String _value_temp = cmValue.getString(cmValue
					.getColumnIndex(col_name));

			// Strips the final run of digits at the very end of the value and keeps the rest as
			// the prefix. For "Circuit 12" the prefix is "Circuit ". For "Main" nothing matches,
			// so the prefix is the whole string.
			String _parsed_to_cut = _value_temp.replaceAll(
					"(\\d+)(?!.*\\d)$", "");

			// Removing the prefix leaves only the trailing digits ("12"), or "" when there were
			// none. Pattern.quote makes characters such as "(" or "." in the prefix match
			// literally. The first occurrence is at index 0 because the prefix starts the same
			// string.
			String _parsed = _value_temp.replaceFirst(
					Pattern.quote(_parsed_to_cut), "");

			// Last value.
			int _last_number = 0;

			// An empty string throws and leaves 0, so numbering restarts at 1. So does a digit run
			// too long for an int, such as "99999999999".
			try {

				_last_number = Integer.valueOf(_parsed);

			} catch (NumberFormatException e) {

				// No trailing number, start from zero.

			}

			// The same regex writes the incremented number over the trailing digits, so "Circuit
			// 12" becomes "Circuit 13". A value with no trailing digits has nothing to replace and
			// comes back unchanged, so "Main" stays "Main". An overlong run is replaced by "1".
			_last_number++;
			// Compute new value.
			result = _value_temp.replaceAll("(\\d+)(?!.*\\d)$",
					String.valueOf(_last_number));

			// Group rows never inherit a symbol, even when the previous group row had one.
			if (isGroup == 1 && col_name.equalsIgnoreCase("symbol"))
				result = "";

		} else {

			// This branch handles the first row of its kind. Circuit names start from a localized
			// default text with " 1" appended. Types 5 and 8 have their own texts, and group rows
			// use the group texts. Any other column starts at "1", except a group symbol, which
			// starts empty.
			if (col_name.equalsIgnoreCase("circuit") && isGroup == 0) {
				if (type_id == ProtonApp.ProtKindRCD)
					result = context
							.getString(R.string.strMvalueCircuitRCDDefault)
							+ " 1";
				else if (type_id == ProtonApp.ProtKindOSW)
					result = context
							.getString(R.string.strMvalueCircuitOSWDefault)
							+ " 1";
				else
					result = context
							.getString(R.string.strMvalueCircuitDefault)
							+ " 1";

			} else if (col_name.equalsIgnoreCase("circuit")
					&& isGroup == 1) {
				if (type_id == ProtonApp.ProtKindOSW)
					result = context
							.getString(R.string.strMvalueGroupOSWDefault)
							+ " 1";
				else
					result = context
							.getString(R.string.strMvalueGroupDefault)
							+ " 1";

			} else if (isGroup == 1 && col_name.equalsIgnoreCase("symbol"))
				result = "";
			else
				result = "1";

		}
		if (cmValue != null)
			cmValue.close();

		return result;
	}

	/**
	 * Insert transfer received from tester.
	 * 
	 * @param testerMAC
	 *            Tester MAC address.
	 * @param blobValues
	 *            Raw received values.
	 * @return ID of the inserted row.
	 */
	public long insertTransferMegger(String testerMAC, String blobValues) {

		// -1 is a placeholder id; the real row id is the value returned by the insert.
		Transfer result = new Transfer(-1, blobValues);

		result.setTesteMac(testerMAC);

		// Parsing fills the value fields before the insert, so both the raw blob and the parsed
		// numbers are stored.
		result.parseBlobValues();

		return insertTransferMegger(result);

	}

	/**
	 * Insert transfer.
	 * 
	 * @param transferMegger
	 *            Transfer to be inserted.
	 * @return ID of the inserted row.
	 */
	public long insertTransferMegger(Transfer transferMegger) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();

		// transfer_date is always the insert time in milliseconds, never a date carried by the
		// Transfer.
		initialValues.put("transfer_date", System.currentTimeMillis());

		initialValues.put("used", transferMegger.getUsed());

		initialValues.put("tester_mac", transferMegger.getTesterMac());

		initialValues.put("tester_name", transferMegger.getTesterName());

		initialValues.put("blobvalues", transferMegger.getBlobValues());

		initialValues.put("value_r", transferMegger.getValueR());

		initialValues.put("value_riso", transferMegger.getValueRiso());

		initialValues.put("value_uiso", transferMegger.getValueUiso());

		initialValues.put("value_zs", transferMegger.getValueZs());

		initialValues.put("value_ik", transferMegger.getValueIk());

		initialValues.put("value_idn", transferMegger.getValueIdn());

		initialValues.put("value_id", transferMegger.getValueId());

		initialValues.put("value_td", transferMegger.getValueTd());

		initialValues.put("value_re", transferMegger.getValueRe());

		// Insert the row into the database.
		return db.insert(DB_TRANFERS_MEGGER, null, initialValues);

	}

	/**
	 * Get all received transfers.
	 * 
	 * @return Cursor with all transfers with specified 'used' flag, or all
	 *         transfers if it is negative.
	 */
	public Cursor getAllTransferMegger(int used) {

		final String[] columns = new String[] { "id", "transfer_date",
				"used", "tester_mac", "tester_name", "blobvalues", "value_r",
				"value_riso", "value_uiso", "value_zs", "value_ik",
				"value_idn", "value_id", "value_td", "value_re" };

		String selection = "";

		// A negative used returns all transfers; 0 or above filters on that flag.
		if (used >= 0)
			selection = "used=" + used;

		final String orderBy = "id ASC";

		return (db.query(DB_TRANFERS_MEGGER, columns, selection, null, null,
				null, orderBy));

	}

	/**
	 * Get transfer from DB.
	 * 
	 * @param id
	 *            Transfer identifier.
	 * @return Queried entity.
	 */
	public Transfer getTransfer(long id) {
		final String[] columns = new String[] { "id", "transfer_date",
				"used", "tester_mac", "tester_name", "blobvalues", "value_r",
				"value_riso", "value_uiso", "value_zs", "value_ik",
				"value_idn", "value_id", "value_td", "value_re" };
		String where = "id =" + id;

		Cursor cur = db.query(DB_TRANFERS_MEGGER, columns, where, null, null,
				null, null);

		Transfer result = null;

		if (cur != null) {
			if (cur.moveToFirst()) {

				long _id = cur.getLong(cur.getColumnIndex("id"));
				long _transfer_date = cur.getLong(cur
						.getColumnIndex("transfer_date"));
				int _used = cur.getInt(cur.getColumnIndex("used"));
				String _tester_mac = cur.getString(cur
						.getColumnIndex("tester_mac"));
				String _blobvalues = cur.getString(cur
						.getColumnIndex("blobvalues"));
				double _value_r = cur.getDouble(cur.getColumnIndex("value_r"));
				double _value_riso = cur.getDouble(cur
						.getColumnIndex("value_riso"));
				double _value_uiso = cur.getDouble(cur
						.getColumnIndex("value_uiso"));
				double _value_zs = cur.getDouble(cur
						.getColumnIndex("value_zs"));
				double _value_ik = cur.getDouble(cur
						.getColumnIndex("value_ik"));
				double _value_idn = cur.getDouble(cur
						.getColumnIndex("value_idn"));
				double _value_id = cur.getDouble(cur
						.getColumnIndex("value_id"));
				double _value_td = cur.getDouble(cur
						.getColumnIndex("value_td"));
				double _value_re = cur.getDouble(cur
						.getColumnIndex("value_re"));

				result = new Transfer(_id, _blobvalues);

				result.setTransferDate(_transfer_date);

				result.setUsed(_used);

				result.setTesteMac(_tester_mac);

				result.setValueR(_value_r);
				result.setValueRiso(_value_riso);
				result.setValueUiso(_value_uiso);
				result.setValueZs(_value_zs);
				result.setValueIk(_value_ik);
				result.setValueIdn(_value_idn);
				result.setValueId(_value_id);
				result.setValueTd(_value_td);
				result.setValueRe(_value_re);

			}
			cur.close();
		}

		return result;

	}

	/**
	 * Delete all transfers.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllTransferMegger() {
		return (db.delete(DB_TRANFERS_MEGGER, null, null) > 0) ? true : false;
	}

	/**
	 * Delete entire transfer from DB.
	 * 
	 * @param id
	 *            Identifier of the row to be deleted.
	 * @return <b>True</b> if record was successfuly deleted, otherwise <b>
	 *         False</b>.
	 */
	public boolean deleteTransferMegger(long id) {
		String where = "id=" + id;
		return (db.delete(DB_TRANFERS_MEGGER, where, null) > 0);

	}

	/**
	 * Insert PV panel.
	 * 
	 * @param pvPanel
	 *            Panel to be inserted.
	 * @return ID of the inserted row.
	 */
	public long insertPVPanel(Panel pvPanel) {
		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("manufacturer", pvPanel.getManufacturer());
		initialValues.put("type", pvPanel.getType());
		initialValues.put("description", pvPanel.getDescription());
		initialValues.put("value_isc", pvPanel.getValueIsc());
		initialValues.put("value_voc", pvPanel.getValueVoc());
		initialValues.put("value_pmax", pvPanel.getValuePmax());
		initialValues.put("value_imax", pvPanel.getValueImax());
		initialValues.put("value_vmax", pvPanel.getValueVmax());

		// Insert the row into the database.
		return db.insert(DB_PV_PANELS_TABLE, null, initialValues);
	}

	/**
	 * Insert PV panel.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertPVPanel(String manufactures, String type,
			String description, double valueIsc, double valueVoc,
			double valuePmax, double valueImax, double valueVmax) {
		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("manufacturer", manufactures);
		initialValues.put("type", type);
		initialValues.put("description", description);
		initialValues.put("value_isc", valueIsc);
		initialValues.put("value_voc", valueVoc);
		initialValues.put("value_pmax", valuePmax);
		initialValues.put("value_imax", valueImax);
		initialValues.put("value_vmax", valueVmax);

		// Insert the row into the database.
		return db.insert(DB_PV_PANELS_TABLE, null, initialValues);
	}

	/**
	 * Get all PV panels.
	 * 
	 * @return Cursor with all pv panels records.
	 */
	public Cursor getAllPVPanels() {
		final String[] columns = new String[] { "id", "manufacturer", "type",
				"description", "value_isc", "value_voc", "value_pmax",
				"value_imax", "value_vmax", };

		String selection = "";

		final String orderBy = "manufacturer, type ASC";

		return (db.query(DB_PV_PANELS_TABLE, columns, selection, null, null,
				null, orderBy));
	}

	/**
	 * Get PV panel from DB.
	 * 
	 * @param id
	 *            Panel identifier.
	 */
	public Panel getPVPanel(long id) {
		final String[] columns = new String[] { "id", "manufacturer", "type",
				"description", "value_isc", "value_voc", "value_pmax",
				"value_imax", "value_vmax", };

		String where = "id =" + id;

		Cursor value = db.query(DB_PV_PANELS_TABLE, columns, where, null, null,
				null, null);

		Panel result = null;

		if (value != null) {
			if (value.moveToFirst()) {

				long _id = value.getLong(value.getColumnIndex("id"));
				String _manufactures = value.getString(value
						.getColumnIndex("manufacturer"));
				String _type = value.getString(value.getColumnIndex("type"));
				String _description = value.getString(value
						.getColumnIndex("description"));
				double _value_isc = value.getDouble(value
						.getColumnIndex("value_isc"));
				double _value_voc = value.getDouble(value
						.getColumnIndex("value_voc"));
				double _value_pmax = value.getDouble(value
						.getColumnIndex("value_pmax"));
				double _value_imax = value.getDouble(value
						.getColumnIndex("value_imax"));
				double _value_vmax = value.getDouble(value
						.getColumnIndex("value_vmax"));

				result = new Panel(_id);

				result.setManufacturer(_manufactures);

				result.setType(_type);

				result.setDescription(_description);

				result.setValueIsc(_value_isc);

				result.setValueVoc(_value_voc);

				result.setValuePmax(_value_pmax);

				result.setValueImax(_value_imax);

				result.setValueVmax(_value_vmax);

			}
		}

		return result;
	}

	/**
	 * Delete all PV pannels.
	 * 
	 * @return <b>true</b> if everything went right, otherwise <b>false</b>.
	 */
	public boolean deleteAllPVPanels() {
		return (db.delete(DB_PV_PANELS_TABLE, null, null) > 0) ? true : false;
	}

	/**
	 * Create new blank measurement value.
	 * 
	 * @param p_id
	 *            Protocol identifier.
	 * @param type_id
	 *            Type identifier.
	 * @param isGroup
	 *            Specyifies if it is a 'group' type measurement value.
	 * @return New value identifier.
	 */
	public long insertMvalue(long p_id, long type_id, long isGroup) {

		// lp is counted per type across all protocols, not per protocol. If any protocol already
		// holds type 4 rows up to lp 5, the next type 4 row in any protocol gets 6.
		long _last_lp = getLastLp(type_id);
		_last_lp++;

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("p_id", p_id);
		initialValues.put("lp", _last_lp);
		initialValues.put("type_id", type_id);
		// Symbol and circuit are derived from rows already stored, before this row exists, so the
		// new row never counts itself.
		initialValues.put("symbol",
				getNextColumnNumber("symbol", p_id, type_id, isGroup));
		initialValues.put("circuit",
				getNextColumnNumber("circuit", p_id, type_id, isGroup));
		initialValues.put("result", "");

		initialValues.put("isgroup", isGroup);

		int _default_one = 1;

		// Type 5 starts with vinteger1 1 and value8 0. A type 8 group row gets ref1 1, which is
		// enough for calcOSWMvalue to treat it as the start of a group.
		if (type_id == ProtonApp.ProtKindRCD) // RCD.
		{
			initialValues.put("vinteger1", _default_one);
			initialValues.put("value8", 0);
		} else if (type_id == ProtonApp.ProtKindOSW) // OSW.
		{
			if (isGroup == 1) {
				initialValues.put("ref1", _default_one);
			}
		}
		else if (type_id == ProtonApp.ProtKindSSW) {

			// Reuse values entered for the previous row.
			if (ProtonApp.lastRef1 > 0) {

				// These are static fields on ProtonApp. They are copied only while lastRef1 is
				// positive.
				initialValues.put("ref1", ProtonApp.lastRef1);

				initialValues.put("value1", ProtonApp.lastValue1);

				initialValues.put("value6", ProtonApp.lastValue6);

				initialValues.put("vinteger1", ProtonApp.lastVinteger1);

				initialValues.put("value2", ProtonApp.lastValue2);

				initialValues.put("string1", ProtonApp.lastString1);

			}

		}

		// Insert the row into the database.
		return db.insert(DB_M_VALUES_TABLE, null, initialValues);
	}

	/**
	 * Compute OSW group results from their measurement points.
	 * 
	 * @param p_id
	 *            Protocol identifier.
	 * @param type_id
	 *            Type identifier.
	 * @return Always <b>false</b>.
	 */
	public boolean calcOSWMvalue(long p_id, long type_id) {
		double _count = 0.0;
		double _sum = 0.0;

		double _min = 0.0;
		double _max = 0.0;

		double _emi = 0.0;
		double _u0 = 0.0;
		double _ugr = 0.0;

		// Rows are read in display order: lp first, then id. Each point is credited to the nearest
		// qualifying group row above it, so a group row must come before its points in this order.
		String selectTemp = "SELECT * FROM " + DB_M_VALUES_TABLE + " where "
				+ "p_id=" + Long.toString(p_id) + " AND "
				+ "type_id=" + Long.toString(type_id) + " order by "
				+ "lp, id asc";

		Cursor cmValue = db.rawQuery(selectTemp, null);

		int _group_position = -1;

		int _scelta = 0;

		if (cmValue != null) {
			if (cmValue.moveToFirst()) {

				do {

					long _current_isGroup = cmValue.getLong(cmValue
							.getColumnIndex("isgroup"));

					String _current_symbol = cmValue.getString(cmValue
							.getColumnIndex("circuit"));

					// Only a group row with a positive ref1 opens a new summary and resets all
					// running totals. A group row with ref1 of 0 or below falls through to the
					// next branch. It then counts as a point whenever its value1 is set.
					if (_current_isGroup == 1
							&& cmValue.getLong(cmValue.getColumnIndex("ref1")) > 0) {

						// Group row with a selected norm: start new summary.
						_group_position = cmValue.getPosition();

						_count = 0.0;
						_sum = 0.0;

						_min = 0.0;
						_max = 0.0;

						_u0 = 0.0;
						_ugr = 0.0;

						_emi = 0.0;

						if (cmValue.getLong(cmValue.getColumnIndex("ref1")) == 6
								|| cmValue.getLong(cmValue
										.getColumnIndex("ref1")) == 7)
							_scelta = 1;
						else
							_scelta = 0;

					} else if (cmValue.isNull(cmValue
							.getColumnIndex("value1")) == false) {

						// Measurement point.
						_count++;

						// Rows with NULL value1 are skipped entirely. Points before the first
						// qualifying group row are summed but never written, since _group_position
						// is still -1.
						_sum += cmValue.getDouble(cmValue
								.getColumnIndex("value1"));

						// The group's first point sets the minimum, so a reading of exactly 0 holds
						// it: for readings 0, 5, 3 the minimum is 0. 0 means "not set yet" for max.
						if (_count == 1) {
							_min = cmValue.getDouble(cmValue
									.getColumnIndex("value1"));
						} else if (_min > cmValue.getDouble(cmValue
								.getColumnIndex("value1"))) {
							_min = cmValue.getDouble(cmValue
									.getColumnIndex("value1"));
						}

						if (_max == 0) {
							_max = cmValue.getDouble(cmValue
									.getColumnIndex("value1"));
						} else if (_max < cmValue.getDouble(cmValue
								.getColumnIndex("value1"))) {
							_max = cmValue.getDouble(cmValue
									.getColumnIndex("value1"));
						}

						// u0 is max/min. For points 200, 100, 300: max 300, min 100, u0 = 3.
						if (_min != 0) {
							_u0 = _max / _min;
						}

						if (_scelta == 1) {
							double _UYa = cmValue.getDouble(cmValue
									.getColumnIndex("value1"));
							double _WSKya = cmValue.getDouble(cmValue
									.getColumnIndex("value2"));
						}

						// The group row is rewritten after every point, not once per group. It
						// always holds the totals up to the current point, and the last point
						// before the next group leaves the final values.
						if (_group_position >= 0) {

							if (_count != 0) {
								// Average of the points so far: 200, 100 and 300 give 600 / 3 =
								// 200.
								_emi = _sum / _count;
							}

							if (_emi != 0) {
								// ugr is min/average: 100 / 200 = 0.5.
								_ugr = _min / _emi;
							}

							// The scan position is saved because the cursor is moved to the group
							// row to read its id.
							int _new_position = cmValue.getPosition();

							try {

								// Only the id is taken from the cursor's group row. The group's
								// value2 is read below with a fresh query by that id.
								cmValue.moveToPosition(_group_position);

								long _mvalue_id = cmValue.getLong(cmValue
										.getColumnIndex("id"));

								String where = "id=" + _mvalue_id;

								// Load required value of the group.
								String selectGroup = "SELECT * FROM "
										+ DB_M_VALUES_TABLE + " where id = "
										+ _mvalue_id;

								Cursor cGroup = db.rawQuery(selectGroup, null);

								// A missing group row and an exception while reading value2 both
								// give 0. In that case any non-negative average passes.
								double _UY_old;

								if (cGroup != null && cGroup.moveToFirst()) {

									try {
										_UY_old = cGroup.getDouble(cGroup
												.getColumnIndex("value2"));
									} catch (Exception e) {

										_UY_old = 0.0;
									}

								} else {

									_UY_old = 0.0;
								}
								if (cGroup != null)
									cGroup.close();

								// Compute now new values.
								ContentValues args = new ContentValues();

								// Math.floor cuts to two decimals instead of rounding: 199.999 is
								// stored as 199.99.
								double _emi_value = Math.floor(_emi * 100) / 100; // Floor
																					// to two
																					// decimals
								args.put("value1", _emi_value);

								// value7 receives min/average: 0.5 in the example.
								double _ugr_value = Math.floor(_ugr * 100) / 100; // Floor
																					// to two
																					// decimals
								args.put("value7", _ugr_value);

								// value13 receives max/min: 3.0 in the example.
								double _u0_value = Math.floor(_u0 * 100) / 100; // Floor
																					// to two
																					// decimals
								args.put("value13", _u0_value);

								// The group passes when the average reaches the group's value2 as
								// read before this update. The stored strings are "Tak" and "Nie"
								// as they stand.
								if (_emi >= _UY_old)
									args.put("result", "Tak");
								else
									args.put("result", "Nie");

								db.update(DB_M_VALUES_TABLE, args, where, null);

							} finally {
								// Restoring the position is required because the do/while
								// continues with moveToNext from here. Left on the group row, the
								// loop would step back onto the first point after it and revisit
								// the same points without end.
								cmValue.moveToPosition(_new_position);

							}

						}

					}

				} while (cmValue.moveToNext());

			}
			cmValue.close();

		}

		// Always returns false, whether or not any group row was updated.
		return false;
	}

	/**
	 * Get all measurement values.
	 * 
	 * @param p_id
	 *            Protocol identifier.
	 * @param type_id
	 *            Type identifier.
	 * @return Cursor with all queried measurement values.
	 */
	public Cursor getAllMvalues(long p_id, long type_id) {
		final String[] columns = new String[] { "id", "lp", "type_id",
				"p_id", "isgroup", "symbol", "circuit", "notes", "value1",
				"value2", "value3", "value4", "value5", "value6", "value7",
				"value8", "value9", "value10", "value11", "value12",
				"value13", "value14", "value15", "value16", "ref1",
				"string1", "string2", "string3", "string4", "vinteger1",
				"vinteger2", "description", "result" };

		String selection = "p_id=" + p_id + " AND type_id=" + type_id;
		final String orderBy = "lp, id ASC";

		return (db.query(DB_M_VALUES_TABLE, columns, selection, null, null,
				null, orderBy));
	}

	/**
	 * Delete measurement values of protocol, only of specified type if it is
	 * positive.
	 * 
	 * @param p_id
	 *            Protocol identifier.
	 * @param type_id
	 *            Type identifier.
	 * @return <b>True</b> if any record was deleted, otherwise <b>False</b>.
	 */
	public boolean deleteAllMvalues(long p_id, long type_id) {

		String where = "p_id=" + Long.toString(p_id);

		// A type_id of 0 or less deletes every type belonging to the protocol.
		if (type_id > 0)
			where += " AND type_id=" + Long.toString(type_id);

		return (db.delete(DB_M_VALUES_TABLE, where, null) > 0);
	}

	/**
	 * Get measurement value.
	 * 
	 * @param id
	 *            Measurement value identifier.
	 * @return Queried entity.
	 */
	public Mvalue getMvalue(long id) {
		final String[] columns = new String[] { "id", "lp", "type_id",
				"p_id", "isgroup", "symbol", "circuit", "notes", "value1",
				"value2", "value3", "value4", "value5", "value6", "value7",
				"value8", "value9", "value10", "value11", "value12",
				"value13", "value14", "value15", "value16", "ref1",
				"string1", "string2", "string3", "string4", "vinteger1",
				"vinteger2", "description", "result" };

		String where = "id =" + id;
		Cursor cmValue = db.query(DB_M_VALUES_TABLE, columns, where, null,
				null, null, null);

		Mvalue result = null;

		if (cmValue != null) {
			if (cmValue.moveToFirst()) {

				long _id = cmValue.getLong(cmValue.getColumnIndex("id"));
				long _lp = cmValue.getLong(cmValue.getColumnIndex("lp"));
				long _p_id = cmValue.getLong(cmValue.getColumnIndex("p_id"));
				long _type_id = cmValue.getLong(cmValue
						.getColumnIndex("type_id"));
				int _isgroup = cmValue.getInt(cmValue
						.getColumnIndex("isgroup"));
				String _symbol = cmValue.getString(cmValue
						.getColumnIndex("symbol"));
				String _circuit = cmValue.getString(cmValue
						.getColumnIndex("circuit"));
				String _notes = cmValue.getString(cmValue
						.getColumnIndex("notes"));
				double _value1 = cmValue.getDouble(cmValue
						.getColumnIndex("value1"));
				double _value2 = cmValue.getDouble(cmValue
						.getColumnIndex("value2"));
				double _value3 = cmValue.getDouble(cmValue
						.getColumnIndex("value3"));
				double _value4 = cmValue.getDouble(cmValue
						.getColumnIndex("value4"));
				double _value5 = cmValue.getDouble(cmValue
						.getColumnIndex("value5"));
				double _value6 = cmValue.getDouble(cmValue
						.getColumnIndex("value6"));
				double _value7 = cmValue.getDouble(cmValue
						.getColumnIndex("value7"));
				double _value8 = cmValue.getDouble(cmValue
						.getColumnIndex("value8"));
				double _value9 = cmValue.getDouble(cmValue
						.getColumnIndex("value9"));
				double _value10 = cmValue.getDouble(cmValue
						.getColumnIndex("value10"));
				double _value11 = cmValue.getDouble(cmValue
						.getColumnIndex("value11"));
				double _value12 = cmValue.getDouble(cmValue
						.getColumnIndex("value12"));
				double _value13 = cmValue.getDouble(cmValue
						.getColumnIndex("value13"));
				double _value14 = cmValue.getDouble(cmValue
						.getColumnIndex("value14"));
				double _value15 = cmValue.getDouble(cmValue
						.getColumnIndex("value15"));
				double _value16 = cmValue.getDouble(cmValue
						.getColumnIndex("value16"));
				long _ref1 = cmValue.getInt(cmValue.getColumnIndex("ref1"));
				String _string1 = cmValue.getString(cmValue
						.getColumnIndex("string1"));
				String _string2 = cmValue.getString(cmValue
						.getColumnIndex("string2"));
				String _string3 = cmValue.getString(cmValue
						.getColumnIndex("string3"));
				String _string4 = cmValue.getString(cmValue
						.getColumnIndex("string4"));
				int _integer1 = cmValue.getInt(cmValue
						.getColumnIndex("vinteger1"));
				int _integer2 = cmValue.getInt(cmValue
						.getColumnIndex("vinteger2"));
				String _description = cmValue.getString(cmValue
						.getColumnIndex("description"));
				String _result = cmValue.getString(cmValue
						.getColumnIndex("result"));

				result = new Mvalue(_id, _lp, _p_id, _type_id, _isgroup,
						_symbol, _circuit, _notes, _value1, _value2, _value3,
						_value4, _value5, _value6, _value7, _value8, _value9,
						_value10, _value11, _value12, _value13, _value14,
						_value15, _value16, _ref1, _string1, _string2,
						_string3, _string4, _integer1, _integer2, _description,
						_result);

			}
			cmValue.close();
		}

		return result;
	}

	/**
	 * Update an existing measurement value in the database.
	 * 
	 * @param pmvalue
	 *            Measurement value to be updated.
	 * @return <b>True</b> if record was successfuly updated, otherwise <b>
	 *         False</b>.
	 */
	public boolean updateMvalue(Mvalue pmvalue) {
		return updateMvalue(pmvalue.getId(), pmvalue.getLp(),
				pmvalue.getPId(), pmvalue.getTypeId(), pmvalue.getIsGroup(),
				pmvalue.getSymbol(), pmvalue.getCircuit(), pmvalue.getNotes(),
				pmvalue.getValue1(), pmvalue.getValue2(), pmvalue.getValue3(),
				pmvalue.getValue4(), pmvalue.getValue5(), pmvalue.getValue6(),
				pmvalue.getValue7(), pmvalue.getValue8(), pmvalue.getValue9(),
				pmvalue.getValue10(), pmvalue.getValue11(),
				pmvalue.getValue12(), pmvalue.getValue13(),
				pmvalue.getValue14(), pmvalue.getValue15(),
				pmvalue.getValue16(), pmvalue.getRef1(), pmvalue.getString1(),
				pmvalue.getString2(), pmvalue.getString3(),
				pmvalue.getString4(), pmvalue.getVinteger1(),
				pmvalue.getVinteger2(), pmvalue.getDescription(),
				pmvalue.getResult());
	}

	/**
	 * Update an existing measurement value in the database. Negative values
	 * are stored as NULL.
	 * 
	 * @param row_id
	 *            ID of the row to be updated.
	 * @param col_name_lp
	 *            Measurement value position value.
	 * @param col_name_p_id
	 *            Protocol identifier.
	 * @param col_name_type_id
	 *            Type identifier.
	 * @param col_name_isgroup
	 *            Specifies if measurement value is a 'group' type.
	 * @param col_name_symbol
	 *            Measurement value symbol.
	 * @param col_name_circuit
	 *            Measurement value circuit.
	 * @param col_name_notes
	 *            Measurement value notes.
	 * @param col_name_value_01
	 *            Measurement value 1.
	 * @param col_name_value_02
	 *            Measurement value 2.
	 * @param col_name_value_03
	 *            Measurement value 3.
	 * @param col_name_value_04
	 *            Measurement value 4.
	 * @param col_name_value_05
	 *            Measurement value 5.
	 * @param col_name_value_06
	 *            Measurement value 6.
	 * @param col_name_value_07
	 *            Measurement value 7.
	 * @param col_name_value_08
	 *            Measurement value 8.
	 * @param col_name_value_09
	 *            Measurement value 9.
	 * @param col_name_value_10
	 *            Measurement value 10.
	 * @param col_name_value_11
	 *            Measurement value 11.
	 * @param col_name_value_12
	 *            Measurement value 12.
	 * @param col_name_value_13
	 *            Measurement value 13.
	 * @param col_name_value_14
	 *            Measurement value 14.
	 * @param col_name_value_15
	 *            Measurement value 15.
	 * @param col_name_value_16
	 *            Measurement value 16.
	 * @param col_name_ref1
	 *            Measurement value reference.
	 * @param col_name_string1
	 *            Measurement value string text 1.
	 * @param col_name_string2
	 *            Measurement value string text 2.
	 * @param col_name_string3
	 *            Measurement value string text 3.
	 * @param col_name_string4
	 *            Measurement value string text 4.
	 * @param col_name_vinteger1
	 *            Measurement value integer 1.
	 * @param col_name_vinteger2
	 *            Measurement value integer 2.
	 * @param col_name_description
	 *            Measurement value description.
	 * @param col_name_result
	 *            Measurement value result.
	 * @return <b>True</b> if record was successfuly updated, otherwise <b>
	 *         False</b>.
	 */
	public boolean updateMvalue(long row_id, long col_name_lp,
			long col_name_p_id, long col_name_type_id, int col_name_isgroup,
			String col_name_symbol, String col_name_circuit,
			String col_name_notes, double col_name_value_01,
			double col_name_value_02, double col_name_value_03,
			double col_name_value_04, double col_name_value_05,
			double col_name_value_06, double col_name_value_07,
			double col_name_value_08, double col_name_value_09,
			double col_name_value_10, double col_name_value_11,
			double col_name_value_12, double col_name_value_13,
			double col_name_value_14, double col_name_value_15,
			double col_name_value_16, long col_name_ref1,
			String col_name_string1, String col_name_string2,
			String col_name_string3, String col_name_string4,
			int col_name_vinteger1, int col_name_vinteger2,
			String col_name_description, String col_name_result) {

		// Generate where phrase to select needed record.

		String where = "id=" + row_id;

		// Create updated data.
		ContentValues initialValues = new ContentValues();

		initialValues.put("lp", col_name_lp);

		initialValues.put("p_id", col_name_p_id);

		initialValues.put("type_id", col_name_type_id);

		initialValues.put("isgroup", col_name_isgroup);

		initialValues.put("symbol", col_name_symbol);

		initialValues.put("circuit", col_name_circuit);

		if (col_name_notes == null) {
			initialValues.putNull("notes");
		} else {
			initialValues.put("notes", col_name_notes);
		}

		// A negative number means "empty": any value below 0 is stored as NULL, while 0 is stored
		// as 0. NaN also fails the test and becomes NULL. A real negative reading cannot be kept
		// through this method.
		if (col_name_value_01 >= 0) {
			initialValues.put("value1", col_name_value_01);
		} else {
			initialValues.putNull("value1");
		}

		if (col_name_value_02 >= 0) {
			initialValues.put("value2", col_name_value_02);
		} else {
			initialValues.putNull("value2");
		}

		if (col_name_value_03 >= 0) {
			initialValues.put("value3", col_name_value_03);
		} else {
			initialValues.putNull("value3");
		}

		if (col_name_value_04 >= 0) {
			initialValues.put("value4", col_name_value_04);
		} else {
			initialValues.putNull("value4");
		}

		if (col_name_value_05 >= 0) {
			initialValues.put("value5", col_name_value_05);
		} else {
			initialValues.putNull("value5");
		}

		if (col_name_value_06 >= 0) {
			initialValues.put("value6", col_name_value_06);
		} else {
			initialValues.putNull("value6");
		}

		if (col_name_value_07 >= 0) {
			initialValues.put("value7", col_name_value_07);
		} else {
			initialValues.putNull("value7");
		}

		if (col_name_value_08 >= 0) {
			initialValues.put("value8", col_name_value_08);
		} else {
			initialValues.putNull("value8");
		}

		if (col_name_value_09 >= 0) {
			initialValues.put("value9", col_name_value_09);
		} else {
			initialValues.putNull("value9");
		}

		if (col_name_value_10 >= 0) {
			initialValues.put("value10", col_name_value_10);
		} else {
			initialValues.putNull("value10");
		}

		if (col_name_value_11 >= 0) {
			initialValues.put("value11", col_name_value_11);
		} else {
			initialValues.putNull("value11");
		}

		if (col_name_value_12 >= 0) {
			initialValues.put("value12", col_name_value_12);
		} else {
			initialValues.putNull("value12");
		}

		if (col_name_value_13 >= 0) {
			initialValues.put("value13", col_name_value_13);
		} else {
			initialValues.putNull("value13");
		}

		if (col_name_value_14 >= 0) {
			initialValues.put("value14", col_name_value_14);
		} else {
			initialValues.putNull("value14");
		}

		if (col_name_value_15 >= 0) {
			initialValues.put("value15", col_name_value_15);
		} else {
			initialValues.putNull("value15");
		}

		if (col_name_value_16 >= 0) {
			initialValues.put("value16", col_name_value_16);
		} else {
			initialValues.putNull("value16");
		}

		initialValues.put("ref1", col_name_ref1);

		initialValues.put("string1", col_name_string1);

		initialValues.put("string2", col_name_string2);

		initialValues.put("string3", col_name_string3);

		initialValues.put("string4", col_name_string4);

		initialValues.put("vinteger1", col_name_vinteger1);

		initialValues.put("vinteger2", col_name_vinteger2);

		initialValues.put("description", col_name_description);

		initialValues.put("result", col_name_result);

		// Update record with provided value.
		return (db.update(DB_M_VALUES_TABLE, initialValues, where, null) > 0);
	}

	/**
	 * Delete measurement value from DB.
	 * 
	 * @param id
	 *            Measurement value identifier.
	 * @return <b>True</b> if record was deleted, otherwise <b>False</b>.
	 */
	public boolean deleteMvalue(long id) {

		String where = "id=" + id;
		return (db.delete(DB_M_VALUES_TABLE, where, null) > 0);

	}

	/**
	 * Swap positions of two measurement values.
	 * 
	 * @param Id1
	 *            First measurement value identifier.
	 * @param Id2
	 *            Second measurement value identifier.
	 * @return <b>True</b> if both positions were updated, otherwise
	 *         <b>False</b>.
	 */
	public boolean swapMvalue(long Id1, long Id2) {
		long _lp_1 = getLp(Id1);
		long _lp_2 = getLp(Id2);

		boolean result = false;

		// Both rows must exist and have lp above 0. An lp of 0 or a missing row returns false
		// without changing anything.
		if (_lp_1 > 0 && _lp_2 > 0) {
			result = true;
		}

		if (result)
			result = setLp(Id1, _lp_2);

		// The second update runs only if the first one succeeded. The two updates are not in a
		// transaction, so a failure here leaves both rows with the same lp.
		if (result)
			result = setLp(Id2, _lp_1);

		return result;
	}

	/**
	 * Get measurement value position.
	 * 
	 * @param id
	 *            Measurement value identifier.
	 * 
	 */
	private long getLp(long id) {
		// Returns -1 when no row has this id or its lp cannot be read.
		long result = -1;

		String selectTemp = "SELECT * FROM " + DB_M_VALUES_TABLE + " where "
				+ "id = " + id;

		Cursor cmValue = db.rawQuery(selectTemp, null);

		if (cmValue != null) {

			if (cmValue.moveToFirst()) {

				try {
					result = cmValue.getLong(cmValue.getColumnIndex("lp"));
				} catch (Exception e) {

				}

			}
			cmValue.close();

		}

		return result;
	}

	/**
	 * Set measurement value position.
	 * 
	 * @param id
	 *            Measurement value identifier.
	 * @param _lp
	 *            New measurement value position.
	 * @return <b>True</b> if record was successfuly updated, otherwise <b>
	 *         False</b>.
	 */
	private boolean setLp(long id, long _lp) {
		// Generate where phrase to select needed record.
		String where = "id=" + id;

		// Create updated data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("lp", _lp);

		// Update record with provided value.
		return (db.update(DB_M_VALUES_TABLE, initialValues, where, null) > 0);
	}

	/**
	 * Get last value position for specified measurement value type.
	 * 
	 * @param type_id
	 *            specifed type identifier.
	 * @return Last measurement value position value.
	 */
	private long getLastLp(long type_id) {
		long result = 0;

		// MAX over no rows yields one row holding NULL. Either getLong reads it as 0 or the catch
		// keeps the initial 0, so the first row of a type gets lp 1.
		String selectTemp = "SELECT MAX(lp) as maxlp FROM "
				+ DB_M_VALUES_TABLE + " where type_id = " + type_id;

		Cursor cmValue = db.rawQuery(selectTemp, null);

		if (cmValue != null) {

			if (cmValue.moveToFirst()) {

				try {
					result = cmValue.getLong(cmValue
							.getColumnIndex("maxlp"));
				} catch (Exception e) {

				}

			}
			cmValue.close();

		}

		return result;
	}

	/**
	 * Insert new manufacturer into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertProtectionsManufacturer(String description) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("description", description);

		// Insert the row into the database.
		return db
				.insert(DB_PROTECTIONS_MANUFACTURERS_TABLE, null, initialValues);
	}

	/**
	 * Insert new protection into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertProtectionsProtection(int col_name_type,
			String col_name_description, Double col_name_c_in,
			long col_name_manufacturer_id) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("type", col_name_type);

		initialValues.put("description", col_name_description);

		initialValues.put("c_in", col_name_c_in);

		initialValues.put("manufacturer_id", col_name_manufacturer_id);

		// Insert the row into the database.
		return db.insert(DB_PROTECTIONS_PROTECTIONS_TABLE, null, initialValues);
	}

	/**
	 * Insert new protection Ia into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertProtectionsIa(double col_name_c_in, double col_name_t_01,
			double col_name_t_02, double col_name_t_04, double col_name_t_1,
			double col_name_t_4, double col_name_t_5, long col_name_protec_id) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();

		initialValues.put("c_in", col_name_c_in);

		initialValues.put("t_01", col_name_t_01);

		initialValues.put("t_02", col_name_t_02);

		initialValues.put("t_04", col_name_t_04);

		initialValues.put("t_1", col_name_t_1);

		initialValues.put("t_4", col_name_t_4);

		initialValues.put("t_5", col_name_t_5);

		initialValues.put("protection_id", col_name_protec_id);

		// Insert the row into the database.
		return db.insert(DB_PROTECTIONS_IA_TABLE, null, initialValues);

	}

	/**
	 * Insert new standard into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertLightStandard(String description, String reference) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("description", description);
		initialValues.put("reference", reference);

		// Insert the row into the database.
		return db.insert(DB_OSW_NORMS_TABLE, null, initialValues);
	}

	/**
	 * Insert new light group into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertLightGroup(String description, String reference,
			long norm_id) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("description", description);
		initialValues.put("reference", reference);
		initialValues.put("norm_id", norm_id);

		// Insert the row into the database.
		return db.insert(DB_OSW_GROUPS_TABLE, null, initialValues);
	}

	/**
	 * Insert new light value into database.
	 * 
	 * @return ID of the inserted row.
	 */
	public long insertLightValue(String description, String reference,
			String notes, long group_id, double e, double u_y, double u_grl,
			double ra) {

		// Create row's data.
		ContentValues initialValues = new ContentValues();
		initialValues.put("description", description);
		initialValues.put("reference", reference);
		initialValues.put("notes", notes);
		initialValues.put("group_id", group_id);
		initialValues.put("value_E", e);
		initialValues.put("value_UY", u_y);
		initialValues.put("value_UGRL", u_grl);
		initialValues.put("value_RA", ra);

		// Insert the row into the database.
		return db.insert(DB_OSW_VALUES_TABLE, null, initialValues);
	}
}
