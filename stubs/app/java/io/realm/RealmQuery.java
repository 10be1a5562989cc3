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

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    /** The open groups, innermost first; the last one is the query itself. */
    private final Deque<List<Condition>> groups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field field = stringField(fieldName);
        return add(row -> Objects.equals(ModelFields.get(field, row), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field field = integerField(fieldName);
        return add(row -> sameInteger(ModelFields.get(field, row), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        final Field field = stringField(fieldName);
        return add(row -> !Objects.equals(ModelFields.get(field, row), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        final Field field = integerField(fieldName);
        return add(row -> !sameInteger(ModelFields.get(field, row), value));
    }

    /**
     * Rows whose string field holds the value; with {@link Case#INSENSITIVE} letter case is not
     * told apart. A null field holds nothing.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        final Field field = stringField(fieldName);
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required.");
        }
        final boolean insensitive = casing == Case.INSENSITIVE;
        final String wanted = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(row -> {
            String text = (String) ModelFields.get(field, row);
            if (text == null) {
                return false;
            }
            return (insensitive ? text.toLowerCase(Locale.ROOT) : text).contains(wanted);
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without a matching beginGroup()");
        }
        final List<Condition> group = groups.pop();
        return add(row -> matchesAll(group, row));
    }

    /**
     * The rows that meet the conditions now, in the order they were stored.
     */
    public RealmResults<E> findAll() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without a matching endGroup()");
        }
        List<Condition> conditions = groups.peek();
        List<Object> matched = new ArrayList<>();
        for (Object row : realm.rows(clazz)) {
            if (matchesAll(conditions, row)) {
                matched.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, matched);
    }

    private RealmQuery<E> add(Condition condition) {
        groups.peek().add(condition);
        return this;
    }

    private static boolean matchesAll(List<Condition> conditions, Object row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameInteger(Object fieldValue, Integer value) {
        if (fieldValue == null || value == null) {
            return fieldValue == value;
        }
        return ((Number) fieldValue).longValue() == value.longValue();
    }

    private Field stringField(String fieldName) {
        Field field = ModelFields.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw typeMismatch(field, "a String");
        }
        return field;
    }

    private Field integerField(String fieldName) {
        Field field = ModelFields.field(clazz, fieldName);
        Class<?> type = field.getType();
        if (type != int.class && type != long.class && type != short.class && type != byte.class
                && type != Integer.class && type != Long.class && type != Short.class && type != Byte.class) {
            throw typeMismatch(field, "an integer");
        }
        return field;
    }

    private IllegalArgumentException typeMismatch(Field field, String given) {
        return new IllegalArgumentException("Field '" + field.getName() + "' of class '" + clazz.getSimpleName()
                + "' has type " + field.getType().getSimpleName() + ", queried with " + given + ".");
    }
}
