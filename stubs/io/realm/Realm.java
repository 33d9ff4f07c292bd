/*
 * Instances opened on the same file share one Store from a static map, keyed by the file path.
 * Opening and closing instances changes the Store's open count, which deleteRealm checks. The
 * stored version is compared with the configuration's only when the Store is first created.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm database (its Android build runs on Android only). Rows live in memory,
 * one table a model class keyed by its @PrimaryKey field, and every commit writes them as JSON to
 * the configured file in the app's files folder, so they outlive a restart. insertOrUpdate stores
 * a copy; queries hand back the stored rows, and copyFromRealm detached copies.
 */
public final class Realm {

    private static final Gson GSON = new Gson();
    private static final Map<String, Store> STORES = new HashMap<>();
    static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
        store.openInstances++;
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Throws when no default configuration was set, unlike Realm, where init(Context) already
        // sets one.
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and Realm.setDefaultConfiguration() first");
        }
        Store store = STORES.get(defaultConfiguration.file.getPath());
        if (store == null) {
            store = new Store(defaultConfiguration);
            STORES.put(defaultConfiguration.file.getPath(), store);
        }
        return new Realm(store);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.file.getPath());
        if (store != null && store.openInstances > 0) {
            throw new IllegalStateException("It's not allowed to delete the file of an open Realm");
        }
        STORES.remove(configuration.file.getPath());
        return configuration.file.delete();
    }

    /**
     * Empty here, so writes outside a transaction are accepted, unlike Realm, which throws
     * IllegalStateException for them.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    /** Drops what the open transaction changed by reading the file back. */
    public void cancelTransaction() {
        store.load();
    }

    public void insertOrUpdate(RealmObject object) {
        RealmObject copy = copy(object);
        store.table(copy.getClass()).put(primaryKey(copy), copy);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : store.table(clazz).values()) {
            row.realm = this;
            rows.add(clazz.cast(row));
        }
        return new RealmQuery<>(this, rows);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public void deleteAll() {
        store.tables.clear();
    }

    public void close() {
        store.openInstances--;
    }

    void delete(RealmObject object) {
        store.table(object.getClass()).remove(primaryKey(object));
        object.realm = null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    private static Object primaryKey(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    return RealmQuery.read(field, object);
                }
            }
        }
        return new Object();
    }

    /** The rows of one file, shared by every instance opened on it. */
    private static final class Store {
        final File file;
        final Map<String, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
        long version;
        int openInstances;

        Store(RealmConfiguration configuration) {
            this.file = configuration.file;
            load();
            if (version < configuration.schemaVersion) {
                // Without a migration the version is simply raised here, whereas Realm throws
                // RealmMigrationNeededException when an existing file's schema version is lower
                // and none is given.
                if (file.exists() && configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(tables.keySet()), version, configuration.schemaVersion);
                }
                version = configuration.schemaVersion;
                save();
            }
        }

        Map<Object, RealmObject> table(Class<?> clazz) {
            Map<Object, RealmObject> table = tables.get(clazz.getName());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz.getName(), table);
            }
            return table;
        }

        void load() {
            tables.clear();
            if (!file.exists()) {
                return;
            }
            try {
                JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                version = root.get("version").getAsLong();
                for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("tables").entrySet()) {
                    Class<?> clazz = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                    Map<Object, RealmObject> table = table(clazz);
                    for (JsonElement row : entry.getValue().getAsJsonArray()) {
                        RealmObject object = (RealmObject) GSON.fromJson(row, clazz);
                        table.put(primaryKey(object), object);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
        }

        void save() {
            JsonObject root = new JsonObject();
            root.addProperty("version", version);
            JsonObject json = new JsonObject();
            for (Map.Entry<String, Map<Object, RealmObject>> table : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                for (RealmObject row : table.getValue().values()) {
                    rows.add(GSON.toJsonTree(row));
                }
                json.add(table.getKey(), rows);
            }
            root.add("tables", json);
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException("Could not write " + file, e);
            }
        }
    }
}
