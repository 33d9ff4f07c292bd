/*
 * A Realm-stored schedule entry keyed by serial number, holding a type, a file name, a moment in
 * epoch milliseconds and seven weekday flags. mapDays turns selected day indices into flags, which
 * are then rendered as a fixed-width code or as a short label. The date and time getters format
 * dateTime in the default time zone. The string setDateTime overload reads the same "ddMM" and
 * "HHmm" shapes that getDateAsString and getTimeAsString produce.
 */
package `in`.norvedex.scheduler.model

import android.util.SparseBooleanArray

import `in`.norvedex.scheduler.utils.CommandUtility

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.Locale

open class Scheduler: RealmObject  {

    @PrimaryKey
    var serialNumber: String? = null

    var type: String? = null

    var dateTime: Long? = null

    var fileName: String? = null

    var isMonday: Boolean = false

    var isTuesday: Boolean = false

    var isWednesday: Boolean = false

    var isThursday: Boolean = false

    var isFriday: Boolean = false

    var isSaturday: Boolean = false

    var isSunday: Boolean = false

    constructor()

    /**
     * Puts every field back to the value it starts with.
     */
    fun clear() {
        serialNumber = null
        type = null
        dateTime = null
        fileName = null
        isSunday = false
        isMonday = false
        isTuesday = false
        isWednesday = false
        isThursday = false
        isFriday = false
        isSaturday = false
    }

    // Keys are day indices starting with Sunday at 0.
    fun mapDays(daysOfWeek: SparseBooleanArray) {
        val size = daysOfWeek.size()
        for (i in 0..size-1) {
            // The size captured before the loop is rechecked on each pass, so a change to the
            // array during mapping throws instead of reading shifted entries.
            if (size != daysOfWeek.size()) throw ConcurrentModificationException()

            val k = daysOfWeek.keyAt(i)
            val v = daysOfWeek.valueAt(i)

            // Flags are only ever set to true and keys outside 0..6 are ignored, so days already
            // set stay set unless clear runs first.
            if(v) {
                when(k) {
                    0-> isSunday = true
                    1-> isMonday = true
                    2-> isTuesday = true
                    3-> isWednesday = true
                    4-> isThursday = true
                    5-> isFriday = true
                    6-> isSaturday = true
                }
            }
        }
    }

    /**
     * Always seven characters with Sunday first and '0' for an unset day, so position separates
     * the repeated S and T; Monday and Friday give "0M000F0".
     */
    fun getDaysAsString(): String {

        var dayStr = ""

        dayStr += if (this.isSunday) 'S' else '0';
        dayStr += if (this.isMonday) 'M' else '0';
        dayStr += if (this.isTuesday) 'T' else '0';
        dayStr += if (this.isWednesday) 'W' else '0';
        dayStr += if (this.isThursday) 'T' else '0';
        dayStr += if (this.isFriday) 'F' else '0';
        dayStr += if (this.isSaturday) 'S' else '0';

        return dayStr
    }

    /**
     * Unset days are dropped, so Monday and Friday give "MF".
     */
    fun getDaysForUI(): String {
        var dayStr = ""

        dayStr += if (this.isSunday) 'S' else "";
        dayStr += if (this.isMonday) 'M' else "";
        dayStr += if (this.isTuesday) 'T' else "";
        dayStr += if (this.isWednesday) 'W' else "";
        dayStr += if (this.isThursday) 'T' else "";
        dayStr += if (this.isFriday) 'F' else "";
        dayStr += if (this.isSaturday) 'S' else "";

        return dayStr
    }

    /**
     * dateTime goes to format as a Number, read as epoch millis, and a null dateTime makes format
     * throw; 5 March gives "0503".
     */
    fun getDateAsString(): String {
        val dateFormat = SimpleDateFormat("ddMM", Locale.US)
        return dateFormat.format(this.dateTime)
    }

    /**
     * Uses the 24-hour clock, so 2:07 pm gives "1407".
     */
    fun getTimeAsString(): String {
        val timeFormat = SimpleDateFormat("HHmm", Locale.US)
        return timeFormat.format(this.dateTime)
    }

    /**
     * Uses the 12-hour clock with a marker, so 2:07 pm gives "02:07 PM".
     */
    fun getTimeForReport(): String {
        val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)
        return timeFormat.format(this.dateTime)
    }

    fun getDateForReport(): String {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
        return dateFormat.format(this.dateTime)
    }

    /**
     * Keeps the calendar day, seconds and milliseconds from dateInMillis and takes only hour and
     * minute from timeInMillis, both read in the default time zone.
     */
    fun setDateTime(dateInMillis: Long, timeInMillis: Long) {
        val time = Date(timeInMillis)

        val c = Calendar.getInstance()
        c.setTimeInMillis(dateInMillis);
        c.set(Calendar.HOUR_OF_DAY, time.getHours());
        c.set(Calendar.MINUTE, time.getMinutes());

        this.dateTime = c.timeInMillis
    }

    /**
     * Year, seconds and milliseconds come from the current clock, because only day, month, hour
     * and minute are set.
     */
    fun setDateTime(dateString: String, timeString: String) {
        val day = CommandUtility.stringToInt(dateString.substring(0, 2))
        val month = CommandUtility.stringToInt(dateString.substring(2))
        val hour = CommandUtility.stringToInt(timeString.substring(0, 2))
        val min = CommandUtility.stringToInt(timeString.substring(2))

        val c = Calendar.getInstance()
        c.set(Calendar.DAY_OF_MONTH, day);
        // Calendar months count from 0, so "0503" yields MONTH 2, which is March.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);

        this.dateTime = c.timeInMillis
    }
}
