/*
 * Shows the notices in a vertical list under a toolbar whose close icon goes back. The injected
 * presenter gets this activity as its NoticeHolder, loads the notices and returns them through
 * showNotices, which feeds the adapter. The layout is set in onCreate, while the toolbar and list
 * are wired later in onViewsReady.
 */
package eus.euskotren.app.features.notice

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.BaseLocationActivity
import app.transit2.Notice
import app.notices.NoticeAdapter
import app.notices.NoticeHolder
import eus.euskotren.app.R
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class NoticeActivity: BaseLocationActivity<NoticePresenter>(), NoticeHolder {

    /**
     * parametersOf(this) passes the activity into the injection, which matches the presenter's
     * constructor taking the holder contract as its first argument.
     */
    override val presenter: NoticePresenter by inject { parametersOf(this) }

    private val adapter: NoticeAdapter by lazy { NoticeAdapter(this) }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.noticesRecyclerView).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.noticesRecyclerView).setAdapter(adapter)
    }

    private fun setupToolbar() {
        findViewById<AppCompatImageView>(R.id.toolbarLeftIcon).setImageResource(R.drawable.ic_close_white)
        findViewById<AppCompatImageView>(R.id.toolbarLeftIcon).contentDescription = getString(R.string.back)
        findViewById<AppCompatImageView>(R.id.toolbarLeftIcon).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.toolbarLeftIcon).setOnClickListener{ onBackPressed() }
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.advices)
    }

    /*******************************
     * NoticeHolder
     ******/

    override fun showNotices(notices: List<Notice>) {
        // A mutable copy goes to the adapter, so it does not share the presenter's sorted list.
        adapter.setNotices(notices.toMutableList())
    }

    /******
     * Android API
     *******************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notices)
    }

    /**
     * Toolbar and list setup run here, after the base activity's own view setup, rather than in
     * onCreate.
     */
    override fun onViewsReady() {
        super.onViewsReady()

        setupToolbar()
        setupRecyclerView()
    }

}
