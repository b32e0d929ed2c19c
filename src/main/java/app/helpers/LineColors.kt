/*
 * Holds a shared, mutable map from line id strings to a color resource and display label, filled
 * once when the object is first used; ids not listed return null.
 */
package app.helpers

import eus.euskotren.app.R

object LineColors {
    //Colores solidos de lineas
    val colors: HashMap<String, Pair<Int, String>> = HashMap()

    init {
        // Some keys share an entry: 40 and 42 both give TG2, and 41 and 45 give TG1.
        colors["5"] = Pair(R.color.TR,"TR")
        colors["8"] = Pair(R.color.E3,"E3")
        colors["9"] = Pair(R.color.L3,"L3")
        colors["10"] = Pair(R.color.E4,"E4")
        colors["11"] = Pair(R.color.E1,"E1")
        colors["12"] = Pair(R.color.E2,"E2")
        colors["14"] = Pair(R.color.FE,"FE")
        colors["38"] = Pair(R.color.E5,"E5")
        colors["40"] = Pair(R.color.TG2, "TG2")
        colors["41"] = Pair(R.color.TG1, "TG1")
        colors["42"] = Pair(R.color.TG2, "TG2")
        colors["44"] = Pair(R.color.E3a, "E3A")
        colors["45"] = Pair(R.color.TG1, "TG1")

    }
}
