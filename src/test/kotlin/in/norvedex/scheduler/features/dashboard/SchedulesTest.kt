/*
 * Drives the dashboard's schedule list and its add/edit dialog against the test controller. It
 * checks three things: the text each controller slot ends up holding, the rows SchedulerStorage
 * keeps, and the rows the RecyclerView shows. Every test begins with connect(), directly or
 * through connectWith, and waits with pass() or waitUntil() before reading the controller or
 * storage. Slot text is compared from the type letter on: type, seven day flags, date as ddMM,
 * time as HHmm, then the four-digit file.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.AddSchedulerDialog
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.texts
import `in`.norvedex.scheduler.utils.toDate
import `in`.norvedex.scheduler.utils.toTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class SchedulesTest : DashboardTest() {

    /**
     * A getter, so each read looks the view up again in the current activity.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.rev_scheduler)

    /**
     * Only positions the RecyclerView has laid out have a view holder, so an unbound position
     * fails on !!. A serial that matches no row makes first() throw.
     */
    private fun row(serial: String): View = (0 until list.adapter!!.itemCount)
            .map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.txt_serial_no).text == serial }

    /** Connects to a controller that holds [schedules] (slot and body of a \$SC) and lets the sync finish. */
    private fun connectWith(vararg schedules: String) {
        schedules.forEach { controller.answer("\$SC$it") }
        connect()
        pass(9000)
    }

    private fun AddSchedulerDialog.tap(id: Int) = findViewById<View>(id).performClick()

    private fun AddSchedulerDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks a bell in the dialog's filterable list, after filtering it by [filter]. */
    private fun AddSchedulerDialog.chooseBell(filter: String, bell: String) {
        // Tapping the file-name field opens the bell chooser that the lines below inspect.
        tap(R.id.edt_file_name_dialog)
        val chooser = dialog()!!
        val content = chooser.window!!.decorView
        // single() fails unless the chooser holds exactly one EditText and exactly one ListView.
        val filterBox = content.findViewsOf(EditText::class.java).single()
        val bells = content.findViewsOf(ListView::class.java).single()
        filterBox.setText(filter)
        // The count is waited for, not read at once, because it only drops to the single match
        // after the filter has run.
        waitUntil("the filter") { bells.adapter.count == 1 }
        assertEquals(bell, bells.adapter.getItem(0))
        // Clicking item 0 must close the chooser and put the bell's label into the file-name
        // field, as the first test checks.
        bells.performItemClick(null, 0, 0)
        assertTrue(!chooser.isShowing)
    }

    /**
     * Searches depth-first with children in index order; a view that matches is returned without
     * searching inside it.
     */
    private fun <T : View> View.findViewsOf(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this))
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).findViewsOf(type) }
        else -> emptyList()
    }

    @Test
    fun aWeeklyScheduleIsCheckedThenSentStoredAndListed() {
        connect()
        pass(1000)
        // Taken before the tap, so the dialog's default date and start time must format the same
        // as this instant.
        val before = System.currentTimeMillis()
        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        val add = dialog() as AddSchedulerDialog
        assertEquals(before.toDate(), add.text(R.id.edt_date_dialog))
        assertEquals(before.toTime(), add.text(R.id.edt_start_time_dialog))

        // The days are checked before the file name, so the first tap, with neither set, gives the
        // day message.
        add.tap(R.id.btn_add_scheduler_dialog)
        assertEquals("Please select atleast one day", toast())
        add.tap(R.id.txt_monday_dialog)
        add.tap(R.id.btn_add_scheduler_dialog)
        assertEquals("Please specify a file name", toast())
        add.chooseBell("Second", "Second Period(0002)")
        assertEquals("Second Period(0002)", add.text(R.id.edt_file_name_dialog))
        add.tap(R.id.btn_add_scheduler_dialog)

        waitUntil("the controller's answer") { alertMessage() == "Success: 01" }
        // W, then the day flags 0M00000 (only the M at index 1), then eight digits of ddMM and
        // HHmm, then file 0002.
        assertTrue(controller.slot("01")!!.matches(Regex("W0M00000\\d{8}0002")))
        val stored = SchedulerStorage.getAllSchedulers().single()
        assertEquals(listOf("01", "W", "0002"), listOf(stored.serialNumber, stored.type, stored.fileName))
        assertTrue(stored.isMonday)
        pressAlert()
        // Row texts in order: serial, bell name, file, start time, then the days as letters.
        assertEquals(listOf("01", "Second Period", "0002", before.toTime(), "M"), texts(row("01")).take(5))
    }

    @Test
    fun aOneTimeScheduleReadsBackOnItsOwnDate() {
        connect()
        pass(1000)
        activity.findViewById<View>(R.id.floatingActionButton).performClick()
        val add = dialog() as AddSchedulerDialog
        // rb_once makes the schedule one-time, which is sent with type Y as the assertion below
        // shows.
        add.tap(R.id.rb_once)
        // Tapping the date field opens a DatePickerDialog; setting 15 March and pressing its
        // positive button fills the field, and idle() lets that run.
        add.tap(R.id.edt_date_dialog)
        (dialog() as DatePickerDialog).apply { updateDate(2026, Calendar.MARCH, 15) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        add.chooseBell("First", "First Period(0001)")
        add.tap(R.id.btn_add_scheduler_dialog)
        waitUntil("the controller's answer") { alertMessage() == "Success: 01" }
        // Y, then seven zero day flags, then 1503, the ddMM of 15 March.
        assertTrue(controller.slot("01")!!.startsWith("Y00000001503"))

        activity.findViewById<View>(R.id.txt_schedulerNumber).performClick()
        pass(1000)
        // dateTime is epoch milliseconds, and only the day and month are compared.
        val readBack = Calendar.getInstance().apply { timeInMillis = SchedulerStorage.getAllSchedulers().single().dateTime!! }
        assertEquals(listOf(15, Calendar.MARCH), listOf(readBack[Calendar.DAY_OF_MONTH], readBack[Calendar.MONTH]))
        assertTrue(texts(row("01")).contains(readBack.timeInMillis.toDate()))
    }

    @Test
    fun anEditIsSentToTheEditedSchedulesOwnSlot() {
        // "01W0M000000103" + "08150001" reads as slot 01, weekly W, days 0M00000, date 0103, time
        // 0815, file 0001. The second reads as slot 02, type Y, no days, date 0103, time 0900,
        // file 0002.
        connectWith("01W0M000000103" + "08150001", "02Y000000001030900" + "0002")
        row("01").findViewById<View>(R.id.imv_edit).performClick()
        val edit = dialog() as AddSchedulerDialog
        assertEquals(listOf("Edit Scheduler", "01", "Edit"), listOf(edit.text(R.id.txt_dialog_title), edit.text(R.id.edt_serial_no_dialog), edit.text(R.id.btn_add_scheduler_dialog)))
        // Tuesday's T joins Monday's M, so the days become 0MT0000.
        edit.tap(R.id.txt_tuesday_dialog)
        edit.tap(R.id.btn_add_scheduler_dialog)

        pass(600)
        waitUntil("the controller's answer") { alertMessage() == "Success editing schedule: 01" }
        assertTrue(controller.slot("01")!!.matches(Regex("W0MT0000\\d{8}0001")))
        // The edit must overwrite slot 01, so nothing may land in a new slot such as 03.
        assertNull(controller.slot("03"))
        pass(1500)
        val stored = SchedulerStorage.getAllSchedulers().filter { it.serialNumber == "01" }.single()
        assertEquals("0001", stored.fileName!!.trim())
        // Still two rows: the edit replaced 01 instead of adding a row.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aConfirmedDeleteEmptiesTheSlotAndResyncs() {
        connectWith("01W0M000000103" + "08150001", "02Y000000001030900" + "0002")
        row("01").findViewById<View>(R.id.imv_delete).performClick()
        assertEquals("Are you sure you want to delete this scheduler?", alertMessage())
        // The negative button cancels, so slot 01 must still hold its schedule.
        pressAlert(AlertDialog.BUTTON_NEGATIVE)
        assertNotNull(controller.slot("01"))

        row("01").findViewById<View>(R.id.imv_delete).performClick()
        pressAlert()
        waitUntil("the controller's answer") { toast() == "Success deleting scheduler: 01" }
        assertNull(controller.slot("01"))
        pass(1500)
        // After the resync only 02 is left in storage.
        assertEquals(listOf("02"), SchedulerStorage.getAllSchedulers().map { it.serialNumber })
    }

    @Test
    fun deleteAllSendsOneDeleteEach700msApart() {
        // Three weekly schedules, 01 to 03, each for Monday at 08:15 on date 0103 with file 0001.
        connectWith(*listOf("01", "02", "03").map { "${it}W0M000000103" + "08150001" }.toTypedArray())
        assertEquals(3, list.adapter!!.itemCount)
        shadowOf(activity).clickMenuItem(R.id.menu_deleteAll)
        // Each delete is checked to land alone: when one slot empties the next is still held, and
        // 700 ms later that one is cleared.
        waitUntil("the first delete") { controller.slot("01") == null }
        assertNotNull(controller.slot("02"))
        pass(700)
        waitUntil("the second delete") { controller.slot("02") == null }
        assertNotNull(controller.slot("03"))
        pass(700)
        waitUntil("the third delete") { controller.slot("03") == null }
        // A long pass lets the final resync empty the list.
        pass(10_000)
        assertEquals(0, list.adapter!!.itemCount)
    }
}
