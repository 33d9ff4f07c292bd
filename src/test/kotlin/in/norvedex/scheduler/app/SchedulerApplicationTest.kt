/*
 * Starts the app as Robolectric runs it from the manifest. It checks that the application class is
 * the app's own and that scheduler storage takes a save and a read-back with no other set-up. It
 * also checks that the launcher intent opens LaunchControlActivity showing the version text.
 */
package `in`.norvedex.scheduler.app

import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.features.launch.LaunchControlActivity
import `in`.norvedex.scheduler.model.Scheduler
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SchedulerApplicationTest : PhoneTest() {

    @Test
    fun theApplicationSetsUpStorageAndTheLauncherOpens() {
        assertTrue(app is SchedulerApplication)
        // Reading one stored scheduler back by its file name shows that storage is ready once the
        // application exists.
        SchedulerStorage.saveOrUpdateScheduler(Scheduler().apply { serialNumber = "01"; fileName = "0001" })
        assertEquals("0001", SchedulerStorage.getAllSchedulers().single().fileName)

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LaunchControlActivity::class.java.name, launcher.component!!.className)
        val activity = Robolectric.buildActivity(LaunchControlActivity::class.java, launcher).setup().get()
        assertEquals("v1.30 (130)", activity.findViewById<TextView>(R.id.txt_version_launchControl).text.toString())
    }
}
