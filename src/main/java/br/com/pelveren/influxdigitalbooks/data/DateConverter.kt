/*
 * Lets Room store a Date as epoch milliseconds and read it back; a null stays null in both
 * directions.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.TypeConverter
import java.util.Date

class DateConverter {
    @TypeConverter
    fun fromDate(date: Date?): Long? = date?.time

    @TypeConverter
    fun toDate(millisSinceEpoch: Long?): Date? = millisSinceEpoch?.let { Date(it) }
}
