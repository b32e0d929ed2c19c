/*
 * Shows one image full screen in a zoomable PhotoView. The image comes from the "zoomKeyImage"
 * intent extra, or a bundled drawable when the extra is missing, and is loaded with Glide. A
 * loading view stays visible until Glide reports either success or failure. The toolbar's up arrow
 * closes the screen.
 */
package eus.euskotren.app.features.settings.zoom

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.di.BaseSimpleActivity
import app.helpers.AppSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.appbar.MaterialToolbar
import com.bumptech.glide.load.engine.GlideException
import eus.euskotren.app.R

class ZoomImageActivity : BaseSimpleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies when the window and layout are
        // created.
        setTheme(AppSettings.TransportModesDefaults.themeFor(themeConfig, themeMode))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zoom_image_activity)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        // Typed as Any because Glide's load accepts both a string path or URL and a drawable
        // resource id.
        val image: Any = intent.getStringExtra("zoomKeyImage") ?: R.drawable.ic_logo_covid

        showLoading()
        Glide.with(this).load(image).listener(
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    // Returning false lets Glide go on with its normal target handling. This
                    // listener only hides the loader.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    hideLoading()
                    // Same as the failure path: the loader is hidden and Glide still puts the
                    // drawable into the PhotoView.
                    return false
                }

            }
        ).into(findViewById<PhotoView>(R.id.photoView))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * The view is looked up again on each call rather than stored.
     */
    private fun showLoading() { findViewById<View>(R.id.zoomLoading).visibility = View.VISIBLE }

    private fun hideLoading() { findViewById<View>(R.id.zoomLoading).visibility = View.GONE }
}
