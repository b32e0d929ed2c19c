// Stand-in for Realm Java's RealmQuery (io.realm), which needs Realm's native library: filters the objects
// of one class kept in memory by field equality (fields read by reflection) and sorts them by field.
package io.realm

import java.util.Date

class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {

    private val conditions = ArrayList<(E) -> Boolean>()
    private val sorts = ArrayList<String>()

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = addEqual(fieldName, value)
    fun equalTo(fieldName: String, value: Date?): RealmQuery<E> = addEqual(fieldName, value)
    fun isNull(fieldName: String): RealmQuery<E> = addEqual(fieldName, null)

    /**
     * Sorts ascending by [fieldName] (nulls first). Each call sorts the result again, stably, so the last
     * call decides the order and the earlier ones break its ties.
     */
    fun sort(fieldName: String): RealmQuery<E> {
        RealmStore.field(clazz, fieldName)
        sorts.add(fieldName)
        return this
    }

    fun findAll(): RealmResults<E> = RealmResults(run())

    fun findFirst(): E? = run().firstOrNull()

    private fun addEqual(fieldName: String, value: Any?): RealmQuery<E> {
        val field = RealmStore.field(clazz, fieldName)
        conditions.add { obj -> sameValue(field.get(obj), value) }
        return this
    }

    private fun run(): List<E> {
        var result = RealmStore.all(clazz).filter { obj -> conditions.all { it(obj) } }
        for (name in sorts) {
            val field = RealmStore.field(clazz, name)
            result = result.sortedWith { a, b -> compareValues(field.get(a), field.get(b)) }
        }
        return result
    }

    private fun sameValue(stored: Any?, wanted: Any?): Boolean = when {
        stored == null || wanted == null -> stored == null && wanted == null
        stored is Number && wanted is Number ->
            if (isIntegral(stored) && isIntegral(wanted)) stored.toLong() == wanted.toLong()
            else stored.toDouble() == wanted.toDouble()
        stored is Date && wanted is Date -> stored.time == wanted.time
        else -> stored == wanted
    }

    private fun isIntegral(n: Number) = n is Int || n is Long || n is Short || n is Byte

    @Suppress("UNCHECKED_CAST")
    private fun compareValues(a: Any?, b: Any?): Int = when {
        a == null && b == null -> 0
        a == null -> -1
        b == null -> 1
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        else -> (a as Comparable<Any>).compareTo(b)
    }
}
