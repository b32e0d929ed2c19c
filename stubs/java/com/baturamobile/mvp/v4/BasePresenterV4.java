// Stand-in for the maker's MVP library (com.baturamobile.mvp.v4), which no registry serves:
// a presenter bound to its view, told of the screen's lifecycle by the app's base screens.
package com.baturamobile.mvp.v4;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public abstract class BasePresenterV4<T> {

    private final T view;

    public BasePresenterV4(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    /** Forwards the screen's resume and pause to {@link #onResume()} and {@link #onPause()}. */
    public void attachLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                onResume();
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                onPause();
            }
        });

    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated() {
    }

    public void onViewReady() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The user answered the error overlay of {@code keyError} with its button. */
    public abstract void onError(ViewDelegateV4.TypeError typeError, String keyError);
}
