/*
 * Thin subclass that passes the weakly held activity straight to ActivityDelegateV4.
 */
package eus.euskotren.app

import android.app.Activity
import com.baturamobile.mvp.v4.ActivityDelegateV4
import java.lang.ref.WeakReference

class EuskotrenActivityDelegate(activity: WeakReference<Activity?>) :
    ActivityDelegateV4(activity)
