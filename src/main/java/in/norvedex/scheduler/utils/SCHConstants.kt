/*
 * Key strings plus fifteen days in milliseconds: 15 × 86,400,000 = 1,296,000,000.
 */
package `in`.norvedex.scheduler.utils

object SCHConstants {
   val VALIDATION_DATE = "validation_date"
   val LICENCE_KEY = "licence_key"
   val DEVICE_ID = "device_id"
   val FIFTEEN_DAYS_MILLI = 1_296_000_000L
}
