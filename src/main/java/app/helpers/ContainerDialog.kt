package app.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.di.ViewIds

/** A confirmation dialog: [layoutRes] shows the config's title, message and buttons in the [themeRes] style. */
class ContainerDialog(private val layoutRes: Int = 0, private val themeRes: Int = 0) : DialogFragment() {

    data class DialogConfig(val title: String, val message: String, val negativeButton: String, val positiveButton: String)

    interface Listener {
        fun onConfirmClick(dialogName: String) {}
    }

    private var config: DialogConfig? = null
    private var listener: Listener? = null

    fun setConfig(config: DialogConfig) {
        this.config = config
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, themeRes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false).apply {
            findViewById<TextView>(ViewIds.dialogTitle).text = config?.title
            findViewById<TextView>(ViewIds.dialogMessage).text = config?.message
            findViewById<TextView>(ViewIds.dialogNegativeButton).apply {
                text = config?.negativeButton
                setOnClickListener { dismiss() }
            }
            findViewById<TextView>(ViewIds.dialogPositiveButton).apply {
                text = config?.positiveButton
                setOnClickListener {
                    listener?.onConfirmClick(this@ContainerDialog.tag ?: "")
                    dismiss()
                }
            }
        }
}
