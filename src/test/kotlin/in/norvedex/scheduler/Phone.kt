package `in`.norvedex.scheduler

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.norvedex.scheduler.api.APIManager
import `in`.norvedex.scheduler.db.SchedulerRealm
import `in`.norvedex.scheduler.utils.SecuredHelperPreferences
import me.rohanpeshkar.helper.HelperUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Lets Robolectric play the phone: a phone has an Android ID (Robolectric's has none) and the
 * permissions its user granted, the stand-ins' threads get real time while the main looper runs,
 * and the app's own singletons, which outlive Robolectric's application of each test, are dropped
 * after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class PhoneTest {

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun preparePhone() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1e0c0ffee01234")
        shadowOf(app).grantPermissions(*HelperUtils.getManifestPermissions(app))
    }

    @After
    fun forgetSingletons() {
        listOf(APIManager::class.java to "instance", SecuredHelperPreferences::class.java to "instance",
                SchedulerRealm::class.java to "instance", EventBus::class.java to "defaultInstance").forEach { (owner, name) ->
            owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs what the main looper holds now. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds, giving the other threads real time. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Lets [millis] of the app's time pass, in steps that leave real time to the other threads. */
    fun pass(millis: Long) {
        for (step in 0 until millis step 50) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(50, millis - step)))
        }
    }

    /** Presses a button of the alert on screen, as the user's tap reaches it: through the main looper. */
    fun pressAlert(which: Int = android.app.AlertDialog.BUTTON_POSITIVE) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    fun <T : Activity> T.nextStarted(): Class<*>? = shadowOf(this).nextStartedActivity?.component?.className?.let { Class.forName(it) }
}

/** The texts that [view] and its children show. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
