/*
 * Helpers that chain Either values: a Left passes through, a Right is transformed.
 */
package app.network

fun <A, B, C> ((A) -> B).compose(fn: (B) -> C): (A) -> C {
    return { a -> fn(this(a)) }
}

fun <T, L, R> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> {
    return when (this) {
        is Either.Left -> Either.Left(this.a)
        is Either.Right -> fn(this.b)
    }
}

fun <T, L, R> Either<L, R>.map(fn: (R) -> (T)): Either<L, T> {
    // Right(2).map { it + 1 } gives Right(3).
    return this.flatMap(fn.compose(this::right))
}
