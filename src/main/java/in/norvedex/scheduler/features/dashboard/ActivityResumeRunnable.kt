/*
 * Each run posts a StatusEvent of type ACTIVITY_ON_RESUME to the default EventBus, so any
 * subscriber registered there receives it.
 */
package `in`.norvedex.scheduler.features.dashboard

import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType
import `in`.norvedex.scheduler.features.bluetoothservice.events.StatusEvent

import org.greenrobot.eventbus.EventBus

internal object ActivityResumeRunnable : Runnable {
    override fun run() {
        EventBus.getDefault().post(StatusEvent(EventType.ACTIVITY_ON_RESUME))
    }
}
