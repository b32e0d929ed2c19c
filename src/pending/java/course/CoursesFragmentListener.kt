package course

import app.errors.ErrorReporter

interface CoursesFragmentListener {
    fun showTutorial(callback: ErrorReporter<in Unit>)

    fun showLoading(isLoading: Boolean)
}
