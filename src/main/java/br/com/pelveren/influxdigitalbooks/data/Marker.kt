package br.com.pelveren.influxdigitalbooks.data

import java.io.Serializable

/**
 * Implements Serializable, so any property type added must be serializable too.
 */
data class Marker(
    var pageid: String,
    var userInfluxCode: String,
    var index: Long,
    var pageTitle: String,
    var lessonid: String,
    var lessonTitle: String,
    var bookid: String,
    var date: String,
    var marked: Boolean
): Serializable {
    /**
     * Omitting marked yields an unmarked Marker.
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
