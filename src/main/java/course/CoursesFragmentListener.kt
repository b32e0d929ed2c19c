/*
 * Host activity callbacks the courses fragment uses for loading state and tutorials.
 */
package course

import app.errors.DataCallback

interface CoursesFragmentListener {
    fun showModeTutorial(callback: DataCallback<in Unit>)

    fun setLoading(enabled: Boolean)
}
