/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: queries over the rows of one model class. Conditions are
 * ANDed; beginGroup()/endGroup() bracket conditions (a group with none in it matches every row).
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    /** The open groups, innermost first; the last one is the query itself. */
    private final Deque<List<Predicate<Object>>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new ArrayList<>());
    }

    /** The value is a String or an int, as the field is. */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        Field field = ModelFields.field(clazz, fieldName);
        return add(row -> Objects.equals(ModelFields.get(field, row), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        Field field = ModelFields.field(clazz, fieldName);
        return add(row -> !Objects.equals(ModelFields.get(field, row), value));
    }

    /**
     * Rows whose string field holds the value; with {@link Case#INSENSITIVE} letter case is not
     * told apart. A null field holds nothing.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = ModelFields.field(clazz, fieldName);
        boolean insensitive = casing == Case.INSENSITIVE;
        String wanted = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(row -> {
            String text = (String) ModelFields.get(field, row);
            return text != null && (insensitive ? text.toLowerCase(Locale.ROOT) : text).contains(wanted);
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<Predicate<Object>> group = groups.pop();
        return add(row -> group.stream().allMatch(condition -> condition.test(row)));
    }

    /**
     * The rows that meet the conditions now, in the order they were stored.
     */
    public RealmResults<E> findAll() {
        List<Object> matched = new ArrayList<>();
        for (Object row : realm.rows(clazz)) {
            if (groups.peek().stream().allMatch(condition -> condition.test(row))) {
                matched.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, matched);
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.peek().add(condition);
        return this;
    }
}
