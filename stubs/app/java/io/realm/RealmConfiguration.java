/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the configuration. Each one built holds its own empty
 * in-memory store, in the place of the database file it names in Realm.
 */
package io.realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealmConfiguration {

    /** Rows per model class; see {@link Realm}. */
    final Map<Class<?>, List<Object>> store = new HashMap<>();

    private RealmConfiguration() {
    }

    /**
     * A store built here is new and so already at the configuration's schema version: no
     * migration is ever due, and the version and migration given are not kept.
     */
    public static class Builder {

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
