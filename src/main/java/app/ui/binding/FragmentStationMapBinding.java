/*
 * Holds typed references to the views of the station map fragment layout, so callers can reach
 * them without repeated lookups. inflate builds the layout from its resource and hands the root to
 * bind. bind looks up each required child by id in a fixed order and wraps the recycler area in a
 * nested RecyclerEmptyViewBinding. The private constructor runs only after every lookup has
 * returned a view, so each instance has all fields non-null. A missing view ends binding with a
 * NullPointerException that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import eus.euskotren.app.R;

public final class FragmentStationMapBinding implements ViewBinding {

    /**
     * Root of the bound layout; bind passes the same object as the public container field, so
     * getRoot and container return one view.
     */
    private final ConstraintLayout rootView;
    public final MaterialButton button1;
    public final MaterialButton button2;
    public final MaterialButton button3;
    public final MaterialButton button4;
    /**
     * Nested binding over the view found at fsl_rv_container, giving access to that area's list
     * and empty-state children.
     */
    public final RecyclerEmptyViewBinding fslRvContainer;
    public final MaterialButtonToggleGroup modeSelector;
    public final ConstraintLayout modeSelectorContainer;
    public final ConstraintLayout container;

    private FragmentStationMapBinding(
            ConstraintLayout root,
            MaterialButton button1,
            MaterialButton button2,
            MaterialButton button3,
            MaterialButton button4,
            RecyclerEmptyViewBinding fslRvContainer,
            MaterialButtonToggleGroup modeSelector,
            ConstraintLayout modeSelectorContainer,
            ConstraintLayout container
    ) {
        this.rootView = root;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.fslRvContainer = fslRvContainer;
        this.modeSelector = modeSelector;
        this.modeSelectorContainer = modeSelectorContainer;
        this.container = container;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup runs only if the one before it succeeded, and id is overwritten before each
     * lookup, so when the chain stops id holds the first missing view. For example, if button1 and
     * button2 are found but button3 is not, id ends as R.id.button3 and the message names that
     * view.
     */
    public static FragmentStationMapBinding bind(View rootView) {
        int id = R.id.button1;
        MaterialButton button1 = ViewBindings.findChildViewById(rootView, id);
        if (button1 != null) {
            id = R.id.button2;
            MaterialButton button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 != null) {
                id = R.id.button3;
                MaterialButton button3 = ViewBindings.findChildViewById(rootView, id);
                if (button3 != null) {
                    id = R.id.button4;
                    MaterialButton button4 = ViewBindings.findChildViewById(rootView, id);
                    if (button4 != null) {
                        id = R.id.fsl_rv_container;
                        View container = ViewBindings.findChildViewById(rootView, id);
                        if (container != null) {
                            // If the nested layout lacks its own children,
                            // RecyclerEmptyViewBinding.bind throws its own exception naming the
                            // inner id, and the lookups below never run.
                            RecyclerEmptyViewBinding fslRvContainer = RecyclerEmptyViewBinding.bind(container);
                            id = R.id.mode_selector;
                            MaterialButtonToggleGroup modeSelector = ViewBindings.findChildViewById(rootView, id);
                            if (modeSelector != null) {
                                id = R.id.mode_selector_container;
                                ConstraintLayout modeSelectorContainer = ViewBindings.findChildViewById(rootView, id);
                                if (modeSelectorContainer != null) {
                                    // This cast throws ClassCastException if rootView is not a
                                    // ConstraintLayout, and it is reached only after every lookup
                                    // above has succeeded.
                                    ConstraintLayout root = (ConstraintLayout)rootView;
                                    return new FragmentStationMapBinding(root, button1, button2, button3, button4, fslRvContainer, modeSelector, modeSelectorContainer, root);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentStationMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the parent supply layout parameters while
        // the call still returns the layout's own root, which is what bind needs. parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_station_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
