/*
 * Checks the bell-name mapping screen: the 25 default mappings are listed, and one is edited
 * through its dialog with blank fields refused. Storage and the row are then updated, and the home
 * button closes the screen.
 */
package `in`.norvedex.scheduler.features.mapping

import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.customDialog.EditMappingDialog
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.texts
import `in`.norvedex.scheduler.utils.SchedulerUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AlarmMappingActivityTest : PhoneTest() {

    @Test
    fun bellNamesAreListedAndEditedWithBlanksRefused() {
        SchedulerUtils.generateDefaultMappings(app)
        val activity = Robolectric.buildActivity(AlarmMappingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rev_mapping)
        assertEquals(25, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // Each row reads file name, bell name, then the button's label.
        assertEquals(listOf("0001", "First Period", "Edit"), texts(first))

        first.findViewById<View>(R.id.btn_edit_mapping).performClick()
        val edit = dialog() as EditMappingDialog
        val fileName = edit.findViewById<EditText>(R.id.edt_file_name_mapping)
        val bellName = edit.findViewById<EditText>(R.id.edt_bell_name_mapping)
        val okay = edit.findViewById<View>(R.id.btn_okay_mapping)
        // A single space counts as blank, so whitespace alone is refused like an empty field.
        fileName.setText(" ")
        okay.performClick()
        assertEquals("Please enter a valid file name", edit.findViewById<TextInputLayout>(R.id.til_fileName_mapping).error)
        // The file name is made valid first, so the bell name's own error is the one reached.
        fileName.setText("0001")
        bellName.setText("")
        okay.performClick()
        assertEquals("Please enter a valid bell name", edit.findViewById<TextInputLayout>(R.id.til_bellName_mapping).error)
        // Refused input keeps the dialog open.
        assertTrue(edit.isShowing)
        bellName.setText("Morning Prayer")
        okay.performClick()
        assertFalse(edit.isShowing)
        // Storage is updated at once, but the list row only changes after idle() lets pending work
        // run.
        assertEquals("Morning Prayer", MappingStorage.getBellName("0001"))
        idle()
        assertEquals(listOf("0001", "Morning Prayer", "Edit"), texts(list.findViewHolderForAdapterPosition(0)!!.itemView))

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
