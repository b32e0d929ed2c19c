/*
 * Collects typed references to the views of a station correspondence row, for a caller that
 * already holds the row's inflated root view. bind is the only way to build an instance. It
 * performs fifteen id lookups in a fixed nested sequence, and calls the private constructor only
 * when all of them return a view. A missing view stops the sequence and raises a
 * NullPointerException carrying that view's resource name. The root is cast to ConstraintLayout
 * and stored both as rootView and as the public container field. The result is sixteen non-null
 * public fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import eus.euskotren.app.R;

public final class MapStationsCorrespondenceBinding implements ViewBinding {

    /**
     * Same object as container; getRoot returns it.
     */
    private final ConstraintLayout rootView;
    /**
     * Barriers are ConstraintLayout helpers that position other views from their referenced
     * children and are not drawn themselves.
     */
    public final Barrier barrierLeft;
    public final Barrier barrierRight;
    /**
     * Bound from R.id.guideline13.
     */
    public final Guideline guideline;
    public final LinearLayoutCompat stationNexusContainer;
    /**
     * Not found by lookup: bind casts rootView itself and passes it here as well as for rootView.
     */
    public final ConstraintLayout container;
    public final LinearLayout correspondenceContainerLeft;
    public final LinearLayout correspondenceContainerRight;
    public final ConstraintLayout leftContainer;
    public final MaterialTextView leftStation;
    /**
     * The four line slots are bound from vhms_line1_container through vhms_line4_container. bind
     * requires every one of them, so an instance always carries all four.
     */
    public final FrameLayout line1Container;
    public final FrameLayout line2Container;
    public final FrameLayout line3Container;
    public final FrameLayout line4Container;
    public final ConstraintLayout linesContainer;
    public final ConstraintLayout rightContainer;
    public final MaterialTextView rightStation;

    /**
     * Private, so the only caller is bind, which has already checked every argument for null.
     */
    private MapStationsCorrespondenceBinding(
            ConstraintLayout root,
            Barrier barrierLeft,
            Barrier barrierRight,
            Guideline guideline,
            LinearLayoutCompat stationNexusContainer,
            ConstraintLayout container,
            LinearLayout correspondenceContainerLeft,
            LinearLayout correspondenceContainerRight,
            ConstraintLayout leftContainer,
            MaterialTextView leftStation,
            FrameLayout line1Container,
            FrameLayout line2Container,
            FrameLayout line3Container,
            FrameLayout line4Container,
            ConstraintLayout linesContainer,
            ConstraintLayout rightContainer,
            MaterialTextView rightStation
    ) {
        this.rootView = root;
        this.barrierLeft = barrierLeft;
        this.barrierRight = barrierRight;
        this.guideline = guideline;
        this.stationNexusContainer = stationNexusContainer;
        this.container = container;
        this.correspondenceContainerLeft = correspondenceContainerLeft;
        this.correspondenceContainerRight = correspondenceContainerRight;
        this.leftContainer = leftContainer;
        this.leftStation = leftStation;
        this.line1Container = line1Container;
        this.line2Container = line2Container;
        this.line3Container = line3Container;
        this.line4Container = line4Container;
        this.linesContainer = linesContainer;
        this.rightContainer = rightContainer;
        this.rightStation = rightStation;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Does not inflate anything; rootView must already be the row's inflated root. id is
     * reassigned before each lookup and the lookups are nested, so after a failure id still names
     * the first view that was not found. For example, with both barriers present but no
     * guideline13, id is R.id.guideline13 when control reaches the throw, and the later lookups
     * never run.
     */
    public static MapStationsCorrespondenceBinding bind(View rootView) {
        int id = R.id.barrier_left;
        Barrier barrierLeft = ViewBindings.findChildViewById(rootView, id);
        if (barrierLeft != null) {
            id = R.id.barrier_right;
            Barrier barrierRight = ViewBindings.findChildViewById(rootView, id);
            if (barrierRight != null) {
                id = R.id.guideline13;
                Guideline guideline = ViewBindings.findChildViewById(rootView, id);
                if (guideline != null) {
                    id = R.id.station_nexus_container;
                    LinearLayoutCompat stationNexusContainer = ViewBindings.findChildViewById(rootView, id);
                    if (stationNexusContainer != null) {
                        // The cast sits after four lookups. A root of another type therefore fails
                        // with ClassCastException only when those four views were present;
                        // otherwise the missing-view exception comes first.
                        ConstraintLayout container = (ConstraintLayout)rootView;
                        id = R.id.vhms_correspondence_container_left;
                        LinearLayout correspondenceContainerLeft = ViewBindings.findChildViewById(rootView, id);
                        if (correspondenceContainerLeft != null) {
                            id = R.id.vhms_correspondence_container_right;
                            LinearLayout correspondenceContainerRight = ViewBindings.findChildViewById(rootView, id);
                            if (correspondenceContainerRight != null) {
                                id = R.id.vhms_left_container;
                                ConstraintLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
                                if (leftContainer != null) {
                                    id = R.id.vhms_left_station;
                                    MaterialTextView leftStation = ViewBindings.findChildViewById(rootView, id);
                                    if (leftStation != null) {
                                        id = R.id.vhms_line1_container;
                                        FrameLayout line1Container = ViewBindings.findChildViewById(rootView, id);
                                        if (line1Container != null) {
                                            id = R.id.vhms_line2_container;
                                            FrameLayout line2Container = ViewBindings.findChildViewById(rootView, id);
                                            if (line2Container != null) {
                                                id = R.id.vhms_line3_container;
                                                FrameLayout line3Container = ViewBindings.findChildViewById(rootView, id);
                                                if (line3Container != null) {
                                                    id = R.id.vhms_line4_container;
                                                    FrameLayout line4Container = ViewBindings.findChildViewById(rootView, id);
                                                    if (line4Container != null) {
                                                        id = R.id.vhms_lines_container;
                                                        ConstraintLayout linesContainer = ViewBindings.findChildViewById(rootView, id);
                                                        if (linesContainer != null) {
                                                            id = R.id.vhms_right_container;
                                                            ConstraintLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
                                                            if (rightContainer != null) {
                                                                id = R.id.vhms_right_station;
                                                                MaterialTextView rightStation = ViewBindings.findChildViewById(rootView, id);
                                                                if (rightStation != null) {
                                                                    // The first and sixth arguments are the same cast
                                                                    // root, filling both rootView and container.
                                                                    return new MapStationsCorrespondenceBinding(
                                                                            container,
                                                                            barrierLeft,
                                                                            barrierRight,
                                                                            guideline,
                                                                            stationNexusContainer,
                                                                            container,
                                                                            correspondenceContainerLeft,
                                                                            correspondenceContainerRight,
                                                                            leftContainer,
                                                                            leftStation,
                                                                            line1Container,
                                                                            line2Container,
                                                                            line3Container,
                                                                            line4Container,
                                                                            linesContainer,
                                                                            rightContainer,
                                                                            rightStation
                                                                    );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested checks found null. getResourceName turns the int id
        // into its full package:type/entry name so the message identifies the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
