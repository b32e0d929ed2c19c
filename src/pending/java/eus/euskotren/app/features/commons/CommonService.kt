package eus.euskotren.app.features.commons

import models.DynamicSection
import models.Recommendation
import retrofit2.Call
import retrofit2.http.GET
import network.ApiError
import network.ApiResult

interface CommonService {

    @GET(value = "recommendation.json")
    fun getRecomendation(): Call<Recommendation>

    @GET(value = "/euskotrenapp/index.php?r=dynamicSections/list")
    suspend fun getDynamicSection(): ApiResult<ApiError, List<DynamicSection>>


}
