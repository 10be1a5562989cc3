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
import java.util.Comparator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /** The stored objects found, which deleteAllFromRealm removes from the store. */
    private final List<Object> rows;
    /** The copies of them handed out, in the same order. */
    private final List<E> copies;

    RealmResults(Realm realm, Class<E> clazz, List<Object> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = new ArrayList<>(rows);
        this.copies = new ArrayList<>(rows.size());
        for (Object row : rows) {
            copies.add(clazz.cast(ModelFields.copy(row)));
        }
    }

    private RealmResults(Realm realm, Class<E> clazz, List<Object> rows, List<E> copies) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
        this.copies = copies;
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
        final Field field = ModelFields.field(clazz, fieldName);
        Class<?> type = field.getType();
        if (!type.isPrimitive() && !Comparable.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type.getSimpleName()
                    + " cannot be sorted.");
        }
        Comparator<Object> byValue = Comparator.nullsFirst((a, b) -> ((Comparable<Object>) a).compareTo(b));
        if (sortOrder == Sort.DESCENDING) {
            byValue = byValue.reversed();
        }
        final Comparator<Object> order = byValue;
        List<Integer> indices = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            indices.add(i);
        }
        indices.sort((i, j) -> order.compare(ModelFields.get(field, rows.get(i)), ModelFields.get(field, rows.get(j))));
        List<Object> sortedRows = new ArrayList<>(rows.size());
        List<E> sortedCopies = new ArrayList<>(rows.size());
        for (int i : indices) {
            sortedRows.add(rows.get(i));
            sortedCopies.add(copies.get(i));
        }
        return new RealmResults<>(realm, clazz, sortedRows, sortedCopies);
    }

    /**
     * Removes these rows from the store (inside a write transaction) and empties the results.
     * True when there was anything to remove.
     */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        if (rows.isEmpty()) {
            return false;
        }
        realm.deleteRows(clazz, rows);
        rows.clear();
        copies.clear();
        return true;
    }
}
