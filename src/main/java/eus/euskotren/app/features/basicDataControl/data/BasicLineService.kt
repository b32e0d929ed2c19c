/*
 * Declares the Retrofit endpoints for line data, green routes, notices and accessibility extras.
 * Each method returns an unexecuted Call, which the caller must execute or enqueue once.
 */
package eus.euskotren.app.features.basicDataControl.data

import eus.euskotren.app.features.basicDataControl.data.model.BasicLinesDTO
import eus.euskotren.app.features.basicDataControl.data.model.GreenRouteDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import eus.euskotren.app.features.basicDataControl.data.model.NoticeSummaryDTO
import eus.euskotren.app.features.basicDataControl.data.model.StationsWithoutAccessibilityDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface BasicLineService {
    /**
     * The four line endpoints share one response type and differ only in their relative path.
     */
    @GET("1_1.php")
    fun getTypeRailWay(): Call<BasicLinesDTO>

    @GET("3_1.php")
    fun getTypeBilbaoTram(): Call<BasicLinesDTO>

    @GET("4_1.php")
    fun getTypeVitoTram(): Call<BasicLinesDTO>

    @GET("5_1.php")
    fun getTypeTramReineta(): Call<BasicLinesDTO>

    /**
     * A leading slash resolves against the host root and drops any path in the base URL.
     */
    @GET("/ibilbidea-berdea.json")
    fun getGreenRoutes(): Call<List<GreenRouteDTO>>

    /**
     * The mode argument is appended after the fixed r parameter already in the path.
     */
    @GET("/euskotrenapp/index.php?r=aviso/jsonAvisos")
    fun getNotices(@Query("modo") mode: String): Call<List<NoticeDTO>>

    @GET("/euskotrenapp/index.php?r=aviso/jsonResumenAvisos")
    fun getNumNotices(@Query("modo") mode: String): Call<NoticeSummaryDTO>

    @GET("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/extras.json?alt=media&token=YOUR_DOWNLOAD_TOKEN")
    fun getStopsWithoutAccessibility(): Call<StationsWithoutAccessibilityDTO>
}
