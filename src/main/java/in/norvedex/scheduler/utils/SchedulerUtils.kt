/*
 * Builds a landscape A4 PDF report of every stored schedule and writes it to a folder on external
 * storage. It also holds small helpers for the organisation-name and mapping preferences, for
 * choosing error messages and for formatting dates. generateReports opens the document, then
 * addHeaders adds the logo, title and date line, and addSchedulerReportContent adds one table row
 * per schedule. The document is closed in every case, and exactly one callback is invoked
 * afterwards. The organisation name saved through saveOrgName is read back twice, once for the
 * title and once for the "Generated By" text.
 */
package `in`.norvedex.scheduler.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Log

import com.itextpdf.text.BadElementException
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Image
import com.itextpdf.text.PageSize
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.VerticalPositionMark

import `in`.norvedex.scheduler.R
import `in`.norvedex.scheduler.db.MappingStorage
import `in`.norvedex.scheduler.db.SchedulerStorage
import `in`.norvedex.scheduler.features.launch.isConnected
import `in`.norvedex.scheduler.model.Scheduler

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import me.rohanpeshkar.helper.HelperPreferences

object SchedulerUtils {
    /**
     * Padding in points, shared by the content cells and the header cells.
     */
    private val CELL_PADDING = 5f
    /**
     * Uses the same colour as the header cell background, so the title matches the table header
     * row.
     */
    private val titleFont = Font(Font.FontFamily.TIMES_ROMAN, 20f, Font.BOLD, getHeaderBackground())
    private val headerTitleFont = Font(Font.FontFamily.TIMES_ROMAN, 14f, Font.BOLD, BaseColor(255, 255, 255))
    private val contentFont = Font(Font.FontFamily.TIMES_ROMAN, 12f)
    private val PREF_ORG_NAME = "pref_org_name"
    private val PREF_MAPPING = "pref_mapping"
    const val REMEMBERED_ADDRESS = "remembered_mac_address"
    const val PIN_KEY = "password"
    const val INTENT_FILE_PATH = "intent_file_path"

    /**
     * Stored under PREF_ORG_NAME and read back by getOrgName when each report is built.
     */
    fun saveOrgName(context: Context, orgName: String) {
        HelperPreferences.get(context).saveString(PREF_ORG_NAME, orgName)
    }

    private fun getHeaderBackground() = BaseColor(0, 150, 136)

    fun getOrgName(context: Context): String? {
        return HelperPreferences.get(context).getString(PREF_ORG_NAME)
    }

    /**
     * Reports a failure through onFailListener and then returns early, so onCompleteCallback runs
     * only when no step threw. Both callbacks run on the calling thread once the document has been
     * closed.
     */
    fun generateReports(context: Context, onCompleteCallback: (String) -> Unit, onFailListener: (Exception) -> Unit) {
        val fileName = getFileName()
        // The name carries the time to the minute only, so two reports made in the same minute get
        // the same path, and FileOutputStream replaces the earlier file.
        val path = getReportsDirectory() + "/" + fileName
        val document = Document(PageSize.A4.rotate())
        try {
            // The writer must be attached before open() so that everything added afterwards is
            // streamed to the file.
            PdfWriter.getInstance(document, FileOutputStream(path))
            document.open()
            // The organisation name goes on a second title line, and that line is blank if no name
            // was saved.
            addHeaders(context, document, "School bell report\n" + (getOrgName(context) ?: ""))
            addSchedulerReportContent(document, SchedulerStorage.getAllSchedulers())
        } catch (e: Exception) {
            Log.e("PDF GENRATOR", "ERR",e)
            onFailListener(e)
            return
        } finally {
            // Runs after a failure too, finalising whatever was written before the exception.
            document.close()
        }
        onCompleteCallback(path)
    }

    /**
     * UnknownHostException and SocketTimeoutException are both shown as no internet. A
     * ConnectException is split by current connectivity: when the device is online it is treated
     * as a server error, and otherwise as no internet. Any other throwable gets a fixed English
     * text.
     */
    fun getErrorMsg(throwable: Throwable, context: Context): String {
        return when(throwable) {
            is UnknownHostException,is SocketTimeoutException ->{
                context.getString(R.string.error_msg_no_internet)
            }
            is ConnectException -> {
                if (context.isConnected())
                    context.getString(R.string.error_msg_server)
                else
                    context.getString(R.string.error_msg_no_internet)
            }
            else -> {
                "Oops!! Something went wrong try again"
            }
        }
    }

