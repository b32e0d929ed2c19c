package kotlin.jvm.internal

import functions.Function

interface FunctionBase<out R> : Function<R> {
    val arity: Int
}
