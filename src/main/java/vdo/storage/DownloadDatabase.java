package vdo.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import java.util.Date;

/**
 * The SDK's own database: resume positions per media.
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

    /** Records an error the SDK recovered from. */
    public void report(Exception e, Object details, boolean handled) {
        Log.w("VdoStorage", (handled ? "handled: " : "") + Log.getStackTraceString(e) + (details != null ? " " + details : ""));
    }
}
