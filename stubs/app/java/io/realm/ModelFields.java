/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file (no Realm counterpart): reflection over the stored
 * fields of model classes, and the detached copies the store takes in and hands out.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelFields {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private ModelFields() {
    }

    /**
     * The stored fields of a model class: those it declares, except static, transient and
     * {@link Ignore}d ones.
     */
    private static List<Field> persistedFields(Class<?> modelClass) {
        return FIELDS.computeIfAbsent(modelClass, c -> {
            List<Field> found = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    found.add(field);
                }
            }
            return found;
        });
    }

    /**
     * The stored field of that name; a query or sort on any other name fails, as in Realm.
     */
    static Field field(Class<?> modelClass, String fieldName) {
        for (Field field : persistedFields(modelClass)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + modelClass.getSimpleName() + "'.");
    }

    /**
     * The {@link PrimaryKey} field of a model class, or null when it has none.
     */
    static Field primaryKey(Class<?> modelClass) {
        for (Field field : persistedFields(modelClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A copy of a model object, field by field. The stored models hold only strings and numbers,
     * so the copy shares nothing mutable with the original.
     */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : persistedFields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
