// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.dynamic

import com.google.gson.JsonElement
import io.github.zentelin.krdb.internal.Storage
import kotlin.reflect.KClass

/**
 * A file's content seen without its classes: schema() gives each class name with its property
 * names.
 */
class DynamicRealm(
    private val schemaVersion: Long,
    private val schema: Map<String, List<String>>,
) {
    fun schemaVersion(): Long = schemaVersion

    fun schema(): Map<String, List<String>> = schema
}

/**
 * An object by its property names.
 */
open class DynamicRealmObject(
    val className: String,
    protected open val values: Map<String, Any?>,
) {
    fun <T : Any> getValue(propertyName: String, clazz: KClass<T>): T {
        // A property that the current classes no longer have is still in its file form.
        val value = values[propertyName].let {
            if (it is JsonElement) Storage.gson.fromJson(it, clazz.javaObjectType) else it
        }
        return clazz.javaObjectType.cast(value)
            ?: throw IllegalArgumentException("$className.$propertyName holds no value")
    }
}

class DynamicMutableRealmObject(
    className: String,
    override val values: MutableMap<String, Any?>,
) : DynamicRealmObject(className, values) {
    fun set(propertyName: String, value: Any?): DynamicMutableRealmObject = apply {
        values[propertyName] = value
    }
}
