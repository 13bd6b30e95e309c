package br.com.pelveren.influxdigitalbooks.data

data class UnitData (var id: String,
                     var bookid: String,
                     var title: String,
                     var subtitle: String,
                     var listLesson: ArrayList<Lesson> = ArrayList(),
                     var type: Int = 0,
                     var animated: Boolean = false
                      ) {
    /**
     * Starts with an empty lesson list, type 0 and animated false, matching the primary defaults.
     */
    constructor(id: String, bookid: String, title: String,subtitle: String) : this (id, bookid, title, subtitle,  ArrayList(), 0, false) {

    }


}
