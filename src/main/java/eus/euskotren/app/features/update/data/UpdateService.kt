/*
 * Declares the Retrofit call that downloads updates.json, resolved against the base URL, as an
 * UpdateInfoDTO.
 */
package eus.euskotren.app.features.update.data

import eus.euskotren.app.features.update.data.model.UpdateInfoDTO
import retrofit2.Call
import retrofit2.http.GET

interface UpdateService {
    @GET("updates.json")
    fun getAppUpdateInfo(): Call<UpdateInfoDTO>
}
