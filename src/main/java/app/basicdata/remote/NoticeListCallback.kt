package app.basicdata.remote

import app.errors.ErrorReporter
import app.helpers.ResultCallback
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import retrofit2.Call
import retrofit2.Response

class NoticeListCallback(
    private val errorReporter: ErrorReporter<List<NoticeDTO>>,
) : ResultCallback<List<NoticeDTO>> {
    override fun onFailure(call: Call<List<NoticeDTO>>, message: String?, throwable: Throwable) {
        errorReporter.reportError(null, message, throwable)
    }

    override fun onResponse(
        call: Call<List<NoticeDTO>>,
        response: Response<List<NoticeDTO>>,
    ) {
        if (response.isSuccessful) {
            errorReporter.handle(response.body()!!)
        }
    }
}
