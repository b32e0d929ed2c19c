/*
 * Shows the details of one transfer in an activity whose presenter is provided by Koin, with the
 * activity passed in as its contract. onCreate applies the transport type from the intent extras
 * and the normal theme before the base onCreate runs. When the presenter calls showTransfer, the
 * container fills the header views, the toolbar title is built from the station names, and the
 * list receives stop items built from the transfer and the train map, which may be null.
 */
package eus.euskotren.app.features.course

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import baseviews.BaseActivity
import baseviews.IdResources
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textview.MaterialTextView
import coursedata.TransferContainer
import coursedata.TransferStopItem
import courseviews.ScheduleAdapter
import courseviews.TransferContract
import eus.euskotren.app.R
import eus.euskotren.app.data.model.IntermediateStopsDTO
import eus.euskotren.app.helpers.StationArgs
import eus.euskotren.app.helpers.ThemeHelper
import java.util.Locale
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import schedules.Schedule
import tools.DateFormatter
import tools.NavigatorHelper
import transferviews.TransferLayoutHelper

class TransferActivity : BaseActivity<TransferPresenter>(), TransferContract {

    override fun initView() {
        super.initView()
        setupToolbar()
    }

    override fun createPresenter(): TransferPresenter {
        return presenterLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The serialized extra is cast to StationArgs, and the step is skipped when the extra is
        // absent. It runs before super.onCreate together with the theme.
        intent.extras?.getSerializable(NavigatorHelper.TYPE_TRANSPORT)?.let {
            setTypeTransport(it as StationArgs)
        }
        setThemeMode(ThemeHelper.ThemeMode.NORMAL)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer)
    }

    override fun showTransfer(
        transfer: TransferContainer,
        trains: Map<Schedule, List<IntermediateStopsDTO>>?
    ) {
        transfer.applyTo(findViewById<ConstraintLayout>(IdResources.at_container))
        TransferLayoutHelper.bindSchedule(findViewById<ConstraintLayout>(IdResources.at_container), transfer.schedule)
        // Each station name is lower-cased and then capitalised in the default locale. For
        // example, "BILBAO" and "DONOSTIA" give the title "Bilbao - Donostia".
        supportActionBar?.title = "${transfer.searchData.origin.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault())} - ${transfer.searchData.destination.name.toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault())}"
        findViewById<AppCompatTextView>(IdResources.at_time).text = transfer.schedule.departureTime.toString(DateFormatter.getTimeFormatter())
        findViewById<MaterialTextView>(IdResources.at_description).text = transfer.getDescription(this)
        findViewById<RecyclerView>(IdResources.at_list).layoutManager = LinearLayoutManager(this)
        // trains is null when the presenter's stop request fails, and fromTransfer then receives
        // null.
        findViewById<RecyclerView>(IdResources.at_list).setAdapter(ScheduleAdapter(TransferStopItem.fromTransfer(transfer, trains)))
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<MaterialToolbar>(IdResources.at_toolbar))
        // These non-null assertions rely on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setHomeActionContentDescription(R.string.back)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back_white)
        supportActionBar!!.setDisplayShowTitleEnabled(true)
    }

    /**
     * Resolved lazily on the first createPresenter call. parametersOf(this) passes the activity as
     * the TransferContract.
     */
    private val presenterLazy: Lazy<TransferPresenter> = inject {
        parametersOf(this)
    }
}
