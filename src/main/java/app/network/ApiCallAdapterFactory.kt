/*
 * Tells Retrofit to use ApiCallAdapter for a service method only when its type is Call<Either<…>>.
 * For any other type it returns null, so Retrofit tries its next factory.
 */
package app.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/** Adapts the service methods that answer `Either<ApiError, R>` (suspending ones included) through [ApiCall]. */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val callType = getParameterUpperBound(0, returnType)
        // Either must be parameterized, or the success type at index 1 below could not be read.
        if (getRawType(callType) != Either::class.java || callType !is ParameterizedType) return null
        // Index 1 of Either<ApiError, R> is R. For Call<Either<ApiError, List<Stop>>>, the adapter
        // is built with List<Stop>.
        return ApiCallAdapter<Any>(getParameterUpperBound(1, callType))
    }
}
