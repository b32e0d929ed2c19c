/*
 * Shows web content and a title passed through intent extras. onCreate inflates the layout and
 * loads either inline HTML or a URL into the WebView. onViewsReady applies the current transport
 * mode's theme and sets up the toolbar. The back image and the home action both close the screen.
 */
package eus.euskotren.app.features.commons.internalWebView

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.di.BaseLocationActivity
import app.helpers.AppSettings
import eus.euskotren.app.R
import notifications.base.NotificationBase
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Actividad para mostrar contenido en un WebView interno.
 */
class InternalWebViewActivity : BaseLocationActivity<InternalWebViewPresenter>(), NotificationBase {

    /**
     * These getters call findViewById on every access, so they only work after setContentView.
     */
    private val webView get() = findViewById<WebView>(R.id.webView)
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val tvTitle get() = findViewById<TextView>(R.id.tvTitle)
    private val ivLeft get() = findViewById<ImageView>(R.id.ivLeft)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twitter)
        loadContent()
    }

    /**
     * Carga en el WebView la URL o el HTML recibidos en el intent.
     */
    private fun loadContent() {
        // HTML takes precedence; when both extras exist, the URL becomes the base for the HTML.
        val bodyHtml = intent.getStringExtra("eus.euskotren.app.features.incidences.DATA_KEY")
        val url = intent.getStringExtra("eus.euskotren.app.features.incidences.URL_KEY")

        // A plain WebViewClient keeps clicked links loading inside this WebView instead of an
        // external browser.
        webView.webViewClient = WebViewClient()
        webView.settings.allowFileAccessFromFileURLs = false
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptEnabled = true

        if (bodyHtml == null) {
            // Without HTML the URL extra is required; if it is null, the !! throws.
            webView.loadUrl(url!!)
        } else {
            // Código HTML incrustado
            if (url != null) {
                // The base URL lets relative links and resources inside the HTML resolve against
                // that address.
                webView.loadDataWithBaseURL(url, bodyHtml, "text/html", "charset=utf-8", null)
            } else {
                webView.loadDataWithBaseURL(null, bodyHtml, "text/html", "charset=utf-8", null)
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The action bar exists because setSupportActionBar was just called; the title is shown in
        // tvTitle instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        tvTitle.text = intent.getStringExtra("eus.euskotren.app.features.incidences.TITLE_KEY")
        setupBackButton()
    }

    private fun setupBackButton() {
        ivLeft.setImageResource(R.drawable.ic_back_white)
        ivLeft.contentDescription = getString(R.string.back)
        ivLeft.visibility = View.VISIBLE
        ivLeft.setOnClickListener {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Koin supplies the presenter lazily, passing this activity as its NotificationBase contract.
     */
    override val presenter: InternalWebViewPresenter by inject { parametersOf(this) }

    override fun onViewsReady() {
        super.onViewsReady()
        setTheme(AppSettings.TransportModesDefaults.themeFor(AppSettings.currentMode()))
        setupToolbar()
    }
}
