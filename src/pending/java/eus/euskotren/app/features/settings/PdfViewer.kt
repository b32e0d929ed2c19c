package eus.euskotren.app.features.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.github.barteksc.pdfviewer.PDFView
import eus.euskotren.app.R
import fa.IdResources
import java.io.File
import java.io.Serializable

class PdfViewer : AppCompatActivity() {

    private fun onCloseClick(activity: PdfViewer, view: View) {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf_viewer)

        val fileUri: Serializable? = intent.getSerializableExtra("uriFile")

        findViewById<AppCompatImageView>(IdResources.idBtnClose).setOnClickListener {
            onCloseClick(this@PdfViewer, it)
        }

        if (fileUri != null && fileUri is File) {
            findViewById<PDFView>(IdResources.idPdfViewer).fromFile(fileUri)
                .g(true)
                .f()
        }
    }
}
