// Temporary, for the journeys branch only: the station picker comes with the lines branch (issue 4).
// Delete this folder (src/main/java/lines_placeholders) when merging it.
package eus.euskotren.app.features.stations

import androidx.appcompat.app.AppCompatActivity

class StationsSearchActivity : AppCompatActivity()
