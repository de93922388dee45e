// Part of a small replacement of the object store library, written for this project (not the library itself).
package io.github.zentelin.krdb.internal

import io.github.zentelin.krdb.query.RealmQuery
import io.github.zentelin.krdb.query.RealmScalarQuery
import io.github.zentelin.krdb.query.RealmSingleQuery
import io.github.zentelin.krdb.query.Sort
import io.github.zentelin.krdb.types.TypedRealmObject
import kotlin.reflect.KClass

/**
 * Only one condition per query() call is understood, of the form property ==, >= or CONTAINS[c]
 * against a $N argument; anything else, such as AND, OR or a literal value, throws
 * IllegalArgumentException, whereas the library parses its full query language.
 */
private val CONDITION = Regex("""(\w+)\s*(==|>=|CONTAINS\[c])\s*\$(\d+)""")

/**
 * Numbers of different types compare by value; other values by their own order, null first.
 */
@Suppress("UNCHECKED_CAST")
internal fun compareValuesOf(a: Any?, b: Any?): Int =
    if (a is Number && b is Number && a::class != b::class) a.toDouble().compareTo(b.toDouble())
    else compareValues(a as Comparable<Any>?, b as Comparable<Any>?)

/**
 * A query over items of type E (stored rows, or a transaction's live objects), read by valueOf
 * and turned into objects by toObject.
 */
internal class QueryImpl<T : TypedRealmObject, E>(
    private val items: () -> List<E>,
    private val valueOf: (E, String) -> Any?,
    private val toObject: (E) -> T,
    private val filters: List<(E) -> Boolean> = emptyList(),
    private val sorts: List<Comparator<E>> = emptyList(),
) : RealmQuery<T> {

    override fun query(filter: String, vararg arguments: Any?): RealmQuery<T> =
        QueryImpl(items, valueOf, toObject, filters + condition(filter.trim(), arguments), sorts)

    override fun sort(property: String, sortOrder: Sort): RealmQuery<T> {
        val ascending = Comparator<E> { a, b -> compareValuesOf(valueOf(a, property), valueOf(b, property)) }
        val comparator = if (sortOrder == Sort.DESCENDING) ascending.reversed() else ascending
        return QueryImpl(items, valueOf, toObject, filters, sorts + comparator)
    }

    private fun results(): List<E> {
        val matching = items().filter { item -> filters.all { it(item) } }
        return sorts.reduceOrNull { first, next -> first.then(next) }?.let { matching.sortedWith(it) } ?: matching
    }

    override fun find(): List<T> = results().map(toObject)

    override fun first() = RealmSingleQuery { results().firstOrNull()?.let(toObject) }

    override fun <N : Any> max(property: String, type: KClass<N>) = RealmScalarQuery {
        results().mapNotNull { valueOf(it, property) }.maxWithOrNull(::compareValuesOf)?.let { type.javaObjectType.cast(it) }
    }

    override fun count() = RealmScalarQuery { results().size.toLong() }

    private fun condition(filter: String, arguments: Array<out Any?>): (E) -> Boolean {
        if (filter == "TRUEPREDICATE") return { true }
        val (property, operator, index) = CONDITION.matchEntire(filter)?.destructured
            ?: throw IllegalArgumentException("Unsupported query: $filter")
        val argument = arguments[index.toInt()]
        return when (operator) {
            "==" -> { item -> compareValuesOf(valueOf(item, property), argument) == 0 }
            ">=" -> { item -> compareValuesOf(valueOf(item, property), argument) >= 0 }
            else -> { item -> (valueOf(item, property) as? String)?.contains(argument.toString(), ignoreCase = true) == true }
        }
    }
}