    /**
     * Each row must add exactly headerCount cells in the same order as the headers, or every later
     * value shifts into the wrong column.
     */
    private fun addSchedulerReportContent(document: Document, allSchedulers: ArrayList<Scheduler>) {
        val headerCount = 12
        val table = PdfPTable(headerCount)
        table.widthPercentage = 100f
        table.addCell(getHeaderCell("No."))
        table.addCell(getHeaderCell("Date"))
        table.addCell(getHeaderCell("Time"))
        table.addCell(getHeaderCell("Filename"))
        table.addCell(getHeaderCell("Bell Name"))
        table.addCell(getHeaderCell("Sun"))
        table.addCell(getHeaderCell("Mon"))
        table.addCell(getHeaderCell("Tue"))
        table.addCell(getHeaderCell("Wed"))
        table.addCell(getHeaderCell("Thu"))
        table.addCell(getHeaderCell("Fri"))
        table.addCell(getHeaderCell("Sat"))
        // Marks the first row as a header so iText repeats it at the top of each page the table
        // spans.
        table.setHeaderRows(1)
        for (scheduler in allSchedulers) {
            // Only the serial-number cell is centred and padded; the other cells use the table's
            // default cell settings.
            table.addCell(scheduler.serialNumber?.getContentCell())
            table.addCell(
                    if (scheduler.type != "W")
                        scheduler.getDateForReport()
                    else // Leave date cell empty for weekday
                        " "
            )
            table.addCell(scheduler.getTimeForReport())
            table.addCell(scheduler.fileName)
            // The file name is trimmed before the lookup, so stray spaces around the stored name
            // do not prevent a bell name from being found.
            table.addCell(MappingStorage.getBellName(scheduler.fileName?.trim()))
            // Each day column shows "Y" when the schedule runs on that day and is left blank
            // otherwise.
            table.addCell(if (scheduler.isSunday) "Y" else "")
            table.addCell(if (scheduler.isMonday) "Y" else "")
            table.addCell(if (scheduler.isTuesday) "Y" else "")
            table.addCell(if (scheduler.isWednesday) "Y" else "")
            table.addCell(if (scheduler.isThursday) "Y" else "")
            table.addCell(if (scheduler.isFriday) "Y" else "")
            table.addCell(if (scheduler.isSaturday) "Y" else "")
        }
        document.add(table)
    }

    /**
     * Wraps the receiver in a centred, padded cell in the default font.
     */
    private fun String.getContentCell(): PdfPCell {
        val cell = PdfPCell(Phrase(this))
        cell.horizontalAlignment = Element.ALIGN_CENTER
        cell.setPadding(CELL_PADDING)
        return cell
    }

    /**
     * Produces bold white text on the header background colour.
     */
    private fun getHeaderCell(title: String): PdfPCell {
        val cell = PdfPCell(Phrase(title, headerTitleFont))
        cell.horizontalAlignment = Element.ALIGN_CENTER
        cell.backgroundColor = getHeaderBackground()
        cell.setPadding(CELL_PADDING)
        return cell
    }

