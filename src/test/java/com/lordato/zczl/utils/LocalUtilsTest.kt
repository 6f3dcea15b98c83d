/*
 * Checks LocalUtils helpers against fixed inputs and against clock times built relative to now. It
 * covers task states mapped to codes, durations in hours, "HH:mm-HH:mm" strings split into ints,
 * and whether the current time lies inside a scope.
 */
package com.lordato.zczl.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalUtilsTest {

    @Test
    fun carStatusMapsEachTaskStateAndDefaultsToReceive() {
        val states = listOf("usedetail_receive", "usedetail_to_start", "usedetail_delayed", "usedetail_to_end",
            "usedetail_to_evaluate", "usedetail_to_return_car", "usedetail_completed", "usedetail_cancelled")
        // A state's position in the list is its expected code, 0 through 7.
        assertEquals((0..7).toList(), states.map { LocalUtils.getCarStatus(it) })
        assertEquals(0, LocalUtils.getCarStatus(null))
        assertEquals(0, LocalUtils.getCarStatus("unknown"))
    }

    @Test
    fun taskDurationIsInHoursWithOneDecimalAndRunsToNowWithoutAnEnd() {
        // The expectation is formatted in the default locale, so the comparison holds whatever
        // decimal separator it uses; 09:00 to 10:30 gives 1.5.
        assertEquals(String.format("%.1f", 1.5f), LocalUtils.getTaskDuration("2026-01-02 09:00", "2026-01-02 10:30"))
        val twoHoursAgo = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            .format(Date(System.currentTimeMillis() - 2 * 3600_000L))
        // A null or empty end both count up to now. The start is cut to whole minutes, so a few
        // extra seconds still round to 2.0.
        assertEquals(String.format("%.1f", 2.0f), LocalUtils.getTaskDuration(twoHoursAgo, null))
        assertEquals(String.format("%.1f", 2.0f), LocalUtils.getTaskDuration(twoHoursAgo, ""))
    }

    @Test
    fun workTimesGiveFourIntsEach() {
        // Each string gives start hour, start minute, end hour, end minute, flattened in list
        // order.
        assertEquals(listOf(8, 30, 17, 0, 19, 5, 21, 45), LocalUtils.getTimeArrayInt(listOf("08:30-17:00", "19:05-21:45")))
        assertNull(LocalUtils.getTimeArrayInt(null))
        assertTrue(LocalUtils.getTimeArrayInt(emptyList())!!.isEmpty())
    }

    /** Hour and minute [minutes] from now. */
    private fun at(minutes: Int): IntArray {
        // Calendar.add rolls over the day, so 23:30 plus 60 minutes gives hour 0, minute 30.
        val c = Calendar.getInstance()
        c.add(Calendar.MINUTE, minutes)
        return intArrayOf(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
    }

    /**
     * Both bounds are offsets in minutes from now.
     */
    private fun inScope(from: Int, to: Int): Boolean {
        val b = at(from)
        val e = at(to)
        return LocalUtils.isCurrentInTimeScope(b[0], b[1], e[0], e[1])
    }

    @Test
    fun currentTimeScopeHoldsWithinItsBoundsAcrossMidnightToo() {
        assertTrue(inScope(-60, 60))
        assertFalse(inScope(60, 120))
        assertFalse(inScope(-120, -60))
        // begin after end: the scope runs over midnight and holds all day but the gap
        assertTrue(inScope(-60, -120))
        // Here the begin is an hour ahead and the end an hour behind, so now falls in the gap.
        assertFalse(inScope(60, -60))
    }
}
