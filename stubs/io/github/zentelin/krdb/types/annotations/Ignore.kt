// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.types.annotations

/**
 * The property is not stored.
 */
@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
