/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: attributes of fields added to a schema.
 */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
