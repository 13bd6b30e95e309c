/*
 * Room entity holding one user's progress on one exercise: the last try's position and counts, the
 * best result, and the done, restart and sync values.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key is id plus user code, so the same exercise id gets a separate row for each user; only
 * those two need values, and every other field defaults to zero, false or empty.
 */
@Entity(primaryKeys = ["id", "user_influx_code"])
data class ExerciseStatus (
    var id: String,
    @ColumnInfo(name = "user_influx_code") var userInfluxCode: String,
    @ColumnInfo(name = "book_reference_code") var bookReferenceCode: String = "",
    var lastTryPosition: Int = 0,
    var lastTryCorrects: Int = 0,
    var lastTryWrongs: Int = 0,
    var bestResult: Int = 0,
    var done: Boolean = false,
    @ColumnInfo(name = "restarting") var restart: Boolean = false,
    @ColumnInfo(name = "astSync") var lastSync: String = "",
    var updatedAt: String = ""
)
