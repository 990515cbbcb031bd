/*
 * Defines the SQLite schema for YouTube playlists, soundboard playlists, video info and per-item
 * update times, and converts between rows and the media objects. The nested table classes each own
 * a table name, column names, a create statement and the ContentValues or Cursor conversions for
 * their rows. The outer helper creates all four tables on first open and rebuilds them on a
 * version change. Its static methods build query strings with "?" placeholders, so callers must
 * bind exactly as many arguments as the query asks for. List-valued fields are stored as one text
 * column and split back on commas when read.
 */
package com.belrorix.mediaplayer.youtube.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.belrorix.data.media.MediaItem.IYoutubeMediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.data.media.MediaList.ISoundboardPlaylist;
import com.belrorix.data.media.MediaList.IYouTubePlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.BaseMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubePlaylist;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@SuppressWarnings("javadoc")
/**
 * Provides a custom SQL implementation for YouTube and Soundboard Playlists
 */
public class YouTubePlaylistHelper extends SQLiteOpenHelper
{

    /**
     * Stores one row per video: its YouTube id, title and duration, all as text.
     */
    protected static class VideoInfoTable
    {
        protected static final String TABLE = "video_info";

        protected static final String COL_ID = "_id";
        protected static final String COL_YOUTUBE_ID = "YouTubeItemID";
        protected static final String COL_TITLE = "Title";
        protected static final String COL_DURATION = "Duration";

        /**
         * CREATE_AUTO_ID and CREATE_TEXT are declared further down, but as static final String
         * literals they are compile-time constants and are inlined, so these formats never see
         * null.
         */
        protected static final String CREATE_ID = String.format(CREATE_AUTO_ID,
                COL_ID);
        protected static final String CREATE_YOUTUBE_ID = String.format(
                CREATE_TEXT, COL_YOUTUBE_ID);
        protected static final String CREATE_TITLE = String.format(CREATE_TEXT,
                COL_TITLE);
        protected static final String CREATE_DURATION = String.format(
                CREATE_TEXT, COL_DURATION);

        protected static final String[] ALL_COLS = {COL_ID,COL_YOUTUBE_ID,COL_TITLE,COL_DURATION};

        /**
         * The table's column order differs from ALL_COLS, which is harmless because every read
         * looks columns up by name. Every column but _id is "text not null", so Duration is kept
         * as text.
         */
        protected static String TABLE_CREATE = String.format("create table %s (%s, %s, %s, %s)", TABLE, CREATE_ID, CREATE_TITLE, CREATE_YOUTUBE_ID, CREATE_DURATION);

        /**
         * _id is left out so SQLite assigns it. A null title or id would fail the not null
         * constraint when these values are inserted.
         */
        protected static ContentValues addItem(IYoutubeMediaItem pItem){
            ContentValues aValues = new ContentValues();

            aValues.put(COL_TITLE, pItem.getTitle());
            aValues.put(COL_YOUTUBE_ID, pItem.getYoutubeID());
            aValues.put(COL_DURATION, pItem.getDuration());

            return aValues;
        }

        /**
         * Reads the row the cursor is already on, so the caller must have positioned it. Duration
         * comes back as text and goes through Integer.valueOf, so "215" gives 215 and non-numeric
         * text throws NumberFormatException.
         */
        protected static IYoutubeMediaItem getItem(Cursor pCursor){
            int aIDCol = pCursor.getColumnIndex(COL_YOUTUBE_ID);
            int aTitleCol = pCursor.getColumnIndex(COL_TITLE);
            int aDurCol = pCursor.getColumnIndex(COL_DURATION);

            String aYouTubeId = pCursor.getString(aIDCol);
            String aTitle = pCursor.getString(aTitleCol);
            String aDuration = pCursor.getString(aDurCol);

            return new YouTubeMediaItem(aYouTubeId, aTitle, Integer.valueOf(aDuration));
        }

