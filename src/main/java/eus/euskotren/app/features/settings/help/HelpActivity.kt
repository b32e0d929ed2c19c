/*
 * Shows a help page in a WebView on a screen with a back-arrow toolbar. onCreate inflates the
 * layout and sets up the toolbar, but loads nothing itself. The page is loaded separately through
 * loadHelpPage, the HelpContent callback. That method attaches a client that shows the loading
 * indicator when a page starts and hides it when the page finishes, then loads a fixed URL.
 */
package eus.euskotren.app.features.settings.help

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import eus.euskotren.app.R
import app.di.BaseLocationActivity
import helpview.HelpContent
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class HelpActivity : BaseLocationActivity<HelpPresenter>(), HelpContent {

    /**
     * Koin resolves the presenter lazily and passes this activity to it as a constructor
     * parameter.
     */
    override val presenter: HelpPresenter by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        setupToolbar()
    }

    override fun loadHelpPage() {
        findViewById<WebView>(R.id.wvHelpLoader).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    setLoadingVisible(false)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    setLoadingVisible(true)
                }
            }

            loadUrl("https://www.google.es/")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The non-null assertion holds because setSupportActionBar has just installed the toolbar.
        supportActionBar!!.apply {
            setHomeActionContentDescription(R.string.back)
            setHomeAsUpIndicator(R.drawable.ic_back_white)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

}
