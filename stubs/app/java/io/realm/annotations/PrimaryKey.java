/*
 * Stand-in for the Realm database's @PrimaryKey annotation (realm-java): part of an in-memory
 * replacement of Realm, as the native library can't load on a desktop JVM. Kept at run time so
 * the in-memory store can find the key of a model class by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a row: copyToRealmOrUpdate replaces the row with an equal value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
