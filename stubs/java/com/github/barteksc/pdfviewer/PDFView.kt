// Stand-in for AndroidPdfViewer's PDFView (barteksc), a PDF view that no registry here serves: a plain view
// that renders the first page of the PDF with Apache PDFBox (which runs on the plain JVM) into a bitmap it
// draws fitted to its width, and tells the document's page count (no scrolling nor zoom).
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer

open class PDFView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var page: Bitmap? = null

    /** The number of pages of the loaded document (0 before a load, or when it failed). */
    var pageCount: Int = 0
        private set

    fun fromFile(file: File): Configurator = Configurator(file)

    inner class Configurator internal constructor(private val file: File) {
        /** Accepted for the callers; the stand-in shows one page, so there is nothing to swipe. */
        fun enableSwipe(enableSwipe: Boolean): Configurator = this

        fun load() {
            try {
                Loader.loadPDF(file).use { document ->
                    pageCount = document.numberOfPages
                    page = if (pageCount > 0) render(document) else null
                }
            } catch (e: Exception) {
                pageCount = 0
                page = null
                Log.e("PDFView", "load pdf error", e)
            }
            invalidate()
        }
    }

    /** The first page at the view's width (or at the screen density before layout), at most 2048 px a side. */
    private fun render(document: PDDocument): Bitmap {
        val box = document.getPage(0).mediaBox
        val scale = minOf(
            if (width > 0) width / box.width else resources.displayMetrics.densityDpi / 72f,
            MAX_SIDE / box.width,
            MAX_SIDE / box.height,
        )
        val image = PDFRenderer(document).renderImage(0, scale)
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = page ?: return
        val scale = if (width > 0) width.toFloat() / bitmap.width else 1f
        canvas.drawBitmap(bitmap, Matrix().apply { setScale(scale, scale) }, null)
    }

    private companion object {
        const val MAX_SIDE = 2048f
    }
}
