package ad.policy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * EventUploader's store: the queue of event JSON texts (table events, by id, with each event's
 * category) and a few named values (table prefs). The force flag of the event calls is taken as
 * EventUploader passes it; every stored event counts either way.
 */
final class EventDatabase extends SQLiteOpenHelper {
    private static EventDatabase instance;
    private final Context context;

    private EventDatabase(Context context) {
        super(context, "ad_events.db", null, 1);
        this.context = context;
    }

    /**
     * The store of this context (one at a time).
     */
    static synchronized EventDatabase getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT, data TEXT)");
        db.execSQL("CREATE TABLE prefs (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    String getString(String key) {
        Cursor cursor = getReadableDatabase().query("prefs", new String[] {"value"}, "key = ?",
                new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    void putString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().replace("prefs", null, values);
    }

    /**
     * The value stored under key, or null when there is none.
     */
    Long getLong(String key) {
        String value = getString(key);
        return value == null ? null : Long.valueOf(value);
    }

    void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    /**
     * Stores one event (JSON text with its "category") and returns its id.
     */
    long saveEvent(String json) {
        ContentValues values = new ContentValues();
        try {
            values.put("category", new JSONObject(json).optString("category"));
        } catch (JSONException e) {
            values.put("category", "");
        }
        values.put("data", json);
        return getWritableDatabase().insert("events", null, values);
    }

    /**
     * The number of stored events in the category that has most.
     */
    long getMaxCategoryCount() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) AS n FROM events GROUP BY category ORDER BY n DESC LIMIT 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The events with ids up to maxEventId, oldest first, each with its id as a Long under
     * "event_id".
     */
    List<JSONObject> getEvents(long maxEventId, boolean force) throws JSONException {
        List<JSONObject> events = new ArrayList<JSONObject>();
        Cursor cursor = getReadableDatabase().query("events", new String[] {"_id", "data"}, "_id <= ?",
                new String[] {String.valueOf(maxEventId)}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject(cursor.getString(1));
                event.put("event_id", Long.valueOf(cursor.getLong(0)));
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    void deleteEvents(long maxEventId, boolean force) {
        getWritableDatabase().delete("events", "_id <= ?", new String[] {String.valueOf(maxEventId)});
    }

    long countEvents(boolean force) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }
}
