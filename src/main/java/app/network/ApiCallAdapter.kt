/*
 * Retrofit call adapter that wraps each Call<R> in an ApiCall and reports successType as the type
 * the body is parsed into.
 */
package app.network

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ApiCallAdapter<R>(private val successType: Type) : CallAdapter<R, Call<Either<ApiError, R>>> {

    override fun adapt(call: Call<R>): Call<Either<ApiError, R>> {
        return ApiCall(call, successType)
    }

    override fun responseType(): Type {
        return successType
    }
}
