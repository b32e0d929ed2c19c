/*
 * Receives the item a user taps in a search result row.
 */
package app.lists

interface SearchCallback<T> {

    fun onItemSelected(item: T)
}
