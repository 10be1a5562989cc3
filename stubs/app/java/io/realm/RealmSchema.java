/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the schema of a store, as a migration sees it. The store
 * enters each model class here (from its stored fields) the first time it queries or stores it.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The classes of a store, by name (the simple class name, as Realm names its tables).
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    /**
     * The schema of the named class, or null when the store has no such class.
     */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    /**
     * Adds a class without fields; fails when the store has the class already.
     */
    public synchronized RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(className);
        classes.put(className, schema);
        return schema;
    }

    synchronized void register(Class<?> modelClass) {
        String className = modelClass.getSimpleName();
        if (classes.containsKey(className)) {
            return;
        }
        RealmObjectSchema schema = create(className);
        for (Field field : ModelFields.persistedFields(modelClass)) {
            if (ModelFields.isPrimaryKey(field)) {
                schema.addField(field.getName(), field.getType(), FieldAttribute.PRIMARY_KEY);
            } else if (field.getType().isPrimitive()) {
                schema.addField(field.getName(), field.getType(), FieldAttribute.REQUIRED);
            } else {
                schema.addField(field.getName(), field.getType());
            }
        }
    }
}
