/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the schema of a store, as a migration sees it (a store
 * here is always new, so no migration runs; RealmHelper's migration names these types).
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The classes of a store, by name (the simple class name, as Realm names its tables).
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /**
     * The schema of the named class, or null when the store has no such class.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * Adds a class without fields.
     */
    public RealmObjectSchema create(String className) {
        RealmObjectSchema schema = new RealmObjectSchema();
        classes.put(className, schema);
        return schema;
    }
}
