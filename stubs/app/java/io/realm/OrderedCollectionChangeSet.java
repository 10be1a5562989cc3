/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the type name io.realm.rx refers to (the
 * in-memory store sends no change notifications).
 */
package io.realm;

/**
 * Describes the changes of an ordered collection between two notifications.
 */
public interface OrderedCollectionChangeSet {
}
