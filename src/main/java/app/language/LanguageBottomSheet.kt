/*
 * Offers four languages in a bottom sheet. A tap applies the choice on the host
 * LocalizationActivity through LanguageManager, re-highlights the current language, notifies the
 * optional callback, then dismisses. The LANG_SELECTED argument, read in onCreateView, decides
 * whether the current language is highlighted when the sheet first opens. Click listeners and the
 * highlight are set in onViewCreated, because every lookup goes through requireView().
 */
package app.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.errors.DataCallback
import app.helpers.LanguageManager
import app.helpers.LanguageManager.LanguageOption
import app.helpers.logActivityScreen
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import eus.euskotren.app.R

class LanguageBottomSheet(private val languageCallback: DataCallback<Unit>? = null) : BottomSheetDialogFragment() {


    /**
     * Starts as true and is overwritten from the arguments in onCreateView, before
     * setupClickListeners reads it.
     */
    private var languageSelected: Boolean = true

    /**
     * Order matters: the language is applied first so that highlightSelectedLanguage reads the new
     * value, and the callback fires before dismiss closes the sheet.
     */
    private fun runAndDismiss(action: () -> Unit) {
        action()
        highlightSelectedLanguage()
        // Ejecutar el callback después de cambiar el idioma
        languageCallback?.handle(Unit) // Llamar al callback después de cambiar el idioma
        // Asegurarse de que languageSelected se establezca según corresponda
        languageSelected =
            true
        dismiss()
    }

    private fun highlightSelectedLanguage() {
        // All four backgrounds are cleared first so that at most one option carries the drawable;
        // a language outside the four handled cases leaves every option unhighlighted.
        val language = LanguageManager.getCurrentLanguage()
        val drawable =
            ContextCompat.getDrawable(requireContext(), R.drawable.button_round_black)
        // Reiniciar el fondo de todos los idiomas
        requireView().findViewById<AppCompatTextView>(R.id.spanishOption).background =
            null // Español
        requireView().findViewById<AppCompatTextView>(R.id.basqueOption).background =
            null // Basque
        requireView().findViewById<AppCompatTextView>(R.id.englishOption).background =
            null // English
        requireView().findViewById<AppCompatTextView>(R.id.frenchOption).background =
            null // French
        // Resaltar el idioma seleccionado
        when (language) {
            LanguageOption.SPANISH -> requireView().findViewById<AppCompatTextView>(R.id.spanishOption).background =
                drawable // Español

            LanguageOption.BASQUE -> requireView().findViewById<AppCompatTextView>(R.id.basqueOption).background =
                drawable // Basque
            LanguageOption.ENGLISH -> requireView().findViewById<AppCompatTextView>(R.id.englishOption).background =
                drawable // English

            LanguageOption.FRANÇAIS -> requireView().findViewById<AppCompatTextView>(R.id.frenchOption).background =
                drawable // French

            else -> {}
        }
    }

    private fun setupClickListeners() {
        // The screen is logged only while the sheet is attached to an activity.
        activity?.let {
            it.logActivityScreen("Seleccion idioma")
        }
        requireView().findViewById<AppCompatTextView>(R.id.basqueOption).setOnClickListener(::onBasqueClick)
        requireView().findViewById<AppCompatTextView>(R.id.spanishOption).setOnClickListener(::onSpanishClick)
        requireView().findViewById<AppCompatTextView>(R.id.englishOption).setOnClickListener(::onEnglishClick)
        requireView().findViewById<AppCompatTextView>(R.id.frenchOption).setOnClickListener(::onFrenchClick)

        // When false, all four options keep the background from the layout until a language is
        // tapped.
        if (languageSelected) {
            highlightSelectedLanguage()
        }
    }

    private fun onBasqueClick(view: View) {
        runAndDismiss {
            // The host activity must be a LocalizationActivity, otherwise this cast throws.
            LanguageManager.setBasque(activity as LocalizationActivity)
        }
    }

    private fun onSpanishClick(view: View) {
        runAndDismiss {
            LanguageManager.setSpanish(activity as LocalizationActivity)
        }
    }

    private fun onEnglishClick(view: View) {
        runAndDismiss {
            LanguageManager.setEnglish(activity as LocalizationActivity)
        }
    }

    private fun onFrenchClick(view: View) {
        runAndDismiss {
            LanguageManager.setFrench(activity as LocalizationActivity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // By now onCreateView has returned the layout, so the requireView() lookups in
        // setupClickListeners find the options.
        setupClickListeners()
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Recuperar el valor pasado con el Bundle
        languageSelected = arguments?.getBoolean("LANG_SELECTED") ?: true

        return inflater.inflate(
            R.layout.bottom_sheet_language, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
