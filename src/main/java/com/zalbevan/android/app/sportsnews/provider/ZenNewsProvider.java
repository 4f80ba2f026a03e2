/*
 * Serves the RSS item table through URIs. A static matcher maps each URI to a code, and each
 * operation switches on that code to pick the table, a row filter, a sort order and a limit. All
 * operations share one static database handle opened in onCreate, so they only work after onCreate
 * has run. Each insert that adds a row, and each update or delete, notifies the list URIs, and
 * query cursors watch their own URI so that observers can reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.DB_FILE;
import static com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.DB_VERSION;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

public class ZenNewsProvider extends ContentProvider {
	private static final String TAG = ZenNewsProvider.class.getSimpleName();
	public static final String AUTHORITY = "com.zalbevan.android.app.nhl.rangersnews.provider";
	
	/**
	 * This handle is static and shared by every method here; it stays null until onCreate opens
	 * it.
	 */
	public static SQLiteDatabase mDb;

	private static UriMatcher URI_MATCHER = null;
	/**
	 * The codes only need to differ from each other and from UriMatcher.NO_MATCH (-1), which falls
	 * to each switch's default branch and throws.
	 */
	private static final int TYPE_RSSITEM_MULTI = 0;
	private static final int TYPE_RSSITEM_SINGLE = 1;
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int TYPE_RSSITEM_MIN = 3;
	private static final int TYPE_RSSITEM_MAX = 4;

	static {
		// Built once when the class loads, so every instance matches against the same table.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
		URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
	}

	@Override
	public boolean onCreate() {
		// getWritableDatabase creates the file through DatabaseHelper.onCreate or upgrades it
		// through onUpgrade before it returns.
		mDb = new ZenNewsProvider.DatabaseHelper(getContext()).getWritableDatabase();
		return (mDb != null);
	}

	@Override
	public String getType(Uri uri) {
		String mimeType = null;
		switch (URI_MATCHER.match(uri)) {
			case (TYPE_RSSITEM_MULTI):
			case (TYPE_RSSITEM_MULTI_LIMIT):
				mimeType = RssItemTable.MIME_TYPE_MULTIPLE;
				break;
			case (TYPE_RSSITEM_SINGLE):
			// The min and max URIs are typed as single items because the query for them is limited
			// to one row.
			case (TYPE_RSSITEM_MIN):
			case (TYPE_RSSITEM_MAX):
				mimeType = RssItemTable.MIME_TYPE_SINGLE;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		return mimeType;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String finalSortOrder = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String limit = null;
		switch (URI_MATCHER.match(uri)) {
			case TYPE_RSSITEM_MULTI:
				qb.setTables(RssItemTable.TABLE_NAME);
				finalSortOrder = RssItemTable.DEFAULT_SORT_ORDER;
				break;
			case TYPE_RSSITEM_SINGLE:
				qb.setTables(RssItemTable.TABLE_NAME);
				// For "rssitems/42" the segments are [rssitems, 42], so the filter becomes "_id =
				// 42"; the "#" in the pattern means only digits reach this point.
				qb.appendWhere(RssItemTable._ID + " = "
						+ uri.getPathSegments().get(1));
				finalSortOrder = RssItemTable.DEFAULT_SORT_ORDER;
				break;
			case TYPE_RSSITEM_MULTI_LIMIT:
				qb.setTables(RssItemTable.TABLE_NAME);
				// set limit to the last one path segment
				limit = uri.getPathSegments().get(2);
				finalSortOrder = RssItemTable.DEFAULT_SORT_ORDER;
				if (Config.DEBUG)
					Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
				break;
			case TYPE_RSSITEM_MIN:
				qb.setTables(RssItemTable.TABLE_NAME);
				// A limit of 1 with ascending _ID order returns the oldest-inserted row; the max
				// case below reverses the order to get the newest.
				limit = "1";
				finalSortOrder = RssItemTable.SORT_ORDER_ID_ASC;
				break;
			case TYPE_RSSITEM_MAX:
				qb.setTables(RssItemTable.TABLE_NAME);
				limit = "1";
				finalSortOrder = RssItemTable.SORT_ORDER_ID_DESC;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// A sort order from the caller replaces the one chosen above, even for min and max, where
		// it changes which single row comes back.
		if (!TextUtils.isEmpty(sortOrder)) {
			finalSortOrder = sortOrder;
		}

		Cursor c = qb.query(mDb, projection, selection, selectionArgs,
				null, null, finalSortOrder, limit);

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// If LINK is missing or empty, rowId stays 0, so no insert runs and the method returns
		// null.
		long rowId = 0;
		ContentValues values;

		if (initialValues == null) {
			values = new ContentValues();
		} else {
			// Working on a copy leaves the caller's ContentValues unchanged.
			values = new ContentValues(initialValues);
		}

		Uri insertUri = null;
		switch (URI_MATCHER.match(uri)) {
			case TYPE_RSSITEM_MULTI:
				String linkUrl = values.getAsString(RssItemTable.LINK);
				if (!TextUtils.isEmpty(linkUrl)) {
					// An existing row with this link keeps rowId positive, so no insert runs and
					// the URI of that row is returned.
					rowId = findArticleByLink(linkUrl);
				}

				if (rowId < 0) {
					// Inserts a row into the table and returns the new row's _id value
					rowId = mDb.insert(RssItemTable.TABLE_NAME, "", values);
					notifyQueryUris();
				}

				insertUri = RssItemTable.CONTENT_URI;
				if (rowId > 0) {
					//  Return a URI to the newly inserted row on success, matching the existing _id
					insertUri = ContentUris.withAppendedId(insertUri, rowId);
				} else {
					insertUri = null;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		return insertUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
			case TYPE_RSSITEM_MULTI:
				
				// apply the selection criteria
				count = mDb.update(RssItemTable.TABLE_NAME, values, selection,
						selectionArgs);
				break;
			case TYPE_RSSITEM_SINGLE:
				// For "rssitems/7" with selection "IS_READ=0", the clause becomes "_id=7 AND
				// (IS_READ=0)".
				StringBuilder whereClause = new StringBuilder(RssItemTable._ID);
				whereClause.append("=").append(uri.getPathSegments().get(1));

				if (!TextUtils.isEmpty(selection)) {
					whereClause.append(" AND (").append(selection).append(")");
				}

				// apply the whereClause
				count = mDb.update(RssItemTable.TABLE_NAME, values,
						whereClause.toString(), selectionArgs);

				break;
			default:
				throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Observers are notified even when no row changed.
		notifyQueryUris();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
			case TYPE_RSSITEM_MULTI:
				// A null selection deletes every row.
				count = mDb.delete(RssItemTable.TABLE_NAME, selection,
						selectionArgs);
				break;
			case TYPE_RSSITEM_SINGLE:
				StringBuilder whereClause = new StringBuilder(RssItemTable._ID);
				whereClause.append("=").append(uri.getPathSegments().get(1));

				if (!TextUtils.isEmpty(selection)) {
					whereClause.append(" AND (").append(selection).append(")");
				}

				// apply the whereClause
				count = mDb.delete(RssItemTable.TABLE_NAME,
						whereClause.toString(), selectionArgs);

				break;
			default:
				throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		notifyQueryUris();
		return count;
	}
	
	/**
	 * Find a newsitem by its link url
	 * @param linkUrl
	 * @return pk of the row or -1 if not found
	 */
	private long findArticleByLink(String linkUrl) {
		// Returns -1 when there is no match; because LINK is UNIQUE, at most one row can match.
		long rowId = -1;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(RssItemTable.TABLE_NAME);
		qb.appendWhere(RssItemTable.LINK + " = ");
		// The link is added as an escaped SQL string literal, so quotes inside it do not end the
		// clause.
		qb.appendWhereEscapeString(linkUrl);
		
		Cursor c = qb.query(mDb, new String[] { RssItemTable._ID }, null, null, null, null, null);
		
		if (c != null) {
			if (c.moveToFirst()) {
				rowId = c.getLong(c.getColumnIndex(RssItemTable._ID));
			}
			
			c.close();
		}
		
		return rowId;
	}
	
	/**
	 * Notifies both list URIs so that cursors watching either the full list or a limited list
	 * refresh.
	 */
	private void notifyQueryUris() {
		// Get a handle to the content resolver object for current content provider
		ContentResolver cr = getContext().getContentResolver(); 

		// notify all listeners of changes and return itemUri 
		cr.notifyChange(RssItemTable.CONTENT_URI, null);
		cr.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
	}

	/**
	 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version
	 * is below DB_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_FILE, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onCreate()]");
			
			db.execSQL(RssItemTable.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// v2 -> v3
			if (newVersion == 3 && oldVersion == 2) {
				// delete all rows in the table
				db.execSQL("DELETE FROM " + RssItemTable.TABLE_NAME);
				
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + RssItemTable.TABLE_NAME);
			} 
			// any other upgrade
			else {
				// Drop the table
				db.execSQL("DROP TABLE IF EXISTS " + RssItemTable.TABLE_NAME);
				// Re-create tables
				onCreate(db);
				
				if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + RssItemTable.TABLE_NAME);
			}
		}
	}
}
