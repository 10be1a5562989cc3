/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the base class of the models. It holds no
 * state, so nothing of the store shows in a model's Gson output.
 */
package io.realm;

/**
 * Base class of the app's models. The in-memory store keeps detached copies of them.
 */
public abstract class RealmObject implements RealmModel {
}
