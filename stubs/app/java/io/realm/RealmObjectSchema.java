/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the schema of one model class (its fields, their types
 * and attributes), as a migration sees it.
 */
package io.realm;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one class in the store's schema.
 */
public class RealmObjectSchema {

    private final String className;
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    private final Map<String, EnumSet<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Adds a field. A field name may occur once, and one field at most may be the primary key.
     */
    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Field name can not be null or empty");
        }
        if (fieldType == null) {
            throw new IllegalArgumentException("Non-null 'fieldType' required.");
        }
        if (fieldTypes.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        EnumSet<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        if (attributes != null) {
            for (FieldAttribute attribute : attributes) {
                set.add(attribute);
            }
        }
        if (set.contains(FieldAttribute.PRIMARY_KEY)) {
            for (EnumSet<FieldAttribute> other : fieldAttributes.values()) {
                if (other.contains(FieldAttribute.PRIMARY_KEY)) {
                    throw new IllegalStateException("A primary key is already defined in '" + className + "'");
                }
            }
        }
        fieldTypes.put(fieldName, fieldType);
        fieldAttributes.put(fieldName, set);
        return this;
    }
}
