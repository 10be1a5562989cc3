/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the type name io.realm.rx refers to; no caller
 * builds one.
 */
package io.realm;

/**
 * An object read through a {@link DynamicRealm}.
 */
public class DynamicRealmObject extends RealmObject {
}
