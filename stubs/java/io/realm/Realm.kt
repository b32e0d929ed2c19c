// Stand-in for Realm Java (io.realm), which needs its native library and its bytecode transformer to run:
// keeps the objects in memory, process-wide and per RealmObject class, with write transactions (one at a
// time across threads, rolled back on cancelTransaction) and the queries the app runs (see RealmQuery).
package io.realm

import android.content.Context
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor() : Closeable {

    /** The work of executeTransaction, run inside a write transaction. */
    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private var closed = false
    private var inTransaction = false
    private var rollback: RealmStore.Snapshot? = null

    fun beginTransaction() {
        checkOpen()
        check(!inTransaction) { "The Realm is already in a write transaction" }
        RealmStore.writeLock.lock()
        rollback = RealmStore.snapshot()
        inTransaction = true
    }

    fun commitTransaction() {
        checkInTransaction()
        endTransaction()
    }

    fun cancelTransaction() {
        checkInTransaction()
        rollback?.let { RealmStore.restore(it) }
        endTransaction()
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (error: Throwable) {
            if (inTransaction) cancelTransaction()
            throw error
        }
    }

    fun <E : RealmObject> createObject(clazz: Class<E>): E {
        checkInTransaction()
        val created = RealmStore.newInstance(clazz)
        RealmStore.add(created)
        return created
    }

    /** Stores a copy of an unmanaged object and returns the managed copy; a managed object is returned as is. */
    fun <E : RealmObject> copyToRealm(obj: E): E {
        checkInTransaction()
        if (obj.managed) return obj
        @Suppress("UNCHECKED_CAST")
        val copy = RealmStore.newInstance(obj.javaClass as Class<E>)
        for (field in RealmStore.fieldsOf(obj.javaClass)) field.set(copy, field.get(obj))
        // No primary-key check happens here, so this stub keeps two objects with the same key,
        // unlike Realm, which throws RealmPrimaryKeyConstraintException when the key is already
        // stored.
        RealmStore.add(copy)
        return copy
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(clazz)
    }

    /** Deletes every object of every class. */
    fun deleteAll() {
        checkInTransaction()
        RealmStore.clear()
    }

    override fun close() {
        if (closed) return
        if (inTransaction) cancelTransaction()
        closed = true
    }

    private fun endTransaction() {
        inTransaction = false
        rollback = null
        RealmStore.writeLock.unlock()
    }

    private fun checkOpen() {
        check(!closed) { "This Realm instance has already been closed, making it unusable." }
    }

    private fun checkInTransaction() {
        checkOpen()
        check(inTransaction) { "Changing Realm data can only be done from inside a transaction." }
    }

    companion object {
        @Volatile
        private var applicationContext: Context? = null

        @JvmStatic
        fun init(context: Context) {
            applicationContext = context.applicationContext ?: context
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            checkNotNull(applicationContext) { "Call `Realm.init(Context)` before calling this method." }
            // Each call gives a new, separate Realm in this stub, so every instance must be closed
            // on its own, unlike Realm, which keeps one reference-counted instance per thread and
            // hands it out again until the count reaches zero.
            return Realm()
        }
    }
}

/** The process-wide data: the managed objects of each class. */
internal object RealmStore {
    val writeLock = ReentrantLock()
    /**
     * These objects are shared by every thread and every Realm instance in this stub, unlike
     * Realm, which throws IllegalStateException when a managed object is used on a thread other
     * than its own.
     */
    private val tables = LinkedHashMap<Class<*>, MutableList<RealmObject>>()

    class Snapshot(val tables: Map<Class<*>, List<RealmObject>>, val values: Map<RealmObject, List<Any?>>)

    fun <E : RealmObject> all(clazz: Class<E>): List<E> = synchronized(tables) {
        @Suppress("UNCHECKED_CAST")
        (tables[clazz]?.toList() ?: emptyList()) as List<E>
    }

    fun add(obj: RealmObject) = synchronized(tables) {
        tables.getOrPut(obj.javaClass) { mutableListOf() }.add(obj)
        obj.managed = true
    }

    fun remove(obj: RealmObject) = synchronized(tables) {
        tables[obj.javaClass]?.removeAll { it === obj }
        obj.managed = false
    }

    fun clear() = synchronized(tables) {
        tables.values.forEach { list -> list.forEach { it.managed = false } }
        tables.clear()
    }

    fun snapshot(): Snapshot = synchronized(tables) {
        val copy = tables.mapValues { it.value.toList() }
        val values = java.util.IdentityHashMap<RealmObject, List<Any?>>()
        copy.values.flatten().forEach { obj -> values[obj] = fieldsOf(obj.javaClass).map { it.get(obj) } }
        Snapshot(copy, values)
    }

    fun restore(snapshot: Snapshot) = synchronized(tables) {
        tables.values.forEach { list -> list.forEach { it.managed = false } }
        tables.clear()
        snapshot.tables.forEach { (clazz, list) -> tables[clazz] = list.toMutableList() }
        snapshot.values.forEach { (obj, values) ->
            obj.managed = true
            fieldsOf(obj.javaClass).forEachIndexed { i, field -> field.set(obj, values[i]) }
        }
    }

    fun <E : RealmObject> newInstance(clazz: Class<E>): E {
        val constructor = clazz.getDeclaredConstructor()
        constructor.isAccessible = true
        return constructor.newInstance()
    }

    /** The instance fields of a model class (its own and its superclasses' below RealmObject). */
    fun fieldsOf(clazz: Class<*>): List<Field> {
        val fields = ArrayList<Field>()
        var current: Class<*>? = clazz
        while (current != null && current != RealmObject::class.java && current != Any::class.java) {
            current.declaredFields
                .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
                .forEach { it.isAccessible = true; fields.add(it) }
            current = current.superclass
        }
        return fields
    }

    fun field(clazz: Class<*>, name: String): Field =
        fieldsOf(clazz).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${clazz.simpleName}'.")
}
