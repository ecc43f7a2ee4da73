/*
 * Exposes one table through two URI forms: the collection base_data and the single row
 * base_data/<id>. where() turns a URI into a selection; for a single row it prefixes the caller's
 * selection with the _id test. query, update and delete all go through where(); insert accepts
 * only the collection URI. Each write notifies observers of the URI it was given. Query cursors
 * register for changes on their own URI. The database helper is created in onCreate and shared by
 * all calls.
 */
package com.lordelia.shqzyfw.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 基础数据的ContentProvider：base_data和base_data/<id>
 */
public class WGGLProvider extends ContentProvider {
	private static final int BASE_DATA = 100;
	private static final int BASE_DATA_ID = 101;

	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(WGGLContract.CONTENT_AUTHORITY, "base_data", BASE_DATA);
		// The * matches any segment, so a non-numeric id gets past the matcher but makes
		// Long.parseLong in where() throw NumberFormatException.
		sUriMatcher.addURI(WGGLContract.CONTENT_AUTHORITY, "base_data/*", BASE_DATA_ID);
	}

	private WGGLDatabase mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new WGGLDatabase(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case BASE_DATA:
			return WGGLContract.BaseData.CONTENT_TYPE;
		case BASE_DATA_ID:
			return WGGLContract.BaseData.CONTENT_ITEM_TYPE;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * 单条数据的uri在条件上加上_id
	 */
	private String where(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case BASE_DATA:
			return selection;
		case BASE_DATA_ID:
			// Parsing to long means only a number goes into the SQL text. E.g. base_data/7 with
			// selection "type=?" becomes "_id=7 AND (type=?)". The parentheses keep an OR in the
			// caller's selection from escaping the id test.
			String byId = BaseColumns._ID + "=" + Long.parseLong(WGGLContract.BaseData.getId(uri));
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = db.query(WGGLDatabase.Tables.BASE_DATA, projection, where(uri, selection), selectionArgs, null, null,
				sortOrder);
		// Lets the cursor refresh when notifyChange is called for this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != BASE_DATA) {
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// insertOrThrow throws on failure instead of returning -1; the new row id becomes the
		// returned item URI.
		long id = mOpenHelper.getWritableDatabase().insertOrThrow(WGGLDatabase.Tables.BASE_DATA, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return WGGLContract.BaseData.buildUri(String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(WGGLDatabase.Tables.BASE_DATA, where(uri, selection), selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(WGGLDatabase.Tables.BASE_DATA, values, where(uri, selection),
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
