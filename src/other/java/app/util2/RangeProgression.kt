package app.util2

/** Calculates the final element of the given progression range from [start] and [end] values if the progression has the given [step] increment. */
internal fun getProgressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // Backs off from end to the last value reachable from start. Start 1, end 10, step 4 gives 10
    // - 1 = 9.
    step > 0 -> if (start >= end) end else end - diffModulo(end, start, step)
    step < 0 -> if (start <= end) end else end + diffModulo(start, end, -step)
    else -> throw kotlin.IllegalArgumentException("Step is zero.")
}

/**
 * Calculates the difference modulo the [modulus] of two numbers.
 * The result is always non-negative.
 */
private fun diffModulo(a: Int, b: Int, modulus: Int): Int = (a.mod(modulus) - b.mod(modulus)).mod(modulus)

/**
 * For positive other the result is non-negative: (-7).mod(3) is 2, where rem gives -1.
 */
private inline fun Int.mod(other: Int): Int {
    val rm = rem(other)
    return if (rm >= 0) rm else rm + other
}
