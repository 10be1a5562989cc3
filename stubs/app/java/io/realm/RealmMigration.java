/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the migration hook of a configuration.
 */
package io.realm;

/**
 * Called when a configuration's schema version rises over the version the store was opened with.
 * A store that is created fresh (as every in-memory one is) needs no migration, so it is never
 * called here.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
