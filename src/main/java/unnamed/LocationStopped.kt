/*
 * Singleton LocationState that carries no location and takes no data.
 */
package unnamed

object LocationStopped : LocationState(null)
