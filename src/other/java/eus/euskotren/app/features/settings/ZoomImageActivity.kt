/*
 * Full-screen activity that shows one image in a zoomable PhotoView. The image comes from the
 * "zoomKeyImage" string extra, or a bundled drawable when the extra is missing. A loading
 * indicator stays visible until Glide reports success or failure. The toolbar's up arrow closes
 * the screen.
 */
package eus.euskotren.app.features.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.appbar.MaterialToolbar
import eus.euskotren.app.R
import eus.euskotren.app.helpers.ThemeHelper
import fa.IdResources
import fa.SimpleActivity

class ZoomImageActivity : SimpleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the views created afterwards use it.
        setTheme(ThemeHelper.resolveTheme(getThemeType(), getThemeVariant()))
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_image_activity)
        setSupportActionBar(findViewById<MaterialToolbar>(IdResources.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Typed as Any because Glide's load accepts both a String model and a drawable resource
        // id.
        val image: Any = this.intent.getStringExtra("zoomKeyImage") ?: R.drawable.ic_logo_covid
        showLoading()
        Glide.with(this).load(image)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        hideLoading()
                        // Returning false lets Glide go on with its default failure handling on
                        // the target.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        hideLoading()
                        // Returning false lets Glide put the drawable into the PhotoView itself.
                        return false
                    }
                })
                .into(findViewById<PhotoView>(IdResources.zoom_image_view))


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow just finishes this activity instead of navigating to a parent.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
