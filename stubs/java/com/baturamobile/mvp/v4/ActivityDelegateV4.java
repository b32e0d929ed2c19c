// Stand-in for the maker's MVP library (com.baturamobile.mvp.v4), which no registry serves:
// what an activity hands on to its delegate (base context, results, permissions).
package com.baturamobile.mvp.v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

public class ActivityDelegateV4 {

    public ActivityDelegateV4(WeakReference<Activity> activity) {
    }

    public Context wrapContext(Context base) {
        return base;
    }

    public void attachLifecycle(Lifecycle lifecycle) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
