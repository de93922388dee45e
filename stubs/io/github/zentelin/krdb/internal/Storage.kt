// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import io.github.zentelin.krdb.types.annotations.Ignore
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaType

/**
 * A file's content at one moment: per class name, each object as a map of property name to
 * value, and per class name its property names.
 */
internal class Snapshot(
    val version: Long,
    val schema: Map<String, List<String>>,
    val rows: Map<String, List<Map<String, Any?>>>,
)

/**
 * Moves objects to and from their stored form through their mutable properties without @Ignore.
 */
object Mediator {
    private val stored = ConcurrentHashMap<KClass<*>, List<KMutableProperty1<Any, Any?>>>()

    @Suppress("UNCHECKED_CAST")
    fun properties(clazz: KClass<*>): List<KMutableProperty1<Any, Any?>> = stored.getOrPut(clazz) {
        clazz.memberProperties.filter { it is KMutableProperty1<*, *> && it.findAnnotation<Ignore>() == null }
            as List<KMutableProperty1<Any, Any?>>
    }

    fun newInstance(clazz: KClass<*>): Any = clazz.java.getDeclaredConstructor().newInstance()

    fun toRow(obj: Any): Map<String, Any?> = properties(obj::class).associate { it.name to it.get(obj) }

    fun fromRow(clazz: KClass<*>, row: Map<String, Any?>): Any = newInstance(clazz).also { obj ->
        properties(clazz).filter { it.name in row }.forEach { it.set(obj, row[it.name]) }
    }

    fun get(obj: Any, property: String): Any? = properties(obj::class).first { it.name == property }.get(obj)

    fun set(obj: Any, key: Long, value: Any?) = properties(obj::class)[key.toInt()].set(obj, value)
}

/**
 * The file is JSON: {"schemaVersion": n, "schema": {class: [property, ...]},
 * "objects": {class: [{property: value, ...}, ...]}}.
 */
internal object Storage {
    val gson: Gson = GsonBuilder().serializeNulls().create()

    fun write(path: String, snapshot: Snapshot) {
        val content = mapOf("schemaVersion" to snapshot.version, "schema" to snapshot.schema, "objects" to snapshot.rows)
        File(path).apply { parentFile?.mkdirs() }.writeText(gson.toJson(content))
    }

    // Values are read as the type of the class's property of that name; a property that the
    // classes don't have keeps its JSON form.
    fun read(path: String, classes: Map<String, KClass<*>>): Snapshot {
        val root = JsonParser.parseString(File(path).readText()).asJsonObject
        val rows = root.getAsJsonObject("objects").entrySet().associate { (name, objects) ->
            val types = classes[name]?.let { clazz -> Mediator.properties(clazz).associate { it.name to it.returnType.javaType } }
            name to objects.asJsonArray.map { row ->
                row.asJsonObject.entrySet().associate { (property, value) ->
                    val type = types?.get(property)
                    property to if (type == null) value else gson.fromJson<Any?>(value, type)
                }
            }
        }
        val schema = root.getAsJsonObject("schema").entrySet()
            .associate { (name, properties) -> name to properties.asJsonArray.map { it.asString } }
        return Snapshot(root["schemaVersion"].asLong, schema, rows)
    }
}
