package br.com.pelveren.influxdigitalbooks.data

/**
 * Only id and userInfluxCode are required; counters default to zero and flags to false.
 */
data class ExerciseStatus (
    var id: String,
    var userInfluxCode: String,
    var bookReferenceCode: String = "",
    var lastTryPosition: Int = 0,
    var lastTryCorrects: Int = 0,
    var lastTryWrongs: Int = 0,
    var bestResult: Int = 0,
    var done: Boolean = false,
    var restart: Boolean = false,
    var lastSync: String = "",
    var updatedAt: String = ""
)