    /**
     * Builds a borderless three-column row: logo on the left, title in the middle and an empty
     * cell on the right, which keeps the title centred on the page. A blank line follows, then the
     * date on the left and the "Generated By" text on the right.
     */
    private fun addHeaders(context: Context, document: Document, reportTitle: String) {
        val numColumns = 3

        val headerTable = PdfPTable(numColumns)
        headerTable.widthPercentage = 100f

        val logoImage = getLogoImage(context)
        if (logoImage != null) {
            logoImage.alignment = Element.ALIGN_LEFT
            logoImage.scaleToFit(100f, 100f)
            // Passing true makes the image fit the cell, and the fixed height of 30 keeps the logo
            // row short.
            val logoCell = PdfPCell(logoImage, true)
            logoCell.fixedHeight = 30f
            logoCell.setPadding(0f)
            logoCell.horizontalAlignment = Element.ALIGN_LEFT
            logoCell.border = Rectangle.NO_BORDER
            headerTable.addCell(logoCell)
        } else {
            // A placeholder keeps three cells in the row so the title still lands in the middle
            // column.
            val logoCell = PdfPCell(Phrase(" "))
            logoCell.setPadding(0f)
            logoCell.horizontalAlignment = Element.ALIGN_LEFT
            logoCell.border = Rectangle.NO_BORDER
            headerTable.addCell(logoCell)
        }

        val orgTitle = Paragraph(reportTitle, titleFont)
        orgTitle.alignment = Element.ALIGN_CENTER
        val titleCell = PdfPCell(orgTitle)
        titleCell.setPadding(0f)
        titleCell.horizontalAlignment = Element.ALIGN_CENTER
        titleCell.border = Rectangle.NO_BORDER
        headerTable.addCell(titleCell)

        val spaceCell = PdfPCell(Phrase(" "))
        spaceCell.setPadding(0f)
        spaceCell.horizontalAlignment = Element.ALIGN_LEFT
        spaceCell.border = Rectangle.NO_BORDER
        headerTable.addCell(spaceCell)

        document.add(headerTable)
        var footerBlankLinePara = Paragraph()
        addEmptyLine(footerBlankLinePara, 1)
        document.add(footerBlankLinePara)

        // Separates the date on the left from the "Generated By" text on the right
        val vpm = VerticalPositionMark()
        val chunk = Chunk(vpm)
        val dateScheduler = "Date Time: " + getReportDisplayDate(System.currentTimeMillis())
        var dateSchedulerPhrase = Paragraph(dateScheduler,contentFont)
        // The position mark pushes the text added after it to the right margin of the same line.
        dateSchedulerPhrase.add(Chunk(chunk))
        val generatedBy = "Generated By: " + (getOrgName(context) ?: "")
        dateSchedulerPhrase.add(generatedBy)
        // Adds two blank lines between this line and the schedule table.
        addEmptyLine(dateSchedulerPhrase, 2)
        document.add(dateSchedulerPhrase)
    }

    /**
     * Appends the given number of paragraphs that each hold a single space; zero or a negative
     * number adds nothing.
     */
    private fun addEmptyLine(paragraph: Paragraph, number: Int) {
        for (i in 0 until number) {
            paragraph.add(Paragraph(" "))
        }
    }

    /**
     * Decodes the drawable, re-encodes it as PNG bytes and hands those bytes to iText. It returns
     * null when iText rejects the bytes, and the header then falls back to a blank cell.
     */
    private fun getLogoImage(context: Context): Image? {
        val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.logo_onista)
        val stream = ByteArrayOutputStream()
        logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        var image: Image? = null
        try {
            image = Image.getInstance(stream.toByteArray())
        } catch (e: BadElementException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return image
    }

    private fun getFileName() = "Scheduler_report_${System.currentTimeMillis().getFormattedTime("dd_MM_yyyy_HH_mm")}.pdf"

    private fun getReportsDirectory(): String {
        val reportsDir = File(Environment.getExternalStorageDirectory().absolutePath + "/SchedulerApp/" + "Reports" + "/")
        // The result of mkdirs is ignored; the call only makes sure the folder exists before the
        // file is opened.
        reportsDir.mkdirs()
        return reportsDir.absolutePath
    }

    private fun addMetaData(document: Document, fileName: String) {
        document.addTitle(fileName)
        document.addCreator(getUserName())
    }

    /**
     * Uses a 12-hour clock with AM/PM and the US locale, so month abbreviations stay in English
     * whatever the device language is.
     */
    fun getReportDisplayDate(time: Long): String {
        val df = SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.US)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        return df.format(calendar.time)
    }

    fun generateDefaultMappings(context: Context) {
        // The flag is saved before the default mappings are generated.
        HelperPreferences.get(context).saveBoolean(PREF_MAPPING, true)
        MappingStorage.generateDefaultMappings()
    }

    fun isMappingGenerated(context: Context): Boolean {
        return HelperPreferences.get(context).getBoolean(PREF_MAPPING)
    }

    private fun getUserName() = "Scheduler"
}

/**
 * Treats the receiver as epoch milliseconds. If the pattern is rejected by SimpleDateFormat, it
 * returns an empty string instead of throwing.
 */
fun Long.getFormattedTime(format: String) : String {
    return try {
        val simpleDateFormat = SimpleDateFormat(format, Locale.US)
        simpleDateFormat.format(this)
    } catch (e: Exception) {
        ""
    }
}
