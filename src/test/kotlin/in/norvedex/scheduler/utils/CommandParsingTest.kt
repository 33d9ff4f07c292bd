/*
 * Checks by worked cases how a schedule becomes a $SC command and how day flags, counts, voltages
 * and clock replies are read.
 */
package `in`.norvedex.scheduler.utils

import `in`.norvedex.scheduler.PhoneTest
import `in`.norvedex.scheduler.model.Scheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** The rules by which commands are laid out and the controller's replies are read. */
class CommandParsingTest : PhoneTest() {

    @Test
    fun aScheduleCommandLaysOutIdTypeDaysDateTimeAndFile() {
        val scheduler = Scheduler().apply {
            serialNumber = "05"
            type = "W"
            fileName = "0007"
            mapDays("SM000F0".toSparseBooleanArray())
            dateTime = Calendar.getInstance().apply { set(2026, Calendar.NOVEMBER, 9, 14, 5) }.timeInMillis
        }
        // Layout: $SC, id 05, type W, days SM000F0, date 0911 (ddMM of 9 November), time 1405,
        // file 0007.
        assertEquals("\$SC05WSM000F0" + "0911" + "1405" + "0007", CommandUtility.setScheduleCommand(scheduler))
        assertEquals("SMF", scheduler.getDaysForUI())

        // setDateTime takes ddMM and HHmm, so 3112 and 0730 read back as 31 December, 07:30.
        scheduler.setDateTime("3112", "0730")
        val read = Calendar.getInstance().apply { timeInMillis = scheduler.dateTime!! }
        assertEquals(listOf(31, Calendar.DECEMBER, 7, 30), listOf(read[Calendar.DAY_OF_MONTH], read[Calendar.MONTH], read[Calendar.HOUR_OF_DAY], read[Calendar.MINUTE]))
    }

    @Test
    fun dayFlagsAreReadOnlyFromSevenLettersInTheirPlaces() {
        val days = "S0T00FS".toSparseBooleanArray()
        // Index 0 S, 2 T, 5 F and 6 S are set, and each 0 reads false.
        assertEquals(listOf(true, false, true, false, false, true, true), (0..6).map { days[it] })
        // Six letters give no true flag, and a letter out of its place (M at index 0) is not read.
        assertFalse("SMTWTF".toSparseBooleanArray().atleastOneTrue())
        assertFalse("MSTWTFS".toSparseBooleanArray()[0])
        assertTrue("0000T00".toSparseBooleanArray().atleastOneTrue())
    }

    @Test
    fun repliesAreReadForCountVoltageAndTime() {
        assertEquals(12, CommandUtility.stringToInt("12\r\n"))
        // A reply that is not a number gives -1, while a trailing \r\n is accepted.
        assertEquals(-1, CommandUtility.stringToInt("1x"))
        assertEquals(12.6, ">12.6V\r".toVoltage(), 0.0)
        assertEquals(0.0, ">V\r".toVoltage(), 0.0)
        assertEquals(0.0, ">\r".toVoltage(), 0.0)
        // The reply 250319,143000 is read as ddMMyy,HHmmss and formatted as 25-03-2019 02:30:00
        // PM; >ERR gives an empty string.
        assertEquals("25-03-2019 02:30:00 PM", getDateTime(">250319,143000\r"))
        assertEquals("", getDateTime(">ERR"))
    }
}
