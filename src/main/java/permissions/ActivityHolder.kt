/*
 * Requests coarse and fine location through an activity and publishes each outcome, per
 * permission, on the results LiveData. The activity is read once from the weak reference when the
 * holder is built. The launcher is registered at that moment, and AndroidX only accepts that
 * before the activity is started. If the reference is already cleared, there is no launcher and
 * requestPermissions does nothing.
 */
package permissions

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

class ActivityHolder(weakActivityReference: WeakReference<AppCompatActivity>) {

    private val activity: AppCompatActivity? = weakActivityReference.get()
    private var launcher: ActivityResultLauncher<Array<String>>? = null
    val results = MutableLiveData<PermissionResult>()

    init {
        launcher = createLauncher()
    }

    private fun createLauncher(): ActivityResultLauncher<Array<String>>? {
        return activity?.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            handlePermissionResult(permissions)
        }
    }

    /**
     * Example: {coarse=true, fine=false} posts nothing for coarse. If the rationale check is true
     * for fine, it posts ShowRationale(fine), otherwise PermanentlyDenied(fine). Granted is posted
     * only when nothing was denied.
     */
    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        val deniedList = permissions.filter { !it.value }
        val grantedList = permissions.filter { it.value }

        if (deniedList.isEmpty()) {
            grantedList.forEach {
                results.value = PermissionResult.Granted(it.key)
            }
        } else {
            // One flag covers every denied permission: if any of them warrants a rationale, all of
            // them get ShowRationale.
            val showRationale = deniedList.any { (key, _) ->
                ActivityCompat.shouldShowRequestPermissionRationale(activity!!, key)
            }

            deniedList.forEach {
                if (showRationale) {
                    results.value = PermissionResult.ShowRationale(it.key)
                } else {
                    results.value = PermissionResult.PermanentlyDenied(it.key)
                }
            }
        }
    }

    /**
     * Both permissions go out in one request, so the callback receives a map holding both keys.
     */
    fun requestPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        launcher?.launch(permissions)

    }
}
