/*
 * A `LinearLayoutManager` whose smooth scroll stops with the target item centred in the list
 * instead of at an edge. `smoothScrollToPosition` starts a `CenterSmoothScroller`. That scroller's
 * `calculateDtToFit` ignores `snapPreference` and returns the offset between the box centre and
 * the view centre.
 */
package eus.euskotren.app.features.various.view.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Smooth-scrolls so that the target item ends up centered.
 */
class CenterLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        // A new scroller is built for each call, and its target is set before it is started.
        val smoothScroller: RecyclerView.SmoothScroller = CenterSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller internal constructor(context: Context) :
        LinearSmoothScroller(context) {

        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // For example, a box from 0 to 1000 has its centre at 500, and a view from 100 to 300
            // has its centre at 200. The result is 300, which moves the view towards the end until
            // its centre reaches 500. Integer division rounds odd sizes down.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
