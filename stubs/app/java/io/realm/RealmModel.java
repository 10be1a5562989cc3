/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the marker interface of model classes.
 */
package io.realm;

/**
 * Implemented by every class whose objects the store keeps.
 */
public interface RealmModel {
}
