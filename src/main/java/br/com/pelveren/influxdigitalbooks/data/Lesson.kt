/*
 * Room entity for one row of the lessons table, keyed by lesson id and linked to a unit by unitID;
 * animated carries @Ignore, so Room never stores it.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "lessons")
data class Lesson (
    @PrimaryKey @ColumnInfo(name = "lessonID") var id: String,
    @ColumnInfo(name = "unitID") var unitid: String,
    var title: String,
    var subtitle: String,
    @ColumnInfo(name = "has_exercise") var hasExercise: Boolean = true,
    @Ignore var animated: Boolean = false
) {
    /**
     * No-arg constructor: empty strings, hasExercise true and animated false.
     */
    constructor() : this("", "", "", "",true, false)

    // The book the lesson belongs to (LessonDao.getLessonsfromBook), as lessons.json gives it.
    var bookID: String = ""
    /**
     * Takes a nullable hasExercise, and null becomes true to match the field's default; for
     * example, passing null gives hasExercise = true. animated is always false here.
     */
    constructor(
        id: String,
        unitid: String,
        title: String,
        subtitle: String,
        hasExercise: Boolean?) : this(id, unitid, title, subtitle, hasExercise?:true, false)

}
