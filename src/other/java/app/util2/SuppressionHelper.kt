/*
 * Overridable hooks that supply a default Random and attach suppressed exceptions to a Throwable
 * through reflection.
 */
package app.util2

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

internal open class SuppressionHelper {

    open fun defaultPlatformRandom(): Random = FallbackThreadLocalRandom()

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    private object MethodCache {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }
}
