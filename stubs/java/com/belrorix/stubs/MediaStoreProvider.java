/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have.
 * It holds the rows of a data file in an SQLite database, one table per kind of content
 * (audio/media, audio/albums, video/media, ...), each row on a volume ("external",
 * "phoneStorage", ...), and answers queries on the platform's MediaStore URIs from them.
 */
package com.belrorix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    /** The tables that every store has, even when the data file leaves them empty. */
    static final String[] TABLES = {"audio/media", "audio/albums", "audio/artists", "audio/genres",
        "audio/playlists", "video/media"};

    /** Columns of every table, beside those that the data file names. */
    static final String[] COLUMNS = {"title", "artist", "album", "name", "is_music", "is_podcast"};

    protected SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    /**
     * Fills the store from a data file: {"external": {"audio/media": [{"title": ..., "is_music": 1}, ...]}, ...}.
     */
    public void load(File pData) throws IOException, JSONException {
        JSONObject aData = new JSONObject(new String(Files.readAllBytes(pData.toPath()), StandardCharsets.UTF_8));
        Set<String> aColumns = new LinkedHashSet<String>();
        for (String aColumn : COLUMNS) {
            aColumns.add(aColumn);
        }
        for (Iterator<String> aVolumes = aData.keys(); aVolumes.hasNext();) {
            JSONObject aVolume = aData.getJSONObject(aVolumes.next());
            for (Iterator<String> aTables = aVolume.keys(); aTables.hasNext();) {
                JSONArray aRows = aVolume.getJSONArray(aTables.next());
                for (int i = 0; i < aRows.length(); i++) {
                    for (Iterator<String> aKeys = aRows.getJSONObject(i).keys(); aKeys.hasNext();) {
                        aColumns.add(aKeys.next());
                    }
                }
            }
        }
        aColumns.remove("_id");
        for (String aTable : TABLES) {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS " + table(aTable) + " (_id INTEGER PRIMARY KEY, volume, "
                + TextUtils.join(", ", aColumns) + ")");
        }
        for (Iterator<String> aVolumes = aData.keys(); aVolumes.hasNext();) {
            String aName = aVolumes.next();
            JSONObject aVolume = aData.getJSONObject(aName);
            for (Iterator<String> aTables = aVolume.keys(); aTables.hasNext();) {
                String aTable = aTables.next();
                JSONArray aRows = aVolume.getJSONArray(aTable);
                for (int i = 0; i < aRows.length(); i++) {
                    JSONObject aRow = aRows.getJSONObject(i);
                    ContentValues aValues = new ContentValues();
                    aValues.put("volume", aName);
                    for (Iterator<String> aKeys = aRow.keys(); aKeys.hasNext();) {
                        String aKey = aKeys.next();
                        aValues.put(aKey, aRow.get(aKey).toString());
                    }
                    mDb.insertOrThrow(table(aTable), null, aValues);
                }
            }
        }
    }

    static String table(String pPath) {
        return pPath.replace('/', '_');
    }

    @Override
    public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pSelectionArgs, String pSortOrder) {
        List<String> aSegments = pUri.getPathSegments();
        List<String> aPath = new ArrayList<String>();
        String aId = null;
        for (String aSegment : aSegments.subList(1, aSegments.size())) {
            if (TextUtils.isDigitsOnly(aSegment)) {
                aId = aSegment;
            } else {
                aPath.add(aSegment);
            }
        }
        SQLiteQueryBuilder aBuilder = new SQLiteQueryBuilder();
        aBuilder.setTables(table(TextUtils.join("/", aPath)));
        aBuilder.appendWhere("volume = ");
        aBuilder.appendWhereEscapeString(aSegments.get(0));
        if (aId != null) {
            aBuilder.appendWhere(" AND _id = " + aId);
        }
        return aBuilder.query(mDb, pProjection, pSelection, pSelectionArgs, null, null, pSortOrder);
    }

    @Override
    public String getType(Uri pUri) {
        // This stub gives no MIME type for any Uri, unlike the platform's media provider, which
        // names a type for its audio and video Uris.
        return null;
    }

    /**
     * Inserts, deletes and updates change nothing in this stub (they give null or 0), unlike the
     * platform's media provider, which writes the rows.
     */
    @Override
    public Uri insert(Uri pUri, ContentValues pValues) {
        return null;
    }

    @Override
    public int delete(Uri pUri, String pSelection, String[] pSelectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pSelectionArgs) {
        return 0;
    }
}
