package br.com.pelveren.influxdigitalbooks.data

data class Lesson (
    var id: String,
    var unitid: String,
    var title: String,
    var subtitle: String,
    var hasExercise: Boolean = true,
    var animated: Boolean = false
) {
    constructor() : this("", "", "", "",true, false)
    /**
     * A null hasExercise becomes true, like the primary default; animated always starts false
     * here.
     */
    constructor(
        id: String,
        unitid: String,
        title: String,
        subtitle: String,
        hasExercise: Boolean?) : this(id, unitid, title, subtitle, hasExercise?:true, false)

}
