/*
 * Drives a Bluetooth serial link to a scheduler machine from one screen: it sends short text
 * commands, reads the replies and mirrors the machine's schedules into local storage and a list.
 * Each command sets a one-shot flag before it is written, and handleFeedback routes the next reply
 * to every handler whose flag is set. Each handler clears its own flag and may chain the next
 * command. After connecting, the chain runs serial check, then clock read, then schedule count,
 * then a timed burst of per-slot reads. Event-bus messages from BluetoothService share the
 * BluetoothSerial instance while the activity is started.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.method.ScrollingMovementMethod
import android.transition.TransitionManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import com.afollestad.materialdialogs.MaterialDialog
import com.crashlytics.android.Crashlytics

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.blue2Serial.BluetoothDeviceListDialog
import `in`.norvedex.scheduler.blue2Serial.BluetoothSerial
import `in`.norvedex.scheduler.blue2Serial.BluetoothSerialListener
import `in`.norvedex.scheduler.customDialog.AddSchedulerDialog
import `in`.norvedex.scheduler.customDialog.ChangePinDialog
import `in`.norvedex.scheduler.customDialog.EditSchedulerListener
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.features.bluetoothservice.BluetoothService
import `in`.norvedex.scheduler.features.bluetoothservice.events.EventType
import `in`.norvedex.scheduler.features.bluetoothservice.events.StatusEvent
import `in`.norvedex.scheduler.features.mapping.AlarmMappingActivity
import `in`.norvedex.scheduler.model.Scheduler
import `in`.norvedex.scheduler.pdf.PdfViewerActivity
import `in`.norvedex.scheduler.utils.CommandUtility
import `in`.norvedex.scheduler.utils.DeleteSchedulerListener
import `in`.norvedex.scheduler.utils.SchedulerUtils
import `in`.norvedex.scheduler.utils.getDateTime
import `in`.norvedex.scheduler.utils.toSparseBooleanArray
import `in`.norvedex.scheduler.utils.toVoltage

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_dashboard.*

import me.rohanpeshkar.helper.HelperActivity
import me.rohanpeshkar.helper.HelperPreferences

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Acts as listener for the serial link, the device picker, the edit dialog and list deletions, so
 * all callbacks land on this activity's state and views.
 */
class DashboardActivity : HelperActivity(), BluetoothSerialListener, BluetoothDeviceListDialog.OnDeviceSelectedListener, EditSchedulerListener, DeleteSchedulerListener {

    override fun getLayout() = R.layout.activity_dashboard
    override fun isToolbarPresent() = true

    /**
     * Loaded from preferences in onStart and read by connectWithRemembered to pick a paired device
     * without asking.
     */
    private var rememberedMacAddress: String? = null
    private lateinit var mProgressDialog: ProgressDialog
    /**
     * Set only by a well-formed serial reply; the five-second check in sendGetSerialCommand exits
     * the screen if it is still false.
     */
    private var isSerialVerified = false
    /**
     * Request code matched in onActivityResult to tell the enable-Bluetooth prompt's result apart
     * from others.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 1
    private var adapter: SchedulerMachineAdapter? = null
    /**
     * Passed unchanged as the second argument of every write in sendCommandToPort.
     */
    private val appendCr = true

    /**
     * Created with the activity on the main thread, so every delayed command and timeout below
     * runs there and can touch views.
     */
    val mHandler: Handler = Handler()

    /**
     * Set when a connection is reported or requested, and read by connectWithRemembered to decide
     * whether to fall back to the device list.
     */
    private var isDeviceConnected = false
    /**
     * Each flag marks a command whose reply is still awaited; it is set just before sending and
     * cleared by the matching handler when a reply arrives.
     */
    private var isGetBatteryStatus = false
    private var isGetDateTime = false
    private var isGetSchedulerNumber = false
    private var isGetSchedule = false
    private var isSetTime = false
    private var isGetSerial = false
    /**
     * These three are public, unlike the flags above, so code outside this class can read or set
     * them.
     */
    var isEditSchedule = false
    var isDeleteCommand = false
    var isSetSchedule = false

    /**
     * Counts schedules parsed during one sync; when it equals totalSchedulers the loading dialog
     * is dismissed and the count resets.
     */
    private var synchronizedSchedulers = 0
    /**
     * Schedule count last parsed from the count reply; it keeps its old value if parsing throws.
     */
    private var totalSchedulers = 0
    /**
     * Tracks whether the log view is open so handleLogs can toggle it.
     */
    private var logsShown = false