        /**
         * A null or empty cursor yields an empty list. Otherwise every row from the first onward
         * is read, and the cursor is left past the last row.
         */
        protected static List<IYoutubeMediaItem> getItems(Cursor pCursor){
            List<IYoutubeMediaItem> aFullList;
            if(pCursor==null || pCursor.getCount()==0){
                aFullList = new ArrayList<IYoutubeMediaItem>();
            }else{
                pCursor.moveToFirst();
                aFullList = new ArrayList<IYoutubeMediaItem>();
                do{
                    IYoutubeMediaItem aItem = VideoInfoTable.getItem(pCursor);
                    aFullList.add(aItem);

                }while(pCursor.moveToNext());
            }
            return aFullList;
        }
    }
    /**
     * The table holding YouTubePlaylists
     *
     */
    protected static class YouTubePlaylistsTable
    {
        protected static final String TABLE = "YouTubePlaylist";

        /**
         * The constant names are the column names, and their order fixes the column order in
         * TABLE_CREATE and ALL_COLS. The first constant becomes the autoincrement key.
         */
        protected enum COLS {
            _id,
            YouTubePlaylistID,
            VideoIDs
        }

        /**
         * Generates the complete table creation string
         */
        protected static final String TABLE_CREATE()
        {
            // Produces "create table YouTubePlaylist (_id integer primary key autoincrement,
            // YouTubePlaylistID text not null, VideoIDs text not null)".
            String aTableCreate = String.format(CREATE_AUTO_ID, COLS.values()[0]);
            for(int i = 1; i < COLS.values().length; i++)
            {
                aTableCreate += ", " + String.format(CREATE_TEXT, COLS.values()[i]);
            }
            return String.format("create table %s (%s)", TABLE, aTableCreate);
        }

        /**
         * Where clause for one playlist: the caller binds the YouTube playlist id to the single
         * "?".
         */
        public static final String UPDATE()
        {
            return String.format("%s=?", COLS.YouTubePlaylistID);
        }

        protected static int getColIndex(Cursor pCursor, COLS pTarget)
        {
            return pCursor.getColumnIndex(pTarget.toString());
        }

        protected static final String[] ALL_COLS()
        {
            return listArray((Object[]) COLS.values());
        }

        /**
         * Reads the current row without moving the cursor, and returns null for a null or empty
         * cursor. VideoIDs is split on commas, so "a,b,c" gives [a, b, c] and an empty string
         * gives an empty list.
         */
        protected static IYouTubePlaylist getPlaylist(Cursor pCursor)
        {
            IYouTubePlaylist playlist = null;

            if(pCursor != null && pCursor.getCount()!=0)
            {
                String aParseString;
                Scanner aScan;
                List<String> aIDList = new ArrayList<String>();
                aParseString = pCursor.getString(getColIndex(pCursor, COLS.VideoIDs));
                aScan =  new Scanner(aParseString).useDelimiter(",");

                while(aScan.hasNext())
                {
                    aIDList.add(aScan.next());
                }

                String aID = pCursor.getString(getColIndex(pCursor, COLS.YouTubePlaylistID));
                playlist = new YouTubePlaylist(aID, aIDList);
            }

            return playlist;
        }

        /**
         * VideoIDs holds BaseMediaItem.compactStrings of the id list, which getPlaylist splits on
         * commas, so the two must agree on the separator.
         */
        protected static ContentValues insertPlaylist(IYouTubePlaylist pPlaylist)
        {
            ContentValues aValues = new ContentValues();

            aValues.put(COLS.YouTubePlaylistID.toString(), pPlaylist.getYouTubePlaylistID());
            String aList = BaseMediaItem.compactStrings(pPlaylist.getItemIDList());
            aValues.put(COLS.VideoIDs.toString(), aList);

            return aValues;
        }
    }

    /**
     * Maps a string key, built by getKey, to the time an item was last updated.
     */
    protected static class YouTubeUpdateTable
    {
        protected static final String TABLE = "UpdateTable";

        protected enum COLS {
            _id,
            ItemKey,
            LastUpdate
        }

        protected static final String TABLE_CREATE()
        {
            String aTableCreate = String.format(CREATE_AUTO_ID, COLS.values()[0]);
            for(int i = 1; i < COLS.values().length; i++)
            {
                aTableCreate += ", " + String.format(CREATE_TEXT, COLS.values()[i]);
            }
            return String.format("create table %s (%s)", TABLE, aTableCreate);
        }

        protected static final String[] ALL_COLS()
        {
            return listArray((Object[]) COLS.values());
        }

