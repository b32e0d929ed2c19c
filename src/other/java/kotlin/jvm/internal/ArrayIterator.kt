/*
 * Walks an array from index 0 upward and refuses removal. next reads at index and then advances
 * it; past the end it moves index back and throws NoSuchElementException, so hasNext stays false.
 */
package kotlin.jvm.internal

import kotlin.jvm.internal.markers.KMappedMarker
import java.util.Iterator
import java.util.NoSuchElementException

/**
 * Read-only iterator over the elements of an array.
 */
internal class ArrayIterator<T>(private val array: Array<T>) : Iterator<T>, KMappedMarker {
    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try { return array[index++] } catch (e: ArrayIndexOutOfBoundsException) { index--; throw NoSuchElementException(e.message) }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
