/*
 * Downloads the PDF named by the urlFile extra on a background thread into one cache file. It then
 * shows the file in a swipeable PDF view on the UI thread, or shows a toast if the download did
 * not succeed. With no URL the screen shows only its close button.
 */
package eus.euskotren.app.features.settings.pdfViewer

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.github.barteksc.pdfviewer.PDFView
import eus.euskotren.app.R
import app.network.RetrofitClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.concurrent.thread

class PdfViewerActivity : AppCompatActivity() {

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf_viewer)

        val url = intent.getStringExtra("urlFile")

        findViewById<AppCompatImageView>(R.id.pdfCloseButton).setOnClickListener {
            onCloseClick(it)
        }

        // The PDF is fetched (through the base-URL setting) into the cache, then shown
        if (url != null) thread {
            // The file name never changes, so each opening overwrites the previously downloaded
            // PDF.
            val pdfFile = File(cacheDir, "viewer.pdf")
            val request = Request.Builder().url(RetrofitClient.redirect(url.toHttpUrl())).build()
            // runCatching turns network errors into false, so they also lead to the toast. An
            // unsuccessful HTTP status writes nothing and also gives false. use closes the
            // response in every case.
            val loaded = runCatching {
                OkHttpClient().newCall(request).execute().use { response ->
                    if (response.isSuccessful) pdfFile.writeBytes(response.body!!.bytes())
                    response.isSuccessful
                }
            }.getOrDefault(false)
            // The PDFView and the toast must be used on the UI thread, so the result is passed
            // back with runOnUiThread.
            runOnUiThread {
                if (loaded) {
                    findViewById<PDFView>(R.id.pdfView).fromFile(pdfFile)
                        .enableSwipe(true)
                        .load()
                } else {
                    Toast.makeText(this, R.string.error_failed, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
