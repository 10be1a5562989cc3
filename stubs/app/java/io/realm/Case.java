/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: case handling of RealmQuery.contains.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
