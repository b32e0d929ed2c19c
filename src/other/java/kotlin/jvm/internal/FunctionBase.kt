/*
 * A function type that also exposes its parameter count as arity.
 */
package kotlin.jvm.internal

import kotlin.Function

interface FunctionBase<out R> : Function<R> {
    val arity: Int
}
