/*
 * Shows a screen explaining where to find the vehicle number for a transport mode. The mode comes
 * from an intent extra, falling back to the stored current mode, and selects one image and two
 * description texts. onCreate sets the slide transition, inflates the layout and only then reads
 * parameters and fills the views. This order matters because the view getters call findViewById on
 * every access and need the content view. The close button finishes the activity.
 */
package eus.euskotren.app.features.incidences

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import app.di.BaseSimpleActivity
import app.helpers.AppSettings
import app.helpers.TransportMode
import eus.euskotren.app.R

class LocateNumberTrainInfoActivity : BaseSimpleActivity() {

    /**
     * The initial value comes from AppSettings at construction, and readParameters replaces it in
     * onCreate.
     */
    private var transportMode: TransportMode = AppSettings.currentMode()

    /**
     * These getters look the view up on every access instead of caching it, so they are usable
     * only after setContentView.
     */
    private val imageView: AppCompatImageView
        get() = findViewById(R.id.infoImage)
    private val message1: AppCompatTextView
        get() = findViewById(R.id.infoDescription1)
    private val message2: AppCompatTextView
        get() = findViewById(R.id.infoDescription2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTransition()
        setContentView(R.layout.activity_locate_number_train_info)
        readParameters()
        setupView()
    }

    private fun setupView() {
        // Only RAIL_WAY gets the railway image and texts; every other mode, including BUS and
        // ALL_MODES_WAY, shows the tram content.
        when (transportMode) {
            TransportMode.BUS -> loadTramInfo()
            TransportMode.RAIL_WAY -> loadRailWayInfo()
            TransportMode.BILBAO_TRAM -> loadTramInfo()
            TransportMode.VITO_TRAM -> loadTramInfo()
            TransportMode.FUNI_REINETA -> loadTramInfo()
            TransportMode.ALL_MODES_WAY -> loadTramInfo()
        }

        findViewById<MaterialButton>(R.id.closeButton).setOnClickListener { closeOnClick(it) }
    }

    private fun closeOnClick(view: View?) {
        this.finish()
    }

    private fun initTransition() {
        // The screen slides in from the bottom using the appcompat slide animations.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom)
    }

    private fun loadTramInfo() {
        Glide.with(this).load(R.drawable.ic_tran_info).into(imageView)
        message1.setText(R.string.locate_number_tram_descrip1)
        message2.setText(R.string.locate_number_tram_descrip2)
    }

    private fun loadRailWayInfo() {
        Glide.with(this).load(R.drawable.ic_train_info).into(imageView)
        message1.setText(R.string.locate_number_railway_descrip1)
        message2.setText(R.string.locate_number_railway_descrip2)
    }

    private fun readParameters() {
        // When the extra is missing, the cast yields null and the elvis operator falls back to the
        // stored current mode.
        transportMode =
            intent.getSerializableExtra("TRANSPORT_MODE_SELECTED") as TransportMode? ?: AppSettings.currentMode()
    }

}
