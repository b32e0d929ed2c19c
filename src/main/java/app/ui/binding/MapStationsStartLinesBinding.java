/*
 * Gives typed access to the views of the start-lines station row layout. inflate builds that
 * layout from its resource and binds the resulting root. bind resolves eight children by id in a
 * fixed nested order and casts the root to ConstraintLayout. The private constructor is called
 * only once every lookup has returned a view, so each public field is non-null. The first missing
 * view ends binding with a NullPointerException that carries its resource name, and the later
 * lookups do not run.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eus.euskotren.app.R;

public final class MapStationsStartLinesBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    /**
     * Bound from R.id.guideline11.
     */
    public final Guideline guideline;
    public final View startStationBackground;
    public final AppCompatImageView startStationIcon;
    /**
     * Text view bound from vhms_line. lineView below is a separate plain View bound from
     * vhms_line_view.
     */
    public final AppCompatTextView line;
    public final View lineView;
    public final Guideline startGuideline1;
    public final Guideline startGuideline2;
    /**
     * Same object as rootView; bind passes the cast root for both constructor arguments.
     */
    public final ConstraintLayout container;
    public final View startStationDiffer;

    private MapStationsStartLinesBinding(
            ConstraintLayout root,
            Guideline guideline,
            View startStationBackground,
            AppCompatImageView startStationIcon,
            AppCompatTextView line,
            View lineView,
            Guideline startGuideline1,
            Guideline startGuideline2,
            ConstraintLayout container,
            View startStationDiffer
    ) {
        this.rootView = root;
        this.guideline = guideline;
        this.startStationBackground = startStationBackground;
        this.startStationIcon = startStationIcon;
        this.line = line;
        this.lineView = lineView;
        this.startGuideline1 = startGuideline1;
        this.startGuideline2 = startGuideline2;
        this.container = container;
        this.startStationDiffer = startStationDiffer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must already contain the row's children, because nothing here inflates. Since id is
     * reassigned just before each lookup, the exception names the view that broke the chain. For
     * example, if guideline11 through vhms_line_view are found but vhms_start_guideline1 is
     * missing, id stays R.id.vhms_start_guideline1.
     */
    public static MapStationsStartLinesBinding bind(View rootView) {
        int id = R.id.guideline11;
        Guideline guideline = ViewBindings.findChildViewById(rootView, id);
        if (guideline != null) {
            id = R.id.vhms_inter_start_station_background;
            View startStationBackground = ViewBindings.findChildViewById(rootView, id);
            if (startStationBackground != null) {
                id = R.id.vhms_inter_start_station_icon;
                AppCompatImageView startStationIcon = ViewBindings.findChildViewById(rootView, id);
                if (startStationIcon != null) {
                    id = R.id.vhms_line;
                    AppCompatTextView line = ViewBindings.findChildViewById(rootView, id);
                    if (line != null) {
                        id = R.id.vhms_line_view;
                        View lineView = ViewBindings.findChildViewById(rootView, id);
                        if (lineView != null) {
                            id = R.id.vhms_start_guideline1;
                            Guideline startGuideline1 = ViewBindings.findChildViewById(rootView, id);
                            if (startGuideline1 != null) {
                                id = R.id.vhms_start_guideline2;
                                Guideline startGuideline2 = ViewBindings.findChildViewById(rootView, id);
                                if (startGuideline2 != null) {
                                    // Reached after seven successful lookups. A root of another
                                    // type throws ClassCastException here rather than the
                                    // missing-view exception.
                                    ConstraintLayout container = (ConstraintLayout)rootView;
                                    id = R.id.vhms_start_station_differ;
                                    View startStationDiffer = ViewBindings.findChildViewById(rootView, id);
                                    if (startStationDiffer != null) {
                                        return new MapStationsStartLinesBinding(container, guideline, startStationBackground, startStationIcon, line, lineView, startGuideline1, startGuideline2, container, startStationDiffer);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; getResourceName expands the int id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MapStationsStartLinesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the row root itself, with
        // layout parameters taken from parent. A true attachToParent then adds it manually and
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.vholder_map_stations_type_start_lines, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
