/*
 * Stand-in for the Realm database's @Ignore annotation (realm-java): part of an in-memory
 * replacement of Realm, as the native library can't load on a desktop JVM. Kept at run time so
 * the in-memory store can leave such fields out of what it stores.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that is not stored: rows read back carry the field's default value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
