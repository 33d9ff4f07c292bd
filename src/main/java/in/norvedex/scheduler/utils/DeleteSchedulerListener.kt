/*
 * Callback interface whose single method receives a nullable serial number on delete.
 */
package `in`.norvedex.scheduler.utils

interface DeleteSchedulerListener {
    fun onDelete(serialNumber: String?)
}
