/*
 * A confirmation dialog fragment whose texts come from a DialogConfig and whose confirm tap is
 * reported to a Listener. setConfig and setListener must be called before the view is created,
 * because onCreateView reads them only once. The fragment's tag names the dialog to the listener,
 * so one listener can serve several dialogs.
 */
package app.helpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import eus.euskotren.app.R

/** A confirmation dialog: [layoutRes] shows the config's title, message and buttons in the [themeRes] style. */
class ContainerDialog(private val layoutRes: Int = 0, private val themeRes: Int = 0) : DialogFragment() {

    data class DialogConfig(val title: String, val message: String, val negativeButton: String, val positiveButton: String)

    interface Listener {
        fun onConfirmClick(dialogName: String) {}
    }

    /**
     * Null until setConfig is called; if it is still null, the four texts are left empty.
     */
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
        // A themeRes of 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
        setStyle(STYLE_NORMAL, themeRes)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutRes, container, false).apply {
            findViewById<TextView>(R.id.dialogTitle).text = config?.title
            findViewById<TextView>(R.id.dialogMessage).text = config?.message
            findViewById<TextView>(R.id.dialogNegativeButton).apply {
                text = config?.negativeButton
                // Cancel closes the dialog without telling the listener.
                setOnClickListener { dismiss() }
            }
            findViewById<TextView>(R.id.dialogPositiveButton).apply {
                text = config?.positiveButton
                setOnClickListener {
                    // A dialog shown without a tag reports an empty name.
                    listener?.onConfirmClick(this@ContainerDialog.tag ?: "")
                    dismiss()
                }
            }
        }
}