    private var bluetoothSerial: BluetoothSerial? = null

    /**
     * One reused instance: the parser and the set and edit handlers fill or save it, and
     * addSchedulerToDB clears it after every save.
     */
    val schedulerToAdd = Scheduler()


    /**
     * Runs once when the screen is built: it ensures default mappings exist, starts the Bluetooth
     * service in the foreground and queues ActivityResumeRunnable two seconds later, before wiring
     * views and the list.
     */
    override fun create() {
        mProgressDialog = ProgressDialog(this)
        if (!SchedulerUtils.isMappingGenerated(this)) {
            SchedulerUtils.generateDefaultMappings(this)
        }
        setTitle("Scheduler")
        ContextCompat.startForegroundService(this, Intent(this, BluetoothService::class.java))
        mHandler.postDelayed(ActivityResumeRunnable, 2000)


        initViews()
        setupRecyclerView()

    }

    /**
     * Safe-call write: before a serial exists, a command is dropped silently and no reply will
     * ever clear the flag the caller set.
     */
    fun sendCommandToPort(command: String) {
        bluetoothSerial?.write(command, appendCr)
    }

    /**
     * Called on the main thread for each StatusEvent while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun recieveEvents(event: StatusEvent) {
        when (event.eventType) {
            EventType.BLUETOOTH_DISABLED -> onBluetoothDisabled()

            EventType.UPDATE_BLUETOOTH_STATE -> {
                updateBluetoothState(event.bluetoothSerial)
            }

            // Reuses the service's serial only if it is still connected; otherwise a new one bound
            // to this activity is created and posted back as BLUETOOTH_STARTED so the service can
            // take it over.
            EventType.ACTIVITY_VISIBLE -> {
                if (event.bluetoothSerial == null || !event.bluetoothSerial!!.isConnected) {
                    bluetoothSerial = BluetoothSerial(this, this)
                    EventBus.getDefault().post(StatusEvent(EventType.BLUETOOTH_STARTED, bluetoothSerial))
                } else {
                    bluetoothSerial = event.bluetoothSerial!!
                }
            }

            else -> {
                //do nothing
            }
        }
    }

    /**
     * Saves the address so the next start reconnects without the picker, then begins the
     * verification chain with the serial-number query.
     */
    override fun onBluetoothDeviceConnected(name: String?, address: String?) {
        isDeviceConnected = true
        txt_logs_dashboard.append("Device connected: Name: $name Address:$address \n")
        HelperPreferences.get(this).saveString("remembered_mac_address", address)
        updateBluetoothState(bluetoothSerial)
        sendGetSerialCommand()
    }

