/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the rows a query found. Unlike Realm's live results they
 * are a snapshot: detached copies taken when the query ran, so changing one changes nothing in
 * the store.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /** The stored objects found, which deleteAllFromRealm removes from the store. */
    private final List<Object> rows;
    /** The copies of them handed out, in the same order. */
    private final List<E> copies = new ArrayList<>();

    RealmResults(Realm realm, Class<E> clazz, List<Object> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
        for (Object row : rows) {
            copies.add(clazz.cast(ModelFields.copy(row)));
        }
    }

    @Override
    public E get(int location) {
        return copies.get(location);
    }

    @Override
    public int size() {
        return copies.size();
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * The same rows, ordered by the field's stored value (nulls first when ascending); rows with
     * equal values keep their order.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field field = ModelFields.field(clazz, fieldName);
        Comparator<Object> order = Comparator.comparing(row -> (Comparable<Object>) ModelFields.get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<Object> sorted = new ArrayList<>(rows);
        sorted.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        return new RealmResults<>(realm, clazz, sorted);
    }

    /**
     * Removes these rows from the store (inside a write transaction) and empties the results.
     */
    public void deleteAllFromRealm() {
        Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(rows);
        realm.rows(clazz).removeIf(doomed::contains);
        rows.clear();
        copies.clear();
    }
}
