package eus.euskotren.app.features.settings

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import eus.euskotren.app.R
import fa.BaseActivity
import fa.IdResources
import ib.HelpContract
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class HelpActivity : BaseActivity<HelpPresenter>(), HelpContract {

    private val helpPresenter: HelpPresenter by inject { parametersOf(this) }

    override fun createPresenter(): HelpPresenter = helpPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)

        setupToolbar()
    }

    override fun loadHelpPage() {
        findViewById<WebView>(IdResources.idWvHelpLoader).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    showProgress(false)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)

                    showProgress(true)
                }
            }

            loadUrl("https://www.google.es/")
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(IdResources.idToolbar))

        supportActionBar!!.apply {
            setHomeActionContentDescription(R.string.back)
            setHomeAsUpIndicator(R.drawable.ic_back_white)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

}
