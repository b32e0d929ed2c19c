package app.transit2

import app.helpers.DateUtils
import app.helpers.LanguageManager
import app.helpers.TransportMode
import app.helpers.AppSettings
import app.helpers.isOne
import eus.euskotren.app.features.basicDataControl.data.model.NoticeDTO
import org.joda.time.DateTime
import java.util.Comparator

/**
 * Represents a transport-system notice (incidencia). Supports localized text
 * (Spanish, Basque, English, French) and filter flags to show the notice only
 * for the relevant transport modes.
 *
 * All fields are stored as Kotlin [val]s to guarantee immutability.
 *
 * @property id                 Unique identifier of the notice.
 * @property cas_text           Text in Spanish (castellano).
 * @property eus_text           Text in Basque (euskera).
 * @property eng_text           Text in English.
 * @property fr_text            Text in French.
 * @property date               Date and time of the notice.
 * @property isTrainMode        The notice affects the train system.
 * @property isTramVitMode      The notice affects the Vitoria tram.
 * @property isTramBilbaoMode   The notice affects the Bilbao tram.
 * @property isFunicularMode    The notice affects the funicular system.
 */
data class Notice(
    private val id: String,
    private val cas_text: String,
    private val eus_text: String,
    private val eng_text: String?,
    private val fr_text: String?,
    val date: DateTime,
    private val isTrainMode: Boolean,
    private val isTramVitMode: Boolean,
    private val isTramBilbaoMode: Boolean,
    private val isFunicularMode: Boolean
) {

    // ------------------------------------------------------------------
    // STATIC METHODS (Companion Object)
    // ------------------------------------------------------------------
    companion object NoticeFactory {
        /**
         * Creates a [Notice] from a [NoticeDTO] returned by the server.
         */
        fun fromDto(noticeDTO: NoticeDTO): Notice {
            // DateTime.parse throws if the date text does not match the formatter, so one
            // malformed DTO makes this call fail rather than yield a Notice.
            return Notice(
                id               = noticeDTO.noticeId,
                cas_text         = noticeDTO.cas_text,
                eus_text         = noticeDTO.eus_text,
                eng_text         = noticeDTO.eng_text,
                fr_text          = noticeDTO.fr_text,
                date             = DateTime.parse(noticeDTO.date, DateUtils.incidenceDateFormatter()),
                isTrainMode      = noticeDTO.isTrainMode.isOne(),
                isTramVitMode    = noticeDTO.isTramVitMode.isOne(),
                isTramBilbaoMode = noticeDTO.isTramBilbaoMode.isOne(),
                isFunicularMode  = noticeDTO.isFunicularMode.isOne()
            )
        }

        /**
         * Converts a list of [NoticeDTO] into a list of [Notice] sorted by
         * date in ascending order (oldest first).
         */
        fun fromDtoList(noticeDTOList: List<NoticeDTO>): List<Notice> {
            // Any DTO that fails to parse aborts the whole conversion; an empty input list yields
            // an empty list.
            val noticeList = noticeDTOList.map(::fromDto)
            // sortedWith is stable, so notices with identical dates keep the order the server sent
            // them in.
            return noticeList.sortedWith(DateComparator())
        }

        /**
         * Returns the storage key of the last viewed advice for the default
         * transport mode.
         */
        fun getLastAdviceViewedKey(): String {
            // The when is used as an expression with no else, so every TransportMode entry must
            // have a branch here. Each string is a lookup key for a stored value, so changing one
            // leaves anything saved under the old string unreachable. The key follows the mode
            // active at call time.
            return when (AppSettings.currentMode()) {
                TransportMode.RAIL_WAY     -> "lastAdviceViewedTren"
                TransportMode.BILBAO_TRAM  -> "lastAdviceViewedTrvbil"
                TransportMode.VITO_TRAM    -> "lastAdviceViewedTrvvit"
                TransportMode.FUNI_REINETA -> "lastAdviceViewedFUNREINETA"
                TransportMode.BUS          -> "lastAdviceViewedBus"
                TransportMode.ALL_MODES_WAY -> "lastAdviceViewedALLMODES"
            }
        }

        /**
         * Comparator that sorts notices by [date] in ascending order
         * (oldest first).
         */
        class DateComparator : Comparator<Notice> {
            override fun compare(notice1: Notice, notice2: Notice): Int {
                // Compares by date only. Two notices with equal dates compare as 0 even if their
                // other fields differ.
                return compareValues(notice1.date, notice2.date)
            }
        }
    }

    // ------------------------------------------------------------------
    // INSTANCE METHODS
    // ------------------------------------------------------------------

    /**
     * Returns the notice text in the language currently active. If the
     * translation for the active language is missing, returns the Spanish text.
     */
    fun getLocalizedText(): String {
        val language = LanguageManager.getCurrentLanguage()

        // Spanish and Basque texts are non-null, while English and French may be null. UNKNOWN
        // goes straight to Spanish.
        var text = when (language) {
            LanguageManager.LanguageOption.SPANISH -> cas_text
            LanguageManager.LanguageOption.BASQUE -> eus_text
            LanguageManager.LanguageOption.ENGLISH -> eng_text
            LanguageManager.LanguageOption.FRANÇAIS -> fr_text
            LanguageManager.LanguageOption.UNKNOWN -> cas_text
        }

        // Only a null translation falls back to Spanish. An empty English or French string is
        // returned as is.
        if (text == null) {
            text = cas_text
        }

        return text
    }

    /**
     * Indicates whether the notice affects the funicular system.
     */
    fun isFunicularMode(): Boolean {
        return isFunicularMode
    }

    /**
     * Indicates whether the notice affects the train system.
     */
    fun isTrainMode(): Boolean {
        return isTrainMode
    }

    /**
     * Indicates whether the notice affects the Bilbao tram.
     */
    fun isTramBilbaoMode(): Boolean {
        return isTramBilbaoMode
    }

    /**
     * Indicates whether the notice affects the Vitoria tram.
     */
    fun isTramVitMode(): Boolean {
        return isTramVitMode
    }

    /**
     * Indicates whether the notice affects **all** transport modes simultaneously.
     */
    fun isAllModes(): Boolean {
        // True only when all four flags are set; a notice flagged for three modes returns false.
        // No flag covers BUS, so it plays no part here.
        return isTrainMode && isTramVitMode && isTramBilbaoMode && isFunicularMode
    }
}
