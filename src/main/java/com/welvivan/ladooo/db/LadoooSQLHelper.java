/*
 * Stores per-app offer records in a single SQLite table and converts between rows and
 * LadoooAppDBModel objects. The constructor opens a writable database once and keeps it in
 * sqliteDB, which every query and write then uses. Writes go through insertOrUpdateRecord, which
 * checks exists by appStoreId and then calls updateOffer or saveOffer. Reads run a filtered query
 * and map each row with getLadoooSQLModel. Every query and write method is synchronized on the
 * helper instance, so calls on one helper run one at a time.
 */
package com.welvivan.ladooo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvivan.ladooo.PulsaFreeConstants;

import java.util.ArrayList;
import java.util.List;

public class LadoooSQLHelper extends SQLiteOpenHelper implements
		PulsaFreeConstants {

	private static final String DATABASE_NAME = "ladooo.sqlite";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which drops the table and every
	 * row in it.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_LADOOO = "LADOOO";
	private static final String COLUMN_APP_ID = "appId";
	private static final String COLUMN_PACKAGE_ID = "appStoreId";
	private static final String COLUMN_AD_TYPE = "adType";
	private static final String COLUMN_CREATED_AT = "createdAt";
	private static final String COLUMN_MOMENT_NAME = "momentName";
	private static final String COLUMN_DATA_USAGE = "dataUsage";
	private static final String COLUMN_DATA_LAST_USED_TIME = "dataLastUsedTime";
	private static final String COLUMN_STATUS = "status";
	private static final String COLUMN_INSTALL_UPDATED = "installUpdated";
	private static final String COLUMN_OPEN_UPDATED = "openUpdated";
	private static final String COLUMN_DATA_UPDATED = "dataUpdated";
	private static final String COLUMN_MAX_DATA = "maxDataUsage";
	private static final String COLUMN_OPENED = "opened";
	private static final String COLUMN_OPENED_COUNT="openCount";
	private static final String COLUMN_LAST_OPENED_TIME = "lastOpenedTime";
	//status 1:active 2:installed
	
	protected String primarykeyComma = " TEXT NOT NULL PRIMARY KEY, ";
	/**
	 * appStoreId is UNIQUE and appId is the primary key, so an insert fails if either value is
	 * already stored.
	 */
	protected String uniquekeyComma = " TEXT NOT NULL UNIQUE, ";
	private String dbTextSpace = " TEXT, ";
	private String dbIntSpace = " INTEGER, ";
	private String dbRealSpace = " REAL, ";
	private String dbTextSpaceEnd = " TEXT)";
	/**
	 * Column order here differs from allColumns, which is fine because reads look columns up by
	 * name. maxDataUsage, opened and openCount are INTEGER, dataUsage is REAL and the rest are
	 * TEXT. Status and the installUpdated, openUpdated and dataUpdated flags are therefore stored
	 * and compared as text such as "1" or "0".
	 */
	private String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LADOOO
			+ " (" + COLUMN_APP_ID + primarykeyComma + COLUMN_PACKAGE_ID
			+ uniquekeyComma + COLUMN_AD_TYPE + dbTextSpace + COLUMN_STATUS
			+ dbTextSpace + COLUMN_INSTALL_UPDATED + dbTextSpace
			+ COLUMN_OPEN_UPDATED + dbTextSpace + COLUMN_DATA_UPDATED
			+ dbTextSpace + COLUMN_MAX_DATA + dbIntSpace + COLUMN_CREATED_AT
			+ dbTextSpace + COLUMN_MOMENT_NAME + dbTextSpace
			+ COLUMN_DATA_USAGE + dbRealSpace + COLUMN_DATA_LAST_USED_TIME
			+ dbTextSpace + COLUMN_OPENED + dbIntSpace+COLUMN_OPENED_COUNT+dbIntSpace+COLUMN_LAST_OPENED_TIME+ dbTextSpaceEnd;

	private String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_LADOOO;

	/**
	 * Opened in the constructor and shared by all methods; being public, callers can also run
	 * statements on it directly.
	 */
	public SQLiteDatabase sqliteDB;

	/**
	 * Projection used by every query; getLadoooSQLModel looks up each of these names, and
	 * getColumnIndex gives -1 for a name missing from the cursor.
	 */
	private String[] allColumns = { COLUMN_APP_ID, COLUMN_PACKAGE_ID,COLUMN_AD_TYPE,
			COLUMN_CREATED_AT, COLUMN_MOMENT_NAME, COLUMN_DATA_USAGE,
			COLUMN_DATA_LAST_USED_TIME, COLUMN_STATUS, COLUMN_INSTALL_UPDATED,
			COLUMN_OPEN_UPDATED, COLUMN_DATA_UPDATED, COLUMN_MAX_DATA,
			COLUMN_OPENED,COLUMN_OPENED_COUNT,COLUMN_LAST_OPENED_TIME };

	public LadoooSQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here runs onCreate on first use or onUpgrade after a version rise, so the table
		// exists before any method runs; this happens on the constructor's thread.
		sqliteDB = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every stored row is discarded and the table is rebuilt empty, whatever oldVersion was.
		database.execSQL(DROP_TABLE);
		onCreate(database);
	}

	/**
	 * Inserts a new row built from every model field and returns the same model object. insert
	 * returns -1 on failure, for example a duplicate appId or appStoreId, and that becomes a
	 * RuntimeException.
	 */
	public synchronized LadoooAppDBModel saveOffer(LadoooAppDBModel offerModel) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_ID, offerModel.getAppId());
		values.put(COLUMN_PACKAGE_ID, offerModel.getAppStoreId());
		values.put(COLUMN_AD_TYPE, offerModel.getAdType());
		values.put(COLUMN_CREATED_AT, offerModel.getCreatedAt());
		values.put(COLUMN_DATA_USAGE, offerModel.getDataUsage());
		values.put(COLUMN_MOMENT_NAME, offerModel.getMomentName());
		values.put(COLUMN_DATA_LAST_USED_TIME, offerModel.getDataLastUsedTime());
		values.put(COLUMN_STATUS, offerModel.getStatus());
		values.put(COLUMN_INSTALL_UPDATED, offerModel.getInstallUpdated());
		values.put(COLUMN_OPEN_UPDATED, offerModel.getOpenUpdated());
		values.put(COLUMN_DATA_UPDATED, offerModel.getDataUpdated());
		values.put(COLUMN_MAX_DATA, offerModel.getMaxDataUsage());
		values.put(COLUMN_OPENED, offerModel.getOpened());
		values.put(COLUMN_OPENED_COUNT, offerModel.getOpenedCount());
		values.put(COLUMN_LAST_OPENED_TIME,offerModel.getLastOpenedTime());

		if (sqliteDB.insert(TABLE_LADOOO, null, values) != -1)
			return offerModel;
		else {
			throw new RuntimeException("Error fetching value currently saved!");
		}

	}

	/**
	 * Rewrites every column of the row whose appStoreId equals the model's, appId included, so the
	 * new appId must not clash with another row's primary key. Throws RuntimeException when no row
	 * matched, so callers check exists first as insertOrUpdateRecord does.
	 */
	public synchronized LadoooAppDBModel updateOffer(LadoooAppDBModel offerModel) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_APP_ID, offerModel.getAppId());
		values.put(COLUMN_PACKAGE_ID, offerModel.getAppStoreId());
		values.put(COLUMN_AD_TYPE, offerModel.getAdType());
		values.put(COLUMN_CREATED_AT, offerModel.getCreatedAt());
		values.put(COLUMN_MOMENT_NAME, offerModel.getMomentName());
		values.put(COLUMN_DATA_USAGE, offerModel.getDataUsage());
		values.put(COLUMN_DATA_LAST_USED_TIME, offerModel.getDataLastUsedTime());
		values.put(COLUMN_STATUS, offerModel.getStatus());
		values.put(COLUMN_INSTALL_UPDATED, offerModel.getInstallUpdated());
		values.put(COLUMN_OPEN_UPDATED, offerModel.getOpenUpdated());
		values.put(COLUMN_DATA_UPDATED, offerModel.getDataUpdated());
		values.put(COLUMN_MAX_DATA, offerModel.getMaxDataUsage());
		values.put(COLUMN_OPENED, offerModel.getOpened());
		values.put(COLUMN_OPENED_COUNT, offerModel.getOpenedCount());
		values.put(COLUMN_LAST_OPENED_TIME,offerModel.getLastOpenedTime());

		String where = COLUMN_PACKAGE_ID + "=?";
		// String.valueOf turns a null appStoreId into the text "null", which then matches only a
		// row storing that text.
		int rowCount = sqliteDB.update(TABLE_LADOOO, values, where,
				new String[] { String.valueOf(offerModel.getAppStoreId()) });

		if (rowCount > 0) {
			return offerModel;
		} else {

			throw new RuntimeException();
		}
	}
	/**
	 * Counts rows with the model's appStoreId; the column is unique, so the count is 0 or 1. The
	 * cursor is closed before the result is built so it is not left open.
	 */
	public synchronized Boolean exists(LadoooAppDBModel offerModel) {
		Boolean rowExists;
		String where = COLUMN_PACKAGE_ID + "=?";
		String[] selectionArgs = {offerModel.getAppStoreId()};
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns, where, selectionArgs, null, null, null, null);
		int count=cursor.getCount();
		if (!cursor.isClosed()){
			cursor.close();
		}
		if (count > 0){
			rowExists=true;
		}
		else{
			rowExists=false;
		}
		return rowExists;
	}

	/**
	 * Upsert keyed on appStoreId: an existing row is updated, otherwise a new one is inserted.
	 * Java locks are reentrant, so the nested synchronized calls keep the check and the write
	 * under this helper's lock. Returns the argument itself; a failure on either path surfaces as
	 * RuntimeException.
	 */
	public synchronized LadoooAppDBModel insertOrUpdateRecord(
			LadoooAppDBModel offerModel) {
		if(exists(offerModel)==true){
			updateOffer(offerModel);
		}
		else{
			saveOffer(offerModel);
		}
		return offerModel;
	}
	/**
	 * Reads the cursor's current row without moving it, so the caller must have positioned it on a
	 * valid row. Column indices are resolved by name on each call.
	 */
	public synchronized LadoooAppDBModel getLadoooSQLModel(Cursor cursor) {

		LadoooAppDBModel appDBModel = new LadoooAppDBModel();
		appDBModel.setAppId(cursor.getString(cursor
				.getColumnIndex(COLUMN_APP_ID)));
		appDBModel.setAppStoreId(cursor.getString(cursor
				.getColumnIndex(COLUMN_PACKAGE_ID)));
		appDBModel.setAdType(cursor.getString(cursor.getColumnIndex(COLUMN_AD_TYPE)));
		appDBModel.setCreatedAt(cursor.getString(cursor
				.getColumnIndex(COLUMN_CREATED_AT)));
		appDBModel.setMomentName(cursor.getString(cursor
				.getColumnIndex(COLUMN_MOMENT_NAME)));
		// dataUsage is read as a double to match its REAL column, while maxDataUsage, opened and
		// openCount use getInt.
		appDBModel.setDataUsage(cursor.getDouble(cursor
				.getColumnIndex(COLUMN_DATA_USAGE)));
		appDBModel.setDataLastUsedTime(cursor.getString(cursor
				.getColumnIndex(COLUMN_DATA_LAST_USED_TIME)));
		appDBModel.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
		appDBModel.setInstallUpdated(cursor.getString(cursor.getColumnIndex(COLUMN_INSTALL_UPDATED)));
		appDBModel.setOpenUpdated(cursor.getString(cursor
				.getColumnIndex(COLUMN_OPEN_UPDATED)));
		appDBModel.setDataUpdated(cursor.getString(cursor
				.getColumnIndex(COLUMN_DATA_UPDATED)));
		appDBModel.setMaxDataUsage(cursor.getInt(cursor
				.getColumnIndex(COLUMN_MAX_DATA)));

		appDBModel.setOpened(cursor.getInt(cursor.getColumnIndex(COLUMN_OPENED)));
		
		appDBModel.setOpenedCount(cursor.getInt(cursor.getColumnIndex(COLUMN_OPENED_COUNT)));
		
		appDBModel.setLastOpenedTime(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_OPENED_TIME)));
		return appDBModel;

	}

	/**
	 * Returns the first row with this appStoreId and status "1", or null if none; the cursor is
	 * closed on both paths.
	 */
	public synchronized LadoooAppDBModel getActiveOfferByAppStoreId(String appStoreId) {
		Cursor cursor = sqliteDB.query(
				TABLE_LADOOO,
				allColumns,
				COLUMN_PACKAGE_ID + "=? AND " + COLUMN_STATUS + "=?",
				new String[] { appStoreId, "1" }, null,
				null, null);
		LadoooAppDBModel appDBModel;

		if (cursor.moveToFirst()) {
			appDBModel = getLadoooSQLModel(cursor);
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return appDBModel;
	}

	/**
	 * Matches appId only where openUpdated is "0"; a row with any other openUpdated value counts
	 * as not found and gives null.
	 */
	public synchronized LadoooAppDBModel getOfferByAppId(String appId) {
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns,
				COLUMN_APP_ID + "=? AND " + COLUMN_OPEN_UPDATED + "=?",
				new String[] { appId, "0" }, null, null, null);
		LadoooAppDBModel appDBModel;

		if (cursor.moveToFirst()) {
			appDBModel = getLadoooSQLModel(cursor);
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return appDBModel;
	}

	/**
	 * Unlike getOfferByAppId, this matches appId alone, whatever the row's flags.
	 */
	public synchronized LadoooAppDBModel getDataOfferById(String appId) {
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns, COLUMN_APP_ID
				+ "=?", new String[] { appId }, null, null, null);
		LadoooAppDBModel appDBModel;

		if (cursor.moveToFirst()) {
			appDBModel = getLadoooSQLModel(cursor);
		} else {
			cursor.close();
			return null;
		}
		cursor.close();
		return appDBModel;
	}

	/**
	 * On an empty result, moveToFirst leaves the cursor after the last row, so the loop never runs
	 * and an empty list is returned.
	 */
	public synchronized List<LadoooAppDBModel> getAllOffers() {
		List<LadoooAppDBModel> appDBModels = new ArrayList<LadoooAppDBModel>();
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LadoooAppDBModel appDBModel = getLadoooSQLModel(cursor);
			appDBModels.add(appDBModel);
			cursor.moveToNext();
		}

		cursor.close();

		return appDBModels;
	}

	/**
	 * Same scan as getAllOffers, limited to status "1".
	 */
	public synchronized List<LadoooAppDBModel> getActiveApps() {
		List<LadoooAppDBModel> appDBModels = new ArrayList<LadoooAppDBModel>();
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns, COLUMN_STATUS
				+ "=?", new String[] { "1" }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LadoooAppDBModel appDBModel = getLadoooSQLModel(cursor);
			appDBModels.add(appDBModel);
			cursor.moveToNext();
		}

		cursor.close();

		return appDBModels;
	}

	/**
	 * Same scan as getAllOffers, limited to status "2".
	 */
	public synchronized List<LadoooAppDBModel> getInstalledApps() {
		List<LadoooAppDBModel> appDBModels = new ArrayList<LadoooAppDBModel>();
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns, COLUMN_STATUS
				+ "=?", new String[] { "2" }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LadoooAppDBModel appDBModel = getLadoooSQLModel(cursor);
			appDBModels.add(appDBModel);
			cursor.moveToNext();
		}

		cursor.close();

		return appDBModels;
	}

	/**
	 * Rows with status "2" whose installUpdated is still "0".
	 */
	public synchronized List<LadoooAppDBModel> getFailedApps() {
		List<LadoooAppDBModel> appDBModels = new ArrayList<LadoooAppDBModel>();
		Cursor cursor = sqliteDB.query(TABLE_LADOOO, allColumns,
				COLUMN_INSTALL_UPDATED + "=? AND " + COLUMN_STATUS + "=?",
				new String[] { "0", "2" }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			LadoooAppDBModel appDBModel = getLadoooSQLModel(cursor);
			appDBModels.add(appDBModel);
			cursor.moveToNext();
		}

		cursor.close();

		return appDBModels;
	}

	/**
	 * Returns the number of rows deleted, which is 0 when no row has this appStoreId.
	 */
	public synchronized int removeOfferRecord(String packageId) {

		return sqliteDB.delete(TABLE_LADOOO, COLUMN_PACKAGE_ID
				+ "=?", new String[] { String.valueOf(packageId) });
	}

}
