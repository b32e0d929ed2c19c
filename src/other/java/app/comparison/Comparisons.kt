package app.comparison

/**
 * A naturally ordered [Comparator] for _Comparable_ objects.
 */
internal inline fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>

// Compares two nullable values; null sorts before any non-null value.
internal fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // The same reference, including both being null, counts as equal.
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1

    // a and b must be mutually comparable, or compareTo throws ClassCastException.
    return (a as Comparable<Any>).compareTo(b)
}
