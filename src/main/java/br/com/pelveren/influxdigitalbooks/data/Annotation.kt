/*
 * Defines the Room entity that stores a user's annotation on a book page, together with the page,
 * lesson and book identifiers and titles. The primary key is the pair of page_id and
 * user_influx_code, so each user has at most one annotation row per page. A secondary constructor
 * builds a record before its text exists, and Serializable lets instances go through Java
 * serialization.
 */
package br.com.pelveren.influxdigitalbooks.data

import androidx.room.ColumnInfo

import androidx.annotation.NonNull
import androidx.room.Entity
import java.io.Serializable

@Entity(primaryKeys = ["page_id", "user_influx_code"])
data class Annotation(
    @NonNull
    @ColumnInfo(name = "page_id") var pageid:String,
    @NonNull
    @ColumnInfo(name = "user_influx_code") var userInfluxCode: String,
    @NonNull
    var index:Long,
    @NonNull
    @ColumnInfo(name = "page_title") var pageTitle:String,
    @NonNull
    @ColumnInfo(name = "lesson_id") var lessonid:String,
    @NonNull
    @ColumnInfo(name = "lesson_title") var lessonTitle:String,
    @NonNull
    @ColumnInfo(name = "book_id") var bookid:String,
    @NonNull
    var date:String,
    @NonNull
    var annotation:String) :Serializable{
    /**
     * Delegates to the primary constructor with an empty annotation string, so the text can be
     * filled in later through the mutable annotation property.
     */
    constructor(
        @NonNull
        pageid:String,
        @NonNull
        userInfluxCode: String,
        @NonNull
        index:Long,
        @NonNull
        pageTitle:String,
        @NonNull
        lessonid:String,
        @NonNull
        lessonTitle:String,
        @NonNull
        bookid:String,
        @NonNull
        date:String) : this(pageid, userInfluxCode, index, pageTitle, lessonid, lessonTitle, bookid, date, "")
}
