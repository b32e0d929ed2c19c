/*
 * Declares Retrofit endpoints for a recommendation JSON, returned as a Call, and a suspend
 * dynamic-sections request returning Either.
 */
package eus.euskotren.app.features.commons

import app.sections.DynamicSection
import app.sections.Recommendation
import retrofit2.Call
import retrofit2.http.GET
import app.network.ApiError
import app.network.Either


interface CommonService {

    @GET(value = "recommendation.json")
    fun getRecomendation(): Call<Recommendation>

    /**
     * The leading slash resolves this path from the host root, ignoring any path in the base URL.
     */
    @GET(value = "/euskotrenapp/index.php?r=dynamicSections/list")
    suspend fun getDynamicSection(): Either<ApiError, List<DynamicSection>>


}
