package app.helpers

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

fun Drawable.scaleDrawable(
    @androidx.annotation.Px widthDp: Float,
    @androidx.annotation.Px heightDp: Float,
    resources: Resources
): Drawable {
    val bitmap = toBitmap()
    val bitmapResized =
        Bitmap
            .createScaledBitmap(
                bitmap,
                widthDp.toInt(),
                heightDp.toInt(),
                false
            )
    return BitmapDrawable(resources, bitmapResized)
}
