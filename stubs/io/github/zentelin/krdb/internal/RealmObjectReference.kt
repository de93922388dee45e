// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal

import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.UpdatePolicy
import io.github.zentelin.krdb.internal.interop.NativePointer
import io.github.zentelin.krdb.internal.interop.PropertyKey
import io.github.zentelin.krdb.internal.interop.RealmListT
import io.github.zentelin.krdb.internal.interop.RealmMapT
import io.github.zentelin.krdb.internal.interop.RealmObjectInterop
import io.github.zentelin.krdb.internal.interop.RealmValue
import io.github.zentelin.krdb.types.BaseRealmObject
import io.github.zentelin.krdb.types.RealmAny
import io.github.zentelin.krdb.types.TypedRealmObject

// What the generated property accessors use. A key is the index of the property among the
// class's stored properties (Mediator.properties).

/**
 * An object of an open write transaction (its owner).
 */
class RealmObjectReference<T : BaseRealmObject>(val owner: MutableRealmImpl, val target: T) : RealmObjectInterop {
    val mediator: Mediator get() = Mediator
    override val objectPointer: NativePointer<Any> = NativePointer(target)

    fun checkValid() {
        owner.asValidLiveRealmReference()
    }
}

/**
 * The reference of obj when an open write transaction has it, else null (an unmanaged object).
 */
fun getRealmObjectReference(obj: BaseRealmObject): RealmObjectReference<out BaseRealmObject>? =
    liveTransactions.firstOrNull { it.manages(obj) }?.let { RealmObjectReference(it, obj) }

// Named apart on the JVM, where its getter would clash with getRealmObjectReference.
@get:JvmName("realmObjectReferenceOf")
val BaseRealmObject.realmObjectReference: RealmObjectReference<out BaseRealmObject>?
    get() = getRealmObjectReference(this)

fun copyToRealm(
    mediator: Mediator,
    realm: MutableRealm,
    instance: BaseRealmObject,
    updatePolicy: UpdatePolicy,
    cache: Map<*, *>,
): BaseRealmObject = realm.copyToRealm(instance as TypedRealmObject)

object RealmObjectHelper {
    fun setValueTransportByKey(obj: RealmObjectReference<out BaseRealmObject>, key: PropertyKey, transport: RealmValue) {
        Mediator.set(obj.target, key, transport.value)
    }
}

class ListOperator(private val list: MutableList<Any?>) {
    fun insertAll(index: Int, elements: Collection<RealmAny?>, updatePolicy: UpdatePolicy, cache: Map<*, *>): Boolean =
        list.addAll(index, elements.map { it?.value })
}

class MapOperator(private val map: MutableMap<String, Any?>) {
    fun putAll(from: Map<String, RealmAny?>, updatePolicy: UpdatePolicy, cache: Map<*, *>) {
        from.forEach { (key, value) -> map[key] = value?.value }
    }
}

@Suppress("UNCHECKED_CAST")
fun realmAnyListOperator(
    mediator: Mediator,
    owner: MutableRealmImpl,
    list: NativePointer<RealmListT>,
    issueDynamicObject: Boolean,
    issueDynamicMutableObject: Boolean,
) = ListOperator(list.target as MutableList<Any?>)

@Suppress("UNCHECKED_CAST")
fun realmAnyMapOperator(
    mediator: Mediator,
    owner: MutableRealmImpl,
    map: NativePointer<RealmMapT>,
    issueDynamicObject: Boolean,
    issueDynamicMutableObject: Boolean,
) = MapOperator(map.target as MutableMap<String, Any?>)
