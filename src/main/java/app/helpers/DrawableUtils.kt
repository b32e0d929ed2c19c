/*
 * Rasterises a drawable and rescales it to the given pixel size, returning a new BitmapDrawable
 * bound to the supplied resources.
 */
package app.helpers

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

fun Drawable.scaleDrawable(
    @androidx.annotation.Px widthPx: Float,
    @androidx.annotation.Px heightPx: Float,
    resources: Resources
): Drawable {
    val bitmap = toBitmap()
    // Float sizes are truncated, so 24.9f becomes 24, and filtering is off, giving unsmoothed
    // scaling.
    val bitmapResized =
        Bitmap
            .createScaledBitmap(
                bitmap,
                widthPx.toInt(),
                heightPx.toInt(),
                false
            )
    return BitmapDrawable(resources, bitmapResized)
}
