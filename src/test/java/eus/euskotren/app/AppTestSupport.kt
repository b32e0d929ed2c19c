package eus.euskotren.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.basicdata.BasicDataUseCase
import app.helpers.AppSettings
import app.helpers.createCallback
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.helpers.Preferences
import app.helpers.TransportMode
import app.network.RetrofitClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import io.realm.Realm
import eus.euskotren.app.features.main.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import eus.euskotren.backend.BackendStub
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in, points the app at it, and stops Koin after each test (the app starts it). */
class BackendRule : ExternalResource() {
    lateinit var backend: BackendStub

    override fun before() {
        // Granted up front, so no permission prompt interrupts a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // the stand-ins keep their accounts, topics and stored objects for the whole run: each test starts empty
        FirebaseAuth.reset()
        // Each test starts with no accounts, topics or stored objects left over from earlier
        // tests.
        FirebaseMessaging.reset()
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        // The backend must be started before its baseUrl is read below.
        backend = BackendStub().start()
        // the app first asks for the connectivity service from OkHttp's threads, which can stall under Robolectric:
        // the main thread creates it first, as the app's first screen would on a device
        RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo

        // Set before any test code starts the app, so every client built afterwards uses this URL.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, backend.baseUrl)
    }

    override fun after() {
        // Koin refuses to start while already started, so the app's next start in the following
        // test needs this.
        stopKoin()
        backend.stop()
        // Cleared so nothing outside this rule keeps the URL.
        System.clearProperty(RetrofitClient.BASE_URL_PROPERTY)
    }
}

/**
 * Runs the main looper until [done] holds (network answers arrive on other threads), at most [timeoutMs]: the first
 * test of a run also waits for Robolectric to instrument the libraries it touches.
 */
fun awaitUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
    // A timeout fails with IllegalStateException after the main looper has been idled repeatedly.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives network threads time to post their answers.
        Thread.sleep(10)
    }
    // One last pass runs work posted by the step that made the condition true.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Loads the green routes and the network's data as the splash does, then opens the main screen in [mode]
 * (language and mode already chosen, as on a later run) and selects the bottom item [itemId].
 */
fun startMain(mode: TransportMode = TransportMode.RAIL_WAY, itemId: Int? = null): MainActivity {
    // The mode is set before MainActivity is built, which reads it on creation.
    AppSettings.TransportModesDefaults.setMode(mode)
    Preferences.putBoolean("initNotifications", true)
    var loaded = false
    val basicData = GlobalContext.get().get<BasicDataUseCase>()
    // loaded is set only when both loads succeed, one after the other; a failure ends in the 30 s
    // timeout.
    basicData.loadGreenRoutes(createCallback(onSuccess = { basicData.initBasicLines(createCallback(onSuccess = { loaded = true })) }))
    awaitUntil { loaded }
    val main = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        .setup().visible().get()
    // The item is selected after setup so the activity's own default tab does not override it.
    itemId?.let { main.findViewById<BottomNavigationView>(R.id.amBottomNavigation).selectedItemId = it }
    // Runs the work the selection posted.
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** The next activity that [from] starts (of class [target], passing others by), as an intent, waiting for it. */
fun awaitStarted(from: Activity, target: Class<*>? = null): Intent {
    var intent: Intent? = null
    awaitUntil {
        // nextStartedActivity removes each intent, so intents of other classes are dropped while
        // waiting.
        intent = shadowOf(from).nextStartedActivity
        intent != null && (target == null || intent!!.component?.className == target.name)
    }
    return intent!!
}
