/*
 * Shows a PDF file whose path arrives as the "intent_file_path" extra, with a share button and a
 * back button. create() reads the path and closes the screen unless it names an existing file;
 * only then does initViews load the file into the PDF view and wire both buttons. The share button
 * sends that same path as a file URI through a chooser.
 */
package `in`.norvedex.scheduler.pdf

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import com.github.barteksc.pdfviewer.PDFView
import `in`.norvedex.scheduler.R
import java.io.File
import me.rohanpeshkar.helper.HelperActivity

class PdfViewerActivity: HelperActivity() {

    private lateinit var filePath: String

    override fun getLayout(): Int = R.layout.activity_pdf_viewer

    override fun getActivity(): Activity {
        return this
    }

    override fun create() {
        filePath = intent.getStringExtra("intent_file_path")

        // A blank path and a missing file both end the activity before any view is touched, so
        // initViews always sees a file that existed at startup.
        if (filePath.isBlank()) {
            finish()
        } else {
            if (File(filePath).exists()) {
                initViews()
            } else {
                finish()
            }
        }
    }

    override fun isToolbarPresent(): Boolean = false

    private fun initViews() {
        findViewById<PDFView>(R.id.pdf_viewer).apply {
            fromFile(File(filePath))
                    .load()
        }

        findViewById<AppCompatImageView>(R.id.imv_share).setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "application/pdf"
            shareIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    Uri.parse("file://$filePath"))

            startActivity(Intent.createChooser(shareIntent, "Share Reports."))
        }

        findViewById<AppCompatImageView>(R.id.imv_back).setOnClickListener {
            onBackPressed()
        }
    }
}