        public static ContentValues updateLastUpdate(String pKey, long pUpdate)
        {
            ContentValues aValues = new ContentValues();

            aValues.put(COLS.ItemKey.toString(), pKey);
            // The long lands in a text column, so SQLite keeps its decimal text, and getLastUpdate
            // reads it back with getString and parses it.
            aValues.put(COLS.LastUpdate.toString(), Long.valueOf(pUpdate));

            return aValues;
        }

        public static final String getWhereString()
        {
            return String.format("%s=?", COLS.ItemKey);
        }

        public long getLastUpdate(Cursor pCursor)
        {
            long aRet;
            // Falls back to 0 when the cursor is not on a row: before the first or after the last.
            if(pCursor.isBeforeFirst() || pCursor.isAfterLast())
            {
                aRet = (long) 0;
            }else
            {
                int aUpdateCol = pCursor.getColumnIndex(COLS.LastUpdate.toString());
                // Stored "1500" becomes 1500L. Text that is not a number throws
                // NumberFormatException.
                aRet = Long.parseLong(pCursor.getString(aUpdateCol));
            }

            return aRet;
        }

        /**
         * Gives keys such as "MediaList:ISoundboardPlaylist:<id>". The interface name in the
         * middle keeps a soundboard playlist and a YouTube playlist with the same id from sharing
         * a key.
         */
        public static String getKey(ISoundboardPlaylist pPlaylist)
        {
            return String.format("%s:%s:%s", MediaList.class.getSimpleName(), ISoundboardPlaylist.class.getSimpleName(), pPlaylist.getSoundboardID());
        }

        public static String getKey(IYouTubePlaylist pPlaylist)
        {
            return String.format("%s:%s:%s", MediaList.class.getSimpleName(), IYouTubePlaylist.class.getSimpleName(), pPlaylist.getYouTubePlaylistID());
        }

        /**
         * A length of 3 gives the clause "ItemKey IN (?,?,?)", and the caller must bind exactly
         * three keys. A length of zero or less adds no where clause, so every row is selected.
         */
        public static String getItemUpdates(int pLength)
        {
            SQLiteQueryBuilder aBuilder = new SQLiteQueryBuilder();
            aBuilder.setTables(TABLE);
            if(pLength  >=1)
            {
                StringBuilder aIDList = new StringBuilder(COLS.ItemKey + " IN (?");
                for(int i = 1; i < pLength; i++)
                {
                    aIDList.append(",?");
                }
                aIDList.append(')');
                aBuilder.appendWhere(aIDList);
            }
            return aBuilder.buildQuery(ALL_COLS(), null, null, null, null, null, null);
        }
    }

    /**
     * The table holding Soundboard Playlists
     *
     */
    protected static class SoundboardPlaylistTable {
        /**
         * Stores soundboard playlists, with the artist ids packed into one text column.
         */
        protected static final String TABLE = "SoundboardPlaylist";

        protected enum COLS {
            _id,
            Name,
            Description,
            YouTubeID,
            ArtistIDs,
            Link,
            Images,
            SoundBoardID
        }

        protected static final String[] ALL_COLS() {
            return listArray((Object[]) COLS.values());
        }

        protected static final String TABLE_CREATE() {
            String aTableCreate = String.format(CREATE_AUTO_ID, COLS.values()[0]);
            for (int i = 1; i < COLS.values().length; i++) {
                aTableCreate += ", " + String.format(CREATE_TEXT, COLS.values()[i]);
            }
            return String.format("create table %s (%s)", TABLE, aTableCreate);
        }

        protected static int getColIndex(Cursor pCursor, COLS pTarget) {
            return pCursor.getColumnIndex(pTarget.toString());
        }

