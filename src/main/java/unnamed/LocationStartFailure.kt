/*
 * Singleton LocationState posted when a location request throws; it carries no location.
 */
package unnamed

object LocationStartFailure : LocationState(null)
