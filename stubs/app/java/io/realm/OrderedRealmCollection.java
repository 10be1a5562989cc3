/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the list type RealmResults and RealmList share.
 */
package io.realm;

import java.util.List;

/**
 * An ordered collection of store objects: {@link RealmResults} and {@link RealmList}.
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
