/*
 * Builds a dialog that collects a scheduler entry (type, serial ID, date, time, weekdays and a
 * mapped file name) and hands it to an AddScheduleListener. The primary constructor opens it in
 * add mode; the secondary one supplies an existing Scheduler and switches to edit mode, which
 * pre-fills the views in onCreate. Mutable fields (selectedDate, selectedTime, selectedDays,
 * weekDaysActive, fileName) are written by the picker and chooser callbacks and read by the
 * Add/Edit click handler, which validates them and then either calls the listener and dismisses or
 * shows a Toast and keeps the dialog open.
 */
package `in`.norvedex.scheduler.customDialog

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.transition.TransitionManager
import android.util.SparseBooleanArray
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.model.Scheduler
import `in`.norvedex.scheduler.utils.atleastOneTrue
import `in`.norvedex.scheduler.utils.toDate
import `in`.norvedex.scheduler.utils.toSparseBooleanArray
import `in`.norvedex.scheduler.utils.toTime

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import me.rohanpeshkar.filterablelistdialog.FilterableListDialog

import org.jetbrains.anko.alert

/**
 * onAddListener receives the result in add mode; in edit mode the same object is also stored as
 * editListener by the secondary constructor.
 */
class AddSchedulerDialog(mContext: Context, val onAddListener: AddScheduleListener) : AlertDialog(mContext) {

    private var spinnerAdapter: ArrayAdapter<CharSequence>? = null
    /**
     * Lazy, so the value is fixed at first access in initViews and reused for both the default
     * time and date text.
     */
    private val defaultDateTime by lazy {
        System.currentTimeMillis()
    }
    private val dateFormatToSend = SimpleDateFormat("ddMM", Locale.US)
    private val timeFormatToSend = SimpleDateFormat("HHmm", Locale.US)
    /**
     * Both hold epoch milliseconds from construction, so if the user never opens a picker the
     * current moment is what gets sent.
     */
    private var selectedDate = System.currentTimeMillis()
    private var selectedTime = System.currentTimeMillis()
    private var fileName = ""
    /**
     * Index 0 is Sunday through 6 for Saturday, matching the day TextView listeners; this array
     * drives add-mode selection.
     */
    private val selectedDays = SparseBooleanArray(7)
    /**
     * Holds the edited scheduler's days in edit mode; the submit handler copies it into
     * selectedDays before validating.
     */
    private var weekDaysActive = SparseBooleanArray(7)


    private var schedulerToEdit: Scheduler? = null
    private var editListener: AddScheduleListener? = null
    private var isEditMode = false

    /**
     * Routes to the primary constructor with the same listener, then marks edit mode so onCreate
     * pre-fills the fields.
     */
    constructor(mContext: Context, onEditListener: AddScheduleListener, scheduler: Scheduler) : this(mContext, onEditListener) {
        schedulerToEdit = scheduler
        editListener = onEditListener
        isEditMode = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_scheduler)

