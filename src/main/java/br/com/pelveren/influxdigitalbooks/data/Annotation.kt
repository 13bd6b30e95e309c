package br.com.pelveren.influxdigitalbooks.data

import androidx.annotation.NonNull
import androidx.room.Entity
import java.io.Serializable

/**
 * Room stores one row per annotation; Serializable lets whole instances be passed as a unit.
 */
@Entity
data class Annotation(
    @NonNull
    var pageid:String,
    @NonNull
    var userInfluxCode: String,
    @NonNull
    var index:Long,
    @NonNull
    var pageTitle:String,
    @NonNull
    var lessonid:String,
    @NonNull
    var lessonTitle:String,
    @NonNull
    var bookid:String,
    @NonNull
    var date:String,
    @NonNull
    var annotation:String) :Serializable{
    /**
     * Creates an annotation with empty text; every other field must still be supplied.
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
