// Stand-in for AndroidPdfViewer's PDFView (barteksc), a PDF view that no registry here serves: a plain view
// that renders the first page of the PDF with Android's own PdfRenderer into a bitmap it draws fitted to
// its width, and tells the document's page count (no scrolling nor zoom).
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.io.File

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
                ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
                    PdfRenderer(descriptor).use { renderer ->
                        pageCount = renderer.pageCount
                        page = if (renderer.pageCount > 0) renderer.openPage(0).use { render(it) } else null
                    }
                }
            } catch (e: Exception) {
                fail(e)
            } catch (e: LinkageError) {
                fail(e)
            }
            invalidate()
        }

        private fun fail(error: Throwable) {
            pageCount = 0
            page = null
            Log.e("PDFView", "load pdf error", error)
        }
    }

    /** The page at the view's width (or at the screen density before layout), at most 2048 px a side. */
    private fun render(pdfPage: PdfRenderer.Page): Bitmap {
        val dpiScale = resources.displayMetrics.densityDpi / 72f
        val scale = minOf(
            if (width > 0) width.toFloat() / pdfPage.width else dpiScale,
            MAX_SIDE.toFloat() / pdfPage.width,
            MAX_SIDE.toFloat() / pdfPage.height,
        )
        val bitmap = Bitmap.createBitmap(
            maxOf(1, (pdfPage.width * scale).toInt()),
            maxOf(1, (pdfPage.height * scale).toInt()),
            Bitmap.Config.ARGB_8888,
        )
        bitmap.eraseColor(Color.WHITE)
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = page ?: return
        val scale = if (width > 0) width.toFloat() / bitmap.width else 1f
        canvas.drawBitmap(bitmap, Matrix().apply { setScale(scale, scale) }, null)
    }

    private companion object {
        const val MAX_SIDE = 2048
    }
}
