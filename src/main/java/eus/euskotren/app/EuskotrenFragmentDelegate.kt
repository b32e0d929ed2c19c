/*
 * Thin subclass that passes the weakly held activity straight to FragmentDelegateV4.
 */
package eus.euskotren.app

import android.app.Activity
import com.baturamobile.mvp.v4.FragmentDelegateV4
import java.lang.ref.WeakReference

class EuskotrenFragmentDelegate(weakReference: WeakReference<Activity?>) :
    FragmentDelegateV4(weakReference)
