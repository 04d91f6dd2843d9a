/*
 * Calendar callbacks: report a selected date, refresh with date tasks, query selection.
 */
package obvalin.listener

import obvalin.model.DateItem
import obvalin.model.DateTasks

interface CalenderListener {
    fun onDateSelected(date: String)
    fun updateCalender(dateTasks: DateTasks)
    fun isDateSelected(dateItem: DateItem): Boolean
}
