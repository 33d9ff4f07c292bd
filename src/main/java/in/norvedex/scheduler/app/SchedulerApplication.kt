/*
 * Runs once at process start. It turns on Crashlytics through Fabric, then sets up the Realm
 * database; the safe call skips setup when getInstance returns null.
 */
package `in`.norvedex.scheduler.app

import android.app.Application
import com.crashlytics.android.Crashlytics
import `in`.norvedex.scheduler.db.SchedulerRealm
import io.fabric.sdk.android.Fabric

class SchedulerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        SchedulerRealm.getInstance(this)?.setUpDB()
    }
}
