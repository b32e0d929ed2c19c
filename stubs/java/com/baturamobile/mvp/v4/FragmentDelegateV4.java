// Stand-in for the maker's MVP library (com.baturamobile.mvp.v4), which no registry serves:
// what a fragment hands on to its delegate (results, permissions).
package com.baturamobile.mvp.v4;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

public class FragmentDelegateV4 {

    public FragmentDelegateV4(WeakReference<Activity> activity) {
    }

    public void attachLifecycle(Lifecycle lifecycle) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
