/*
 * Binds the views of the stop-lines station row layout to typed final fields. inflate builds the
 * layout from its resource and hands the root to bind. bind looks up six children by id in nested
 * order and casts the root to ConstraintLayout. The private constructor is reached only when every
 * lookup found a view. The first missing view aborts binding with a NullPointerException that
 * names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import eus.euskotren.app.R;

public final class MapStationsStopLinesBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    /**
     * Bound from R.id.barrier2. findChildViewById casts to the assigned type, so the view under
     * that id must be a Guideline or a ClassCastException is thrown at this lookup.
     */
    public final Guideline barrier2;
    public final View endStationBackground;
    public final AppCompatImageView endStationIcon;
    public final Guideline stopGuideline1;
    public final Guideline stopGuideline2;
    /**
     * Same object as rootView.
     */
    public final ConstraintLayout container;
    public final View stopStationDiffer;

    private MapStationsStopLinesBinding(
            ConstraintLayout root,
            Guideline barrier2,
            View endStationBackground,
            AppCompatImageView endStationIcon,
            Guideline stopGuideline1,
            Guideline stopGuideline2,
            ConstraintLayout container,
            View stopStationDiffer
    ) {
        this.rootView = root;
        this.barrier2 = barrier2;
        this.endStationBackground = endStationBackground;
        this.endStationIcon = endStationIcon;
        this.stopGuideline1 = stopGuideline1;
        this.stopGuideline2 = stopGuideline2;
        this.container = container;
        this.stopStationDiffer = stopStationDiffer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The lookups are nested and id is updated before each, so the message always reports the
     * first missing one. For example, if the end-station icon is absent, id is
     * R.id.vhms_inter_end_station_icon and the two guideline lookups are skipped.
     */
    public static MapStationsStopLinesBinding bind(View rootView) {
        int id = R.id.barrier2;
        Guideline barrier2 = ViewBindings.findChildViewById(rootView, id);
        if (barrier2 != null) {
            id = R.id.vhms_inter_end_station_background;
            View endStationBackground = ViewBindings.findChildViewById(rootView, id);
            if (endStationBackground != null) {
                id = R.id.vhms_inter_end_station_icon;
                AppCompatImageView endStationIcon = ViewBindings.findChildViewById(rootView, id);
                if (endStationIcon != null) {
                    id = R.id.vhms_stop_guideline1;
                    Guideline stopGuideline1 = ViewBindings.findChildViewById(rootView, id);
                    if (stopGuideline1 != null) {
                        id = R.id.vhms_stop_guideline2;
                        Guideline stopGuideline2 = ViewBindings.findChildViewById(rootView, id);
                        if (stopGuideline2 != null) {
                            // The cast happens after five lookups, so a wrong root type surfaces
                            // as ClassCastException only when those views exist.
                            ConstraintLayout container = (ConstraintLayout)rootView;
                            id = R.id.vhms_stop_station_differ;
                            View stopStationDiffer = ViewBindings.findChildViewById(rootView, id);
                            if (stopStationDiffer != null) {
                                return new MapStationsStopLinesBinding(container, barrier2, endStationBackground, endStationIcon, stopGuideline1, stopGuideline2, container, stopStationDiffer);
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MapStationsStopLinesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false returns the row root for bind. Attaching is done separately below and
        // needs parent to be non-null.
        View root = inflater.inflate(R.layout.vholder_map_stations_type_stop_lines, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
