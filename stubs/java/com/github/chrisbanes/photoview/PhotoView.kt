// Stand-in for PhotoView (chrisbanes), a zoomable image view that no registry here serves: a plain image
// view (no pinch-zoom), enough for the app to show an image in it.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle)
