/*
 * Stand-in for the Realm database (realm-java): an in-memory replacement, as the native library
 * can't load on a desktop JVM. This file: the schema of one model class (its fields and their
 * types), as a migration sees it.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one class in the store's schema.
 */
public class RealmObjectSchema {

    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldTypes.put(fieldName, fieldType);
        return this;
    }
}
