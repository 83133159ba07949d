/*
 * Keeps named groups of typed key/value preferences in one SQLite table so several processes of
 * the app can share them. Each SpProviderUtil holds an in-memory map of entries for one preference
 * name, filled from the table when the instance is built. Reads answer from that map and re-query
 * a single row only when an entry's needsReload flag is set. Every database access goes through a
 * DbSession, which takes a JVM-wide lock and then an exclusive lock on a shared file before
 * opening the database and releases both on close. Writes and clears then send broadcasts carrying
 * the preference name, the key and the sender's pid.
 */
package com.taltevel.ads.multiprocesspreferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public final class SpProviderUtil {

    /**
     * Cache of instances keyed by preference name; only read and written inside the synchronized
     * getInstance, so one name maps to one object per process.
     */
    private static Map<String, SpProviderUtil> instances = new HashMap<>();
    /**
     * Shared by every instance, so all names use the same lock file and database.
     */
    private static SessionFactory sessionFactory;
    private String preferenceName;
    private Context context;
    private Uri uri;
    /**
     * Key-to-entry cache; the map object itself is the monitor that guards all reads, writes and
     * reloads of this instance.
     */
    public Map<String, PrefEntry> entries;

    private SpProviderUtil(Context context, String name) {
        this.context = context;
        preferenceName = name;
        uri = Uri.parse(
                "content://" + context.getPackageName()+".multiprocess.preference/"+name);
        entries = new HashMap<>();
        // Fills the cache from the table right away, so a fresh instance already holds every
        // stored row for its name.
        synchronized (entries) {
            reload();
        }
    }

    /**
     * The session factory is created once, from the first caller's Context. There is one instance
     * per preference name. Both keep only the application context.
     */
    public static synchronized SpProviderUtil getInstance(Context context, String name) {
        if (sessionFactory == null) {
            sessionFactory = new SessionFactory(context.getApplicationContext(), context.getFileStreamPath("virgo_mpsp.lock"));
        }
        SpProviderUtil spProviderUtil = instances.get(name);
        if (spProviderUtil == null) {
            spProviderUtil = new SpProviderUtil(context.getApplicationContext(), name);
            instances.put(name, spProviderUtil);
        }
        return spProviderUtil;
    }

    /**
     * Returns null both for an unknown key and for a stale entry whose row is gone; in the second
     * case refreshEntry has also dropped the key from the cache.
     */
    public final Object get(String name) {
        synchronized (entries) {
            PrefEntry entry = entries.get(name);
            if (entry != null) {
                if (entry.needsReload) {
                    if (!refreshEntry(entry)){
                        return null;
                    }
                }
                return entry.getValue();
            }
            return null;
        }
    }

    /**
     * A key counts as present only if it is cached and, when stale, its row still exists in the
     * table.
     */
    public final boolean contains(String name) {
        synchronized (entries) {
            boolean found = true;
            PrefEntry entry = entries.get(name);
            if (entry == null) {
                found = false;
            } else {
                if (entry.needsReload && !refreshEntry(entry)) {
                    found = false;
                }

            }
            return found;
        }

    }

    // Values that are null or identical to delFlag delete their key; changed keys are broadcast.
    public final boolean commitMap(Map<String, Object> changes, Object delFlag) {
        // Collects the keys whose stored value actually changed; these drive the broadcasts and
        // the return value.
        DbSession session = null;
        Set<String> notifyKeys = new HashSet<>();
        try {
            synchronized (entries) {
                // One write session covers the whole map, so the file lock is held for the full
                // batch and the others wait.
                session = sessionFactory.openSession(true);
                for (Entry<String, Object> entry : changes.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Identity check: delFlag only matches the exact sentinel object, not an equal
                    // one.
                    if (value == delFlag || value == null) {
                        // The cache entry is dropped even when no row exists, but the key is
                        // reported only if a row was really deleted.
                        entries.remove(key);
                        // Opens the session's single transaction on the first change only; close()
                        // marks it successful and ends it, committing every row written before.
                        session.beginTransaction();
                        String where = buildSelection(
                                Schema.nameColumn + " = ? ",
                                Schema.keyColumn + "= ?");
                        if (session.database.delete(Schema.tableName, where, new String[] {preferenceName, key}) > 0) {
                            notifyKeys.add(key);
                        }
                    } else {
                        // A new entry starts with needsReload false and a null value, so any
                        // non-null value counts as a change.
                        PrefEntry existEntry = entries.get(key);
                        if (existEntry == null) {
                            existEntry = new PrefEntry();
                            entries.put(key, existEntry);
                        }
                        // A stale entry is re-read inside this session so the comparison below
                        // uses the current stored value rather than an outdated cached one.
                        if (existEntry.needsReload) {
                            Cursor cursor = session.database.query(
                                    Schema.tableName,
                                    Schema.entryColumns,
                                    buildSelection(
                                            Schema.nameColumn + " = ? ",
                                            Schema.keyColumn + "= ?"),
                                    new String[]{preferenceName, existEntry.key},
                                    null, null, null);
                            if (cursor.moveToNext()) {
                                existEntry.value = parseValue(cursor.getString(1), cursor.getString(2));
                            } else {
                                existEntry.value = null;
                            }
                            cursor.close();
                            existEntry.needsReload = false;
                        }
                        // The deletion branch has already taken null values, so here the test
                        // reduces to !value.equals(existing); e.g. writing Integer 5 over a cached
                        // Integer 5 is skipped with no write and no broadcast.
                        if (value == null && existEntry.value != null || (value != null && !value.equals(existEntry.value))) {
                            notifyKeys.add(key);
                            existEntry.key = key;
                            existEntry.value = value;
                            session.beginTransaction();
                            ContentValues values = new ContentValues();
                            values.put(Schema.keyColumn, key);
                            String valueStr;
                            if (value instanceof Set<?>) {
                                // A Set is stored as a JSON array text, e.g. {"a","b"} becomes
                                // ["a","b"] in HashSet iteration order.
                                valueStr = (new JSONArray(new ArrayList<>((Set<?>) value))).toString();
                            } else if (value instanceof Boolean) {
                                // Booleans are stored as "1" or "0"; parseValue turns them back by
                                // comparing the integer with 1.
                                valueStr = (Boolean) value ? "1" : "0";
                            } else {
                                valueStr = String.valueOf(value);
                            }
                            values.put(Schema.valueColumn, valueStr);

                            // Types tagOf does not know, such as Double, are tagged as strings, so
                            // 1.5d is read back as the String "1.5".
                            values.put(Schema.tagColumn, tagOf(value).tagValue);
                            values.put(Schema.nameColumn, preferenceName);
                            // The unique index on (name, key) makes replace overwrite the old row
                            // for that pair instead of adding a second one.
                            session.database.replace(Schema.tableName, null, values);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the batch early; the finally block still closes the session, which
            // commits the rows already written.
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
        // Broadcasts are sent after the session and the cache monitor are released.
        broadcastChanges(notifyKeys);
        // True when at least one key was written with a new value or had its row deleted.
        return notifyKeys.size() > 0;
    }

    public final Map<String, Object> getAll() {
        HashMap<String, Object> all = new HashMap<>();
        synchronized (entries) {
            boolean stale = false;

            // A single stale entry makes the whole cache be rebuilt rather than refreshing entries
            // one at a time.
            for (Entry<String, PrefEntry> entry : entries.entrySet()) {
                if (entry.getValue().needsReload) {
                    stale = true;
                    break;
                }
            }

            // Clearing first also drops cached keys whose rows no longer exist, which a reload
            // alone would keep.
            if (stale) {
                entries.clear();
                reload();
            }
            for (Entry<String, PrefEntry> entry : entries.entrySet()) {
                // getValue hands back a copy of any Set, so callers cannot change the cached set.
                all.put(entry.getKey(), entry.getValue().getValue());
            }
        }
        return all;
    }

    public final boolean clear() {
        int deleted = 0;
        synchronized (entries) {
            // The cache is emptied even if the delete below fails.
            entries.clear();
            DbSession session = sessionFactory.openSession(true);
            try {
                String where = Schema.nameColumn + " = ? ";
                deleted = session.database.delete(
                        Schema.tableName,
                        where,
                        new String[] {preferenceName});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (session != null) {
                    session.close();
                }
            }
        }
        // The clear broadcast goes out only when at least one row for this name was removed;
        // clearing an empty group returns false silently.
        if (deleted > 0) {
            Intent intent = new Intent("shared_pref_clear");
            intent.putExtra(Schema.nameColumn, preferenceName);
            intent.putExtra("pid", Process.myPid());
            context.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    private void broadcastChanges(Set<String> keys) {
        // One broadcast per changed key, each carrying the preference name, the key and this
        // process's pid.
        for (String key : keys) {
            Intent intent = new Intent("shared_pref_change");
            intent.putExtra(Schema.nameColumn, preferenceName);
            intent.putExtra(Schema.keyColumn, key);
            intent.putExtra("pid", Process.myPid());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Adds or overwrites cached entries from every row of this name but never removes cached keys;
     * callers that need removals clear the map first. Callers hold the entries monitor.
     */
    public final void reload() {
        DbSession session = sessionFactory.openSession(false);
        try {
            Cursor cursor = session.database.query(
                    Schema.tableName,
                    Schema.entryColumns,
                    Schema.nameColumn + " = ? ", new String[]{preferenceName}, null, null, null);
            while (cursor.moveToNext()) {
                PrefEntry propertyEntry = new PrefEntry();
                // Column indexes follow Schema.entryColumns: 0 is the key, 1 the value, 2 the tag.
                propertyEntry.key = cursor.getString(0);
                propertyEntry.value = parseValue(cursor.getString(1), cursor.getString(2));
                propertyEntry.needsReload = false;
                entries.put(propertyEntry.key, propertyEntry);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Re-reads one stale entry; returns false and drops it from the cache when its row no longer
     * exists, otherwise stores the fresh value and clears the flag.
     */
    private boolean refreshEntry(PrefEntry entry) {
        boolean del = false;
        DbSession session = sessionFactory.openSession(false);
        try {
            Cursor cursor = session.database.query(
                    Schema.tableName,
                    Schema.entryColumns,
                    buildSelection(
                            Schema.nameColumn + " = ? ",
                            Schema.keyColumn + "= ?"),
                    new String[]{preferenceName, entry.key},
                    null, null, null);
            if (cursor.moveToNext()) {
                entry.value = parseValue(cursor.getString(1), cursor.getString(2));
            } else {
                del = true;
            }
            cursor.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (session != null) {
                session.close();
            }
        }
        if (del) {
            entries.remove(entry.key);
            return false;
        }
        entry.needsReload = false;
        return true;
    }

    /**
     * Tag strings stored in the tag column, one per supported value type.
     */
    enum MetaTag {
        TAG_INTEGER("tag_integer"), TAG_SET("tag_set"), TAG_BOOLEAN("tag_boolean"),
        TAG_LONG("tag_long"), TAG_FLOAT("tag_float"), TAG_STRING("tag_string");
        String tagValue;

        MetaTag(String tag) {
            tagValue = tag;
        }

        public static MetaTag fromTag(String tag) {
            switch (tag) {
                case "tag_integer":
                    return TAG_INTEGER;
                case "tag_set":
                    return TAG_SET;
                case "tag_boolean":
                    return TAG_BOOLEAN;
                case "tag_long":
                    return TAG_LONG;
                case "tag_float":
                    return TAG_FLOAT;
                case "tag_string":
                    return TAG_STRING;
                // Any unknown tag text is treated as a string, so parseValue returns the stored
                // text unchanged.
                default:
                    return TAG_STRING;
            }
        }
    }

    /**
     * One cached preference; needsReload tells readers the value must be fetched again before use.
     */
    public final static class PrefEntry {

        public PrefEntry() {
        }

        public String key;
        public boolean needsReload;
        Object value;

        public final Object getValue() {
            // Sets are copied on the way out; other supported values are immutable boxes or
            // Strings and are returned as they are.
            return value instanceof Set<?> ? new HashSet<>((Set<?>) value) : value;
        }
    }


    /**
     * Turns the stored text back into the type named by its tag; only JSON errors are caught here
     * and give null.
     */
    private static Object parseValue(String valueStr, String tagStr) {
        MetaTag tag = MetaTag.fromTag(tagStr);
        try {
            switch (tag) {
                case TAG_STRING:
                    return String.valueOf(valueStr);
                case TAG_BOOLEAN:
                    // Example: "1" gives true; "0" or any other integer gives false.
                    return Integer.valueOf(valueStr) == 1;
                case TAG_INTEGER:
                    return Integer.valueOf(valueStr);
                case TAG_LONG:
                    return Long.valueOf(valueStr);
                case TAG_FLOAT:
                    return Float.valueOf(valueStr);
                case TAG_SET:
                    // Each array element is cast to String, matching how commitMap writes sets of
                    // strings.
                    JSONArray array = new JSONArray(valueStr);
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        set.add((String) array.get(i));
                    }
                    return set;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Order of checks has no overlap since these types are unrelated; anything else, including
     * null, falls back to the string tag.
     */
    static MetaTag tagOf(Object value) {
        if (value instanceof Integer) {
            return MetaTag.TAG_INTEGER;
        } else if (value instanceof String) {
            return MetaTag.TAG_STRING;
        } else if (value instanceof Float) {
            return MetaTag.TAG_FLOAT;
        } else if (value instanceof Long) {
            return MetaTag.TAG_LONG;
        } else if (value instanceof Set<?>) {
            return MetaTag.TAG_SET;
        } else if (value instanceof Boolean) {
            return MetaTag.TAG_BOOLEAN;
        }
        return MetaTag.TAG_STRING;
    }

    static final class SessionFactory {
        private FileChannel lockChannel;
        private Context context;

        public SessionFactory(Context context, File lockFile) {
            this.context = context;
            try {
                // If the lock file cannot be opened the channel stays null, and every later
                // openSession fails and returns null.
                this.lockChannel = new RandomAccessFile(lockFile, "rw").getChannel();
            } catch (Exception e) {
            }
        }

        /**
         * Returns null instead of throwing when the session cannot be opened, so callers must
         * handle a null session.
         */
        public final DbSession openSession(boolean write) {
            DbSession session = null;
            try {
                session = new DbSession(context, lockChannel, write);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return session;
        }
    }

    // Holds the in-process lock and the cross-process file lock until closed.
    final static class DbSession {
        /**
         * Static, so one session at a time exists in the whole process; FileChannel.lock would
         * otherwise throw when the same JVM already holds the file lock.
         */
        private static ReentrantLock lock = new ReentrantLock();
        private boolean closed;
        private boolean transactionOpen;
        SQLiteDatabase database;
        private FileLock fileLock;
        private SQLiteOpenHelper helper;

        public DbSession(Context context, FileChannel channel, boolean write) throws IOException {
            // Taken before the file lock; both are released in the reverse order by close or on
            // failure below.
            lock.lock();
            try {
                // Blocks until no other process holds the lock on the shared file.
                fileLock = channel.lock();
                helper = new SpDatabaseHelper(context);
                if (write) {
                    database = helper.getWritableDatabase();
                } else {
                    database = helper.getReadableDatabase();
                }
            } catch (Exception e) {
                // On failure both locks are released before rethrowing, so a failed open never
                // leaves the others blocked.
                if (fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (Exception e1) {
                    }
                }
                lock.unlock();
                throw e;
            }
        }

        /**
         * Safe to call more than once; the closed flag makes later calls do nothing.
         */
        public final void close() {
            if (!closed) {
                try {
                    // Any open transaction is committed, not rolled back, when the session closes.
                    if (transactionOpen) {
                        transactionOpen = false;
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                    database.close();
                    helper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fileLock.release();
                } catch (Exception e) {
                }
                lock.unlock();
                closed = true;
            }
        }

        /**
         * Nested calls are ignored, so a session has at most one transaction however many rows it
         * writes.
         */
        public final void beginTransaction() {
            if (!transactionOpen) {
                transactionOpen = true;
                database.beginTransaction();
            }
        }

        @Override
        protected final void finalize() {
            close();
        }
    }

    static final class SpDatabaseHelper extends SQLiteOpenHelper {

        public SpDatabaseHelper(Context context) {
            // Schema version 2; opening a database created at version 1 runs onUpgrade.
            super(context, "virgo_mpsp.db", null, 2);
        }


        @Override
        public final void onCreate(SQLiteDatabase db) {
            // Dropping first removes any leftover table before it is recreated with the unique
            // index.
            db.execSQL(Schema.dropTableSql);
            db.execSQL(Schema.createTableSql);
            db.execSQL(Schema.createIndexSql);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 is migrated; upgrades from any other version leave the table as it
            // is.
            if (oldVersion == 1) {
                // Rows are read into memory before the drop, then written back into the new table
                // that has the unique (name, key) index.
                Map<String, Map<String, RowEntry>> spMap = loadRows(db);
                db.execSQL(Schema.dropTableSql);
                db.execSQL(Schema.createTableSql);
                db.execSQL(Schema.createIndexSql);
                try {
                    db.beginTransaction();
                    for (Entry<String, Map<String, RowEntry>> nameValue : spMap.entrySet()) {
                        String name = nameValue.getKey();
                        for (Entry<String, RowEntry> keyValue : nameValue.getValue().entrySet()) {
                            String key = keyValue.getKey();
                            RowEntry rowValue = keyValue.getValue();
                            ContentValues values = new ContentValues();
                            values.put(Schema.nameColumn, name);
                            values.put(Schema.keyColumn, key);
                            values.put(Schema.valueColumn, rowValue.value);
                            values.put(Schema.tagColumn, rowValue.tag);
                            // replace keeps one row per (name, key) even if the old table held
                            // duplicates.
                            db.replace(Schema.tableName, null, values);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
            }
        }

        static final class RowEntry {
            public String tag;
            public String value;
        }

        private static Map<String, Map<String, RowEntry>> loadRows(SQLiteDatabase db) {
            Map<String, Map<String, RowEntry>> spMap = new HashMap<>();
            try {
                // Column indexes below follow Schema.allColumns: name, key, value, tag.
                Cursor cursor = db.query(Schema.tableName, Schema.allColumns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String key = cursor.getString(1);
                    String value = cursor.getString(2);
                    String tag = cursor.getString(3);
                    // Rows with any empty field are dropped during migration.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(tag)) {
                        continue;
                    }
                    Map<String, RowEntry> rows = spMap.get(name);
                    if (rows == null) {
                        rows = new HashMap<>();
                        spMap.put(name, rows);
                    }
                    RowEntry entry = rows.get(key);
                    if (entry == null) {
                        entry = new RowEntry();
                        rows.put(key, entry);
                    }
                    // For duplicate (name, key) rows the last one read overwrites the earlier
                    // ones.
                    entry.tag = tag;
                    entry.value = value;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return spMap;
        }
    }

    /**
     * Table, column and SQL definitions shared by the helper and the query code.
     */
    public static final class Schema {

        public static String createIndexSql;
        public static String createTableSql;
        public static String nameColumn;
        public static String tagColumn;
        public static String valueColumn;
        public static String keyColumn;

        public static String tableName;
        public static final String[] entryColumns;
        public final static String[] allColumns;
        public final static String dropTableSql;

        public static String idColumn;
        public static String indexName;

        static {
            idColumn = "_id";
            keyColumn = "sp_key";
            valueColumn = "sp_value";
            tagColumn = "sp_tag";
            nameColumn = "sp_name";
            tableName = "sp_form";
            indexName = "sp_index";
            createTableSql = "CREATE TABLE if not exists " + tableName
                    + " (" + keyColumn + " TEXT, " + valueColumn + " TEXT ,"
                    + tagColumn + " TEXT ," + nameColumn + " TEXT )";
            // The unique index on (name, key) is what lets replace act as an upsert for one
            // preference key.
            createIndexSql = "CREATE UNIQUE INDEX if not exists " + indexName
                    + " on " + tableName + " (" + nameColumn
                    + ", " + keyColumn + ")";
            dropTableSql = "DROP TABLE IF EXISTS " + tableName;
            // The order of these arrays fixes the cursor column indexes used when rows are read.
            entryColumns = new String[]{keyColumn, valueColumn, tagColumn};
            allColumns = new String[]{nameColumn, keyColumn, valueColumn, tagColumn};
        }
    }

    /**
     * Joins two WHERE clauses with AND, e.g. "sp_name = ? " and "sp_key= ?" give "(sp_name = ? )
     * AND (sp_key= ?)"; if a is empty, b is returned as is.
     */
    private static String buildSelection(String a, String b) {
        String where = b;
        if (!TextUtils.isEmpty(a)) {
            where = a;
            if (!TextUtils.isEmpty(b)) {
                where = new StringBuilder()
                        .append("(")
                        .append(a)
                        .append(") AND (")
                        .append(b)
                        .append(")")
                        .toString();
            }
        }
        return where;
    }
}
