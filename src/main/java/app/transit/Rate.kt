/*
 * Parses rate text into name and price pairs; null text gives null, and text with no match gives
 * an empty list.
 */
package app.transit

import java.io.Serializable

data class Rate(val name: String, val price: Float): Serializable {

    companion object {
        /**
         * Name: an uppercase letter, then no digits, '!' or '?'; price: digits, a dot, then one or
         * two decimals. "Adult 2.50" gives name "Adult " and price 2.5.
         */
        private const val textPattern = "([A-Z][^!?0-9]*)([0-9]+\\.[0-9][0-9]?)"

        fun parseRates(rateText: String?): List<Rate>? {
            if (rateText == null) return null

            val regex = Regex(textPattern)
            val matches = regex.findAll(rateText)

            val parsedRates = mutableListOf<Rate>()

            for (match in matches) {
                val name = match.groups[1]!!.value
                val priceText = match.groups[2]!!.value
                val price = priceText.toFloat()

                parsedRates.add(Rate(name, price))
            }

            return parsedRates.toList()
        }
    }
}
