// Stand-in for Realm Java's RealmResults (io.realm), which needs Realm's native library: the list of objects
// a query found, taken when the query ran.
package io.realm

class RealmResults<E : RealmObject> internal constructor(private val items: List<E>) : AbstractList<E>() {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]
}
