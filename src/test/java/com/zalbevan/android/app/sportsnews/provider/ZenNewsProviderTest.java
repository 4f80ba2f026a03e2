/*
 * Drives ZenNewsProvider only through the app's ContentResolver: insert adds rows, titles reads
 * back one column, and observe counts change notifications. The assertions expect each test to
 * start on an empty table, since the first insert is checked to get id 1.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs each job of ZenNewsProvider through the ContentResolver, which reaches the provider that
 * src/main/AndroidManifest.xml registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Returns the provider's answer as is, which the tests show is null when no row is stored.
	 */
	private Uri insert(String title, String link, String pubDate) {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/**
	 * Projects only TITLE, so the title is always column 0; try-with-resources closes the cursor
	 * even when an assertion later fails.
	 */
	private List<String> titles(Uri uri, String selection, String[] args, String sortOrder) {
		List<String> titles = new ArrayList<>();
		try (Cursor c = resolver.query(uri, new String[] { RssItemTable.TITLE }, selection, args, sortOrder)) {
			while (c.moveToNext()) {
				titles.add(c.getString(0));
			}
		}
		return titles;
	}

	private List<String> titles(Uri uri) {
		return titles(uri, null, null, null);
	}

	/**
	 * The one-element array lets the anonymous observer change a count that the test can still
	 * read. Descendants aren't watched, so a count only rises when the provider notifies on
	 * CONTENT_URI itself, which the update test shows it does even for a one-row URI.
	 */
	private int[] observe() {
		int[] changes = { 0 };
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		return changes;
	}

	@Test
	public void insertStoresItemReturnsItsUriAndNotifies() {
		int[] changes = observe();
		Uri uri = insert("Win", "http://n/1", "2013-03-06");
		// The id on a fresh table is 1, so the returned URI ends in "/1".
		assertEquals(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "1"), uri);
		assertEquals(1, changes[0]);
		assertEquals(List.of("Win"), titles(uri));
	}

	@Test
	public void listGivesAllNewestFirstWithTiesByTitle() {
		insert("B", "http://n/1", "2013-03-05");
		insert("D", "http://n/2", "2013-03-06");
		insert("C", "http://n/3", "2013-03-06");
		insert("A", "http://n/4", "2013-03-04");
		// Default order is newest PUB_DATE first: C and D share 2013-03-06, and the title tie puts
		// C before D, then B (05) and A (04).
		assertEquals(List.of("C", "D", "B", "A"), titles(RssItemTable.CONTENT_URI));
		// A caller's selection keeps the default order, so D (06) still comes before B (05).
		assertEquals(List.of("D", "B"), titles(RssItemTable.CONTENT_URI,
				RssItemTable.TITLE + " IN (?, ?)", new String[] { "B", "D" }, null));
	}

	@Test
	public void readOneGivesThatRowOrNone() {
		insert("A", "http://n/1", "2013-03-05");
		Uri b = insert("B", "http://n/2", "2013-03-06");
		assertEquals(List.of("B"), titles(b));
		// An id with no row yields an empty cursor, not an error.
		assertEquals(List.of(), titles(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 99)));
	}

	@Test
	public void limitGivesFirstNInDefaultOrder() {
		insert("A", "http://n/1", "2013-03-04");
		insert("B", "http://n/2", "2013-03-06");
		insert("C", "http://n/3", "2013-03-05");
		// The "limit/2" path keeps the first two of the default order: B (06), C (05), and A (04)
		// is left out.
		assertEquals(List.of("B", "C"), titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2")));
	}

	@Test
	public void minAndMaxGiveLowestAndHighestId() {
		insert("A", "http://n/1", "2013-03-06");
		insert("B", "http://n/2", "2013-03-04");
		insert("C", "http://n/3", "2013-03-05");
		// Min and max go by _id, not by date: A was inserted first, so it has the lowest id even
		// though it is the newest.
		assertEquals(List.of("A"), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
	}

	@Test
	public void updateChangesItemsAndNotifies() {
		insert("A", "http://n/1", "2013-03-04");
		Uri b = insert("B", "http://n/2", "2013-03-05");
		// Registered after the inserts, so only the two update calls are counted.
		int[] changes = observe();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, true);
		assertEquals(1, resolver.update(b, read, null, null));
		// Both rows count, including B, which was already read.
		assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, null, null));
		assertEquals(2, changes[0]);
		// A true IS_READ is stored as 1, which this selection matches.
		assertEquals(List.of("B", "A"), titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = 1", null, null));
	}

	@Test
	public void deleteRemovesItemsAndNotifies() {
		Uri a = insert("A", "http://n/1", "2013-03-04");
		insert("B", "http://n/2", "2013-03-05");
		insert("C", "http://n/3", "2013-03-06");
		int[] changes = observe();
		assertEquals(1, resolver.delete(a, null, null));
		assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?", new String[] { "B" }));
		assertEquals(2, changes[0]);
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void getTypeReportsMimeTypes() {
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 5)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
	}

	@Test
	public void olderStoredVersionIsUpgradedOnFirstOpen() {
		// The old file has to be written before anything touches the provider, so its first open
		// finds the lower version and upgrades.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(ZenNewsDb.DB_FILE, 0, null);
		old.execSQL("CREATE TABLE " + RssItemTable.TABLE_NAME + " (_id INTEGER PRIMARY KEY, TITLE TEXT)");
		old.execSQL("INSERT INTO " + RssItemTable.TABLE_NAME + " (TITLE) VALUES ('old')");
		old.setVersion(ZenNewsDb.DB_VERSION - 1);
		old.close();

		// The old row is gone after the upgrade, and the new table has LINK but no CATEGORY
		// column.
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
		Uri uri = insert("New", "http://n/1", "2013-03-06");
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			c.moveToFirst();
			assertEquals("http://n/1", c.getString(c.getColumnIndexOrThrow(RssItemTable.LINK)));
			assertEquals(-1, c.getColumnIndex(RssItemTable.CATEGORY));
		}
	}

	@Test
	public void unknownUriIsRefused() {
		Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "unknown");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		// Insert only takes the table URI, so the max URI is refused.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(RssItemTable.CONTENT_MAX_INDEX_URI, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
	}

	@Test
	public void storedLinkGivesItsRowBackUnchanged() {
		Uri first = insert("Old", "http://n/1", "2013-03-04");
		// A second insert with a stored LINK returns the first row's URI and leaves its title
		// "Old".
		assertEquals(first, insert("New", "http://n/1", "2013-03-06"));
		assertEquals(List.of("Old"), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void missingOrEmptyLinkStoresNothing() {
		ContentValues noLink = new ContentValues();
		noLink.put(RssItemTable.TITLE, "A");
		// Both a missing and an empty LINK make insert return null without storing a row.
		assertNull(resolver.insert(RssItemTable.CONTENT_URI, noLink));
		assertNull(insert("B", "", "2013-03-06"));
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void callerSortOrderReplacesDefault() {
		insert("B", "http://n/1", "2013-03-04");
		insert("A", "http://n/2", "2013-03-06");
		assertEquals(List.of("B", "A"), titles(RssItemTable.CONTENT_URI, null, null, RssItemTable.TITLE + " DESC"));
		// The caller's order doesn't change which row the min URI picks: A is still the lowest id.
		assertEquals(List.of("A"), titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null, RssItemTable.SORT_ORDER_ID_DESC));
	}

	@Test
	public void selectionOnOneIdReachesNoOtherRow() {
		Uri a = insert("A", "http://n/1", "2013-03-04");
		Uri b = insert("B", "http://n/2", "2013-03-05");
		// On its own this selection would match every row, but joined to a one-id URI it can only
		// reach that row: A turns into X, and only B is deleted.
		String any = RssItemTable.TITLE + " = ? OR 1 = 1";
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, "X");
		assertEquals(1, resolver.update(a, values, any, new String[] { "B" }));
		assertEquals(1, resolver.delete(b, any, new String[] { "A" }));
		assertEquals(List.of("X"), titles(RssItemTable.CONTENT_URI));
	}
}
