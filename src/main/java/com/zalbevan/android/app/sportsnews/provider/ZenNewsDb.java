/*
 * Defines the SQLite schema and content-URI contract for stored RSS news items. The provider
 * registers the PATH constants with its URI matcher, answers type requests with the MIME strings,
 * orders query results with the sort-order strings and builds the table from CREATE_SQL. The file
 * name and DB_VERSION are handed to the provider's open helper, and raising the version makes it
 * run its upgrade path on existing databases.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
	public static final String DB_FILE = "${_team?cap_first}News.db";
	
	// Increment this if there are changes to table creation
	public static final int DB_VERSION = 5;

	/**
	 * Each prefix is joined to MIME_ITEM with a slash, so a list and a single row share one
	 * subtype and differ only in the prefix.
	 */
	public static final String MIME_ITEM_PREFIX  = "vnd.android.cursor.item";	
	public static final String MIME_DIR_PREFIX  = "vnd.android.cursor.dir";
	
    public static final class RssItemTable implements BaseColumns {
    	public static final String PATH_SINGLE = "rssitems/#";
    	public static final String PATH_MULTIPLE = "rssitems";
    	/**
    	 * The "#" matches one numeric segment, and the provider reads that third segment as the
    	 * row limit, so "rssitems/limit/20" returns at most 20 rows.
    	 */
    	public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
    	/**
    	 * Both of these paths return one row, the one with the smallest or largest _ID.
    	 */
    	public static final String PATH_MIN_INDEX = "rssitems/min";
    	public static final String PATH_MAX_INDEX = "rssitems/max";
    	
    	public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
    	/**
    	 * For example, MIME_TYPE_SINGLE is "vnd.android.cursor.item/vnd.zalbevan.rssitem".
    	 */
    	public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;
    	public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
    	
    	/**
    	 * The CONTENT_URI and CONTENT_LIMIT_URI values are the two URIs the provider notifies
    	 * after every insert, update or delete.
    	 */
    	public static final Uri CONTENT_URI =  Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);
    	public static final Uri CONTENT_LIMIT_URI =  Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);
    	public static final Uri CONTENT_MIN_INDEX_URI =  Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);
    	public static final Uri CONTENT_MAX_INDEX_URI =  Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);
    	
    	/**
    	 * "title": "...",
          "link": "...",
    			    "shortDesc": "...",
          "content": "full html content"
    			    "creator": "...",
          "pubDate": "Wed Mar 06 14:40:00 EST 2013",
          "thumbImage": "..."
          "IS_READ": false
    	 */
    	public static final String TABLE_NAME = "RSS_ITEM";
    	public static final String TITLE = "TITLE";
    	public static final String LINK = "LINK";
    	public static final String DESCRIPTION = "DESCRIPTION";
    	
    	public static final String PUB_DATE = "PUB_DATE";

    	public static final String CREATOR = "CREATOR";
    	
    	public static final String AUTHOR = "AUTHOR";
    	
    	public static final String CONTENT = "CONTENT";
    	
    	public static final String CATEGORY = "CATEGORY";
    	
    	public static final String IS_READ = "IS_READ";

    	/**
    	 * Newest publication date comes first, and rows that share a date are ordered by title.
    	 */
    	public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, " + TITLE + " ASC";
    	public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
    	public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
    	
    	/**
    	 * LINK is UNIQUE, so a second insert with the same link would fail; the provider looks the
    	 * link up first and returns the existing row instead. Declaring _ID as INTEGER PRIMARY KEY
    	 * makes it the SQLite rowid, which is the value an insert returns.
    	 */
    	public static final String CREATE_SQL = "CREATE TABLE "+ TABLE_NAME
    			+"( "+_ID+" INTEGER PRIMARY KEY, "
    			+TITLE+" TEXT NOT NULL, "
    			+LINK+" TEXT NOT NULL UNIQUE, "
    			+DESCRIPTION+" TEXT, "
    			+PUB_DATE+" TEXT, "
    			+CREATOR+" TEXT, "
    			+AUTHOR+" TEXT, "
    			+CONTENT+" TEXT, "
    			+IS_READ+" BOOLEAN );";
    }
}
