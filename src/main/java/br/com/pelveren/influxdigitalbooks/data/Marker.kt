/*
 * Room entity recording one user's marker on a page: the page's index and title, the lesson and
 * book it belongs to, a date, and whether it is marked. It implements Serializable, so instances
 * can go through Java serialization.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo
import androidx.room.Entity

import java.io.Serializable

/**
 * The composite key of page id and user code allows only one marker row per page for each user.
 */
@Entity(primaryKeys = ["page_id", "user_influx_code"])
data class Marker(
    @ColumnInfo(name = "page_id") var pageid: String,
    @ColumnInfo(name = "user_influx_code") var userInfluxCode: String,
    var index: Long,
    @ColumnInfo(name = "page_title") var pageTitle: String,
    @ColumnInfo(name = "lesson_id") var lessonid: String,
    @ColumnInfo(name = "lesson_title") var lessonTitle: String,
    @ColumnInfo(name = "book_id") var bookid: String,
    var date: String,
    var marked: Boolean
): Serializable {
    /**
     * Takes the same fields without marked, which is set to false, so a marker built here starts
     * unmarked.
     */
    constructor(
        pageid: String,
        userInfluxCode: String,
        index: Long,
        pageTitle: String,
        lessonid: String,
        lessonTitle: String,
        bookid: String,
        date: String) :
            this(pageid, userInfluxCode, index, pageTitle, lessonid, lessonTitle, bookid, date, false)
}
