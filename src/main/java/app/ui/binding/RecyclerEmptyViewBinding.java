/*
 * Binds a list area made of a RecyclerView and a FrameLayout placeholder under a ConstraintLayout
 * root. It is built only through bind, as FragmentStationMapBinding does for its nested recycler
 * area.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eus.euskotren.app.R;

public final class RecyclerEmptyViewBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final RecyclerView recyclerView;
    public final FrameLayout emptyView;

    private RecyclerEmptyViewBinding(
            ConstraintLayout root,
            RecyclerView recyclerView,
            FrameLayout emptyView
    ) {
        this.rootView = root;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks lrv before lrv_empty_view, and the message names whichever is missing first. The root
     * is cast to ConstraintLayout only after both are found.
     */
    public static RecyclerEmptyViewBinding bind(View rootView) {
        int id = R.id.lrv;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView != null) {
            id = R.id.lrv_empty_view;
            FrameLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView != null) {
                return new RecyclerEmptyViewBinding((ConstraintLayout)rootView, recyclerView, emptyView);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