        /**
         * Reads the current row with no null or empty check, unlike the YouTube playlist reader,
         * so the cursor must already be on a valid row.
         */
        public static final ISoundboardPlaylist getPlaylist(Cursor pCursor) {
            String aSoundboardID = pCursor.getString(getColIndex(pCursor, COLS.SoundBoardID));

            String aSoundboardURI = pCursor.getString(getColIndex(pCursor, COLS.Link));
            String aYouTubeID = pCursor.getString(getColIndex(pCursor, COLS.YouTubeID));
            String aTitle = pCursor.getString(getColIndex(pCursor, COLS.Name));
            String aDescription = pCursor.getString(getColIndex(pCursor, COLS.Description));
            String aIconURI = pCursor.getString(getColIndex(pCursor, COLS.Images));

            String aCompactArtist = pCursor.getString(getColIndex(pCursor, COLS.ArtistIDs));
            List<String> aArtistList = new ArrayList<String>();
            // Stored " a, b " splits into " a" and " b ", and the spaces stay in the ids.
            Scanner aScan = new Scanner(aCompactArtist).useDelimiter(",");
            while (aScan.hasNext()) {
                aArtistList.add(aScan.next());
            }

            // Argument order is id, link, YouTube id, title, description, icon, artists, and it
            // must match the SoundboardPlaylist constructor.
            return new SoundboardPlaylist(aSoundboardID, aSoundboardURI, aYouTubeID, aTitle, aDescription, aIconURI, aArtistList);
        }

        public static final ContentValues insertPlaylist(ISoundboardPlaylist pPlaylist) {
            ContentValues aValues = new ContentValues();

            // The stored artist text is the artist list's toString with brackets blanked to
            // spaces, so split values can keep surrounding spaces.
            String aArtistIDs = pPlaylist.getArtistIDs().toString().replace('[', ' ').replace(']',' ');
            aValues.put(COLS.Name.toString(), pPlaylist.getName());
            aValues.put(COLS.Description.toString(), pPlaylist.getDescription());
            // The playlist's YouTube id goes into the YouTubeID column, which getPlaylist reads
            // back.
            aValues.put(COLS.YouTubeID.toString(), pPlaylist.getYouTubePlaylistID());
            aValues.put(COLS.ArtistIDs.toString(), aArtistIDs);
            aValues.put(COLS.Link.toString(), pPlaylist.getSoundboardURI());
            aValues.put(COLS.Images.toString(), pPlaylist.getIcon());
            aValues.put(COLS.SoundBoardID.toString(), pPlaylist.getSoundboardID());
            return aValues;
        }

    }

    /**
     * The database version
     */
    public static final int DATABASE_VERSION = 3;
    public static final String TABLE_YOUTUBE_PLAYLIST = "playlist";
    protected static final String DATABASE_NAME = "YouTubePlaylist.db";
    /**
     * Column templates: formatting with "_id" gives "_id integer primary key autoincrement", and
     * formatting with "Title" gives "Title text not null".
     */
    protected static final String CREATE_AUTO_ID = "%s integer primary key autoincrement";
    protected static final String CREATE_TEXT = "%s text not null";

    /**
     * Creates a new YouTubePlaylistHelper
     */
    public YouTubePlaylistHelper(Context pContext){
        // A null factory means the default cursor is used. The version number decides whether
        // SQLiteOpenHelper calls onUpgrade for an existing file.
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the Table from the Appropriate sub classes
     * @param db the database to create the tables within
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and builds all four tables.
        db.execSQL(YouTubePlaylistsTable.TABLE_CREATE());
        db.execSQL(SoundboardPlaylistTable.TABLE_CREATE());
        db.execSQL(VideoInfoTable.TABLE_CREATE);
        db.execSQL(YouTubeUpdateTable.TABLE_CREATE());
    }

    /**
     * Destroys the current tables in order to recreate them on the latest database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Every upgrade, whatever oldVersion is, discards all stored playlists, videos and update
        // times before onCreate builds empty tables again.
        db.execSQL("DROP TABLE YouTubePlaylist");
        db.execSQL("DROP TABLE SoundboardPlaylist");
        db.execSQL("DROP TABLE video_info");
        db.execSQL("DROP TABLE UpdateTable");
        onCreate(db);
    }

    public static IYouTubePlaylist getYouTubePlaylist(Cursor pCursor){
        return YouTubePlaylistsTable.getPlaylist(pCursor);
    }

    /**
     * Holding the cursor's monitor serializes this walk with any other code that locks the same
     * cursor object.
     */
    public static List<ISoundboardPlaylist> getSoundboardPlaylists(Cursor pCursor){
        synchronized(pCursor){
            pCursor.moveToFirst();
            List<ISoundboardPlaylist> aPlaylists = new ArrayList<ISoundboardPlaylist>();
            // Reads one playlist per row from the first row on, and stops when moveToNext reports
            // there is no further row.
            while(pCursor.getPosition()<pCursor.getCount()){
                ISoundboardPlaylist aPlaylist = SoundboardPlaylistTable.getPlaylist(pCursor);
                aPlaylists.add(aPlaylist);
                if(!pCursor.moveToNext()){
                    break;
                }
            }
            return aPlaylists;
        }
    }

