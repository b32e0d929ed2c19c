package course

import app.errors.ErrorReporter

interface CoursesFragmentListener {
    fun showModeTutorial(callback: ErrorReporter<in Unit>)

    fun setLoading(enabled: Boolean)
}
