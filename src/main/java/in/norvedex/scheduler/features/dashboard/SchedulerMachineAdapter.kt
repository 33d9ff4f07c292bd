/*
 * Shows a list of Scheduler records as rows in a RecyclerView, kept sorted by time of day on
 * construction and after every update. Binding a row fills in its serial number, start date and
 * time, file name, and a bell name looked up from MappingStorage; weekly schedulers show weekday
 * markers instead of the date. The edit icon hands the record straight to the edit listener, while
 * the delete icon first asks for confirmation and then passes only the serial number to the delete
 * listener. The adapter never removes a row itself; it changes only when updateAdapter supplies a
 * new list.
 */
package `in`.norvedex.scheduler.features.dashboard

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.EditSchedulerListener
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.model.Scheduler
import `in`.norvedex.scheduler.utils.DeleteSchedulerListener
import `in`.norvedex.scheduler.utils.toDate
import `in`.norvedex.scheduler.utils.toTime

import java.util.Date

import kotlinx.android.synthetic.main.item_layout_scheduler.view.*
import org.jetbrains.anko.alert

/**
 * The constructor list is used directly as the backing store and is sorted in place, so the
 * caller's own ArrayList is reordered too.
 */
class SchedulerMachineAdapter(
    private val schedulerMachines: ArrayList<Scheduler>,
    private val onEditListener: EditSchedulerListener,
    private val onDeleteListener: DeleteSchedulerListener
) : RecyclerView.Adapter<SchedulerMachineAdapter.SchedulerMachineViewHolder>() {
    init {
        // Sorting here means even the first layout pass, before any updateAdapter call, shows rows
        // in time order.
        sortList()
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SchedulerMachineViewHolder {
        val inflater = LayoutInflater.from(parent?.context)
        // attachToRoot is false because RecyclerView adds the row view to itself when it lays out
        // the holder.
        val view = inflater.inflate(R.layout.item_layout_scheduler, parent, false)
        return SchedulerMachineViewHolder(view)
    }

    override fun getItemCount(): Int {
        return schedulerMachines.size
    }

    override fun onBindViewHolder(holder: SchedulerMachineViewHolder?, position: Int) {
        // A null holder skips binding entirely; a null dateTime leaves the date and time texts
        // empty.
        holder?.run {
            itemView.apply {
                txt_serial_no.text = schedulerMachines[position].serialNumber.toString()
                txt_startDate_item.text = schedulerMachines[position].dateTime?.toDate()
                txt_start_time.text = schedulerMachines[position].dateTime?.toTime()
                txt_filename_item.text = schedulerMachines[position].fileName
                // The file name is trimmed before the lookup, so stray spaces still match a stored
                // bell name.
                txt_bellName_scheduler.text =
                    MappingStorage.getBellName(schedulerMachines[position].fileName?.trim())
                // "W" marks a weekly scheduler: show weekdays instead of a start date
                if (schedulerMachines[position].type.equals("W", false)) {
                    // Both branches set all three visibilities because rows are recycled and would
                    // otherwise keep the previous record's layout.
                    lin_weeks_days_item.visibility = View.VISIBLE
                    txt_startDate_item.visibility = View.GONE
                    txt_weekdays.visibility = View.VISIBLE
                    txt_weekdays.text = schedulerMachines[position].getDaysForUI()
                } else {
                    lin_weeks_days_item.visibility = View.GONE
                    txt_startDate_item.visibility = View.VISIBLE
                    txt_weekdays.visibility = View.GONE
                }
                val data = schedulerMachines[position]
                // This runs for every row, including non-weekly ones whose weekday strip is
                // hidden.
                highlightDays(data,holder.itemView)
                imv_edit.setOnClickListener {
                    onEditListener.onClickEdit(schedulerMachines[position])
                }
                imv_delete.setOnClickListener {
                    // Only the positive button calls onDelete.
                    holder.itemView.context.alert("Are you sure you want to delete this scheduler?") {
                        positiveButton(android.R.string.yes) {
                            onDeleteListener.onDelete(schedulerMachines[position].serialNumber)
                        }
                        negativeButton(android.R.string.no) {
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Each of the seven days gets either the selected or the unselected background, never neither,
     * so a recycled row can't keep another record's highlight.
     */
    private fun highlightDays(data: Scheduler, itemView: View?) {
        if (data.isSunday)
            itemView?.txt_sunday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_sunday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isMonday)
            itemView?.txt_monday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_monday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isTuesday)
            itemView?.txt_tuesday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_tuesday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isWednesday)
            itemView?.txt_wednesday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_wednesday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isThursday)
            itemView?.txt_thursday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_thursday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isFriday)
            itemView?.txt_friday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_friday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)

        if (data.isSaturday)
            itemView?.txt_saturday_item?.setBackgroundResource(R.drawable.background_circle_selection)
        else
            itemView?.txt_saturday_item?.setBackgroundResource(R.drawable.background_circle_no_selection)
    }

    /**
     * The list is refilled in place, then re-sorted before the full refresh so the new rows appear
     * in time order.
     */
    fun updateAdapter(schedulers: ArrayList<Scheduler>) {
        schedulerMachines.clear()
        schedulerMachines.addAll(schedulers)
        sortList()
        notifyDataSetChanged()
    }


    // Orders by time of day only: the date part of both values is overwritten before comparing
    private fun sortList() {
        // For example, 07:00 on a later day sorts before 08:30 on an earlier day, because both
        // values are moved onto the same date.
        schedulerMachines.sortWith(Comparator { o1, o2 ->
            val date1 = o1.dateTime?.let { Date(it) }
            val date2 = o2.dateTime?.let { Date(it) }
            date1?.date = 1
            date1?.month = 1
            date1?.year = 1970
            date2?.date = 1
            date2?.month = 1
            date2?.year = 1970
            return@Comparator when {
                // A record without dateTime compares equal to any other, so it stays wherever the
                // sort leaves it.
                date1 == null || date2 == null -> 0
                date1.after(date2) -> 1
                date1.compareTo(date2) == 0 -> 0
                else -> -1
            }
        })
    }

    /**
     * The holder stores no view references; rows reach their views through synthetic properties on
     * itemView.
     */
    inner class SchedulerMachineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
