/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file (no Realm counterpart; it takes the place of the
 * database file): the rows of one configuration, shared by every Realm opened with it.
 */
package io.realm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    /** Held by the one write transaction that may run at a time. */
    final ReentrantLock writeLock = new ReentrantLock();

    final RealmSchema schema = new RealmSchema();

    /**
     * The committed rows, per model class. Neither the map nor its lists change once published
     * here, and the rows in them are never changed either: readers on any thread take this
     * snapshot without locking, and a commit publishes a new one.
     */
    volatile Map<Class<?>, List<Object>> committed = Collections.emptyMap();

    /** Guarded by the lock of Realm's store table. */
    long schemaVersion;

    /** Guarded by the lock of Realm's store table. */
    int openInstances;

    RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Publishes the tables a write transaction built; the caller gives them up.
     */
    void commit(Map<Class<?>, List<Object>> tables) {
        Map<Class<?>, List<Object>> frozen = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet()) {
            frozen.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
        committed = Collections.unmodifiableMap(frozen);
    }
}
