/*
 * Shows the saved bell-name mappings in a vertical list when the screen is created, reading them
 * from MappingStorage once and handing that list to AlarmMappingAdapter.
 */
package `in`.norvedex.scheduler.features.mapping

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.db.MappingStorage
import kotlinx.android.synthetic.main.activity_alarm_mapping.*
import me.rohanpeshkar.helper.HelperActivity

class AlarmMappingActivity : HelperActivity() {

    override fun create() {
        initViews()
    }

    private fun initViews() {
        enableHome()
        setTitle("Bell names")

        rev_mapping.layoutManager = LinearLayoutManager(this)
        // The list is read only here; after an edit, the adapter reloads storage itself, so this
        // screen never has to refresh the list.
        rev_mapping.adapter = AlarmMappingAdapter(MappingStorage.getAllMappings())
    }

    override fun getLayout() = R.layout.activity_alarm_mapping
    override fun getActivity(): Activity = this
    override fun isToolbarPresent() = true
}
