/*
 * Collects stateless UI helpers: colouring the status bar, dismissing the soft keyboard, painting
 * a Line's name and colour into a TextView, wrapping an HTML fragment in a styled page, and
 * picking the label for the next departure. Each method works only on its arguments, except
 * getNextTransportLabel, which also reads AppSettings.currentMode(). Colour arguments and
 * Line.colorRes are resource ids resolved through ContextCompat.getColor at call time. They
 * therefore follow the given Context's theme and configuration, such as night mode.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import app.transit2.Line
import eus.euskotren.app.R

object UiHelper {
    /**
     * Apply the status bar color to the activity window.
     */
    fun applyStatusBarColor(activity: Activity, @ColorRes color: Int) {
        val window = activity.window
        // Clearing the translucent flag and enabling system bar background drawing are both needed
        // for the window to paint statusBarColor. With the translucent flag left on, the colour
        // set below would not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // color is a resource id, not an ARGB value; passing a raw colour int fails the resource
        // lookup.
        window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    /**
     * Use this method if you want to hide the keyboard from a random place in your activity.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new View built on the activity stands in for it. That View is
        // not attached to any window, so the call receives a null window token rather than
        // crashing on a null view. Activity.hideKeyboard in FormValidation takes the same
        // approach.
        var view = activity.currentFocus
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Fill color with tint
     */
    fun bindLineBackground(context: Context, itemView: TextView, line: Line) {
        // Only the background tint takes the line colour, and the text colour is left as the view
        // already has it. The view needs a background drawable for the tint to show.
        val color = line.colorRes
        itemView.text = line.name
        itemView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    /**
     * Fill text with color
     */
    fun bindLineText(context: Context, itemView: TextView, line: Line) {
        // The reverse of bindLineBackground: here the text takes the line colour and the
        // background tint is reset to R.color.base_fff. That reset stops a view earlier bound with
        // bindLineBackground from keeping a line-coloured background behind same-coloured text.
        val color = line.colorRes
        itemView.text = line.name
        itemView.setTextColor(ContextCompat.getColor(context, color))
        // Change background color
        itemView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.base_fff))
    }

    /**
     * Wraps an HTML body in a styled HTML document.
     */
    fun buildHtmlDocument(htmlBody: String, primaryColor: String): String {
        // htmlBody and primaryColor are spliced in without escaping, so the body must already be
        // HTML. primaryColor must be a CSS colour string such as "#336699"; it fills and borders
        // checked checklist boxes. The fonts are referenced by relative file names, so they load
        // only if the page's base URL points where UtilityPro.otf and UtilityPro-Bold.otf live.
        // The class rules target the tc-table, embed-tool and cdx markup expected inside htmlBody.
        // The universal 12px bottom margin applies to every element, and the checklist item rules
        // override it with margin 0.
        return "  <!DOCTYPE html>\n" +
                "            <html lang=\"en\">\n" +
                "            <head>\n" +
                "                <meta charset=\"UTF-8\">\n" +
                "                <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\">\n" +
                "                <title>Document</title>\n" +
                "                <style>\n" +
                "                                 @font-face{\n" +
                "                        font-family: 'UtilityPro';\n" +
                "                        src: url(UtilityPro.otf);\n" +
                "                        font-weight: normal;\n" +
                "                    }\n" +
                "                    @font-face{\n" +
                "                        font-family: 'UtilityPro-Bold';\n" +
                "                        src: url(UtilityPro-Bold.otf);\n" +
                "                        font-weight: bold;\n" +
                "                    }\n" +
                "                    * {\n" +
                "                        margin-bottom: 12px;\n" +
                "                    }\n" +
                "                    body {\n" +
                "                        font-family: 'UtilityPro';\n" +
                "                    }\n" +
                "                    b {\n" +
                "                        font-family: 'UtilityPro-Bold';\n" +
                "                    }\n" +
                "                    img {\n" +
                "                        width: 100%;\n" +
                "                        height: auto;\n" +
                "                    }\n" +
                "                    .tc-table {\n" +
                "                        width: 100%;\n" +
                "                        border-collapse: collapse;\n" +
                "                    }\n" +
                "                    .tc-table td {\n" +
                "                        border: 1px solid;\n" +
                "                    }\n" +
                "                    .embed-tool__caption {\n" +
                "                        margin-top: -10px;\n" +
                "                    }\n" +
                "                    .cdx-list--ordered {\n" +
                "                        list-style: decimal;\n" +
                "                    }\n" +
                "                    .cdx-checklist__item {\n" +
                "                        display: flex;\n" +
                "                        padding: 0 10px;\n" +
                "                        box-sizing: content-box;\n" +
                "                        margin: 0;\n" +
                "                    }\n" +
                "                    .cdx-checklist__item--checked .cdx-checklist__item-checkbox {\n" +
                "                        background: " + primaryColor + ";\n" +
                "                        border-color: " + primaryColor + ";\n" +
                "                    }\n" +
                "                    .cdx-checklist__item-checkbox {\n" +
                "                        display: inline-block;\n" +
                "                        flex-shrink: 0;\n" +
                "                        position: relative;\n" +
                "                        width: 20px;\n" +
                "                        height: 20px;\n" +
                "                        margin: 10px 10px 10px 0;\n" +
                "                        border-radius: 50%;\n" +
                "                        border: 1px solid #d0d0d0;\n" +
                "                        background: #fff;\n" +
                "                        cursor: pointer;\n" +
                "                        user-select: none;\n" +
                "                    }\n" +
                "                    .cdx-checklist__item--checked .cdx-checklist__item-checkbox::after {\n" +
                "                        opacity: 1;\n" +
                "                    }\n" +
                "                    .cdx-checklist__item-checkbox::after {\n" +
                "                        position: absolute;\n" +
                "                        top: 5px;\n" +
                "                        left: 5px;\n" +
                "                        width: 8px;\n" +
                "                        height: 5px;\n" +
                "                        border: 2px solid #fcfff4;\n" +
                "                        border-top: none;\n" +
                "                        border-right: none;\n" +
                "                        background: transparent;\n" +
                "                        content: '';\n" +
                "                        opacity: 0;\n" +
                "                        transform: rotate(-45deg);\n" +
                "                    }\n" +
                "                    .cdx-checklist__item-text {\n" +
                "                        outline: none;\n" +
                "                        flex-grow: 1;\n" +
                "                        padding: 10px 0;\n" +
                "                        margin: 0;\n" +
                "                    }" +
                "                </style>\n" +
                "            </head>\n" +
                "            <body>\n" +
                "                " + htmlBody + "\n" +
                "            </body>\n" +
                "            </html>"
    }

    /**
     * Returns the i.e: "Next train" text
     */
    fun getNextTransportLabel(context: Context): String {
        // Rail maps to the train label, both tram modes to the tram label, and FUNI_REINETA to
        // time_remaining_5. Every mode not listed falls to next_transport through else.
        val nextTrainString = when (AppSettings.currentMode()) {
            TransportMode.RAIL_WAY -> R.string.nexttrain
            TransportMode.BILBAO_TRAM,
            TransportMode.VITO_TRAM -> R.string.nexttram
            TransportMode.FUNI_REINETA -> R.string.time_remaining_5
            else -> R.string.next_transport
        }
        // The string is resolved through the given Context, so it follows that Context's locale.
        return context.getString(nextTrainString)
    }
}
