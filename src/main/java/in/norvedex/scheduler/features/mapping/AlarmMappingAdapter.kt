/*
 * Binds each file-name to bell-name mapping to a row with two labels and an edit button. Pressing
 * edit opens EditMappingDialog with the row's current values. When the dialog returns, the edited
 * pair is saved through MappingStorage, the whole list is read again and every row is redrawn. The
 * adapter's list and storage stay in step only through this reload.
 */
package `in`.norvedex.scheduler.features.mapping

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.EditMappingDialog
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.model.Mapping

/**
 * Declared var so the list can be swapped for a fresh copy from storage after each save.
 */
class AlarmMappingAdapter(private var mappings: ArrayList<Mapping>) :
    RecyclerView.Adapter<AlarmMappingAdapter.AlarmMappingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): AlarmMappingViewHolder {
        return AlarmMappingViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_layout_mapping, parent, false)
        )
    }

    override fun getItemCount() = mappings.size

    override fun onBindViewHolder(holder: AlarmMappingViewHolder?, position: Int) {
        // If the holder or its view is null, the row is left unbound.
        holder?.itemView?.let { view ->

            populateMappings(view, position)

            // A new listener is attached on every bind, and it captures that bind's position, so a
            // reused row always edits the item it is currently showing.
            with(view.findViewById<AppCompatImageView>(R.id.btn_edit_mapping)) {
                this.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The dialog needs non-null strings, so a mapping with a missing file name
                        // or bell name cannot be edited and the click is ignored.
                        if (mappings[position].fileName == null || mappings[position].bellName == null)
                            return
                        EditMappingDialog(
                            view.context,
                            mappings[position].fileName!!,
                            mappings[position].bellName!!,
                            { fileName: String, bellName: String ->
                                MappingStorage.saveOrUpdateMapping(Mapping(fileName, bellName))
                                // Storage is read again instead of patching one entry, so changes
                                // made by saveOrUpdateMapping, whether an insert or an update,
                                // appear in the list.
                                mappings = MappingStorage.getAllMappings()
                                // Redraws every row, since the new list may differ in size or
                                // order from the old one.
                                notifyDataSetChanged()
                            }).show()
                    }
                })
            }
        }
    }

    private fun populateMappings(itemView: View, position: Int) {
        with(itemView.findViewById<TextView>(R.id.txt_fileName_mapping)) {
            text = mappings[position].fileName
        }

        with(itemView.findViewById<TextView>(R.id.txt_bellName_mapping)) {
            text = mappings[position].bellName
        }
    }

    /**
     * Keeps only the item view; the labels and button are looked up again on each bind.
     */
    inner class AlarmMappingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
