/*
 * Keeps gatekeeper flags in memory in concurrent maps keyed by app id; a get for an unknown app
 * returns null.
 */
package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

class GateKeeperCache {
    private val cache = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        val appGateKeepers = cache[appId] ?: return null
        return appGateKeepers.map { it.value }
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val appGateKeepers = ConcurrentHashMap<String, GateKeeper>()
        // The flags are keyed by name, so with duplicate names the later entry wins; the new map
        // then replaces the app's whole set.
        gateKeeperList.forEach {
            appGateKeepers[it.name] = it
        }
        cache[appId] = appGateKeepers
    }
}
