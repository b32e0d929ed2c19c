// Stand-in for the maker's MVP library (com.baturamobile.mvp.v4), which no registry serves:
// the part of a screen that shows its loading and error states; the app's subclass draws them.
package com.baturamobile.mvp.v4;

import android.app.Activity;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

public class ViewDelegateV4 {

    /** What the error overlay's button does: retry the failed work, or just acknowledge. */
    public enum TypeError { ERROR_RETRY, ERROR_OK }

    /** Told when the user presses the error overlay's button. */
    public interface ErrorListener {
        void onError(TypeError typeError, String keyError);
    }

    private final WeakReference<Activity> activity;

    public ViewDelegateV4(WeakReference<Activity> activity) {
        this.activity = activity;
    }

    public WeakReference<Activity> getActivityReference() {
        return activity;
    }

    public void attachLifecycle(Lifecycle lifecycle) {
    }

    /** The screen's root view is ready: the overlays go into it. */
    public void bindView(View view) {
    }

    public void showError(String message, Throwable throwable, TypeError typeError, String keyError, ErrorListener listener) {
    }

    public void setLoadingVisible(boolean visible) {
    }
}