    /**
     * Also an event-bus subscriber, so a posted BluetoothSerial repaints the status bar; the
     * connected label reads the device name from the field, not from the argument.
     */
    @Subscribe
    fun updateBluetoothState(blueSerial: BluetoothSerial?) {
        // A null serial counts as disconnected.
        val bluetoothState = blueSerial?.state ?: BluetoothSerial.STATE_DISCONNECTED // Prevent NPE
        when (bluetoothState) {
            BluetoothSerial.STATE_CONNECTING -> {
                frl_connectionStatus_dashboard.setBackgroundColor(ContextCompat.getColor(this, R.color.colorYellow))
                txt_connectionStatus_dashboard.text = getString(R.string.status_connecting)
            }
            BluetoothSerial.STATE_CONNECTED -> {
                frl_connectionStatus_dashboard.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen))
                txt_connectionStatus_dashboard.text = getString(R.string.status_connected, bluetoothSerial?.getConnectedDeviceName())
            }
            else -> {
                frl_connectionStatus_dashboard.setBackgroundColor(ContextCompat.getColor(this, R.color.colorRed))
                txt_connectionStatus_dashboard.text = getString(R.string.status_disconnected)
            }
        }
    }

    override fun onConnectingBluetoothDevice() {
        updateBluetoothState(bluetoothSerial)
    }

    override fun onBluetoothDeviceDisconnected() {
        isDeviceConnected = false
        updateBluetoothState(bluetoothSerial)
    }

    override fun onBluetoothSerialRead(message: String?) {
        //handle feed back
        handleFeedback(message)
    }

    override fun onBluetoothSerialWrite(message: String?) {
    }

    /**
     * Opens the add dialog prefilled with the chosen schedule, with an edit listener built on this
     * activity.
     */
    override fun onClickEdit(scheduler: Scheduler) {
        AddSchedulerDialog(this, EditScheduleListener(this), scheduler).show()
    }

    /**
     * Flags the delete so the next reply goes to handleDeleteFeedback, which then re-counts and
     * resyncs.
     */
    override fun onDelete(serialNumber: String?) {
        isDeleteCommand = true
        sendCommandToPort("\$SD" + serialNumber)
        txt_logs_dashboard.append("Sending command: \$SD" + serialNumber + " \n")
    }


    override fun getActivity(): Activity {
        return this
    }

    override fun onBluetoothNotSupported() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_bluetooth_not_supported))
                .setPositiveButton(R.string.action_quit) { _, _ ->
                    this@DashboardActivity.finish()
                }
                .setCancelable(false)
                .show()
    }

    /**
     * Asks the user to turn Bluetooth on; the answer returns through onActivityResult under
     * REQUEST_ENABLE_BLUETOOTH.
     */
    override fun onBluetoothDisabled() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an accepted enable request sets the serial up again; a refusal leaves it idle.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            bluetoothSerial?.setup()
        }
    }

    override fun onBluetoothEnabled() {
        connectWithRemembered()
    }

    override fun onBluetoothDeviceSelected(device: BluetoothDevice?) {
        bluetoothSerial?.connect(device)
    }

    /**
     * Connect with remembered device or show device dialog
     */
    private fun connectWithRemembered() {
        if (rememberedMacAddress == null) {
            showDeviceListDialog()
        } else {
            bluetoothSerial?.pairedDevices?.forEachIndexed { i, device ->
                if (device.address == rememberedMacAddress) {
                    bluetoothSerial?.connect(device)
                    isDeviceConnected = true
                }

                if (!isDeviceConnected) {
                    if (i == (bluetoothSerial?.pairedDevices?.size ?: i) - 1) {
                        showDeviceListDialog()
                    }
                }
            }
        }
    }

    /**
     * Stops the serial link before leaving so the connection is not left open.
     */
    override fun onBackPressed() {
        bluetoothSerial?.stop()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(StatusEvent(EventType.ACTIVITY_ON_RESUME))
    }

    override fun onPause() {
        // Drops partial sync progress so a later sync counts from zero.
        super.onPause()
        synchronizedSchedulers = 0
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        rememberedMacAddress = HelperPreferences.get(this).getString("remembered_mac_address")
    }

    /**
     * Unregisters before clearAll so no event arrives while flags and views are being reset.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        clearAll()
        super.onStop()
    }


    //Init views
    private fun initViews() {
        setSupportActionBar(tb_dashboard)
        //Set app version
        txt_version.text = "v1.30 (130)"
        showOrgName()

        txt_getBatteryLabel.setOnClickListener {
            isGetBatteryStatus = true
            sendCommandToPort("?V")
            txt_logs_dashboard
                    .append("Sending Command: ?V\n")
        }
        txt_showBattery.setOnClickListener {
            isGetBatteryStatus = true
            sendCommandToPort("?V")
            txt_logs_dashboard
                    .append("Sending Command: ?V\n")
        }
        txt_getTimeLabel.setOnClickListener {
            isGetDateTime = true
            sendCommandToPort("?T")
            txt_logs_dashboard
                    .append("Sending Command: ?T\n")
        }
        txt_showTime.setOnClickListener {
            isGetDateTime = true
            sendCommandToPort("?T")
            txt_logs_dashboard
                    .append("Sending Command: ?T\n")
        }
        txt_schedulerNumber.setOnClickListener {
            getNumberOfSchedulers()
        }
        floatingActionButton.setOnClickListener(AddSchedulerClickListener(this))

        // View logs
        txt_version.setOnLongClickListener {
            handleLogs()
            true
        }
        txt_logs_dashboard.movementMethod = ScrollingMovementMethod()
        frl_connectionStatus_dashboard.setOnClickListener {
            showDeviceListDialog()
        }
    }

    /**
     * Shows the stored organisation name, or a fixed default when none is saved.
     */
    private fun showOrgName() {
        val orgName = SchedulerUtils.getOrgName(this)
        if (orgName != null) {
            txt_orgName.text = orgName
        } else {
            txt_orgName.text = "Northwind"
        }
    }

    /**
     * The $SN write and its flag are delayed 300 ms, while the log line is written at once, so the
     * log can show the command before it is sent.
     */
    private fun getNumberOfSchedulers() {
        //wait for 300 milliseconds
        mHandler.postDelayed({

            isGetSchedulerNumber = true
            sendCommandToPort("\$SN")
        }, 300)
        txt_logs_dashboard
                .append("Sending Command: \$SN\n")
    }

    private fun sendGetDateTimeCommand() {
        isGetDateTime = true
        sendCommandToPort("?T")
        txt_logs_dashboard
                .append("Sending Command: ?T\n")
    }

    /**
     * Reads the current clock only to prefill the pickers; nothing is sent unless both dialogs are
     * confirmed.
     */
    private fun sendSetTimeCommand() {
        isSetTime = true
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)
        // The command packs hour, minute, day, one-based month and year; hour 9, minute 5, day 3,
        // month index 2 gives "#T09050303" followed by the four-digit year.
        DatePickerDialog(this, { datePicker: DatePicker, year: Int, month: Int, day: Int ->
            TimePickerDialog(this, { timePicker: TimePicker, hour: Int, min: Int ->
                sendCommandToPort("#T%02d%02d%02d%02d%04d".format(hour, min, day, month + 1, year))
            }, hour, min, true).show()
        }, year, month, day).show()
    }

    /**
     * Starts the post-connect chain; if no matching reply has set isSerialVerified within five
     * seconds, the exit dialog is shown.
     */
    private fun sendGetSerialCommand() {
        isGetSerial = true
        isSerialVerified = false
        sendCommandToPort("?SN")
        txt_logs_dashboard
                .append("Sending Command: ?SN")
        mHandler.postDelayed({
            if (!isSerialVerified) {
                showSerialNotVerifiedDialog()
            }
        }, 5000)

    }

    /**
     * Resets every pending-command flag and both counters, and returns the battery, time and log
     * views to their initial state, so nothing from the previous session can consume a reply.
     */
    private fun clearAll() {
        isGetSerial = false
        isGetBatteryStatus = false
        isDeviceConnected = false
        isGetDateTime = false
        isGetSchedulerNumber = false
        isSetSchedule = false
        isGetSchedule = false
        isDeleteCommand = false
        isEditSchedule = false
        isSetTime = false
        synchronizedSchedulers = 0
        totalSchedulers = 0
        txt_getTimeLabel.visibility = View.VISIBLE
        txt_showTime.visibility = View.GONE
        txt_getBatteryLabel.visibility = View.VISIBLE
        txt_showBattery.visibility = View.GONE
        txt_logs_dashboard.visibility = View.GONE
        logsShown = false
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * A null item matches no branch; every path returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when {
            item?.itemId == R.id.menu_changePin -> {
                showChangePinDialog()
            }
            item?.itemId == R.id.menu_connectDevice -> {
                showDeviceListDialog()
            }
            item?.itemId == R.id.menu_getTime -> {
                sendGetDateTimeCommand()
            }
            item?.itemId == R.id.menu_setTime -> {
                sendSetTimeCommand()
            }
            item?.itemId == R.id.menu_deleteAll -> {
                deleteAllSchedulers()
            }
            item?.itemId == R.id.menu_setOrgName -> {
                showInputOrganisationNameDialog {
                    SchedulerUtils.saveOrgName(this, it)
                    showOrgName()
                }
            }
            // Opens the PDF viewer with the generated file path on success, or logs the exception
            // and shows a toast on failure.
            item?.itemId == R.id.menu_generateReports -> {
                SchedulerUtils.generateReports(this,
                        {
                            startActivity<PdfViewerActivity>("intent_file_path" to it)
                        },
                        {
                            Crashlytics.logException(it)
                            toast("Error generating pdf report")
                        })
            }
            item?.itemId == R.id.menu_AlarmMapping -> {
                startActivity<AlarmMappingActivity>()
            }
            item?.itemId == R.id.menu_appUdate -> {
                toast("Coming soon")
            }
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * Spaces one delete command per 700 ms by index, so the schedule at index 2 is sent at 1400
     * ms. The progress dialog is dismissed while the loop posts the last one, not when its reply
     * arrives.
     */
    private fun deleteAllSchedulers() {
        mProgressDialog.setMessage("Deleting all schedulers")
        mProgressDialog.show()
        val size = SchedulerStorage.getAllSchedulers().size
        SchedulerStorage.getAllSchedulers().forEachIndexed { index, scheduler ->
            mHandler.postDelayed({
                onDelete(scheduler.serialNumber)
            }, 700 * index.toLong())
            if (index == size - 1) {
                mProgressDialog.dismiss()
            }
        }

    }

    /**
     * Hiding the logs needs no password; showing them runs only in the callback of the password
     * dialog.
     */
    private fun handleLogs() {
        TransitionManager.beginDelayedTransition(dashboardContainer)
        if (logsShown) {
            txt_logs_dashboard.visibility = View.GONE
            btn_toggleLogs.text = "Show Logs"
            logsShown = false
        } else {
            showVerifyPasswordDialog {
                txt_logs_dashboard.visibility = View.VISIBLE
                btn_toggleLogs.text = "Hide Logs"
                logsShown = true
            }
        }
    }

    /**
     * The callback runs only on an exact match of the typed text; any other input shows a toast
     * and leaves the logs hidden.
     */
    private fun showVerifyPasswordDialog(onPasswordCorrect: () -> Unit) {
        MaterialDialog.Builder(this)
                .title("SuperAdmin Password")
                .content("Enter password for superadmin")
                .inputType(TYPE_TEXT_VARIATION_PASSWORD)
                .positiveText("Submit")
                .input("Password", "") { materialDialog, charSequence ->
                    val superAdminPassword = "@#123@#"

                    if (charSequence.toString() == superAdminPassword) {
                        onPasswordCorrect()
                    } else {
                        toast("Incorrect password")
                    }
                }
                .build()
                .show()
    }

    /**
     * Lists the serial's paired devices; the picked device comes back through
     * onBluetoothDeviceSelected.
     */
    private fun showDeviceListDialog() {
        val dialog = BluetoothDeviceListDialog(this)
        dialog.setOnDeviceSelectedListener(this)
        dialog.setTitle(R.string.paired_devices)
        dialog.setDevices(bluetoothSerial?.pairedDevices)
        dialog.showAddress(true)
        dialog.show()
    }

    private fun showChangePinDialog() {
        ChangePinDialog(this).show()
    }

    /**
     * The input disallows empty text and the dialog cannot be cancelled, so the callback always
     * receives a name.
     */
    private fun showInputOrganisationNameDialog(onOrganisationNameSelected: (String) -> Unit) {
        MaterialDialog.Builder(this)
                .title("Enter Organisation name")
                .inputType(TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .positiveText("Okay")
                .input("Organisation Name", "", false) { _, input ->
                    onOrganisationNameSelected(input.toString())
                }
                .cancelable(false)
                .build().show()
    }

    /**
     * Logs every reply, then offers it to each handler whose flag is set, in this order. If
     * several flags are set, one reply can reach several handlers. Null replies reach only the
     * handlers that accept null.
     */
    private fun handleFeedback(message: String?) {
        txt_logs_dashboard.append("FEEDBACK: " + message + " \n")

        if (isGetSerial && message != null) {
            // The serial reply is consumed here alone: verifying it sets isGetDateTime for the
            // ?T that goes out, and must not hand this reply to the time handler below.
            handleGetSerialFeedback(message)
            return
        }

        if (isGetDateTime) {
            handleGetDateTimeFeedback(message)

        }
        if (isGetSchedulerNumber) {
            //get number of schedulers

            handleGetSchedulerNumberFeedback(message)

        }
        if (isGetBatteryStatus) {
            //get battery status

            handleGetBatteryFeedback(message)

        }
        if (isSetSchedule && message != null) {

            handleSetScheduleFeedback(message)

        }
        if (isGetSchedule && message != null) {
            //get schedule
            handleGetScheduleFeedback(message)

        }

        if (isDeleteCommand) {
            handleDeleteFeedback(message)

        }

        if (isEditSchedule && message != null) {
            handleEditFeedback(message)

        }

        if (isSetTime && message != null) {
            handleSetTimeFeedback(message)
        }
    }

    /**
     * Any reply containing ">OK" anywhere counts as success.
     */
    private fun handleSetTimeFeedback(message: String) {
        isSetTime = false
        if (">OK".toRegex().containsMatchIn(message)) {
            toast("Set time successfully")
        } else {
            toast("Error setting time")
        }
    }

    /**
     * The whole reply must be ">", six word characters and one whitespace character, eight
     * characters in all; anything else triggers the exit dialog at once.
     */
    private fun handleGetSerialFeedback(message: String) {
        isGetSerial = false
        //check if matches serial number pattern
        if (">\\w\\w\\w\\w\\w\\w\\s".toRegex().matches(message)) {
            isSerialVerified = true
            sendGetDateTimeCommand()
        } else {
            showSerialNotVerifiedDialog()
        }
    }

    /**
     * The dialog cannot be dismissed; its only button closes the activity.
     */
    private fun showSerialNotVerifiedDialog() {
        //alert for unverified serial
        val exitAlert = alert("Could not verify machine serial number, exiting!") {
            positiveButton("Exit") {
                this@DashboardActivity.finish()
            }
        }
        exitAlert.isCancelable = false
        exitAlert.show()
    }

    /**
     * A reply such as ">SD07" plus one whitespace character deletes local schedule "07" and
     * refreshes the list. Any reply, even null or unmatched, leads to a fresh count and resync.
     */
    private fun handleDeleteFeedback(message: String?) {
        isDeleteCommand = false
        if (message != null) {
            if (">SD\\d\\d\\s".toRegex().matches(message)) {
                val serial = message.substring(3, 5)
                longToast("Success deleting scheduler: $serial")
                SchedulerStorage.deleteScheduler(serial)
                updateAdapter()
            }
        }

        getNumberOfSchedulers()
    }

    /**
     * Skips EMPTY and ERROR slot replies. Any other reply longer than 21 characters is sliced by
     * position: slot number at 3–4, type at 5, seven day characters at 6–12, two four-character
     * time fields at 13–16 and 17–20, and the file name from 21 on.
     */
    private fun handleGetScheduleFeedback(message: String) {
        isGetSchedule = false
        updateAdapter()
        if (!">SR\\d\\dEMPTY\\s".toRegex().matches(message) && !">SR\\d\\dERROR\\s".toRegex().matches(message)) {
            //this response means that one instance of scheduler is received
            //now save it
            try {
                if (message.length > 21) {
                    schedulerToAdd.serialNumber = message.substring(3, 5)

                    schedulerToAdd.mapDays(message.substring(6, 13).toSparseBooleanArray())
                    schedulerToAdd.type = message[5].toString()
                    schedulerToAdd.setDateTime(message.substring(13, 17), message.substring(17, 21))

                    schedulerToAdd.fileName = message.substring(21)
                    addSchedulerToDB()
                    // Counted only after a successful save; a reply too short to parse is not
                    // counted, so the count may never reach the total.
                    synchronizedSchedulers++

                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
            }

            if (synchronizedSchedulers == totalSchedulers) {
                synchronizedSchedulers = 0
                mProgressDialog.dismiss()
            }
        }

    }

    /**
     * Reads the count from the two characters at 3–4; a short reply throws, is logged and keeps
     * the previous total.
     */
    private fun handleGetSchedulerNumberFeedback(message: String?) {
        isGetSchedulerNumber = false
        if (message != null) {
            try {

                totalSchedulers = CommandUtility.stringToInt(message.substring(3, 5))
            } catch (e: Exception) {
                Crashlytics.logException(e)
                txt_logs_dashboard.append(e.message)
            }
            txt_schedulerNumber.text = totalSchedulers.toString()
        }
        // Runs even when the reply was null, so every count request leads to a full resync.
        synchronizeSchedulers()
    }

    /**
     * Clears local storage, then schedules reads of slots 1 to 25 at 350 ms steps, so slot 3 is
     * requested at 1050 ms as "$SR03". The count check runs while posting, so either all 25 reads
     * are queued or, when the total is already reached, none are.
     */
    private fun synchronizeSchedulers() {
        mProgressDialog.setMessage("Loading")

        mProgressDialog.setCancelable(false)
        mHandler.postDelayed({
            mProgressDialog.setCancelable(true)
        }, 5000)

        //delete all old schedulers
        SchedulerStorage.deleteAll()
        updateAdapter()

        for (i in 1..25) {
            if (synchronizedSchedulers < totalSchedulers) {
                mHandler.postDelayed({
                    isGetSchedule = true
                    sendCommandToPort("$" + "SR" + DecimalFormat("00").format(i))
                    txt_logs_dashboard.append("Sending Command: $" + "SR" + DecimalFormat("00").format(i) + " \n")
                }, (i * 350).toLong())
            }
        }


    }

    /**
     * The sixth character decides the outcome: 'S' reports success for the slot at 3–4 and saves
     * the shared schedule, and 'E' or an exact ">ERR" shows an error.
     */
    private fun handleSetScheduleFeedback(message: String) {
        isSetSchedule = false
        if (message.length >= 6 && message[5] == 'S') {
            alert("Success: " + message.substring(3, 5)) {
                positiveButton("OK") {}
            }
                    .show()
            addSchedulerToDB()
        }
        if (message.length >= 6 && message[5] == 'E') {

            alert("Error: $message") {
                positiveButton("OK") {}
            }.show()
        }
        if (message == ">ERR") {
            alert("Error: $message") {
                positiveButton("OK") {}
            }.show()
        }
    }

    /**
     * Uses the same reply layout as handleSetScheduleFeedback; success saves the shared schedule
     * over the stored one.
     */
    private fun handleEditFeedback(message: String) {
        isEditSchedule = false
        if (message.length >= 6 && message[5] == 'S') {
            alert("Success editing schedule: " + message.substring(3, 5)) {
                positiveButton("OK") {}
            }
                    .show()
            addSchedulerToDB()
        }
        if (message.length >= 6 && message[5] == 'E') {

            alert("Error editing schedule: $message") {
                positiveButton("OK") {}
            }.show()
        }
        if (message == ">ERR") {
            alert("Error editing schedule: $message") {
                positiveButton("OK") {}
            }.show()
        }
    }

    /**
     * A parsed voltage of 10 or below shows the danger icon and the low-battery label; anything
     * higher shows only the refresh icon.
     */
    private fun handleGetBatteryFeedback(message: String?) {
        isGetBatteryStatus = false
        TransitionManager.beginDelayedTransition(dashboardContainer)
        val voltage = message?.toVoltage()
        if (voltage != null) {
            if (voltage <= 10) {
                txt_showBattery.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_battery_danger_red_16dp, 0, R.drawable.ic_refresh_black_16dp, 0)
                txt_lowBattery.visibility = View.VISIBLE
            } else {
                txt_showBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_refresh_black_16dp, 0)
                txt_lowBattery.visibility = View.GONE
            }
        }
        txt_showBattery.text = " $voltage "
        txt_getBatteryLabel.visibility = View.GONE
        txt_showBattery.visibility = View.VISIBLE
    }

    /**
     * If the reply is null or yields an empty date string, the time view is hidden and the label
     * returns. Either way, a schedule count follows, so reading the clock also resyncs schedules.
     */
    private fun handleGetDateTimeFeedback(message: String?) {
        isGetDateTime = false
        if (message != null) {
            TransitionManager.beginDelayedTransition(dashboardContainer)
            val dateTime = getDateTime(message)
            if (dateTime.isNotEmpty()) {
                txt_showTime.visibility = View.VISIBLE
                txt_showTime.text = dateTime
            } else {
                txt_showTime.visibility = View.INVISIBLE
                txt_getTimeLabel.visibility = View.VISIBLE
            }
        } else {
            txt_showTime.visibility = View.INVISIBLE
            txt_getTimeLabel.visibility = View.VISIBLE
        }
        getNumberOfSchedulers()

    }

    /**
     * The clear must come after the save and refresh, or a cleared schedule would be stored.
     */
    private fun addSchedulerToDB() {
        SchedulerStorage.saveOrUpdateScheduler(schedulerToAdd)
        updateAdapter()
        schedulerToAdd.clear()

    }


    /**
     * Reloads the full list from storage on every call instead of changing single rows.
     */
    private fun updateAdapter() {
        val schedulers = SchedulerStorage.getAllSchedulers()
        adapter?.updateAdapter(schedulers)
    }

    //Setup scheduler adapter recycler view
    private fun setupRecyclerView() {
        rev_scheduler.setHasFixedSize(true)
        rev_scheduler.layoutManager = LinearLayoutManager(this)
        val schedulers = SchedulerStorage.getAllSchedulers()

        adapter = SchedulerMachineAdapter(schedulers, this, this)
        rev_scheduler.adapter = adapter
    }
}
