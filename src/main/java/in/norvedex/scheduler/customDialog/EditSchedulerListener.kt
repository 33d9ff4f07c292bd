/*
 * Callback that receives the Scheduler chosen for editing.
 */
package `in`.norvedex.scheduler.customDialog

import `in`.norvedex.scheduler.model.Scheduler

interface EditSchedulerListener {
    fun onClickEdit(scheduler: Scheduler)
}