        // initViews must run before the edit-mode block: it writes default date and time text that
        // edit mode then overwrites, and it attaches the radio listener, so checking rb_weekly or
        // rb_once below also switches which row is shown.
        initBooleanArray()
        initViews()
        if (isEditMode) {
            findViewById<TextView>(R.id.txt_dialog_title).text = "Edit Scheduler"
            findViewById<Button>(R.id.btn_add_scheduler_dialog).text = "Edit"
            findViewById<EditText>(R.id.edt_serial_no_dialog).setText(schedulerToEdit?.serialNumber)
            findViewById<EditText>(R.id.edt_start_time_dialog).setText(
                    schedulerToEdit?.dateTime?.toTime())
            findViewById<EditText>(R.id.edt_date_dialog).setText(
                    schedulerToEdit?.dateTime?.toDate())
            // Both selected values start as the stored timestamp, so an edit with no picker
            // changes resends the original moment.
            schedulerToEdit?.dateTime?.let {
                selectedDate = it
                selectedTime = it
            }

            // Any type other than "W" is shown as a one-time entry.
            if (schedulerToEdit?.type == "W") {
                findViewById<RadioButton>(R.id.rb_weekly).isChecked = true
            } else findViewById<RadioButton>(R.id.rb_once).isChecked = true

            weekDaysActive = schedulerToEdit?.getDaysAsString()!!.toSparseBooleanArray()

            setBackgroundSelectedDays(findViewById(R.id.txt_sunday_dialog), weekDaysActive[0])
            setBackgroundSelectedDays(findViewById(R.id.txt_monday_dialog), weekDaysActive[1])
            setBackgroundSelectedDays(findViewById(R.id.txt_tuesday_dialog), weekDaysActive[2])
            setBackgroundSelectedDays(findViewById(R.id.txt_wednesday_dialog), weekDaysActive[3])
            setBackgroundSelectedDays(findViewById(R.id.txt_thursday_dialog), weekDaysActive[4])
            setBackgroundSelectedDays(findViewById(R.id.txt_friday_dialog), weekDaysActive[5])
            setBackgroundSelectedDays(findViewById(R.id.txt_saturday_dialog), weekDaysActive[6])

            findViewById<EditText>(R.id.edt_file_name_dialog).setText(schedulerToEdit?.fileName)
            // Trimmed so a name made only of whitespace fails the blank check on submit.
            fileName = schedulerToEdit?.fileName?.trim() ?: ""

        }
    }

    private fun initViews() {
        // Let the dialog's text fields take focus and show the soft keyboard
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        findViewById<EditText>(R.id.edt_start_time_dialog).setText(defaultDateTime.toTime())
        findViewById<EditText>(R.id.edt_date_dialog).setText(defaultDateTime.toDate())

        findViewById<Button>(R.id.btn_cancel_dialog).setOnClickListener {
            this.dismiss()
        }

        // Weekly shows the weekday row and hides the date row; once does the reverse; any other
        // checked ID changes nothing.
        findViewById<RadioGroup>(R.id.rgp_type).setOnCheckedChangeListener { _, _ ->
            if (findViewById<RadioGroup>(R.id.rgp_type).checkedRadioButtonId == R.id.rb_weekly) {
                findViewById<LinearLayout>(R.id.lin_weeks_days_dialog).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lin_select_date_dialog).visibility = View.GONE
            } else if (findViewById<RadioGroup>(R.id.rgp_type).checkedRadioButtonId == R.id.rb_once) {
                findViewById<LinearLayout>(R.id.lin_weeks_days_dialog).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lin_select_date_dialog).visibility = View.VISIBLE
            }
        }

        findViewById<Button>(R.id.btn_add_scheduler_dialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(mView: View?) {
                val selectedRadioButtonId = findViewById<RadioGroup>(R.id.rgp_type).checkedRadioButtonId
                // Anything other than weekly is sent as "Y", the one-time type.
                val schedulerType = if (selectedRadioButtonId == R.id.rb_weekly) "W" else "Y"

                if (isEditMode) {
                    selectedDays.clear()
                    // Copies every key of weekDaysActive into the cleared selectedDays, so the
                    // weekday check below sees the edited days; a day missing from weekDaysActive
                    // then reads as false.
                    for (i in weekDaysActive.size() - 1 downTo 0) {
                        val key = weekDaysActive.keyAt(i)
                        selectedDays.put(key, weekDaysActive.get(key))
                    }
                }

                // Checks run in order: a weekly type needs at least one day, then every type needs
                // a non-blank file name; each failure leaves the dialog open.
                if (schedulerType == "W" && !selectedDays.atleastOneTrue()) {
                    Toast.makeText(context, "Please select atleast one day",
                            Toast.LENGTH_SHORT).show()
                } else if (fileName.isBlank()) {
                    Toast.makeText(context, "Please specify a file name",
                            Toast.LENGTH_SHORT).show()
                } else {
                    if (isEditMode) {
                        try {
                            // In edit mode the ID comes from the text field, e.g. "7" parses to 7
                            // and is sent as "07"; text that is not an integer jumps to the
                            // NumberFormatException handler.
                            val schedulerId = findViewById<EditText>(R.id.edt_serial_no_dialog).text.toString().toInt()
                            // Returning here keeps the dialog open so the user can correct the ID.
                            if (schedulerId > 25 || schedulerId < 1) {
                                Toast.makeText(context, "Scheduler ID should not " +
                                        "be greater than 25 or less than 1", Toast.LENGTH_SHORT).show()
                                return
                            }
                            // The listener is only called when the edited scheduler has a
                            // dateTime, but the dialog is dismissed either way.
                            if (schedulerToEdit?.dateTime != null && editListener != null)
                                editListener!!.onClickAdd(schedulerType,
                                        DecimalFormat("00").format(schedulerId),
                                        selectedDate, selectedTime,
                                        weekDaysActive, fileName)
                            dismiss()
                        } catch (e: NumberFormatException) {
                            Toast.makeText(context, "Please enter a valid Scheduler ID",
                                    Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        try {
                            // Always yields 1 to 25, so the range check that follows cannot trip
                            // in add mode.
                            val schedulerId = getAvailableSchedulerId()
                            if (schedulerId > 25 || schedulerId < 1) {
                                Toast.makeText(context, "Scheduler ID should not " +
                                        "be greater than 25 or less than 1", Toast.LENGTH_SHORT).show()
                                return
                            }
                            // Two-digit zero padding, e.g. 3 becomes "03", the key format used by
                            // SchedulerStorage.
                            val serialNumber = DecimalFormat("00").format(schedulerId)
                            // Only possible when slots 01 to 24 are all taken and 25 is returned;
                            // the user must confirm before the listener is called.
                            if (SchedulerStorage.checkExists(serialNumber)) {
                                context.alert("Scheduler with this ID already exists. Do you want to overwrite?") {
                                    positiveButton(android.R.string.yes) {
                                        onAddListener.onClickAdd(schedulerType,
                                                serialNumber,
                                                selectedDate, selectedTime,
                                                selectedDays, fileName)
                                        dismiss()
                                    }
                                    // Declining closes only the alert; the scheduler dialog stays
                                    // open with its inputs intact.
                                    negativeButton(android.R.string.no) {

                                    }
                                }.show()
                            } else {
                                onAddListener.onClickAdd(schedulerType,
                                        serialNumber,
                                        selectedDate, selectedTime,
                                        selectedDays, fileName)
                                dismiss()
                            }

                        } catch (e: NumberFormatException) {
                            Toast.makeText(context, "Please enter a valid Scheduler ID",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }

                }


            }
        })

        findViewById<EditText>(R.id.edt_date_dialog).setOnClickListener {
            showDatePicker()
        }

        findViewById<EditText>(R.id.edt_start_time_dialog).setOnClickListener {
            showTimePicker()
        }

        findViewById<TextView>(R.id.txt_sunday_dialog).setOnClickListener {
            toggleDay(it as TextView, 0)
        }
        findViewById<TextView>(R.id.txt_monday_dialog).setOnClickListener {
            toggleDay(it as TextView, 1)
        }
        findViewById<TextView>(R.id.txt_tuesday_dialog).setOnClickListener {
            toggleDay(it as TextView, 2)
        }
        findViewById<TextView>(R.id.txt_wednesday_dialog).setOnClickListener {
            toggleDay(it as TextView, 3)
        }
        findViewById<TextView>(R.id.txt_thursday_dialog).setOnClickListener {
            toggleDay(it as TextView, 4)
        }
        findViewById<TextView>(R.id.txt_friday_dialog).setOnClickListener {
            toggleDay(it as TextView, 5)
        }
        findViewById<TextView>(R.id.txt_saturday_dialog).setOnClickListener {
            toggleDay(it as TextView, 6)
        }

        findViewById<EditText>(R.id.edt_file_name_dialog).setOnClickListener {
            showMappingsChooser()
        }


    }

    // First free ID among 01..24; falls back to 25 without checking it
    internal fun getAvailableSchedulerId(): Int {
        // Formats each candidate the same way the submit handler does, so the existence check uses
        // matching keys.
        for (i in 1..24) {
            val serialNumber = DecimalFormat("00").format(i)
            if (!SchedulerStorage.checkExists(serialNumber)) {
                return i
            }
        }
        return 25
    }

    /**
     * Labels each mapping as bellName(fileName), e.g. bell "Lunch" with file "a.mp3" gives
     * "Lunch(a.mp3)".
     */
    private fun showMappingsChooser() {
        val allMappings = MappingStorage.getAllMappings()
        val allMappingStrings = mutableListOf<String>()
        allMappings.forEach {
            allMappingStrings.add("${it.bellName}(${it.fileName})")
        }
        FilterableListDialog.create(context, allMappingStrings, FilterableListDialog.OnListItemSelectedListener {
            // The chosen label is mapped back to its mapping by list position; indexOf returns the
            // first match, so identical labels resolve to the earlier mapping.
            val selectedItemPosition = allMappingStrings.indexOf(it)
            // The field shows the full label while fileName keeps only the mapping's file name,
            // which is what gets submitted.
            findViewById<EditText>(R.id.edt_file_name_dialog).setText(it)
            fileName = "${allMappings[selectedItemPosition].fileName}"
        }).show()
    }


    /**
     * Flips the day's flag and swaps its circle background to match, animated over the dialog's
     * root layout.
     */
    private fun toggleDay(view: TextView, position: Int) {
        val root = findViewById<RelativeLayout>(R.id.addSchedulerContainer)
        TransitionManager.beginDelayedTransition(root)
        if (selectedDays[position]) {
            view.setBackgroundResource(R.drawable.background_circle_no_selection)
        } else {
            view.setBackgroundResource(R.drawable.background_circle_selection)
        }
        selectedDays.put(position, !selectedDays[position])

        // In edit mode the background follows weekDaysActive instead, and selectedDays is flipped
        // a second time, returning it to its earlier value; the submit handler later replaces it
        // with weekDaysActive anyway.
        if (isEditMode) {
            if (weekDaysActive[position]) {
                view.setBackgroundResource(R.drawable.background_circle_no_selection)
            } else {
                view.setBackgroundResource(R.drawable.background_circle_selection)
            }
            weekDaysActive.put(position, !weekDaysActive[position])
            selectedDays.put(position, !selectedDays[position])
        }
    }

    /**
     * Used only when pre-filling edit mode, to paint each day from the stored weekDaysActive
     * flags.
     */
    private fun setBackgroundSelectedDays(view: TextView, isSelected: Boolean) {
        val root = findViewById<RelativeLayout>(R.id.addSchedulerContainer)
        TransitionManager.beginDelayedTransition(root)
        if (isSelected) {
            view.setBackgroundResource(R.drawable.background_circle_selection)
        } else {
            view.setBackgroundResource(R.drawable.background_circle_no_selection)
        }
    }

    private fun validateInput(selectedItemPosition: Int): Boolean {
        if (selectedItemPosition == 1 && !selectedDays.atleastOneTrue()) {
            Toast.makeText(context, "Please select atleast one day",
                    Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }


    private fun showDatePicker() {
        // The picker opens on today rather than on selectedDate; set keeps the current hour,
        // minute and second, so only the calendar day changes in selectedDate.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(
                context,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    c.set(year, month, day)
                    selectedDate = c.timeInMillis
                    findViewById<EditText>(R.id.edt_date_dialog).setText(c.timeInMillis.toDate())
                },
                year,
                month,
                day).show()
    }

    private fun showTimePicker() {
        // Date parts come from today, so selectedTime carries today's date with the chosen clock
        // time, e.g. picking 18:30 at 10:15 gives today at 18:30 with the current seconds.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]
        // The false argument makes the picker use 12-hour AM/PM display; hourOfDay in the callback
        // is still 0 to 23.
        TimePickerDialog(
                context,
                TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    c.set(year, month, day, hourOfDay, minute)
                    selectedTime = c.timeInMillis
                    findViewById<EditText>(R.id.edt_start_time_dialog).setText(c.timeInMillis.toTime())
                }, hour, minute, false).show()
    }

    /**
     * Gives all seven day indices an explicit false entry before any toggle, so the array holds
     * seven keys from the start.
     */
    private fun initBooleanArray() {
        for (i in 0..6) {
            selectedDays.put(i, false)
        }
    }

}
