/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the migration hook of a configuration.
 */
package io.realm;

/**
 * Called when a configuration's schema version rises over the version the store was opened with.
 * A store that is created fresh (as the in-memory one is at every start of the process) needs no
 * migration, so it is not called then.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
