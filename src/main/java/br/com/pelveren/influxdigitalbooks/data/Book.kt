package br.com.pelveren.influxdigitalbooks.data

import java.util.ArrayList

/**
 * All properties feed equals, hashCode and copy, including the transient isDownloading and
 * percdown. Two copies of one book therefore compare unequal while a download progresses. Mutating
 * any field of an instance held in a hash set or used as a map key breaks lookups. userInfluxCode
 * and bookCode default to an empty string, not null.
 */
data class Book(var code: String,
                var name: String,
                var courseId: String?=null,
                var step: Int,
                var urlCover: String?=null,
                var userInfluxCode: String="",
                var courseCode: String? = null,
                var urlPack: String? = null,
                var version: Int,
                var versionToUpdate: Int,
                var referenceCode: String? = null,
                var covername: String? = null,
                var active: Boolean = false,
                var downloaded: Boolean = false,
                var update: Boolean = false,
                var listUnit: ArrayList<UnitData> = arrayListOf(),
                var isDownloading: Boolean = false,
                var percdown: Int = 0,
                var bookCode: String = "",
                var language: String? = null) {

    // Builds a book with no pending update version and an empty unit list
    constructor(code: String,
                name: String,
                courseId: String?,
                step: Int,
                urlCover: String?,
                userInfluxCode: String,
                courseCode: String?,
                urlPack: String?,
                version: Int,
                referenceCode: String?,
                covername: String?,
                active: Boolean,
                downloaded: Boolean,
                update: Boolean) : this(code, name, courseId, step, urlCover, userInfluxCode, courseCode, urlPack,
            version, 0, referenceCode, covername, active, downloaded, update, ArrayList())
}
