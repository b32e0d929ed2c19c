package app.helpers

import io.realm.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/** The dispatcher that the stored favourites are read and written on. */
val realmDispatcher = Dispatchers.IO

/**
 * Moves upstream work, including a getRealmFlow block, onto realmDispatcher.
 */
fun <T> Flow<T>.flowOnRealmDispatcher(): Flow<T> = flowOn(realmDispatcher)

/** Runs [block] on the default Realm, closing it afterwards. */
fun runWithDefaultRealm(block: Realm.() -> Unit) {
    // use closes the Realm even when block throws.
    Realm.getDefaultInstance().use { it.block() }
}

/** A flow that runs [block] on the default Realm when collected, closing it afterwards. */
fun <T> getRealmFlow(block: suspend FlowCollector<T>.(Realm) -> Unit): Flow<T> = flow {
    // The Realm is opened on the collecting thread and closed when block returns. Realm objects
    // read from it are no longer valid after that.
    Realm.getDefaultInstance().use { block(it) }
}

/** Runs [block] on the main thread. */
fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
    // Each call creates a new scope that is never cancelled here, so the block is not bound to any
    // lifecycle.
    CoroutineScope(Dispatchers.Main).launch(block = block)
}
