// Stand-in for Realm Java's RealmObject (io.realm), which needs Realm's native library and bytecode
// transformer: the base class of the app's models; an object is managed once stored by Realm.createObject
// or copyToRealm, and deleteFromRealm removes it from the in-memory store.
package io.realm

abstract class RealmObject {

    @Transient
    internal var managed: Boolean = false

    fun deleteFromRealm() {
        check(managed) { "Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()" }
        check(RealmStore.writeLock.isHeldByCurrentThread) {
            "Changing Realm data can only be done from inside a transaction."
        }
        RealmStore.remove(this)
    }
}
