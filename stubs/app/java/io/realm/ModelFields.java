/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file (no Realm counterpart): reflection over the stored
 * fields of model classes, and the detached copies the store takes in and hands out.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ModelFields {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private ModelFields() {
    }

    /**
     * The stored fields of a model class: those it and its superclasses declare, except static,
     * transient and {@link Ignore}d ones.
     */
    static List<Field> persistedFields(Class<?> modelClass) {
        List<Field> fields = FIELDS.get(modelClass);
        if (fields == null) {
            List<Field> found = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    found.add(field);
                }
            }
            fields = Collections.unmodifiableList(found);
            FIELDS.put(modelClass, fields);
        }
        return fields;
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

    static boolean isPrimaryKey(Field field) {
        return field.isAnnotationPresent(PrimaryKey.class);
    }

    /**
     * The {@link PrimaryKey} field of a model class, or null when it has none.
     */
    static Field primaryKey(Class<?> modelClass) {
        for (Field field : persistedFields(modelClass)) {
            if (isPrimaryKey(field)) {
                return field;
            }
        }
        return null;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field '" + field.getName() + "'", e);
        }
    }

    /**
     * A copy of a model object that shares nothing mutable with it (dates, byte arrays, lists and
     * linked objects are copied too). Ignored fields keep the value a new object starts with.
     */
    static <E> E copy(E object) {
        return copy(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object, IdentityHashMap<Object, Object> copied) {
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        Class<?> modelClass = object.getClass();
        E copy = (E) newInstance(modelClass);
        copied.put(object, copy);
        try {
            for (Field field : persistedFields(modelClass)) {
                field.set(copy, copyValue(field.get(object), copied));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot copy " + modelClass.getName(), e);
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value, IdentityHashMap<Object, Object> copied) {
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof RealmModel) {
            return copy(value, copied);
        }
        if (value instanceof List) {
            List<Object> list = value instanceof RealmList ? new RealmList<>() : new ArrayList<>();
            for (Object element : (List<Object>) value) {
                list.add(copyValue(element, copied));
            }
            return list;
        }
        // null, String, boxed primitives: nothing to copy
        return value;
    }

    private static Object newInstance(Class<?> modelClass) {
        try {
            Constructor<?> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " needs a constructor without arguments", e);
        }
    }
}
