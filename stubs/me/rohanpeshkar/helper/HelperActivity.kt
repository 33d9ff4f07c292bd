/*
 * Stand-in for the helper library's base activity (not served): sets the content view from
 * getLayout(), then calls create().
 */
package me.rohanpeshkar.helper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

abstract class HelperActivity : AppCompatActivity() {

    abstract fun getLayout(): Int

    abstract fun getActivity(): Activity

    /** Screens that draw their own bar, or none, answer false and the action bar is hidden. */
    abstract fun isToolbarPresent(): Boolean

    abstract fun create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        if (!isToolbarPresent()) supportActionBar?.hide()
        create()
    }

    fun launch(activity: Class<out Activity>) {
        startActivity(Intent(this, activity))
    }

    fun enableHome() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
