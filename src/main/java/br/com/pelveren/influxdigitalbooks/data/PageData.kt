/*
 * Holds one book page's position, lesson, title, file names, media lists and flags as mutable
 * fields.
 */
package br.com.pelveren.influxdigitalbooks.data

/**
 * Each instance gets its own empty media lists by default.
 */
data class PageData(
    var id: String,
    var index: Long,
    var lessonid: String,
    var lesson: String,
    var title: String,
    var styledfile: String,
    var simplefile: String,
    var audios: ArrayList<String> = ArrayList(),
    var pictures: ArrayList<String> = ArrayList(),
    var videos: ArrayList<String> = ArrayList(),
    var activity: Boolean = false,
    var marked: Boolean = false,
    var hasAnnotations: Boolean = false
)
