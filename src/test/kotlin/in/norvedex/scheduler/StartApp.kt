package `in`.norvedex.scheduler

import android.app.Activity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.LicenceServer

/**
 * The start (see README): the application, then the manifest's launcher activity, as Android runs
 * them, against the licence-server stand-in; it prints what each screen shows and follows the app
 * until it waits on its user.
 */
class StartApp : PhoneTest() {

    private var toasts = 0

    @Test
    fun start() {
        LicenceServer(0).use { server ->
            System.setProperty("scheduler.licence.url", server.url())
            println("== application: ${app.javaClass.name}")
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(type, intent).setup().get()
                println("== screen: ${type.simpleName} \"${activity.title}\"")
                texts(activity.window.decorView).forEach { println("   text: $it") }
                intent = follow(activity)
            }
        }
    }

    /** Prints the toasts and dialogs that [activity] shows until it starts another or goes quiet. */
    private fun follow(activity: Activity): android.content.Intent? {
        var dialog: android.app.Dialog? = null
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 3000) {
            pass(100)
            ShadowToast.shownToastCount().let { if (it > toasts) { toasts = it; println("   toast: ${toast()}"); quietSince = System.currentTimeMillis() } }
            dialog().let {
                if (it != null && it !== dialog) {
                    dialog = it
                    println("   dialog: ${alertMessage() ?: texts(it.window!!.decorView).joinToString(" | ")}")
                    quietSince = System.currentTimeMillis()
                }
            }
            shadowOf(activity).nextStartedActivity?.let { return it }
        }
        println("== waiting on the user" + if (activity.isFinishing) " (the screen is finishing)" else "")
        return null
    }
}