    public static ISoundboardPlaylist getSoundboardPlaylist(Cursor pCursor){
        return SoundboardPlaylistTable.getPlaylist(pCursor);
    }

    /**
     * The target is inlined rather than bound, so "5" gives "_id=5".
     */
    public static String getIDTarget(String pTarget){
        return String.format("%s=%s", YouTubePlaylistsTable.COLS._id, pTarget);
    }

    public static int getPlaylistIndex(Cursor pCursor){
        // getColumnIndex returns -1 when the cursor has no SoundBoardID column.
        return pCursor.getColumnIndex(SoundboardPlaylistTable.COLS.SoundBoardID.toString());
    }

    public static String getSoundboardPlaylistQuery(String ... pIds){
        SQLiteQueryBuilder aBuilder = new SQLiteQueryBuilder();

        aBuilder.setTables(SoundboardPlaylistTable.TABLE);

        // The ids themselves never enter the string. Only a single id adds "SoundBoardID=?", which
        // the caller binds. Zero or several ids select every row.
        if(pIds!=null && pIds.length==1){
            aBuilder.appendWhere(String.format("%s=?", SoundboardPlaylistTable.COLS.SoundBoardID.toString()));
        }

        return aBuilder.buildQuery(SoundboardPlaylistTable.ALL_COLS(), null, null, null, null, null, null);
    }

    public static String getYouTubePlaylistQuery(String ... pIds){
        SQLiteQueryBuilder aBuilder = new SQLiteQueryBuilder();

        aBuilder.setTables(YouTubePlaylistsTable.TABLE);

        // Same rule as the soundboard query: only exactly one id adds "YouTubePlaylistID=?", and
        // otherwise every row is returned.
        if(pIds!=null && pIds.length==1){
            aBuilder.appendWhere(String.format("%s=?", YouTubePlaylistsTable.COLS.YouTubePlaylistID));
        }

        return aBuilder.buildQuery(YouTubePlaylistsTable.ALL_COLS(), null, null, null, null, null, null);
    }

    /**
     * Returns a query string for video items matching the given number of
     * YouTube ids; with no ids all items are selected. They can be retrieved
     * from a {@link Cursor } through {@link VideoInfoTable#getItem(Cursor)}
     *
     * @param pItemCount the number of id placeholders to bind
     */
    public static String getItemQuery(int pItemCount){
        SQLiteQueryBuilder aBuilder = new SQLiteQueryBuilder();

        aBuilder.setTables(VideoInfoTable.TABLE);

        if(pItemCount>=1){
            // pItemCount 2 gives "YouTubeItemID IN (?,?)". Each "?" must get a YouTube id from the
            // caller when the query runs.
            String aIDList = VideoInfoTable.COL_YOUTUBE_ID + " IN (?";
            for(int i = 1; i < pItemCount; i++)
            {
                aIDList += ",?";
            }
            aIDList += ")";
            aBuilder.appendWhere(aIDList);
        }
        return aBuilder.buildQuery(VideoInfoTable.ALL_COLS, null, null, null, null, null, null);
    }

    public static IYoutubeMediaItem getYouTubeItem(Cursor pCursor){
        return VideoInfoTable.getItem(pCursor);
    }

    public static ContentValues addVideoItem(IYoutubeMediaItem pItem){
        return VideoInfoTable.addItem(pItem);
    }

    public static List<IYoutubeMediaItem> getItems(Cursor pCursor){
        return VideoInfoTable.getItems(pCursor);
    }
    /**
     * Turns enum constants into column-name strings in declaration order. This is how each
     * ALL_COLS() projection is built.
     */
    protected static String[] listArray(Object[] pObjects)
    {
        String[] aRet = new String[pObjects.length];
        int i = 0;
        for(Object aObject : pObjects)
        {
            // These enums do not override toString, so each constant yields its own name, which is
            // the column name.
            aRet[i++] = aObject.toString();
        }
        return aRet;
    }
}
