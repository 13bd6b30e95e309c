/*
 * Holds one book's metadata and its units; listUnit starts as an empty mutable list when not
 * passed in.
 */
package br.com.pelveren.influxdigitalbooks.data

import java.util.ArrayList

data class BookData(
    var name: String,
    var courseId: String,
    var step: Int,
    var urlCover: String,
    var code: String,
    var courseCode: String,
    var urlPack: String,
    var version: Int,
    var referenceCode: String,
    var listUnit: ArrayList<UnitData> = arrayListOf(),
)
