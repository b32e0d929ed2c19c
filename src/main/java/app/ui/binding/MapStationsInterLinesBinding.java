/*
 * Wraps the views of the inter-lines station row layout in typed final fields. inflate builds the
 * layout from its resource and passes the new root to bind. bind resolves five children by id and
 * casts the root to ConstraintLayout. The private constructor runs only after every lookup returns
 * a view, so no field is ever null. A missing child stops binding with a NullPointerException that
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

public final class MapStationsInterLinesBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final Guideline interGuideline1;
    public final Guideline interGuideline2;
    public final AppCompatImageView interStationIcon;
    public final View interStationBackground;
    /**
     * Same object as rootView; bind passes the cast root for both.
     */
    public final ConstraintLayout container;
    public final View interStationDiffer;

    private MapStationsInterLinesBinding(
            ConstraintLayout root,
            Guideline interGuideline1,
            Guideline interGuideline2,
            AppCompatImageView interStationIcon,
            View interStationBackground,
            ConstraintLayout container,
            View interStationDiffer
    ) {
        this.rootView = root;
        this.interGuideline1 = interGuideline1;
        this.interGuideline2 = interGuideline2;
        this.interStationIcon = interStationIcon;
        this.interStationBackground = interStationBackground;
        this.container = container;
        this.interStationDiffer = interStationDiffer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in a fixed nested order, and id keeps the last id tried. On failure the message
     * therefore names the first absent view, for example vhms_inter_inter_station_icon when both
     * guidelines exist but the icon does not.
     */
    public static MapStationsInterLinesBinding bind(View rootView) {
        int id = R.id.vhms_inter_guideline1;
        Guideline interGuideline1 = ViewBindings.findChildViewById(rootView, id);
        if (interGuideline1 != null) {
            id = R.id.vhms_inter_guideline2;
            Guideline interGuideline2 = ViewBindings.findChildViewById(rootView, id);
            if (interGuideline2 != null) {
                id = R.id.vhms_inter_inter_station_icon;
                AppCompatImageView interStationIcon = ViewBindings.findChildViewById(rootView, id);
                if (interStationIcon != null) {
                    id = R.id.vhms_inter_station_background;
                    View interStationBackground = ViewBindings.findChildViewById(rootView, id);
                    if (interStationBackground != null) {
                        // Cast after four successful lookups, so a root that is not a
                        // ConstraintLayout raises ClassCastException here only if those views were
                        // found.
                        ConstraintLayout container = (ConstraintLayout)rootView;
                        id = R.id.vhms_inter_station_differ;
                        View interStationDiffer = ViewBindings.findChildViewById(rootView, id);
                        if (interStationDiffer != null) {
                            return new MapStationsInterLinesBinding(container, interGuideline1, interGuideline2, interStationIcon, interStationBackground, container, interStationDiffer);
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static MapStationsInterLinesBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the call returns the row root that bind expects. The optional
        // addView below attaches it afterwards and needs a non-null parent.
        View root = inflater.inflate(R.layout.vholder_map_stations_type_inter_lines, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
