/*
 * Pairs a Realm model object with its possibly null change set, giving the pair value equality and
 * a readable string form.
 */
package io.realm.rx;

import io.realm.RealmModel;

import javax.annotation.Nullable;

public class ObjectChange<E extends RealmModel> {

    private final io.realm.ObjectChangeSet changeSet;
    private final E object;

    public ObjectChange(E object, @Nullable io.realm.ObjectChangeSet changeSet) {
        this.object = object;
        this.changeSet = changeSet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps equals symmetric: a subclass
        // instance never equals a plain ObjectChange.
        if (o == null || getClass() != o.getClass()) return false;

        ObjectChange<E> that = (ObjectChange<E>) o;

        if (!object.equals(that.object)) return false;
        return changeSet != null ? changeSet.equals(that.changeSet) : that.changeSet == null;

    }

    @Override
    public int hashCode() {
        int result = object.hashCode();
        // A null change set contributes 0, which matches equals treating two null sets as equal.
        result = 31 * result + (changeSet != null ? changeSet.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ObjectChange{" +
                "object=" + object +
                ", changeset=" + changeSet +
                '}';
    }
}
