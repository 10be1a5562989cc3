/*
 * Pairs an ordered Realm collection with the change set that produced it, which may be null, and
 * gives the pair value equality so two emissions compare equal when both parts match.
 */
package io.realm.rx;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollection;

import javax.annotation.Nullable;

public class CollectionChange<E extends OrderedRealmCollection> {

    private final OrderedCollectionChangeSet changeSet;
    private final E collection;

    public CollectionChange(E collection, @Nullable OrderedCollectionChangeSet changeSet) {
        this.collection = collection;
        this.changeSet = changeSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionChange<E> that = (CollectionChange<E>) o;

        // The collection must be non-null here and in hashCode, or a NullPointerException is
        // thrown.
        if (!collection.equals(that.collection)) return false;
        return changeSet != null ? changeSet.equals(that.changeSet) : that.changeSet == null;

    }

    @Override
    public int hashCode() {
        int result = collection.hashCode();
        result = 31 * result + (changeSet != null ? changeSet.hashCode() : 0);
        return result;
    }
}
