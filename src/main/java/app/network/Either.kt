/*
 * Holds either a Left, which this code uses for errors, or a Right, which holds results; fold runs
 * the lambda for whichever side is present.
 */
package app.network

sealed class Either<out L, out R> {

    data class Left<L> constructor(val a: L) : Either<L, Nothing>()
    data class Right<R> constructor(val b: R) : Either<Nothing, R>()

    fun fold(ifLeft: (L) -> Unit, ifRight: (R) -> Unit): Any {
        return when (this) {
            is Left -> {
                ifLeft(this.a)
            }
            is Right -> {
                ifRight(this.b)
            }
        }
    }

    fun <R> right(b: R): Right<R> = Right(b)
}
