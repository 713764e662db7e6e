package vdo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.download.DownloadTask;
import vdo.download.MediaDetails;
import vdo.download.SessionEvents;

/**
 * The SDK's own database: resume positions per media, the rows of downloads made by the SDK's
 * earlier download system (which this SDK reads and removes but no longer writes), the downloads
 * marked for removal, and the preloaded media.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private static DownloadDatabase instance;

    private final Context context;

    private DownloadDatabase(Context context) {
        super(context, "vdo_storage.db", null, 1);
        this.context = context;
    }

    public static synchronized DownloadDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DownloadDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE resume_positions (media_id TEXT PRIMARY KEY, position TEXT NOT NULL,"
                + " updated INTEGER NOT NULL, synced INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("CREATE TABLE downloads (media_id TEXT PRIMARY KEY, status INTEGER NOT NULL, title TEXT,"
                + " offline_key TEXT, license_url TEXT, dms_ids TEXT, path TEXT)");
        db.execSQL("CREATE TABLE removals (media_id TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE preloads (media_id TEXT PRIMARY KEY, poster_url TEXT, poster_path TEXT,"
                + " meta_url TEXT, language TEXT, meta_data TEXT, saved INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The stored position (ms, as text) and when it was written, or null when there is none. */
    public Pair<String, Date> getResumePosition(String mediaId) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT position, updated FROM resume_positions WHERE media_id = ?", new String[]{mediaId})) {
            return c.moveToFirst() ? Pair.create(c.getString(0), new Date(c.getLong(1))) : null;
        }
    }

    public void insertResumePosition(String mediaId, String positionMs) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("position", positionMs);
        values.put("updated", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("resume_positions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateResumePosition(String mediaId, String positionMs) {
        ContentValues values = new ContentValues();
        values.put("position", positionMs);
        values.put("updated", System.currentTimeMillis());
        if (getWritableDatabase().update("resume_positions", values, "media_id = ?", new String[]{mediaId}) == 0) {
            insertResumePosition(mediaId, positionMs);
        }
    }

    /** Marks whether the stored position has been sent to the server. */
    public void setPositionSynced(String mediaId, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("synced", synced ? 1 : 0);
        getWritableDatabase().update("resume_positions", values, "media_id = ?", new String[]{mediaId});
    }

    /** The media left the player: its stored position is no longer being updated. */
    public void releaseMedia(String mediaId) {
        setPositionSynced(mediaId, true);
    }

    /** Each id's download state (see SessionEvents): its row's, else the download manager's. */
    public Map<String, Integer> getStatus(String[] mediaIds) {
        Map<String, Integer> status = new HashMap<>();
        for (String id : mediaIds) {
            String stored = value("SELECT status FROM downloads WHERE media_id = ?", id);
            if (stored != null) {
                status.put(id, Integer.parseInt(stored));
                continue;
            }
            try {
                Y0.c_2 download = DownloadTask.getDownloadTracker(context).getDownload(id);
                if (download != null) status.put(id, SessionEvents.fromDownload(download).state);
            } catch (java.io.IOException e) {
                report(e, null, true);
            }
        }
        return status;
    }

    /**
     * The rows for the ids (all when null) whose status is one of statuses (any when null or empty),
     * then the completed downloads of the download index that have no row.
     */
    public List<SessionEvents> getDownloads(String[] mediaIds, int[] statuses) {
        List<SessionEvents> rows = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT media_id, status, title, path FROM downloads", null)) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                int state = c.getInt(1);
                if (mediaIds != null && !java.util.Arrays.asList(mediaIds).contains(id)) continue;
                if (statuses != null && statuses.length > 0 && java.util.Arrays.stream(statuses).noneMatch(s -> s == state)) continue;
                SessionEvents row = SessionEvents.create(new MediaDetails(id, c.getString(2), null), c.getString(3), 0, null,
                        0L, System.currentTimeMillis(), -1L, 0L, state == 5 ? 100 : 0, null, state == 5);
                rows.add(row);
            }
        }
        for (Object known : DownloadTask.getDownloadTracker(context).getFilteredDownloadsByFlag(mediaIds, statuses, true)) {
            SessionEvents download = (SessionEvents) known;
            if (rows.stream().noneMatch(row -> row.request.id.equals(download.request.id))) rows.add(download);
        }
        return rows;
    }

    private String value(String sql, String mediaId) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, new String[]{mediaId})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The stored offline key set id, base64. */
    public String getOfflineKey(String mediaId) throws org.json.JSONException {
        return value("SELECT offline_key FROM downloads WHERE media_id = ?", mediaId);
    }

    public String getLicenseUrl(String mediaId) {
        return value("SELECT license_url FROM downloads WHERE media_id = ?", mediaId);
    }

    /** {"dmsIds": {...}}: the system download manager's ids of the row's files. */
    public String getDownloadIds(String mediaId) {
        return value("SELECT dms_ids FROM downloads WHERE media_id = ?", mediaId);
    }

    public String getDownloadPath(String mediaId) {
        return value("SELECT path FROM downloads WHERE media_id = ?", mediaId);
    }

    /** Forgets the download's row and its removal mark. */
    public void removeEntry(String mediaId) {
        getWritableDatabase().delete("downloads", "media_id = ?", new String[]{mediaId});
        getWritableDatabase().delete("removals", "media_id = ?", new String[]{mediaId});
    }

    public HashSet<String> getIdsMarkedForRemoval() {
        HashSet<String> ids = new HashSet<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT media_id FROM removals", null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    public void markForRemoval(String mediaId) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        getWritableDatabase().insertWithOnConflict("removals", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isMarkedForRemoval(String mediaId) {
        return value("SELECT media_id FROM removals WHERE media_id = ?", mediaId) != null;
    }

    /** How many media are preloaded. */
    public int size() {
        return (int) android.database.DatabaseUtils.queryNumEntries(getReadableDatabase(), "preloads");
    }

    /** Drops the oldest preloaded media, with its poster file, until ten are left. */
    public void evict(Context context) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT media_id, poster_path FROM preloads ORDER BY saved", null)) {
            for (int count = c.getCount(); count > 10 && c.moveToNext(); count--) {
                if (c.getString(1) != null) new File(c.getString(1)).delete();
                getWritableDatabase().delete("preloads", "media_id = ?", new String[]{c.getString(0)});
            }
        }
    }

    /** Stores a preloaded media: its poster (remote and local) and its metadata. */
    public void save(String mediaId, String posterUrl, String posterPath, String metaUrl, String language, String metaData) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("poster_url", posterUrl);
        values.put("poster_path", posterPath);
        values.put("meta_url", metaUrl);
        values.put("language", language);
        values.put("meta_data", metaData);
        values.put("saved", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("preloads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Records an error the SDK recovered from. */
    public void report(Exception e, Object details, boolean handled) {
        Log.w("VdoStorage", (handled ? "handled: " : "") + Log.getStackTraceString(e) + (details != null ? " " + details : ""));
    }
}
