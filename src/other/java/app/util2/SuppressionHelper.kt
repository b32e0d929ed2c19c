package app.util2

import ag.d_2
import java.lang.reflect.Method
import mg.b_2
import mg.c_2

internal open class SuppressionHelper {

    open fun createStrategy(): c_2 = b_2()

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    private object MethodCache {
        @JvmField
        val addSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "addSuppressed" && d_2.v(it.parameterTypes) == Throwable::class.java
        }

        @JvmField
        val getSuppressedMethod: Method? = Throwable::class.java.methods.firstOrNull {
            it.name == "getSuppressed"
        }
    }
}
